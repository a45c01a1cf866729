package de.elreno.shared.backend.canteen

import de.elreno.shared.DateTime

/**
 * A class which handles receiving the correct date of different weekdays for getting the menus of the correct day.
 * @constructor Creates a new [CanteenCalendar_new] object.
 */
class CanteenCalendar_new {
    private val currentDate = DateTime.now()

    /**
     * Returns the weekday number of the current day.
     */
    val todayWeekdayNumber: Int = currentDate.getDayOfWeek()

    /**
     * Returns the date of the given weekday as a string.
     * @param weekday The weekday for which the date should be returned as a string in format (dd.MM.yyyy).
     * @return A string representing the date of the desired weekday in format (dd.MM.yyyy).
     */
    fun getDateAsString(weekday: Int): String {
        // The offset is negative for earlier weekdays, so those give past dates of the current
        // week. For example, today 3 and weekday 1 give offset -2, two days back.
        val newCalendar = DateTime.now()
        val offset = weekday - todayWeekdayNumber
        newCalendar.addDays(offset)
        return newCalendar.toString("dd.MM.yyyy")
    }

    /**
     * The values run from Monday 0 upward, matching the day slots used by the menu parser.
     */
    companion object {
        /** Value for Monday. */
        const val NUMBER_MONDAY = 0
        /** Value for Friday. */
        const val NUMBER_FRIDAY = 4
        /** Value for Saturday. */
        const val NUMBER_SATURDAY = 5
    }
}
