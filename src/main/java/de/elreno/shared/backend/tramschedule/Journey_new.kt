/*
 * Holds one trip's endpoints and its arrival and departure times, parsed from ISO strings ending
 * in a literal Z with one hour added. If parsing fails, a message is printed and the unparsed time
 * stays null; a bad departure string leaves arrival already set.
 */
package de.elreno.shared.backend.tramschedule

import de.elreno.shared.DateTime

class Journey_new(
        destination: String,
        origin: String,
        arrivalTime: String,
        departureTime: String
) {
    var destination: String
    var origin: String
    var arrivalTime: DateTime? = null
    var departureTime: DateTime? = null

    init {
        this.destination = destination
        this.origin = origin

        try {
            this.arrivalTime = DateTime.parse(arrivalTime, "yyyy-MM-dd'T'HH:mm:ss'Z'")
            // A fixed one hour is added here; TramSchedule_new adds another in summer.
            this.arrivalTime!!.addHours(1)
            this.departureTime = DateTime.parse(departureTime, "yyyy-MM-dd'T'HH:mm:ss'Z'")
            this.departureTime!!.addHours(1)
        } catch (e: Exception) {
            println("Journey could not parse time strings to date formats.")
        }
    }
}
