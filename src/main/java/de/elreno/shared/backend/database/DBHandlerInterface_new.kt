/*
 * Declares the persistence contract for the shared backend. It has typed key-value getters and
 * savers for settings, plus storage and lookup for aliases, canteen JSON content, persons, room ID
 * maps, search history and obstacles. The companion object supplies the key strings that callers
 * pass to the typed getters and savers. It also holds the search history size limit.
 */
package de.elreno.shared.backend.database

import de.elreno.shared.backend.alias.Alias_new
import de.elreno.shared.backend.canteen.CanteenJSONContent_new
import de.elreno.shared.backend.obstacles.Obstacle_new
import de.elreno.shared.backend.pevz.Person_new
import de.elreno.shared.backend.searchhistory.SearchHistoryItem_new

interface DBHandlerInterface_new {

    /**
     * Keys are plain strings, so each constant must stay unique and unchanged. Otherwise values
     * saved under the old text can no longer be read back.
     */
    companion object {
        //Navigation Strings
        const val STRING_NAVIGATION_LAST_START = "last_start"
        const val STRING_NAVIGATION_LAST_DESTINATION = "last_destination"


        //Bool Database Strings
        const val BOOL_SETTING_ALL_GENDER = "setting_gender"
        const val BOOL_SETTING_MALE = "setting_male"
        const val BOOL_SETTING_FEMALE = "setting_female"
        const val BOOL_SETTING_HANDICAP = "setting_handicap"
        const val BOOL_SETTING_BOLD = "setting_bold"
        const val BOOL_SETTING_MINIMAL_MAP = "minimal_map"
        const val BOOL_SETTING_READ_INSTRUCTIONS = "read_instructions"
        const val BOOL_LIMITATION_STAIRS = "stairs"
        const val BOOL_LIMITATION_ELEVATORS = "lifts"
        const val BOOL_LIMITATION_GATHERING_OF_PEOPLE = "people"
        const val BOOL_LIMITATION_AUTOMATIC_DOOR = "automatic_door"
        const val BOOL_GENERAL_NOT_FIRST_START = "not_first_start"

        //Tram Strings
        val STRING_TRAM_LAST = "last_tram"
        const val INT_TRAM_HOUR_LAST = "tram_last_hour"
        const val INT_TRAM_MIN_LAST = "tram_last_min"
        const val INT_TRAM_LAST_ID = "last_tram_id"

        //Canteen Strings
        const val STRING_CANTEEN_LAST = "last_canteen"

        //Standard Int for General
        const val INT_GENERAL_LATEST_VERSION = "last_version"
        const val INT_GENERAL_QR_BROWSER = "qr_code_open_browser"

        // Filter
        const val KEY_FILTER_TOILET = "filter toilette"
        const val KEY_FILTER_FIRST_AID_DEFIS = "filter first aid and defis"
        const val KEY_FILTER_STAIRS_ELEVATORS = "filter stairs and elevators"
        const val KEY_FILTER_LEARNING_VENUES = "filter learning venues"
        const val KEY_FILTER_LEARNING_VENUES_MEDIA = "filter learning venues media"
        const val KEY_FILTER_LEARNING_VENUES_SINGLE_WORK = "filter learning venues single work"
        const val KEY_FILTER_LEARNING_VENUES_GROUP_WORK = "filter learning venues group work"
        const val KEY_FILTER_LEARNING_VENUES_PC_WORKING_STATION = "filter learning venues pc"
        const val KEY_FILTER_LEARNING_VENUES_PARENT_CHILD = "filter learning venues parent child"

        //Search History
        const val MAX_NUMBER_OF_ENTRIES_SEARCH_HISTORY = 15
    }

    /**
     * Getters take no default value, so what they return for a key that was never saved is left to
     * the implementation.
     */
    fun getBoolean(key: String) : Boolean
    fun getInt(key: String) : Int
    fun getString(key: String) : String
    /**
     * Pair each save with the getter of the same type for a key, as the BOOL, INT and STRING
     * prefixes of the constants indicate.
     */
    fun saveBoolean(key: String, value: Boolean)
    fun saveInteger(key: String, value: Int)
    fun saveString(key: String, value: String)
    /**
     * Returns a Boolean, so an implementation can report whether the alias was added.
     */
    fun addAlias(alias: Alias_new) : Boolean
    fun removeAlias(alias: Alias_new)
    fun getAllAliases() : List<Alias_new>
    fun getAllAliasStrings() : List<String>
    /**
     * The nullable result covers a name with no stored alias, and logErrors is handed to the
     * implementation along with the name.
     */
    fun getAlias(aliasName: String, logErrors: Boolean) : Alias_new?
    fun getAliasByID(id: Long) : Alias_new?
    fun addCanteenJSONContent(canteenJsonContent: CanteenJSONContent_new)
    /**
     * Content is looked up by canteen kind, and null is returned for a kind with nothing stored.
     */
    fun getCanteenJSONContent(canteenKind: String) : CanteenJSONContent_new?
    fun addPerson(person: Person_new)
    fun getAllPersons() : List<Person_new>
    fun getAllPersonsNames() : List<String>
    fun getPersonByID(id: Int) : Person_new?
    fun getSpecialRoomByID(id: String) : String?
    fun getRoomIDHashMap() : Map<String,String>
    fun getIDRoomHashMap() : Map<String,String>
    /**
     * This is the only declared writer for the room maps, and it takes an ID and a room.
     */
    fun addToIDRoomHashMap(id: String, room: String)
    fun getSearchHistory() : List<SearchHistoryItem_new>
    fun addObstacle(obstacle: Obstacle_new)
    fun removeObstacle(obstacle: Obstacle_new)
    fun getObstacles() : List<Obstacle_new>
}
