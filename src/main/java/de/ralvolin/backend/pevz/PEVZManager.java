/*
 * Downloads the full person list from the PEVZ as JSON and turns each entry into a Person with
 * names and normalised office room names. Persons with at least one office are stored through the
 * main activity's database handler, and every parsed person is returned. After the import, the
 * UserInputMapper builds its suggestion list; if no mapper exists yet, a flag defers this until
 * userInputMapperIsCreated delivers one. A second download then fills the database handler's
 * room-id-to-room-name map.
 */
package de.ralvolin.backend.pevz;

import de.ralvolin.backend.Utility;
import de.ralvolin.backend.mainactivity.BackendMainActivityInterface;
import de.ralvolin.backend.userinputmapper.UserInputMapper;
import de.ralvolin.backend.userinputmapper.UserInputMapperListenerInterface;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads persons and their offices from the PEVZ.
 */
public class PEVZManager implements UserInputMapperListenerInterface {


    /**
     * Log tag.
     */
    private static final String LOG_TAG = "PEVZ_Manager";

    /**
     * the backendMainmActivity.
     */
    private BackendMainActivityInterface backendMainActivityInterface;

    /**
     * Taken from the main activity at construction and replaced whenever userInputMapperIsCreated
     * reports a mapper; while null, the suggestion list has to wait.
     */
    private UserInputMapper userInputMapper;

    /**
     * Expected to return a JSON array with one object per person; updateDatabase parses it.
     */
    private static final String PEVZ_URL = "https://ekvv.uni-bielefeld.de/bisapi/v1/person/all";

    /**
     * Leaves backendMainActivityInterface null, so an import run through getTestPEVZ only parses
     * and returns persons, storing nothing and building no suggestion list.
     */
    public PEVZManager() {

    }

    /**
     * Set only when an import finishes before a mapper exists, and never reset in this class.
     */
    private boolean waitingForUserInputMapper = false;

    /**
     * constructor.
     * @param backendMainActivityInterfaceI the backendMainActivityInterface
     */

    public PEVZManager(final BackendMainActivityInterface backendMainActivityInterfaceI) {
        backendMainActivityInterface = backendMainActivityInterfaceI;
        // Registering before reading the mapper means a mapper created later still reaches this
        // object through userInputMapperIsCreated.
        backendMainActivityInterface.registerObserverUserInputMapper(this);
        userInputMapper = backendMainActivityInterface.getUserInputMapper();
        // Runs the whole import, including both network reads, synchronously inside the
        // constructor.
        updateDatabase();
    }
    @Override
    public void userInputMapperIsCreated(final UserInputMapper userInputMapperI) {
        userInputMapper = userInputMapperI;
        // Builds the deferred suggestion list once a mapper arrives after an import has finished.
        if (waitingForUserInputMapper) {
            userInputMapperI.createSuggestionList();
        }
    }

    /**
     * updates the database.
     */
    private ArrayList<Person> updateDatabase() {
        // Declared outside the try, so after a failure the persons parsed so far are still
        // returned, and those already stored stay stored.
        ArrayList<Person> peoplelList = new ArrayList<>();
        try {
            URL url = new URL(PEVZ_URL);
            String jsonString = Utility.readFromUrl(url);
            JSONArray arr = new JSONArray(jsonString);
            HashMap<String, String> dataHashMap;
            // Keyed by each contact's index in kontaktDaten. A contact whose values are all null
            // gets no entry, because the put happens inside the key loop.
            HashMap<Integer, HashMap<String, String>> officesHashMap;
            for (int i = 0; i < arr.length(); i++) {
                dataHashMap = new HashMap<>();
                officesHashMap = new HashMap<>();

                JSONObject person = arr.getJSONObject(i);
                Iterator<String> keys = person.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // A null value is read as missing, so it ends neither this person nor the import.
                    if (person.isNull(key)) continue;
                    switch (key) {
                        case "kontaktDaten":
                            JSONArray array = person.getJSONArray(key);

                            for (int j = 0; j < array.length(); j++) {
                                HashMap<String, String> officeDataHashMap = new HashMap<>();
                                JSONObject contact = array.getJSONObject(j);
                                Iterator<String> contactKeys = contact.keys();
                                while (contactKeys.hasNext()) {
                                    String contactKey = contactKeys.next();
                                    if (contact.isNull(contactKey)) continue;
                                    officeDataHashMap.put(contactKey, contact.optString(contactKey));
                                    officesHashMap.put(j, officeDataHashMap);
                                }
                            }
                            break;
                        case "person_id":
                            // getInt throws for a value it cannot read as an int, and that ends
                            // the import of all remaining persons through the outer catch.
                            dataHashMap.put(key, String.valueOf(person.getInt(key)));
                            break;
                        default:
                            // optString also reads a number without throwing.
                            dataHashMap.put(key, person.optString(key));
                    }
                }
                Person p = new Person();


                // Each field is set only when its key was present with a non-null value; otherwise
                // the Person keeps its own default.
                if (dataHashMap.containsKey("person_id")) {
                    p.setId(Integer.parseInt(dataHashMap.get("person_id")));
                }
                if (dataHashMap.containsKey("vorname")) {
                    p.setFirstName(dataHashMap.get("vorname"));
                }
                if (dataHashMap.containsKey("nachname")) {
                    p.setSecondName(dataHashMap.get("nachname"));
                }
                if (dataHashMap.containsKey("pers_titel")) {
                    p.setTitle(dataHashMap.get("pers_titel"));
                }
                if (dataHashMap.containsKey("anrede")) {
                    p.setFormOfAddress(dataHashMap.get("anrede"));
                }
                //add offices.
                if (!officesHashMap.isEmpty()) {
                    Set<Integer> officesIds = officesHashMap.keySet();

                    for (Integer integer : officesIds) {
                        HashMap<String, String> currentHashMap = officesHashMap.get(integer);
                        String officeBuilding = "";
                        String officeBuildingPart = "";
                        String officeFloor = "";
                        String officeRoomNumber = "";
                        boolean hasBuilding = false;
                        boolean hasRoomNumber = false;
                        String officeFullName;

                        if (currentHashMap.containsKey("standort")) {
                            String standort = currentHashMap.get("standort");
                            // The whole "Q-Gebäude" is removed first, because removing "Gebäude"
                            // alone would leave "Q-". After that, "Gebäude" and "UHG" are removed
                            // wherever they occur, so "Gebäude X" becomes "X" and "UHG" becomes
                            // "".
                            if (standort.contains("Q-Gebäude")) {
                                standort = standort.replace("Q-Gebäude", "");
                            }
                            standort = standort.replace("Gebäude", "");
                            standort = standort.replace("UHG", "");
                            standort = standort.trim();
                            officeBuilding = standort;
                            // Also true when cleaning leaves an empty building, as it does for
                            // "UHG".
                            hasBuilding = true;
                        }
                        if (currentHashMap.containsKey("bauteil")) {
                            officeBuildingPart = currentHashMap.get("bauteil");
                            officeBuildingPart = officeBuildingPart.trim();
                        }
                        if (currentHashMap.containsKey("etage")) {
                            officeFloor = currentHashMap.get("etage");
                            officeFloor = officeFloor.trim();
                        }
                        if (currentHashMap.containsKey("raumnr")) {
                            hasRoomNumber = true;
                            officeRoomNumber = currentHashMap.get("raumnr");
                            officeRoomNumber = officeRoomNumber.trim();
                        }
                        // Examples: building "X", part "E", floor "0", room "200" gives
                        // "X-E0-200"; "CITEC" with floor "1" and room "204" gives "CITEC 1.204",
                        // and with no floor "CITEC 204"; an empty building with part "T", floor
                        // "2" and room "213" gives "T2-213".
                        switch (officeBuilding) {
                            case "X":
                                officeFullName = officeBuilding + "-" + officeBuildingPart
                                        + officeFloor + "-" + officeRoomNumber;
                                break;
                            case "CITEC":
                                if (officeFloor.equals("")) {
                                    officeFullName = officeBuilding + " " + officeRoomNumber;
                                } else {
                                    officeFullName = officeBuilding + " " + officeFloor + "." + officeRoomNumber;
                                }
                                break;
                            default:
                                officeFullName = officeBuilding + officeBuildingPart +
                                        officeFloor + "-" + officeRoomNumber;
                        }

                        // An office is kept only when the contact had both a standort and a
                        // raumnr; the built name is then normalised by
                        // Utility.mapRoomToCommonStandard.
                        if (officeFullName.length() > 1 && hasRoomNumber && hasBuilding) {
                            String mappedOfficeName = Utility.mapRoomToCommonStandard(officeFullName);
                            p.addOffice(mappedOfficeName);
                        }
                    }
                }

                // Only persons with an office are stored, yet every person is added to the
                // returned list.
                if (backendMainActivityInterface != null && !p.getOffices().isEmpty()) {
                    backendMainActivityInterface.getDatabaseHandler().addPerson(p);
                }

                peoplelList.add(p);
            }
            // Only reached when every person parsed, so a failed import builds no suggestion list
            // and sets no waiting flag.
            if (backendMainActivityInterface != null) {
                if (userInputMapper != null) {
                    userInputMapper.createSuggestionList();
                } else {
                    waitingForUserInputMapper = true;
                }
            }

        } catch (Exception e) {
            // The exception only ends the person import; the room map below is still fetched.
            System.out.println(LOG_TAG + " " + "Fatal error in PEVZManager:" + e.getMessage());
        }
        HashMap<String, String> idRoomnameHashMap = parseRoomIdHashMap();
        // A null map means the room download or parse failed, and then nothing is added.
        if (idRoomnameHashMap != null && backendMainActivityInterface != null) {
            for (String s : idRoomnameHashMap.keySet()) {
                backendMainActivityInterface.getDatabaseHandler().addToIDRoomHashMap(s, idRoomnameHashMap.get(s));
            }
        }
        return peoplelList;
    }

    /**
     * Maps room id to room name. An entry without a name or id is skipped; any other failure
     * returns null and drops entries already parsed. A repeated id keeps the last name.
     */
    private HashMap<String, String> parseRoomIdHashMap() {
        HashMap<String, String> idToRoomnameHashMap = new HashMap<>();
        try {
            URL url = new URL("https://ekvv.uni-bielefeld.de/bisapi/v1/raum/all");
            String jsonString = Utility.readFromUrl(url);
            JSONArray arr = new JSONArray(jsonString);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject roomObject = arr.getJSONObject(i);
                if (!roomObject.has("name") || !roomObject.has("id")) continue;
                String roomName = roomObject.getString("name");
                String roomID = roomObject.getString("id");
                idToRoomnameHashMap.put(roomID, roomName);
            }

        } catch (Exception e) {
            return null;
        }

        return idToRoomnameHashMap;
    }

    /**
     * Each call runs a full new import; when a main activity is set, the persons are stored again
     * and the suggestion list is rebuilt.
     */
    public ArrayList<Person> getTestPEVZ() {
        return updateDatabase();
    }
}
