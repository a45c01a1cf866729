package de.ralvolin.backend.mainactivity;

import de.ralvolin.backend.canteen.CanteenMenuParser;
import de.ralvolin.backend.navigation.Navigation;
import de.ralvolin.backend.navigation.NavigationListenerInterface;
import de.ralvolin.backend.userinputmapper.UserInputMapper;
import de.ralvolin.backend.userinputmapper.UserInputMapperListenerInterface;

import java.io.File;

/**
 * Handles the routing between other parts of the backend
 *
 */

public interface BackendMainActivityInterface extends BackendGetDBHandlerInterface {

    /**This method will return the canteenMenuParser object that is used in the back end
     * @return provides a canteen menu parser
     */
    public CanteenMenuParser getCanteenMenuParser();

    /**This method will return the userInputMapper object that is used in the back end
     *
     * @return a usermapper
     */
    public UserInputMapper getUserInputMapper();

    /**This method will return the navigation object that is used in the back end
     *
     * @return the navigation
     */
    public Navigation getNavigation();

    /**Add a listener that will be informed when a new navigation object is created
     *
     * @param observer that wants to be informed
     */
    public void registerObserverNavigation(NavigationListenerInterface observer);

    /**Add a listener that will be informed when a new userInputMapper object is created
     *
     * @param observer that wants to be informed
     */
    public void registerObserverUserInputMapper(UserInputMapperListenerInterface observer);


    /**This Method provides access to localized strings.
     * @param key the key of the requested string
     * @return the localized String
     */
    public String getString(final String key);

    /**Returns the selected language of the current back end instance
     *
     * @return the selected language parameter
     */
    public int getLanguage();

    /**This method provides access to the Routing file that is used to create navigation objects.
     * @return A file object that locates the expected routing file
     */
    public File getRouting();

    /**This method will be inform the main activity object that a non-empty canteen parser object is ready to be accessed.
     * @param parser An instance of a CanteenMenuParser object with content
     */
    void canteenMenuParserHasContent(CanteenMenuParser parser);

    /**This method will be inform the main activity object that a new navigation object is created.
     * @param navigation A reference to the navigation object.
     */
    void navigationIsCreated(Navigation navigation);

    /**This method will be inform the main activity object that a new userInputMapper object is created.
     * @param userInputMapper A reference to the userInputMapper object.
     */
    void userInputMapperIsCreated(UserInputMapper userInputMapper);

    // => languages
    int LANGUAGE_GERMAN = 0;
    /**
     * Plain int language ids are compared against getLanguage(). A new language needs a number not
     * used here.
     */
    int LANGUAGE_ENGLISH = 1;

    // => reportItems
    String REPORT_ITEMS_1 = "report_items_1";
    String REPORT_ITEMS_2 = "report_items_2";
    String REPORT_ITEMS_3 = "report_items_3";
    String REPORT_ITEMS_4 = "report_items_4";

    // => roomFunction
    String ROOM_FUNTION_WELLENSIEK = "roomFunction_Wellensiek";

    /**
     * Every tram value starts with "roomFunction_tram". A startsWith check on ROOM_FUNCTION_TRAM
     * therefore also matches the alternative, University and Wellensiek variants, so test the
     * longer values first when they must be told apart.
     */
    String ROOM_FUNCTION_TRAM = "roomFunction_tram";
    String ROOM_FUNCTION_TRAM_ALTERNATIVE ="roomFunction_tram_alternative";
    String ROOM_FUNCTION_TRAM_UNIVERSITY = "roomFunction_tram_University";
    String ROOM_FUNCTION_TRAM_WELLENSIEK = "roomFunction_tram_Wellensiek";

    String ROOM_FUNCTION_EXIT = "roomFunction_exit";
    String ROOM_FUNCTION_CANTEEN = "roomFunction_canteen";

    String ROOM_FUNCTION_LERNORT_GENERAL = "roomFunction_lernort_general";
    String ROOM_FUNCTION_LERNORT_ELTERN_KIND = "roomFunction_lernort_eltern_kind";
    String ROOM_FUNCTION_LERNORT_EINZELARBEIT = "roomFunction_lernort_einzelarbeit";
    String ROOM_FUNCTION_LERNORT_GRUPPENARBEIT = "roomFunction_lernort_gruppenarbeit";
    String ROOM_FUNCTION_LERNORT_MEDIEN = "roomFunction_lernort_medien";
    String ROOM_FUNCTION_LERNORT_PC_ARBEITSPLATZ = "romFunction_lernort_pc_arbeitsplatz";

    /**
     * These values lack the "roomFunction_" prefix. A prefix check on "roomFunction_" or
     * "roomFunction_lernort_" does not match them, so they must be compared by full value.
     */
    String ROOM_FUNCTION_LERNORT_ALTERNATIVE_GRUPPENTISCHE = "lernorte_alternative_gruppentische";
    String ROOM_FUNCTION_LERNORT_ALTERNATIVE_FREIE_RAUME = "lernorte_alternative_freie_raume";
    String ROOM_FUNCTION_LERNORT_ALTERNATIVE_SITZMOEGLICHKEITEN = "lernorte_alternative_sitzmoeglichkeiten";
    String ROOM_FUNCTION_LERNORT_ALTERNATIVE_SITZPLAETZE = "lernrote_alternative_sitzplaetze";
    String ROOM_FUNCTION_LERNORT_ALTERNATIVE_ARBEITSPLAETZE = "lernorte_alternative_arbeitsplaetze";
    String ROOM_FUNCTION_LERNORT_ALTERNATIVE_ARBEITSRAUM = "lernorte_alternative_arbeitsraum";
    String ROOM_FUNCTION_LERNORT_ALTERNATIVE_GRUPPENRAUM = "lernorte_alternative_gruppenraum";


    String ROOM_FUNCTION_TOILET = "roomFunction_toilet";
    /**
     * "roomFunction_toilet_wc" starts with "roomFunction_toilet". A startsWith check on
     * ROOM_FUNCTION_TOILET matches both, so compare with equals when the two must be kept apart.
     */
    String ROOM_FUNCTION_TOILET_WC = "roomFunction_toilet_wc";

    String ROOM_FUNCTION_DEFI = "roomFunction_defi";
    String ROOM_FUNCTION_FIRST_AID_KIT = "roomFunction_firstAidKit";
    String ROOM_FUNCTION_FIRST_AID_ROOM = "roomFunction_first_aid_room";
    String ROOM_FUNCTION_RALLYING_POINT = "roomFunction_rallying_point";



    // => POI
    String POI_WICKELRAUM = "poi_Wickelraum";
    /**
     * All point-of-interest values begin with "poi_", which separates them from the room function
     * values above.
     */
    String POI_STILLRAUM = "poi_Stillraum";
    String POI_RUHERAUM = "poi_ruheraum";

    // => canteen
    String CANTEEN_MENSA_X = "canteen_mensa_x";

    // => Navigation
    String NAVIGATION_ITEM_REACHED_DESTINATION = "navigation_item_reached_destination";
    /**
     * All navigation values share the "navigation_item_" prefix. The meter variants also share
     * "navigation_item_meter", so a prefix check on NAVIGATION_ITEM_METER matches all five.
     */
    String NAVIGATION_ITEM_TAKESTAIRS = "navigation_item_takeStairs";
    String NAVIGATION_ITEM_TAKEELEVATOR = "navigation_item_takeElevator";
    String NAVIGATION_ITEM_AFTER_IN = "navigation_item_after_in";
    String NAVIGATION_ITEM_IN = "navigation_item_in";
    String NAVIGATION_ITEM_METER = "navigation_item_meter";
    String NAVIGATION_ITEM_METER_STAIRS = "navigation_item_meter_stairs";
    String NAVIGATION_ITEM_METER_ELEVATOR = "navigation_item_meter_elevator";
    String NAVIGATION_ITEM_METER_LEFT = "navigation_item_meter_left";
    String NAVIGATION_ITEM_METER_RIGHT = "navigation_item_meter_right";
    String NAVIGATION_ITEM_TOFLOORNO = "navigation_item_toFloorNo";

}
