/*
 * Models one canteen menu item with its main component, sauce, side components, six price slots
 * and text fields, and flattens its ingredients into a list or a newline-joined string.
 */
package de.elreno.shared.backend.canteen.canteenitems

class CanteenItem_new {

    var mainComponent : Ingredient_new? = null
    var sauce : Ingredient_new? = null
    var description = ""
    val subs : MutableList<Ingredient_new> = ArrayList()
    var prices = Array<String?>(6) {null}.toList()
    var kind = ""
    var comment = ""
    var additionalInfo = ""

    fun addSub(sub : Ingredient_new) {
        // For the two dessert kinds, each added sub replaces the main component instead of being
        // appended, so kind must be set before subs are added.
        if (kind == "Dessertbuffet" || kind == "Desserttheke") {
            mainComponent = sub
        } else {
            subs.add(sub)
        }
    }

    fun getAllIngredients(): List<Ingredient_new> {
        val ingredients = ArrayList<Ingredient_new>()

        if (mainComponent?.mainComponent != "") {
            mainComponent?.let { ingredients.add(it) }
        }

        if (sauce?.mainComponent != "") {
            sauce?.let { ingredients.add(it) }
        }

        if (subs.isNotEmpty()) {
            ingredients.addAll(subs)
        }

        return ingredients
    }

    fun getIngredientsAsString(): String {
        val builder = StringBuilder()
        // With no subs the range 0..-2 is empty, so nothing is appended.
        for (i in 0..subs.size - 2) {
            builder.append(subs[i].mainComponent).append("\n")
        }
        if (subs.size > 0) builder.append(subs[subs.size - 1].mainComponent)

        return builder.toString()
    }
}
