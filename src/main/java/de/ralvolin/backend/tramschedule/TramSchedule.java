/*
 * Queries the westfalenfahrplan.de trip API for tram journeys between two fixed stops at a given
 * time and returns their departure times as "HH:mm" strings. getNextDepartures builds the request
 * time from today's date plus the given hour and minute. loadAPIContent builds the request URL,
 * reads the first leg of each journey into a Journey, and turns any failure into
 * NoContentAvailableException.
 */
package de.ralvolin.backend.tramschedule;

import de.ralvolin.backend.Utility;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TramSchedule {
    /**
     * Only WELLENSIEK is compared when the URL is built; any other value for origin or destination
     * selects the other fixed id.
     */
    public static final int WELLENSIEK = 1;
    public static final int DUERKOPP = 0;
    public static final int LOHMANNSHOF = 1;

    public static final int UNIVERSITY = 0;

    private ArrayList<Journey> loadAPIContent(Calendar calendar, int whereToI, int whereFromI)
            throws NoContentAvailableException {
        // Starts at 1, so the first journey is skipped when four or more come back: with 5
        // journeys, indices 1 to 4 give 4 results, while with 3 journeys all 3 are kept.
        int firstJourneyIndex = 1;

        SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("HHmm");
        SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("yyyyMMdd");
        // The time and date come from the calendar formatted in the default time zone, for example
        // "0930" and "20240115".
        String urlLoad = "https://westfalenfahrplan.de/" +
                "std3/XML_TRIP_REQUEST2?commonMacro=true&tripMacro=true&type_origin=any&" +
                "name_origin=" + ((whereFromI == WELLENSIEK) ? "23005594" : "23005666")
                + "&type_destination=any&" +
                "name_destination=" + ((whereToI == WELLENSIEK) ? "23005341" : "23005500")+
                "&itdTime=" + (simpleDateFormatTime.format(calendar.getTime()))
                + "&itdDate=" + simpleDateFormatDate.format(calendar.getTime()) +
                "&outputFormat=rapidJSON";
        try {
            URL url = new URL(urlLoad);
            String jsonString = Utility.readFromUrl(url);
            JSONObject finalSchedule = new JSONObject(jsonString);
            JSONArray journeys = finalSchedule.getJSONArray("journeys");
            ArrayList<Journey> journeysList = new ArrayList<>();
            if (journeys.length() < 4) {
                firstJourneyIndex = 0;
            }

            JSONObject firstLeg;
            JSONObject origin;
            JSONObject destination;
            for (int i = firstJourneyIndex; i < journeys.length(); i++) {
                // Only the first leg counts, so for a trip with a change the destination and
                // arrival belong to the changeover stop.
                firstLeg = journeys.getJSONObject(i).getJSONArray("legs").getJSONObject(0);
                origin = firstLeg.getJSONObject("origin");
                destination = firstLeg.getJSONObject("destination");
                String destinationString = destination.getString("name");
                String originString = origin.getString("name");
                // Estimated times are used, not scheduled ones.
                String timeStart = origin.getString("departureTimeEstimated");
                String timeDestination = destination.getString("arrivalTimeEstimated");
                journeysList.add(new Journey(destinationString, originString,
                        timeDestination, timeStart));
            }
            return journeysList;
        } catch (Exception e) {
            // A network error, a missing key and unparsable JSON all end up as this one exception,
            // without the cause.
            throw new NoContentAvailableException();
        }
    }

    public ArrayList<String> getNextDepartures(final int hourI, final int minuteI, final int whereToI, final int whereFromI)
            throws NoContentAvailableException {
        SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("HH:mm");
        Calendar timeStamp = Calendar.getInstance(Locale.GERMAN);
        // Only hour and minute are replaced; the date, seconds and milliseconds stay those of the
        // current moment.
        timeStamp.set(Calendar.HOUR_OF_DAY, hourI);
        timeStamp.set(Calendar.MINUTE, minuteI);
        ArrayList<Journey> journeys = loadAPIContent(timeStamp, whereToI, whereFromI);
        ArrayList<Journey> copyList = new ArrayList<>(journeys);
        ArrayList<String> tramStrings = new ArrayList<>();
        for (Journey journey : copyList) {
            // The UTC departure is shown in the default time zone, so a departure of 11:30Z
            // appears as "12:30" under CET.
            tramStrings.add(simpleDateFormatTime.format(journey.departureTime.getTime()));
        }
        System.out.println("TRAM".concat(tramStrings.toString()));
        return tramStrings;
    }

    /**
     * An inner, non-static class, so each instance is tied to a TramSchedule; loadAPIContent
     * creates it through this.
     */
    public class NoContentAvailableException extends Exception {
        NoContentAvailableException() {
            super("No Content available");
        }
    }
}
