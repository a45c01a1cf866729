package de.elreno.shared.backend.json

import org.json.JSONObject

/**
 * A JSON object, read through org.json. Its keys keep the order of the text (Android's
 * JSONObject keeps them in a LinkedHashMap). A missing key or a value of another type throws.
 */
class JSONobject_new internal constructor(private val json: JSONObject) {

    /** Throws when the text is not a JSON object. */
    constructor(json: String) : this(JSONObject(json))

    val keys: List<String>
        get() = json.keys().asSequence().toList()

    fun size(): Int = json.length()

    fun getJSONobject(key: String): JSONobject_new = JSONobject_new(json.getJSONObject(key))

    fun getJSONarray(key: String): JSONarray_new = JSONarray_new(json.getJSONArray(key))

    fun getString(key: String): String = json.getString(key)

    fun getInt(key: String): Int = json.getInt(key)
}
