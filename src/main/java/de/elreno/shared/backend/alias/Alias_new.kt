/*
 * Holds a location paired with an alias and a millisecond timestamp, which defaults to the current
 * epoch time; both getters turn null into an empty string, and ordering uses only the timestamp.
 */
package de.elreno.shared.backend.alias

import de.elreno.shared.millisecondsEpoch

class Alias_new(
    location: String?,
    alias: String?,
    val timestamp: Long
) : Comparable<Any?> {
    var location: String? = location
        get() = field ?: ""

    var alias: String? = alias
        get() = field ?: ""

    constructor(location: String?, alias: String?) : this(location, alias, millisecondsEpoch())

    override fun compareTo(other: Any?): Int {
        // A null argument passes this cast and then fails at the !! below, and a non-Alias_new
        // argument throws ClassCastException here.
        val otherAlias = other as Alias_new?
        return when {
            timestamp < otherAlias!!.timestamp -> -1
            timestamp > otherAlias.timestamp -> 1
            else -> 0
        }
    }
}
