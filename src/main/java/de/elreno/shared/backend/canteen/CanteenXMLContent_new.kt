package de.elreno.shared.backend.canteen

/**
 * Saves the information about a week menu of a canteen in its XML raw-content.
 * @property canteenKind The kind of canteen, i.e. its ID.
 * @property content The whole week menu in its raw string format.
 * @property week The week of the year.
 * @constructor Creates a new [CanteenXMLContent_new] object.
 */
class CanteenXMLContent_new(
    var canteenKind: String,
    var content: String,
    var week: Int
)
