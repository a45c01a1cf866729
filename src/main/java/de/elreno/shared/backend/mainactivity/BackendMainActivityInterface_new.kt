/*
 * Declares what the backend needs from the main activity: the current language code, a few String
 * lookups, loading text from a URL, and, through the parent interface, the backend database
 * handler. The companion object gathers integer language codes and plain String constants grouped
 * by prefix (room functions, POIs, report items, navigation items). Nothing here turns a key into
 * text; implementers decide how the String methods resolve their arguments.
 */
package de.elreno.shared.backend.mainactivity

interface BackendMainActivityInterface_new : GetBackendDBHandlerInterface_new {
    /**
     * An Int code that callers can compare with the LANGUAGE_* constants; the interface itself
     * does not limit it to 0..2.
     */
    val language: Int

    /**
     * The parameter is named roomNr but is typed as any String; the non-null return type means an
     * implementer must always produce some String.
     */
    fun getStringResourceByName(roomNr: String): String

    /**
     * Declared non-null, so an implementer must return a String, even an empty one, rather than
     * null on failure.
     */
    fun loadFromUrl(url: String): String

    /**
     * Takes a String id; the key constants below are Strings of the same type, but no mapping
     * between them is fixed here.
     */
    fun getString(stringId: String): String

    /**
     * Every constant is a const val, so its value is inlined into the callers' bytecode; changing
     * a value requires recompiling the code that uses it.
     */
    companion object {
        /**
         * The three language codes are consecutive from 0: German 0, English 1, Spanish 2.
         */
        const val LANGUAGE_GERMAN: Int = 0
        const val LANGUAGE_ENGLISH: Int = 1
        const val LANGUAGE_SPANISH: Int = 2
        const val SHARE_PREFIX: String = "share_prefix"
        const val ROOM_FUNCTION_FIRST_AID_KIT: String = "roomFunction_firstAidKit"
        const val ROOM_FUNCTION_TOILET: String = "roomFunction_toilet"
        const val ROOM_FUNCTION_TOILET_WC: String = "roomFunction_toilet_wc"
        const val ROOM_FUNCTION_EXIT: String = "roomFunction_exit"
        const val ROOM_FUNCTION_FIRST_AID_ROOM: String = "roomFunction_first_aid_room"
        const val ROOM_FUNCTION_CANTEEN: String = "roomFunction_canteen"
        const val ROOM_FUNCTION_RALLYING_POINT: String = "roomFunction_rallying_point"
        const val ROOM_FUNCTION_WELLENSIEK: String = "roomFunction_Wellensiek"
        const val ROOM_FUNCTION_TRAM_WELLENSIEK: String = "roomFunction_tram_Wellensiek"
        const val ROOM_FUNCTION_TRAM_UNIVERSITY: String = "roomFunction_tram_University"
        const val ROOM_FUNCTION_TRAM_ALTERNATIVE: String = "roomFunction_tram_alternative"
        const val ROOM_FUNCTION_TRAM: String = "roomFunction_tram"
        const val ROOM_FUNCTION_DEFI: String = "roomFunction_defi"
        const val ROOM_FUNCTION_LERNORT_GENERAL: String = "roomFunction_lernort_general"
        /**
         * Code that matches room functions must compare exact values: from here through the
         * GRUPPENTISCHE entry the values do not start with "roomFunction_", so a prefix test on
         * that string would miss them.
         */
        const val ROOM_FUNCTION_LERNORT_ALTERNATIVE_SITZPLAETZE: String = "lernrote_alternative_sitzplaetze"
        const val ROOM_FUNCTION_LERNORT_ALTERNATIVE_FREIE_RAUME: String = "lernorte_alternative_freie_raume"
        const val ROOM_FUNCTION_LERNORT_ALTERNATIVE_SITZMOEGLICHKEITEN: String = "lernorte_alternative_sitzmoeglichkeiten"
        const val ROOM_FUNCTION_LERNORT_ALTERNATIVE_ARBEITSPLAETZE: String = "lernorte_alternative_arbeitsplaetze"
        const val ROOM_FUNCTION_LERNORT_ALTERNATIVE_GRUPPENRAUM: String = "lernorte_alternative_gruppenraum"
        const val ROOM_FUNCTION_LERNORT_ALTERNATIVE_ARBEITSRAUM: String = "lernorte_alternative_arbeitsraum"
        const val ROOM_FUNCTION_LERNORT_ALTERNATIVE_GRUPPENTISCHE: String = "lernorte_alternative_gruppentische"
        const val ROOM_FUNCTION_LERNORT_EINZELARBEIT: String = "roomFunction_lernort_einzelarbeit"
        const val ROOM_FUNCTION_LERNORT_GRUPPENARBEIT: String = "roomFunction_lernort_gruppenarbeit"
        const val ROOM_FUNCTION_LERNORT_ELTERN_KIND: String = "roomFunction_lernort_eltern_kind"
        const val ROOM_FUNCTION_LERNORT_MEDIEN: String = "roomFunction_lernort_medien"
        const val ROOM_FUNCTION_LERNORT_PC_ARBEITSPLATZ: String = "romFunction_lernort_pc_arbeitsplatz"
        /**
         * POI keys are a separate "poi_" group and are not part of the room-function set above.
         */
        const val POI_WICKELRAUM: String = "poi_Wickelraum"
        const val POI_RUHERAUM: String = "poi_ruheraum"
        const val POI_STILLRAUM: String = "poi_Stillraum"
        /**
         * The report item keys are numbered 1 to 4 and differ only in their suffix.
         */
        const val REPORT_ITEMS_1: String = "report_items_1"
        const val REPORT_ITEMS_2: String = "report_items_2"
        const val REPORT_ITEMS_3: String = "report_items_3"
        const val REPORT_ITEMS_4: String = "report_items_4"
        /**
         * The navigation item keys share the "navigation_item_" prefix, with variants for floors,
         * stairs, elevators, metre distances with direction, and arrival.
         */
        const val NAVIGATION_ITEM_IN: String = "navigation_item_in"
        const val NAVIGATION_ITEM_AFTER_IN: String = "navigation_item_after_in"
        const val NAVIGATION_ITEM_TOFLOORNO: String = "navigation_item_toFloorNo"
        const val NAVIGATION_ITEM_TAKESTAIRS: String = "navigation_item_takeStairs"
        const val NAVIGATION_ITEM_TAKEELEVATOR: String = "navigation_item_takeElevator"
        const val NAVIGATION_ITEM_METER: String = "navigation_item_meter"
        const val NAVIGATION_ITEM_METER_LEFT: String = "navigation_item_meter_left"
        const val NAVIGATION_ITEM_METER_RIGHT: String = "navigation_item_meter_right"
        const val NAVIGATION_ITEM_METER_ELEVATOR: String = "navigation_item_meter_elevator"
        const val NAVIGATION_ITEM_METER_STAIRS: String = "navigation_item_meter_stairs"
        const val NAVIGATION_ITEM_REACHED_DESTINATION: String = "navigation_item_reached_destination"
        const val CANTEEN_MENSA_X: String = "canteen_mensa_x"
    }
}
