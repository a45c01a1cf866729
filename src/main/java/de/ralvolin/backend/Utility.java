package de.ralvolin.backend;

import de.ralvolin.backend.database.DBHandlerInterface;
import de.ralvolin.backend.navigation.Navigation;
import de.ralvolin.backend.pevz.Person;
import de.ralvolin.backend.searchhistory.SearchHistoryItem;
import de.ralvolin.backend.userinputmapper.UserInputMapper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides some static utility functions that are used throughout the code.
 */
public abstract class Utility {

    /**
     * Reads a string from a given URL.
     * @param url URL to the desired resource
     * @return Result of the URL call
     */
    public static String readFromUrl(URL url) throws IOException {

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try (BufferedInputStream bis = new BufferedInputStream(conn.getInputStream())) {

            ByteArrayOutputStream buf = new ByteArrayOutputStream();

            int result = bis.read();

            while(result != -1) {
                buf.write(result);
                result = bis.read();
            }
            // The bytes are decoded with the platform's default charset.
            return buf.toString();
        } finally {
            conn.disconnect();
        }

    }


    /**
     * Maps a given room string to a common standard and unifies the average spelling
     * @param room Room string to be mapped
     * @return Unified room string
     */
    public static String mapRoomToCommonStandard(String room){

        // find() matches anywhere in the string, but the substring offsets below assume the room
        // code starts at index 0. A string matching none of the patterns is returned unchanged.
        Pattern z2 = Pattern.compile("Z-[Zz]\\d-\\d\\d");
        Matcher z2trf = z2.matcher(room);

        Pattern z1 = Pattern.compile("Z\\d-\\d\\d\\d");
        Matcher z1trf = z1.matcher(room);

        Pattern cdash = Pattern.compile("CITEC ?-\\d.\\d\\d\\d");
        Matcher cdas = cdash.matcher(room);

        Pattern cslash = Pattern.compile("CITEC ?/\\d.\\d\\d\\d");
        Matcher csla = cslash.matcher(room);


        Pattern c4dig = Pattern.compile("CITEC \\d\\d\\d\\d");
        Matcher c4im = c4dig.matcher(room);

        Pattern xw = Pattern.compile("CITEC \\d-\\d\\d\\d");
        Matcher xi = xw.matcher(room);

        Pattern citecmid = Pattern.compile("CITEC \\d.\\d\\d\\d");
        Matcher citecm = citecmid.matcher(room);

        Pattern xa = Pattern.compile("X\\p{Alpha}\\d-\\d\\d\\d");
        Matcher xar = xa.matcher(room);

        Pattern xl = Pattern.compile("X-\\p{Lower}\\d-\\d\\d\\d");
        Matcher xlw = xl.matcher(room);

        Pattern xx = Pattern.compile("X-X\\p{Alpha}\\d-\\d\\d\\d");
        Matcher xxy = xx.matcher(room);

        Pattern h = Pattern.compile("H-[0,1]-\\d\\d\\d?a?");
        Matcher hk = h.matcher(room);

        Pattern stw = Pattern.compile("StW-VWG-\\d.\\d\\d");
        Matcher stwvw = stw.matcher(room);

        // Order matters: "X-XA1-123" also contains a match for xa, and "." in citecmid matches any
        // character, so "CITEC 1-234" and "CITEC 1234" would match it too. The more specific
        // patterns are checked first.
        if(z2trf.find()) {
            // "Z-Z1-23" becomes "Z-1-23".
            room = room.substring(0, 2) + room.substring(3);
        }else if(z1trf.find()){
            // Already in common format
        }else if(xxy.find()) {
            // "X-XA1-123" becomes "X-A1-123"; the next two branches give the same from "XA1-123"
            // and "X-a1-123".
            room = room.substring(0, 2) + room.substring(3);
        }else if(xar.find()) {
            room = room.substring(0, 1) + "-" + room.substring(1);
        }else if(xlw.find()) {
            room = room.substring(0, 2) + room.substring(2, 3).toUpperCase() + room.substring(3);
        }else if(cdas.find()) {
            // "CITEC-1.234" and "CITEC -1.234" become "CITEC 1.234"; the next two branches give the
            // same from "CITEC 1-234" and "CITEC 1234".
            room = room.substring(0, 5) + " " + room.substring(room.indexOf('-') + 1);
        }else if(xi.find()) {
            room = room.substring(0, 7) + "." + room.substring(8);
        }else if(c4im.find()) {
            room = room.substring(0, 7) + "." + room.substring(7);
        }else if(csla.find()){
            // "CITEC /1.234" and "CITEC/1.234" become "CITEC 1.234".
            room = room.substring(0,5) + " " + room.substring(room.indexOf('/') + 1);

        }else if(hk.find()){
            // "H-1-234" becomes "H-H1-234".
            room = room.substring(0,2) + "H" + room.substring(2);
        }else if(citecm.find()){
            // Already in common format
        }else if(stwvw.find()){
            // "StW-VWG-1.23" becomes "St 1.23".
            room = room.substring(0,2) + " " + room.substring(8);
        }

        return room;
    }

    /**
     * Removes quote characters and backslashes from a string and provides a clean output string.
     * @param input Input string
     * @return Clean output string, "-" if nothing is left
     */
    public static String sanitiseString(String input){
        String output = input.replace("\"", "").replace("'", "").replace("\u00b4", "").replace("`", "").replace("\\", "");
        // Never returns an empty string; "\"''" gives "-".
        if(output.equals("")) output = "-";
        return output;
    }

    /**
     * Maps a given search history item to a string.
     * @param item Search history item
     * @param dbh Internal database object
     * @param n Navigation object of the current map
     * @param uim User input mapper of the current map
     * @return Human readable string representation of the requested item
     */
    public static String mapIDtoName(SearchHistoryItem item, DBHandlerInterface dbh, Navigation n, UserInputMapper uim) {

        // Ids have the form "type:rest", so "r:42" looks up node 42. The known types need the part
        // after the colon; an id of any other type is returned as it stands.
        String type = item.getId().split(":")[0];
        String result;
        Person pe;

        switch (type) {

            case "o":
                // Without a mapper or navigation object, the text stored with the history item is
                // shown instead.
                if (uim == null) {
                    result = item.getPreviousContent();
                } else {
                    result = uim.getPoiStrings().get(Integer.parseInt(item.getId().split(":")[1]));
                }
                break;
            case "a":
                // Any failure of the alias lookup, including a malformed number, falls back to the
                // stored text.
                try {
                    result = dbh.getAliasByID(Long.parseLong(item.getId().split(":")[1])).getAlias();
                } catch (Exception e) {
                    result = item.getPreviousContent();
                }
                break;
            case "r":
                if (n == null) {
                    result = item.getPreviousContent();
                } else {
                    result = n.getNodeByID(Integer.parseInt(item.getId().split(":")[1])).getRoomName();
                }
                break;
            case "s":
                result = dbh.getSpecialRoomByID(item.getId().split(":")[1]);
                break;
            case "p":
                pe = dbh.getPersonByID(Integer.parseInt(item.getId().split(":")[1]));
                if (pe.getFirstName() == null) result = pe.getSecondName();
                else if (pe.getSecondName() == null) result = pe.getFirstName();
                else result = pe.getFirstName() + " " + pe.getSecondName();
                break;
            default:
                result = item.getId();

        }
        return result;
    }


}
