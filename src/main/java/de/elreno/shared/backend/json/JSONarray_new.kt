package de.elreno.shared.backend.json

import org.json.JSONArray

/**
 * A JSON array, read through org.json. An index out of range or a value of another type throws.
 */
class JSONarray_new internal constructor(private val json: JSONArray) {

    /** Throws when the text is not a JSON array. */
    constructor(json: String) : this(JSONArray(json))

    fun size(): Int = json.length()

    fun getJSONobject(index: Int): JSONobject_new = JSONobject_new(json.getJSONObject(index))

    fun getString(index: Int): String = json.getString(index)

    fun toList(): List<Any?> = (0 until json.length()).map { json.get(it) }
}
