package de.elreno.shared.backend.userinputmapper

import de.elreno.shared.log
import de.elreno.shared.backend.alias.Alias_new
import de.elreno.shared.backend.navigation.Navigation_new
import de.elreno.shared.backend.pevz.Person_new
import de.elreno.shared.internal.Common
import de.elreno.shared.service.Service
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

object UserInputMapper_new : Service() {

    /**
     * Holds the same list object as Navigation_new.allRooms after createSuggestionList, so
     * removing nulls from it there also changes that list.
     */
    @JvmField var onlyRooms: List<String> = mutableListOf() //Nur Roomnumber suggestions ohne POI z.b: WC

    @JvmField public var suggestionList: MutableList<String> = mutableListOf()

    /**
     * Creates a list of all possible suggestions from the RoomNumbers, the Aliases and the Names and saves it for later use (ao the suggestion action
     */

    public fun createSuggestionList() {
        val aliases: List<String> = getAllAliases()
        val names = Common.backendMainActivityInterface!!.backendDatabaseHandler.getAllPersonsNames()
        val rooms = Navigation_new.allRooms
        onlyRooms = rooms

        val allSuggestionList = mutableListOf<String>()
        allSuggestionList.addAll(onlyRooms)
        allSuggestionList.addAll(names)
        allSuggestionList.addAll(aliases)
        allSuggestionList.addAll(getPoiStrings())

        // Remove Duplicates
        val allSuggestionListSet = HashSet(allSuggestionList)
        allSuggestionList.clear()
        allSuggestionList.addAll(allSuggestionListSet)

        suggestionList = allSuggestionList

        // Remove Null
        (onlyRooms as MutableCollection<String?>).removeAll(listOf(null))
        (suggestionList as MutableCollection<String?>).removeAll(listOf(null))
    }

    /**
     * If an Alias (ex. "Teamraum") was chosen
     * and it is displayed in the TextView the function adds the corresponding Code to the TextView
     */
    public fun addsRoomToUserInput(input: String): String {
        // Alias lookup runs before the person-name lookup, so an input that is both an alias and
        // part of a name gets the alias room.
        val userIn = input.trim { it <= ' ' }
        val roomFromAlias = getRoomFromAlias(userIn)
        if (roomFromAlias != null) return "${userIn}: ${roomFromAlias}"
        val officeFromPersonName = getOfficeByPersonName(userIn)
        // An empty string means no person or no office was found.
        if (officeFromPersonName != "") return "${userIn}: ${officeFromPersonName}"
        return userIn
    }

    /**
     * Returns the Roomcode by comparing the Strings from the Alias
     * and checking if they match the specific Inputstring from the TextView
     * currently only returns one match, the first found
     */
    private fun getRoomFromAlias(alias: String): String? {
        val backDbHandler = Common.backendMainActivityInterface!!.backendDatabaseHandler
        var aliasObj : Alias_new? = backDbHandler.getAlias(alias,false)
        return aliasObj?.location
    }

    /**
     * Only the first office is used. The part before "/" is kept, then brackets, building words and
     * surrounding blanks are removed. For example, "ICB0-12/3" becomes "ICB0-12", then "ICB 0-12".
     */
    private fun getOfficeByPersonName(name: String): String {
        val person = getPersonObjectByName(name)
        if (person != null){
            val offices = person.offices
            if(offices.size >= 1){
                var office = offices[0]
                if (office.contains("/")){
                    office = office.substring(0,office.indexOf("/"))
                }
                office = office.replace("[","")
                office = office.replace("]","")
                office = office.replace("UHG","")
                office = office.replace("Gebäude", "")
                office = office.replace("ICB", "ICB ")
                return office.trim()
            }
        }
        return ""
    }

    /**
     * Function returns a Person object by the name
     * because we only have the name in the List this is used
     */

    fun getPersonObjectByName(name: String?) : Person_new? {
        val allWithSameName = mutableListOf<Person_new>()
        val dBHandler = Common.backendMainActivityInterface!!.backendDatabaseHandler
        for(person in dBHandler.getAllPersons()){
            val fullName = person.firstName + " " + person.secondName
            if(fullName.contains(name!!)){
                allWithSameName.add(person)
            }
        }
        if(allWithSameName.size >= 1){ return allWithSameName[0]}
        else {return null}
    }

    // returns a pair: first element = room, second element = if suggest should be done
    public fun inputFormat(input: String, onlyRooms: Boolean): List<String?> {

        val userIn = input.trim { it <= ' ' }
        val inputPair = arrayOfNulls<String>(2)

        var suggestionList = suggest(userIn, onlyRooms)

        // There is a direct Hit - the room is fine, no suggest needed
        if (suggestionList.size == 1) {
            inputPair[0] = suggestionList[0]
            inputPair[1] = null
        }
        // There are multiple suggestions - only the most likely is important
        else if (suggestionList.size > 1) {
            // This comparison is case-sensitive, so a hit that differs from the input only in case
            // still triggers a suggestion.
            if (userIn == suggestionList[0]) { // If first hit is equally the raw input - no suggest needed
                inputPair[0] = suggestionList[0]
                inputPair[1] = null
            }
            else { // If first hit is NOT equally the raw input - suggest Only the most likely
                inputPair[0] = suggestionList[0]
                inputPair[1] = "1"
            }
        }
        // There are no suggestions
        else {
            // With no substring match, the closest entry by edit distance is proposed.
            inputPair[0] = typoCheck(userIn)
            inputPair[1] = "1"
        }
        return inputPair.toList()
    }

    /**
     * Compares a String with an other Strings by Levenshtein Distance und returns the closes match
     */
    private fun typoCheck(inputRoom: String): String {
        // The full suggestion list is always used here, even when the caller asked for rooms only.
        val textList = suggestionList
        // A candidate must be strictly closer than the input's own length. For input "wx", "WC"
        // (distance 1) qualifies, but a candidate at distance 2 does not. On ties the earlier item
        // is kept.
        var closestDistance = inputRoom.length
        var returnValue = inputRoom

        if(inputRoom != "") {
            inputs@for (item in textList) {
                if (item != "") {
                    // Each space- or hyphen-separated token and the whole item are compared, so a
                    // typo in one word of a multi-word entry can still match. An exact token match
                    // ends the search.
                    options@for (listItem in item.split(Regex("[ \\-]")) + item) {
                        val levenDist = levenshteinDistance(inputRoom, listItem)
                        if (levenDist == 0) {
                            returnValue = item
                            break@inputs
                        } else if (levenDist < closestDistance) {
                            returnValue = item
                            closestDistance = levenDist
                        }
                    }
                }
            }

        }

        return  returnValue
    }

    /**
     * Computes the Levenshtein Distance between two Strings
     */
    private fun levenshteinDistance(inputRoom: String, compareRoom: String): Int {
        val lhs = inputRoom.lowercase(Locale.getDefault())
        val rhs = compareRoom.lowercase(Locale.getDefault())
        // Two rolling rows are kept and swapped after each character of rhs, so cost always holds
        // the last finished row. If rhs is empty the loop never runs and the result is lhs.length.
        var cost: IntArray = IntArray(lhs.length + 1) { x -> x }
        var newCost: IntArray = IntArray(lhs.length + 1)

        for (i in 1..rhs.length) {
            newCost[0] = i

            for (j in 1..lhs.length) {
                val match = if (lhs[j - 1] == rhs[i - 1]) 0 else 1

                val costReplace = cost[j - 1] + match
                val costInsert = cost[j] + 1
                val costDelete = newCost[j - 1] + 1

                newCost[j] = min(min(costReplace, costInsert), costDelete)
            }

            val swap = cost
            cost = newCost
            newCost = swap
        }
        return cost[lhs.length]
    }

    /**
     * Takes a String and automatically searches for fitting Strings in our data
     */
    public fun suggest(pattern: String, onlyRooms: Boolean): List<String> {

        val userIn = pattern.trim { it <= ' ' }
        val dataList: List<String>
        if (onlyRooms) {
            dataList = this.onlyRooms
        } else {
            dataList = this.suggestionList
        }

        log("UserInputMapper " + this.onlyRooms.size + " " + this.suggestionList.size)

        var bestList = arrayListOf<String>()
        var maxItemSize = 0

        val lowerInput = userIn.lowercase(Locale.getDefault())
        // Spaces, underscores and the dash variants are normalized to "-", so input "a 1" also
        // finds "A-1".
        val patternInput = lowerInput.replace(" ", "-" )
            .replace("_", "-")
            .replace("–", "-") // get rid of various different dashes
            .replace("—", "-")

        // Collects all items that have a fitting substring (so the user input string is included in the data string)
        for (item in dataList) {
            // An empty pattern is contained in every item, so it matches the whole data list.
            if (item.lowercase().contains( lowerInput) || item.lowercase().contains( patternInput) ) {
                bestList.add(item)
                maxItemSize = max(maxItemSize, item.length)
            }
        }


        var orderedList = mutableSetOf<String>()

        log("UserInputMapper" + dataList.size + " " + bestList.size)
        // If the pattern is at the beginning of the Word(data List item) it will have a higher relevance
        // so we move each iteration further in the search word from the start to the end

        // start on the outside
        for (index in 0 until maxItemSize){
            var listToSort = mutableListOf<String>()
            // always go through the list
            for (item in bestList){
                if (index > item.length) continue
                // Trimming lets a match that follows a space count at the space's index.
                val subItem = item.substring(index) // cut the word off
                    // check if the substring starts with the pattern
                    if (subItem.lowercase(Locale.getDefault()).trim { it <= ' ' }.startsWith(lowerInput) && !orderedList.contains(item)){
                        // if it is relevant add to sublist
                        listToSort.add(item)
                }
            }
            // sort the sublist and add it to the global list
            listToSort.sort()
            orderedList.addAll(listToSort)
            listToSort.clear()
        }
        val resultList = ArrayList(orderedList)

        // append the matching items that were not ordered above
        if (resultList.size != bestList.size){
            for (item in bestList){
                if (!resultList.contains(item)){
                    resultList.add(item)
                }
            }
        }

        return resultList
    }

    fun getPoiStrings() : List<String> {
        var aliasStringsList : MutableList<String> = mutableListOf()
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("roomFunction_exit"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("roomFunction_toilet"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("roomFunction_toilet_wc"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("roomFunction_defi"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("roomFunction_first_aid_room"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("roomFunction_rallying_point"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("roomFunction_tram"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("roomFunction_lernort_einzelarbeit"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("roomFunction_lernort_eltern_kind"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("roomFunction_lernort_gruppenarbeit"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("roomFunction_lernort_medien"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("romFunction_lernort_pc_arbeitsplatz"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("roomFunction_lernort_general"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("lernrote_alternative_sitzplaetze"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("lernorte_alternative_sitzmoeglichkeiten"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("lernorte_alternative_arbeitsplaetze"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("lernorte_alternative_gruppentische"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("lernorte_alternative_gruppenraum"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("lernorte_alternative_freie_raume"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("lernorte_alternative_arbeitsraum"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("poi_ruheraum"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("poi_Stillraum"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("poi_Wickelraum"))
        aliasStringsList.add(Common.backendMainActivityInterface!!.getString("roomFunction_firstAidKit"))
        return aliasStringsList
    }

    private fun getAllAliases(): List<String> {
        val aliasStrings = mutableListOf<String>()
        val dBHandler = Common.backendMainActivityInterface!!.backendDatabaseHandler
        for (alias in dBHandler.getAllAliases()) {
            aliasStrings.add(alias.alias!!)
        }
        return aliasStrings
    }

    fun addAlias(alias: Alias_new): Boolean {
        val dBHandler = Common.backendMainActivityInterface!!.backendDatabaseHandler
        // The alias is added to the suggestions only after the database accepts it.
        if (!dBHandler.addAlias(alias))
            return false
        suggestionList.add(alias.alias!!)
        return true
    }

    fun deleteAlias(alias: Alias_new) {
        // The suggestion is removed before the database call, whatever that call does. Only the
        // first equal entry is removed.
        suggestionList.remove(alias.alias)
        val dBHandler = Common.backendMainActivityInterface!!.backendDatabaseHandler
        dBHandler.removeAlias(alias)
    }

    fun IdToName(s: String?): String? {
        val dBHandler = Common.backendMainActivityInterface!!.backendDatabaseHandler
        return dBHandler.getSpecialRoomByID(s!!)
    }

    override suspend fun initialize() {
        // Until this runs, both lists are empty and suggest returns nothing.
        createSuggestionList()
    }
}
