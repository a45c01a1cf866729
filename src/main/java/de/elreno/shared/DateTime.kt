/*
 * Wraps a mutable java.util.Date and changes it in place through Calendar: each setter or adder
 * copies the date into a fresh default-zone Calendar, adjusts one field and stores the result
 * back. Parsing uses the German locale, while formatting and week numbering use the device
 * defaults.
 */
package de.elreno.shared

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateTime(private var date: Date) {

    companion object {

        fun now() : DateTime = DateTime(Date())

        @Throws(ParseException::class)
        fun parse(input: String, format: String): DateTime? {
            val df = SimpleDateFormat(format, Locale.GERMAN)
            // SimpleDateFormat.parse throws ParseException on unparseable input rather than
            // returning null, so callers must catch it.
            return df.parse(input)?.let { DateTime(it) }
        }
    }

    fun toString(format: String) : String {
        return SimpleDateFormat(format).format(date)
    }

    fun setHour(hour: Int) {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.set(Calendar.HOUR_OF_DAY, hour)
        date = cal.time
    }

    fun setMinute(minute: Int) {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.set(Calendar.MINUTE, minute)
        date = cal.time
    }

    fun addDays(days: Int) {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.DATE, days)
        date = cal.time
    }

    fun addHours(hours: Int) {
        val cal = Calendar.getInstance()
        cal.time = date
        // Calendar.HOUR is the 12-hour field, but add still shifts by whole hours and rolls over
        // the day when needed.
        cal.add(Calendar.HOUR, hours)
        date = cal.time
    }

    fun inSummerTimeCET() : Boolean {
        // Checks daylight time in CET whatever the device zone is.
        return TimeZone.getTimeZone("CET").inDaylightTime(date)
    }

    fun getWeekOfYear() : Int {
        val cal = Calendar.getInstance()
        cal.time = date
        // Week numbers follow the default locale's first day of week and minimal days in the first
        // week.
        return cal.get(Calendar.WEEK_OF_YEAR)
    }

    // Monday = 0 ... Sunday = 6
    fun getDayOfWeek() : Int {
        val cal = Calendar.getInstance()
        cal.time = date
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 2 gives Monday 0 but
        // Sunday -1, which +7 and % 7 turn into 6.
        val day = cal.get(Calendar.DAY_OF_WEEK) - 2
        return (day + 7) % 7
    }

}
