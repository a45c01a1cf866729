package de.ralvolin.backend.tramschedule;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class Journey {
    String destination;
    String origin;
    Calendar arrivalTime;
    Calendar departureTime;

    Journey(String destinationI, String originI, String timedateDestination, String timedateStart) {
        destination = destinationI;
        origin = originI;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.GERMAN);
        Date arrivalDate;
        Date departureTimeDate;
        try {
            arrivalDate = dateFormat.parse(timedateDestination);
            arrivalTime = Calendar.getInstance();
            arrivalTime.setTime(arrivalDate);
            // The pattern reads "Z" as a literal, so the time is parsed in the default time zone
            // and then shifted by two hours.
            arrivalTime.add(Calendar.HOUR, 2);

            departureTimeDate = dateFormat.parse(timedateStart);
            departureTime = Calendar.getInstance();
            departureTime.setTime(departureTimeDate);
            departureTime.add(Calendar.HOUR, 2);
        } catch (Exception e) {
            System.out.println("Journey could not parse time strings to date formats.");
        }
    }
}
