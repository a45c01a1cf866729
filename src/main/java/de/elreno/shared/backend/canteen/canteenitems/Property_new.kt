/*
 * Holds a property as three mutable text fields: title, description and identifier.
 */
package de.elreno.shared.backend.canteen.canteenitems

class Property_new {
    var title = ""
    var description = ""
    var identifier = ""
}
