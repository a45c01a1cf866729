package de.ralvolin.backend.database;

import de.ralvolin.backend.alias.Alias;
import de.ralvolin.backend.canteen.CanteenXMLContent;
import de.ralvolin.backend.obstacles.Obstacle;
import de.ralvolin.backend.pevz.Person;
import de.ralvolin.backend.searchhistory.SearchHistoryItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Specifies which methods need to be fulfilled for saving data to the database
 *
 */

public interface DBHandlerInterface {

    //attributes for boolean values that are saved in the data base
    String BOOL_LIMITATION_STAIRS = "stairs";
    /**
     * Each value in this interface is the stored key itself. Changing a string leaves data saved
     * under the old key unread by the new code.
     */
    String BOOL_LIMITATION_ELEVATORS = "lifts";
    String BOOL_LIMITATION_GATHERING_OF_PEOPLE = "people";
    String BOOL_LIMITATION_AUTOMATIC_DOOR = "automatic_door";
    String BOOL_SETTING_FEMALE = "setting_female";
    String BOOL_SETTING_MALE = "setting_male";
    String BOOL_SETTING_ALL_GENDER = "setting_gender";
    String BOOL_SETTING_HANDICAP = "setting_handicap";
    /**
     * A true value means the flag was saved as set. Read it with getBoolean using exactly this
     * key.
     */
    String BOOL_GENERAL_NOT_FIRST_START = "not_first_start";

    //save to db that minimal map should be displayed
    String BOOL_SETTING_MINIMAL_MAP = "minimal_map";

    // Setting for a larger font size
    String BOOL_SETTING_BOLD = "setting_bold";

  //== STRINGS ================================================================

    //attributes for strings that are saved in the data base
    String STRING_CANTEEN_LAST = "last_canteen";
    /**
     * Last-used selections are saved with saveString and read back with getString under these
     * keys.
     */
    String STRING_TRAM_LAST = "last_tram";
    String STRING_NAVIGATION_LAST_START = "last_start";
    String STRING_NAVIGATION_LAST_DESTINATION = "last_destination";

    //== INTs ===================================================================

    //attributes fur int values that are saved in the data base
    String INT_TRAM_HOUR_LAST = "tram_last_hour";
    /**
     * Hour and minute are stored as two separate ints. Save both together so that a later read
     * does not pair a new hour with an old minute.
     */
    String INT_TRAM_MIN_LAST = "tram_last_min";
    /**
     * Held as an int and accessed through saveInteger and getInt, not through the string methods.
     */
    String INT_GENERAL_LATEST_VERSION = "last_version";

    //== BOOLs for filter options ================================================================
    //save which filter is activated in db
    String KEY_FILTER_STAIRS_ELEVATORS = "filter stairs and elevators";
    /**
     * Filter keys contain spaces, which are part of the key. They must match character for
     * character when read back.
     */
    String KEY_FILTER_LEARNING_VENUES = "filter learning venues";
    String KEY_FILTER_LEARNING_VENUES_SINGLE_WORK = "filter learning venues single work";
    String KEY_FILTER_LEARNING_VENUES_GROUP_WORK = "filter learning venues group work";
    String KEY_FILTER_LEARNING_VENUES_PC_WORKING_STATION =  "filter learning venues pc";
    String KEY_FILTER_LEARNING_VENUES_MEDIA = "filter learning venues media";
    String KEY_FILTER_LEARNING_VENUES_PARENT_CHILD = "filter learning venues parent child";
    String KEY_FILTER_FIRST_AID_DEFIS = "filter first aid and defis";
    /**
     * Used verbatim as the stored key for the toilet filter state. Keep this exact string so
     * previously saved states are still found.
     */
    String KEY_FILTER_TOILET = "filter toilette";

    //== FUNCTIONS ================================================================

    /**Save a given string to the database
     *
     * @param key for the string to be saved. Use the provided attributes in this class.
     * @param value value that should be saved
     */
    void saveString(final String key, final String value);

    /**Save a given int to the database
     *
     * @param key key for the int to be saved. Use the provided attributes in this class.
     * @param value value that should be saved
     */
    void saveInteger(final String key, final int value);

    /**Save a given boolean to the database
     *
     * @param key for the boolean to be saved. Use the provided attributes in this class.
     * @param value value that should be saved
     */
    void saveBoolean(final String key, final boolean value);

    /**Returns the boolean that is associated with the given key
     *
     * @param key for which the Boolean is needed
     * @return value for the provided key
     */
    public boolean getBoolean(final String key);

    /**Returns the string that is associated witht the given key
     *
     * @param key for which the String  is needed
     * @return value for the provided key
     */
    public String getString(final String key);

    /**Returns the int that is associated witht the given key
     *
     * @param key for which the int is needed
     * @return value for the provided key
     */
    public int getInt(final String key);

    /**Add an Obstacle to the data base
     *
     * @param obstacle Obstacles that should be stored
     */
    public void addObstacle(final Obstacle obstacle);

    /**
     * Remove an obstacle from the data base
     * @param obstacle that should be removed
     */
    public void removeObstacle(final Obstacle obstacle);

    /**Return all obstacles an Arraylist
     *
     * @return all obstacles in the data base
     */
    public ArrayList<Obstacle> getObstacles();

    /**Add a person to the data base.
     *
     * @param person The person to be added to the data base.
     */
    public void addPerson(final Person person);

    /**Find person based on ID in PEVZ
     *
     * @param id of the person in PEVZ
     * @return the person
     */
    public Person getPersonByID(final int id);

    /**
     * @return A list containing all the persons in the Database
     */
    public ArrayList<Person> getAllPersons();

    /**
     * @return A list containing all the names of the persons in the Database
     */
    public ArrayList<String> getAllPersonsNames();

    /**Adds an entry in the idRoomHashMap
     *
     * @param jSON_id The id we get from the elreNo-API JSON.
     * @param pevz_id The id of the corresponding entry in the PEVZ Database.
     */
    public void addToIDRoomHashMap(final String jSON_id, final String pevz_id);

    /**Returns an HashMap<String,String> that maps room ids onto persons.
     *
     * @return The idRoomHashMap from the Database.
     */
    public HashMap<String, String> getRoomIDHashMap();

    /**Returns an HashMap<String,String> that maps persons onto rooms.
     *
     * @return The reversed idRoomHashMap from the Database.
     */
    public HashMap<String, String> getIDRoomHashMap();

    /**
     * Saves the alias in DBHandler
     * @param alias
     * @return whether the alias could be saved.
     */
    public boolean addAlias(final Alias alias);

    /**
     *
     * @return All aliases.
     */
    public ArrayList<Alias> getAllAliases();

    /**
     *
     * @return All aliases as strings.
     */
    public ArrayList<String> getAllAliasStrings();

    /***
     * Returns the find result for that alias, in case it exists
     * @param aliasString
     * @return the alias
     */
    public Alias getAlias(final String aliasString, final boolean isStart);


    /**
     * Returns the alias by the ID
     * @param id
     * @return the Alias
     */
    public Alias getAliasByID (final long id);

    /**
     * Removes the Alias from the database.
     * @param alias
     */
    public void removeAlias(final Alias alias);

    /**
     * Returns the originalName to a special room.
     * @param roomID: The (JSON)ID of the desired room
     *
     */

    public String getSpecialRoomByID(String roomID);

    /**Add a canteen menu to the data base.
     *
     * @param canteenMenu The menu to be cached in the data base.
     */
    public void addCanteenXMLContent(final CanteenXMLContent canteenMenu);

    /**Try to return a cached menu for a given date
     *
     * @param dateEntry Date which the menu is requested for.
     * @return The menu that is cached in the data base.
     */
    public CanteenXMLContent getCanteenXMLContent(final String dateEntry);

    /**
     * Returns the SearchHistory from the Database
     * @return SearchHistory as a List of SearchHistoryItem's
     */
    public ArrayList<SearchHistoryItem> getSearchHistory();

    //== CONSTANTS ================================================================
    int MAX_NUMBER_OF_ENTRIES_SEARCH_HISTORY = 15;
}
