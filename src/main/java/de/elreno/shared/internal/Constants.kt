/*
 * Collects shared constant values: three integer language codes and string identifiers for room
 * functions, learning places, points of interest, a canteen, report items, navigation phrases and
 * sharing.
 */
package de.elreno.shared.internal

/**
 * Only the companion object holds data, and its properties are plain vals, so Java sees them
 * through Companion getters rather than static fields.
 */
class Constants {
	companion object {
		/**
		 * Language codes are 0 for German, 1 for English and 2 for Spanish; Platform.getLanguage
		 * returns exactly these values, with 1 as its fallback.
		 */
		val LANGUAGE_GERMAN = 0
		/**
		 * Callers receive the string values, not the constant names, so a name and its value need
		 * not match in spelling or prefix.
		 */
		val ROOM_FUNCTION_TOILET = "roomFunction_toilet"
		val ROOM_FUNCTION_EXIT = "roomFunction_exit"
		val ROOM_FUNCTION_TOILET_WC = "roomFunction_toilet_wc"
		val ROOM_FUNCTION_FIRST_AID_ROOM = "roomFunction_first_aid_room"
		val ROOM_FUNCTION_DEFI = "roomFunction_defi"
		val ROOM_FUNCTION_FIRST_AID_KIT = "roomFunction_firstAidKit"
		val ROOM_FUNCTION_RALLYING_POINT = "roomFunction_rallying_point"
		val ROOM_FUNCTION_CANTEEN = "roomFunction_canteen"
		val ROOM_FUNCTION_TRAM_ALTERNATIVE = "roomFunction_tram_alternative"
		val ROOM_FUNCTION_TRAM = "roomFunction_tram"
		val ROOM_FUNCTION_LERNORT_PC_ARBEITSPLATZ = "romFunction_lernort_pc_arbeitsplatz"
		val ROOM_FUNCTION_LERNORT_MEDIEN = "roomFunction_lernort_medien"
		val ROOM_FUNCTION_LERNORT_ELTERN_KIND = "roomFunction_lernort_eltern_kind"
		val ROOM_FUNCTION_LERNORT_EINZELARBEIT = "roomFunction_lernort_einzelarbeit"
		val ROOM_FUNCTION_LERNORT_GRUPPENARBEIT = "roomFunction_lernort_gruppenarbeit"
		val ROOM_FUNCTION_LERNORT_GENERAL = "roomFunction_lernort_general"
		/**
		 * Most of the alternative learning-place values below use a lernorte_ prefix rather than
		 * roomFunction_.
		 */
		val ROOM_FUNCTION_LERNORT_ALTERNATIVE_ARBEITSPLAETZE = "lernorte_alternative_arbeitsplaetze"
		val ROOM_FUNCTION_LERNORT_ALTERNATIVE_GRUPPENTISCHE = "lernorte_alternative_gruppentische"
		val ROOM_FUNCTION_LERNORT_ALTERNATIVE_FREIE_RAUME = "lernorte_alternative_freie_raume"
		val ROOM_FUNCTION_LERNORT_ALTERNATIVE_SITZMOEGLICHKEITEN = "lernorte_alternative_sitzmoeglichkeiten"
		val ROOM_FUNCTION_LERNORT_ALTERNATIVE_SITZPLAETZE = "lernrote_alternative_sitzplaetze"
		val ROOM_FUNCTION_LERNORT_ALTERNATIVE_GRUPPENRAUM = "lernorte_alternative_gruppenraum"
		val ROOM_FUNCTION_LERNORT_ALTERNATIVE_ARBEITSRAUM = "lernorte_alternative_arbeitsraum"
		val ROOM_FUNCTION_WELLENSIEK = "roomFunction_Wellensiek"
		val ROOM_FUNCTION_TRAM_WELLENSIEK = "roomFunction_tram_Wellensiek"
		val ROOM_FUNCTION_TRAM_UNIVERSITY = "roomFunction_tram_University"
		val CANTEEN_MENSA_X = "canteen_mensa_x"
		val POI_WICKELRAUM = "poi_Wickelraum"
		val POI_RUHERAUM = "poi_ruheraum"
		val POI_STILLRAUM = "poi_Stillraum"
		val REPORT_ITEMS_1 = "report_items_1"
		val REPORT_ITEMS_2 = "report_items_2"
		val REPORT_ITEMS_3 = "report_items_3"
		val REPORT_ITEMS_4 = "report_items_4"
		/**
		 * Navigation item identifiers cover distances in meters (plain, left, right, stairs,
		 * elevator), taking stairs or the elevator, a floor number, in and after-in, and reaching
		 * the destination.
		 */
		val NAVIGATION_ITEM_AFTER_IN = "navigation_item_after_in"
		val NAVIGATION_ITEM_METER_RIGHT = "navigation_item_meter_right"
		val NAVIGATION_ITEM_METER_LEFT = "navigation_item_meter_left"
		val NAVIGATION_ITEM_METER = "navigation_item_meter"
		val NAVIGATION_ITEM_REACHED_DESTINATION = "navigation_item_reached_destination"
		val NAVIGATION_ITEM_METER_STAIRS = "navigation_item_meter_stairs"
		val NAVIGATION_ITEM_IN = "navigation_item_in"
		val NAVIGATION_ITEM_TAKESTAIRS = "navigation_item_takeStairs"
		val NAVIGATION_ITEM_TOFLOORNO = "navigation_item_toFloorNo"
		val NAVIGATION_ITEM_METER_ELEVATOR = "navigation_item_meter_elevator"
		val NAVIGATION_ITEM_TAKEELEVATOR = "navigation_item_takeElevator"
		val SHARE_PREFIX = "share_prefix"
		val LANGUAGE_ENGLISH = 1
		val LANGUAGE_SPANISH = 2
	}
}
