/*
 * Queries a trip-request endpoint for journeys between two stops at a given time and turns each
 * result into a Journey_new. getNextDepartures then formats the departure times as HH:mm strings.
 * Integer flags from the companion object select the stop ids, and any failure while loading or
 * parsing surfaces as NoContentAvailableException.
 */
package de.elreno.shared.backend.tramschedule

import de.elreno.shared.DateTime
import de.elreno.shared.backend.json.JSONobject_new
import de.elreno.shared.internal.Common

class TramSchedule_new {
    inner class NoContentAvailableException : Exception("No Content available")

    //Loads the content
    @Throws(NoContentAvailableException::class)
    private fun loadAPIContent(departureDateTime: DateTime, directionFlag: Int, startFlag: Int): ArrayList<Journey_new> {
        /**
         * Only LOHMANNSHOF (1) selects the first id; 0 and every other value select the second,
         * and the same holds for startFlag with WELLENSIEK.
         */
        val destination = if (directionFlag == LOHMANNSHOF) "23005341" else "23005500"
        val start = if (startFlag == WELLENSIEK) "23005594" else "23005666"
        /**
         * Time and date come from departureDateTime, e.g. hour 14 and minute 5 give itdTime=1405.
         */
        val link = ("https://westfalenfahrplan.de/std3/XML_TRIP_REQUEST2?commonMacro=true&tripMacro=true&type_origin=any&name_origin=" + start + "&type_destination=any"
                + "&name_destination=" + destination + "&itdTime=" + departureDateTime.toString("HHmm") + "&itdDate="
                + departureDateTime.toString("yyyyMMdd") + "&excludedMeans=5&excludedMeans=6&excludedMeans=7&outputFormat=rapidJSON")

        try {
            val content = Common.loadFromUrl(link)
            val journeys = JSONobject_new(content).getJSONarray("journeys")
            val journeysList = ArrayList<Journey_new>()

            // Example: 5 journeys yield indices 1 to 4, four results; 3 journeys yield all three.
            val firstIndex = if (journeys.size() >= 4) 1 else 0 //skip the first entry if there are at least 4 entries
            val size = journeys.size()

            for (i in firstIndex until size) {
                // Origin and destination both come from the first leg only.
                val leg = journeys.getJSONobject(i).getJSONarray("legs").getJSONobject(0) //only one leg necessary
                val origin = leg.getJSONobject("origin")
                val dest = leg.getJSONobject("destination")
                val originName = origin.getString("name")
                val destName = dest.getString("name")
                val departure = origin.getString("departureTimeEstimated")
                val arrival = dest.getString("arrivalTimeEstimated")

                journeysList.add(Journey_new(destName, originName, arrival, departure))
            }
            return journeysList
        } catch (e: Exception) {
            // The original exception and its message are discarded here.
            throw NoContentAvailableException()
        }
    }

    @Throws(NoContentAvailableException::class)
    fun getNextDepartures(hour: Int, minute: Int, destination: Int, start: Int): ArrayList<String> {
        // The request uses today's date with the given hour and minute.
        val now = DateTime.now()
        now.setHour(hour)
        now.setMinute(minute)
        val journeys = loadAPIContent(now, destination, start)

        val timeList = ArrayList<String>()

        for (j in journeys) {
            // departureTime is null when Journey_new could not parse it, and the !! then throws a
            // NullPointerException that is not turned into NoContentAvailableException.
            val departureTime = j.departureTime!!
            //correct for summer time
            if (DateTime.now().inSummerTimeCET()) departureTime.addHours(1)
            timeList.add(departureTime.toString("HH:mm"))
        }
        println("TRAM$timeList")

        return timeList
    }

    companion object {
        /**
         * DUERKOPP and UNIVERSITY share 0, and LOHMANNSHOF and WELLENSIEK share 1; loadAPIContent
         * tests only against the 1 values.
         */
        const val DUERKOPP = 0
        const val UNIVERSITY = 0
        const val LOHMANNSHOF = 1
        const val WELLENSIEK = 1
    }
}
