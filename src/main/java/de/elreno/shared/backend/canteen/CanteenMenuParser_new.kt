/*
 * Loads the weekly menus of five canteens into an in-memory table and serves them by canteen and
 * weekday. initialize resets the table and the allergen property lookup, then runs two passes over
 * the canteens: first from the database copy saved for the current week, then from the web API,
 * whose response is saved to the database before parsing. parseCanteenJSON turns each day of the
 * JSON into groups stored at [canteen index][weekday], using a component-based layout for Canteen
 * X and a flat description-plus-allergens layout for the others, and adds the shared property
 * definitions to the lookup. A successful parse marks the canteen in the flags returned by
 * isFinished, while getWeekDayMenus reads one slot.
 */
package de.elreno.shared.backend.canteen

import de.elreno.shared.DateTime
import de.elreno.shared.backend.canteen.canteenitems.CanteenGroup_new
import de.elreno.shared.backend.canteen.canteenitems.CanteenItem_new
import de.elreno.shared.backend.canteen.canteenitems.Ingredient_new
import de.elreno.shared.backend.canteen.canteenitems.Property_new
import de.elreno.shared.backend.json.JSONobject_new
import de.elreno.shared.internal.Common
import de.elreno.shared.log
import de.elreno.shared.service.Service

/**
 * Parses the menus of all canteens from given JSON content and offers an interface to get the actual menu data.
 * @property LOGTAG Tag for logging.
 * @property propertyLookup A mapping of allergen properties so they can be fetched by their identifier.
 * @property newContentAvailable Boolean information if new canteen menus are available after parsing.
 * @property contentAvailable Flags for each canteen whether its menu is available.
 * @property canteenMenus A triple list of all menus of all canteens.
 * @property LIST_OF_CANTEENS_BIE List of all supported canteens identified with their ID.
 * @property CANTEEN_X ID of the Canteen X.
 * @property CAFETERIA_X ID of the Cafeteria X.
 * @property CAFETERIA_FHC ID of the Cafeteria FHC.
 * @property BISTRO_MORGENBREEDE ID of the Bistro Morgenbreede.
 * @property WESTEND ID of the WEST canteen.
 */
object CanteenMenuParser_new : Service() {

    private const val LOGTAG = "CanteenParser"
    /**
     * Filled from every parsed canteen's "properties" array and keyed by identifier, so a later
     * canteen with the same identifier replaces the earlier entry.
     */
    var propertyLookup = mutableMapOf<String, Property_new>()
    private var newContentAvailable = false
    /**
     * One flag per canteen, indexed like LIST_OF_CANTEENS_BIE, starting false and set true by any
     * successful parse; initialize never resets these flags to false.
     */
    private val contentAvailable = mutableListOf(false, false, false, false, false)
    /**
     * Indexed as [canteen index][weekday 0..6] to a list of groups; it stays empty until
     * initialize builds the 5 by 7 table.
     */
    private var canteenMenus = mutableListOf<MutableList<MutableList<CanteenGroup_new>>>()

    private const val CANTEEN_X = "bie_canteen_x"
    private const val CAFETERIA_X = "bie_cafeteria_x"
    private const val CAFETERIA_FHC = "bie_cafeteria_fhc"
    private const val BISTRO_MORGENBREEDE = "bie_bistro_morgenbreede"
    private const val WESTEND = "bie_westend"

    /**
     * This order fixes the indices used by contentAvailable, canteenMenus and the canteenID
     * parameter of getWeekDayMenus, e.g. index 0 is CANTEEN_X and index 4 is WESTEND.
     */
    private val LIST_OF_CANTEENS_BIE = listOf(
        CANTEEN_X,
        CAFETERIA_X,
        CAFETERIA_FHC,
        BISTRO_MORGENBREEDE,
        WESTEND
    )

    override suspend fun initialize() {
        // The sizes must match the five entries of LIST_OF_CANTEENS_BIE and the weekday range 0..6
        // produced by getWeekDayFromString.
        canteenMenus = MutableList(5) {
            MutableList(7) {
                mutableListOf()
            }
        }
        propertyLookup = mutableMapOf()

        // Database pass: a canteen without a current-week record throws, gets logged, and keeps
        // its empty day lists.
        for (i in LIST_OF_CANTEENS_BIE.indices) {
            val canteen = LIST_OF_CANTEENS_BIE[i]
            try {
                // A parse that fails partway may already have replaced some day slots before the
                // exception reaches the catch.
                parseCanteenJSON(true, canteen)
                contentAvailable[i] = true
                newContentAvailable = true
            } catch (e: Exception) {
                log("Error parsing canteen JSON from db: ${e.message}")
            }
        }
        // Server pass: it runs for every canteen, including ones just loaded from the database,
        // and replaces the day slots present in the fetched JSON.
        for (i in LIST_OF_CANTEENS_BIE.indices) {
            val canteen = LIST_OF_CANTEENS_BIE[i]
            try {
                parseCanteenJSON(false, canteen)
                contentAvailable[i] = true
                newContentAvailable = true
            } catch (e: Exception) {
                log("Error parsing canteen JSON from server: ${e.message}")
            }
        }
    }


    private fun clean(rawString: String): String {
        var content = rawString.replace("\t\n".toRegex(), "")
        content = content.replace("<br>".toRegex(), "\n")
        content = content.replace("(?s)<[^>]*>(\\s*<[^>]*>)*".toRegex(), " ")
        content = content.replace(" +".toRegex(), " ")
        content = content.replace(" \\(".toRegex(), "(")
        content = content.replace("\\) ,".toRegex(), "),")
        content = content.replace(" +\u20AC".toRegex(), "\u20AC")
        // This must run before the generic entity removal below, which would otherwise delete
        // &nbsp; instead of turning it into a space.
        content = content.replace("&nbsp;".toRegex(), " ")
        content = content.replace("&.*;".toRegex(), "")

        var i = 0
        var j = content.length - 1
        var foundContent = false
        while (i <= j) {
            val current = if (foundContent) content[j] else content[i]
            if (current <= ' ') {
                if (foundContent) {
                    j--
                } else {
                    i++
                }
            } else {
                if (!foundContent) {
                    foundContent = true
                    continue
                }
                break
            }
        }
        content = content.substring(i, j + 1)

        // remove non-breaking spaces
        val spaceChar = 160.toChar()
        content = content.replace(spaceChar.toString().toRegex(), "")
        return content
    }

    /**
     * The JSON needs a "title" string and a "properties" array; an array element that is not a
     * String throws ClassCastException at the cast.
     */
    private fun parseIngredient(ingredientJSON: JSONobject_new): Ingredient_new {
        val ingredient = Ingredient_new()
        ingredient.mainComponent = ingredientJSON.getString("title")
        val properties =
            ingredientJSON.getJSONarray("properties").toList().map { it as String }
        ingredient.properties = properties.toMutableList()
        return ingredient
    }

    private fun parseCanteenJSON(readFromTextFile: Boolean, canteen: String) {
        val content = if (readFromTextFile) {
            val canteenJSONContent = Common.backendMainActivityInterface!!.backendDatabaseHandler?.getCanteenJSONContent(canteen)
            // Only the week of the year is compared, so a record saved in week 12 is rejected in
            // week 13; the exception is caught and logged by initialize.
            if (canteenJSONContent == null || DateTime.now().getWeekOfYear() != canteenJSONContent.week) {
                throw NoFileToReadFromException("The file saved is expired or does not exist.")
            }
            canteenJSONContent
        } else {
            val currentWeek = DateTime.now().getWeekOfYear()
            val rawString = Common.loadFromUrl("https://canteen-api.example/v1_2/mensa/json/mensa=$canteen")
            val contentToGive = CanteenJSONContent_new(canteen, rawString, currentWeek)
            // The raw text is stored with the current week before it is parsed, so the next
            // database pass can reuse it within the same week.
            Common.backendMainActivityInterface!!.backendDatabaseHandler.addCanteenJSONContent(contentToGive)
            contentToGive
        }

        val data = JSONobject_new(content.content)
        // The keys of "days" are German weekday names, which getWeekDayFromString maps to table
        // slots.
        val menus = data.getJSONobject("days")
        val daysArray = menus.keys.toList()
        val properties = data.getJSONarray("properties")

        if (canteen == CANTEEN_X) {
            // Daily x specials
            for (day in daysArray) {
                // Collected for one day, then assigned to that day's slot after the loop,
                // replacing the whole earlier list for that day.
                val canteenGroups = mutableListOf<CanteenGroup_new>()
                val menuForDay = menus.getJSONobject(day).getJSONarray("menus")
                for (j in 0 until menuForDay.size()) {
                    val item = menuForDay.getJSONobject(j)
                    val itemTitle = item.getString("title")
                    // Each menu entry becomes its own group titled by the entry's title and
                    // holding exactly this one item.
                    val canteenGroup = CanteenGroup_new(itemTitle)
                    val canteenItem = CanteenItem_new()
                    canteenItem.kind = itemTitle

                    // MainComponent
                    val mainComponent = item.getJSONobject("main_component")
                    canteenItem.mainComponent = parseIngredient(mainComponent)

                    // SubComponents
                    val subComponentsArray = item.getJSONarray("sub_components")
                    val subComponentsList =
                        (0 until subComponentsArray.size()).map { parseIngredient(subComponentsArray.getJSONobject(it)) }
                    for (subComponent in subComponentsList) {
                        canteenItem.addSub(subComponent)
                    }

                    // Sauce
                    if (item.keys.contains("sauce")) {
                        canteenItem.sauce = parseIngredient(item.getJSONobject("sauce"))
                    }

                    // Prices
                    val priceJSON = item.getJSONobject("prices")
                    val priceKeys = arrayOf(
                        "student",
                        "servant",
                        "guest",
                        "refill",
                        "indi",
                        "display"
                    )
                    // Index i reads priceKeys[i], so the values come out in the fixed key order
                    // and not in the JSON order. For example, a prices object with three entries
                    // yields the student, servant and guest prices; the object must hold at most
                    // six entries and must contain the matching keys.
                    val priceList =
                        (0 until priceJSON.size()).map { addEuro(priceJSON.getString(priceKeys[it])) }.toTypedArray()

                    // Additional info
                    val additionalInfo = item.getString("additional_info")
                    // The item description reuses the main component's title; mainComponent was
                    // assigned just above, so the !! holds.
                    canteenItem.description = canteenItem.mainComponent!!.mainComponent
                    canteenItem.prices = priceList.toList()
                    canteenItem.additionalInfo = additionalInfo
                    canteenGroup.addCanteenItem(canteenItem)
                    canteenGroups.add(canteenGroup)
                }
                // save items to correct lists
                canteenMenus[LIST_OF_CANTEENS_BIE.indexOf(canteen)][getWeekDayFromString(day)] =
                    canteenGroups
            }
        } else {
            // not a daily x menu
            for (day in daysArray) {
                val canteenGroups = mutableListOf<CanteenGroup_new>()
                val menuForDay = menus.getJSONobject(day).getJSONarray("menus")
                for (j in 0 until menuForDay.size()) {
                    val item = menuForDay.getJSONobject(j)
                    val itemTitle = item.getString("title")
                    val description = item.getString("description")
                    // Allergen codes are copied as strings and become the main ingredient's
                    // properties below.
                    val allergenArray = item.getJSONarray("allergens")
                    val allergenList = mutableListOf<String>()
                    for (k in 0 until allergenArray.size()) {
                        allergenList.add(allergenArray.getString(k))
                    }

                    // Prices
                    val priceJSON = item.getJSONobject("prices")
                    val priceKeys = arrayOf(
                        "student",
                        "servant",
                        "guest",
                        "refill",
                        "indi",
                        "display"
                    )
                    val priceList =
                        (0 until priceJSON.size()).map { addEuro(priceJSON.getString(priceKeys[it])) }.toTypedArray()

                    // New item, saving data
                    val canteenGroup = CanteenGroup_new(itemTitle)
                    // This layout has no sub-components or sauce, so the description text serves
                    // as both the item description and the main ingredient's title.
                    val ingredient = Ingredient_new()
                    ingredient.mainComponent = description
                    ingredient.properties = allergenList
                    val canteenItem = CanteenItem_new()
                    canteenItem.description = description
                    canteenItem.kind = itemTitle
                    canteenItem.prices = priceList.toList()
                    canteenItem.mainComponent = ingredient
                    canteenGroup.addCanteenItem(canteenItem)
                    canteenGroups.add(canteenGroup)
                }
                // save items to correct lists
                canteenMenus[LIST_OF_CANTEENS_BIE.indexOf(canteen)][getWeekDayFromString(day)] =
                    canteenGroups
            }
        }

        // The property definitions are merged into the shared lookup after the menus, so a menu
        // whose parse threw earlier adds no properties.
        for (i in 0 until properties.size()) {
            val propertyJSON = properties.getJSONobject(i)
            val property = Property_new()
            property.identifier = propertyJSON.getString("identifier")
            property.title = propertyJSON.getString("title")
            property.description = propertyJSON.getString("description")
            propertyLookup[property.identifier] = property
        }
    }

    /**
     * Maps German day names to 0..6, e.g. "Mittwoch" gives 0 + 2 = 2; any unrecognized key falls
     * back to 0, so its menus land in Monday's slot.
     */
    private fun getWeekDayFromString(dayString: String): Int {
        return when (dayString) {
            "Montag" -> CanteenCalendar_new.NUMBER_MONDAY
            "Dienstag" -> CanteenCalendar_new.NUMBER_MONDAY + 1
            "Mittwoch" -> CanteenCalendar_new.NUMBER_MONDAY + 2
            "Donnerstag" -> CanteenCalendar_new.NUMBER_MONDAY + 3
            "Freitag" -> CanteenCalendar_new.NUMBER_FRIDAY
            "Samstag" -> CanteenCalendar_new.NUMBER_SATURDAY
            "Sonntag" -> CanteenCalendar_new.NUMBER_SATURDAY + 1
            else -> CanteenCalendar_new.NUMBER_MONDAY
        }
    }

    fun isFinished(): List<Boolean> {
        // The live flag list itself is returned, so callers see flags set by later parses.
        return contentAvailable
    }

    /**
     * canteenID follows the LIST_OF_CANTEENS_BIE order and day runs 0 for Monday through 6 for
     * Sunday.
     */
    fun getWeekDayMenus(canteenID: Int, day: Int): List<CanteenGroup_new> {
        log("$LOGTAG$canteenID <- index; size ->${canteenMenus.size} day: $day")
        // This check only logs; the lookup below still runs.
        if (canteenMenus[canteenID].size != 7) {
            log("${LOGTAG}Something went wrong while parsing! canteenID $canteenID size: ${canteenMenus[canteenID].size}")
        }
        return try {
            canteenMenus[canteenID][day]
        } catch (e: IndexOutOfBoundsException) {
            // An out-of-range day falls back to the previous index, e.g. day 7 returns slot 6.
            canteenMenus[canteenID][day - 1]
        }
    }

    /**
     * Empty prices stay empty so no lone euro sign appears; "2,50" becomes "2,50 €" and text
     * already holding "€" is returned unchanged.
     */
    private fun addEuro(input: String): String {
        if (input.isEmpty()) return ""
        return if (!input.contains("\u20AC")) {
            "$input \u20AC"
        } else {
            input
        }
    }

    /**
     * Thrown when the database copy is missing or from another week; the generic catch in
     * initialize handles it like any other parse failure.
     */
    class NoFileToReadFromException(message: String) : Exception(message)
}
