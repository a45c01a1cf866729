package de.elreno.shared.backend.pevz

/**
 * A person of the staff directories (PVZ/EVZ). Every name may be missing; only persons with at
 * least one office are stored in the database.
 */
class Person_new() {
    var id: Int = 0
    var formOfAddress: String? = null
    var title: String? = null
    var firstName: String? = null
    var secondName: String? = null
    val offices: MutableList<String> = mutableListOf()

    constructor(formOfAddress: String?, title: String?, firstName: String?, secondName: String?) : this() {
        this.formOfAddress = formOfAddress
        this.title = title
        this.firstName = firstName
        this.secondName = secondName
    }

    fun addOffice(office: String) {
        offices.add(office)
    }
}
