package de.ralvolin.backend.canteen;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CanteenCalendar {

    public final static int NUMBER_MONDAY = 0;
    public final static int NUMBER_FRIDAY = 4;
    public final static int NUMBER_SATURDAY = 5;

    /**
     * Set once at construction; all dates count from that day.
     */
    private Date currentDate;
    private SimpleDateFormat dateFormat;
    private int weekdayNumber;
    private Calendar cal;

    public CanteenCalendar() {
        currentDate = new Date();
        dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
        cal = Calendar.getInstance();
        // Map Calendar's weekday (Sunday = 1) to Monday = 0 ... Sunday = 6
        weekdayNumber = ((cal.get(Calendar.DAY_OF_WEEK) - 2 + 7) % 7);
    }

    /**
     * Return the date as a string
     * 
     * @param weekdayNumber
     *            number of day on which the date is based
     * @return date as string
     */
    public String getDateAsString(int weekdayNumber) {
        // Reset first: cal is shared, so offsets would otherwise pile up across calls.
        cal.setTime(currentDate);
        // Offset from today, e.g. Wednesday (2) asking Monday (0) moves two days back.
        cal.add(Calendar.DAY_OF_MONTH, weekdayNumber - this.weekdayNumber);
        return dateFormat.format(cal.getTime());
    }

    public int getTodayWeekdayNumber() {
        return weekdayNumber;
    }

}
