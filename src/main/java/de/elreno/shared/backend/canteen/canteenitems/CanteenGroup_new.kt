/*
 * Stores a group kind label and collects canteen items in the order they are added.
 */
package de.elreno.shared.backend.canteen.canteenitems

class CanteenGroup_new(val groupKind : String) {

    val canteenItems = ArrayList<CanteenItem_new>()

    fun addCanteenItem(canteenItem: CanteenItem_new) {
        canteenItems.add(canteenItem)
    }


}
