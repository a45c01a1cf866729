/*
 * Holds an ingredient's main component name and its mutable list of property strings.
 */
package de.elreno.shared.backend.canteen.canteenitems

class Ingredient_new {

    var mainComponent = ""
    var properties : MutableList<String> = ArrayList()
}
