/*
 * Holds the names of a journey's origin and destination together with its departure and arrival
 * times, read from UTC timestamps such as "2020-01-01T12:00:00Z". A string that cannot be parsed
 * is reported on the console, and any calendar not yet set stays null.
 */
package de.ralvolin.backend.tramschedule;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class Journey {
    String destination;
    String origin;
    Calendar arrivalTime;
    Calendar departureTime;

    Journey(String destinationI, String originI, String timedateDestination, String timedateStart) {
        destination = destinationI;
        origin = originI;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.GERMAN);
        // The times are UTC ("Z"); the calendars below show them in the local time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date arrivalDate;
        Date departureTimeDate;
        // Arrival is parsed first, so a bad departure string leaves arrivalTime set and
        // departureTime null.
        try {
            arrivalDate = dateFormat.parse(timedateDestination);
            arrivalTime = Calendar.getInstance();
            arrivalTime.setTime(arrivalDate);

            departureTimeDate = dateFormat.parse(timedateStart);
            departureTime = Calendar.getInstance();
            departureTime.setTime(departureTimeDate);
        } catch (Exception e) {
            System.out.println("Journey could not parse time strings to date formats.");
        }
    }
}
