/*
 * Converts between room names as users see them and the query parameters of a share link, in both
 * directions. shareHelper builds share text whose link carries standort, bauteil, etage and raumnr
 * values. It gets them from the private Room parser, from a POI index, or from the whole name with
 * spaces turned into underscores. getRoomStringFromShareLink reads those parameters back, plus an
 * optional kvvraumid, and glueTogetherPartsOfRoom rebuilds a readable name from them.
 * mapRoomToCommonStandard rewrites spelling variants, sanitiseString strips quote characters, and
 * mapIDtoName resolves "prefix:value" search-history ids through the navigation, the user input
 * mapper or the database handler. The functions keep no state between calls; only the link
 * constant is shared.
 */
package de.elreno.shared.backend

import de.elreno.shared.backend.database.DBHandlerInterface_new
import de.elreno.shared.backend.mainactivity.BackendMainActivityInterface_new
import de.elreno.shared.backend.navigation.Navigation_new
import de.elreno.shared.backend.searchhistory.SearchHistoryItem_new
import de.elreno.shared.backend.userinputmapper.UserInputMapper_new
import kotlin.jvm.JvmStatic

/**
 * This class only has static methods which do small things
 */
abstract class Utility_new {

    companion object {


        /**
         * Base of every link built by shareHelper; it ends with "&" so that "standort=" can be
         * appended directly and later found by the "standort=\w+&" pattern.
         */
        private const val SHARE_STRING_NEW = "https://rooms.example/ws/raumURL?&share=true&"

        /*
         * used in shareHelper().
         * This class parses a string and reads out the content and
         * tries to find the respective building.
         */
        private class Room {
            /**
             * All parts start empty, so a part that no pattern finds is written into the link as
             * an empty value.
             */
            var building = ""
            var partOfBuilding = ""
            var level = ""
            var room = ""
            /**
             * Only the link branch sets this; a blank kvvraumid value or a missing fifth part
             * gives null.
             */
            var roomID: String? = ""

            /**
             * Only the text between the first and second colon is kept, and it is not trimmed, so
             * "Room: X-E0-200" would keep a leading blank that none of the first-letter checks
             * below match. Empty input throws at s[0]; shareHelper catches every exception thrown
             * here.
             */
            constructor(string: String, isLink: Boolean, backendMainActivity: BackendMainActivityInterface_new) {
                var s = string
                if (string.contains(":")) {
                    val colonParts = s.split(":")
                    s = colonParts[1]
                }
                // Expects at least four "&"-separated parts in the fixed order standort, bauteil,
                // etage, raumnr; fewer parts throw an index exception.
                if (isLink) {
                    val list = s.split("&")
                    building = list[0].replace("//rooms.example/ws/raumURL?standort=", "")
                    partOfBuilding = list[1].replace("bauteil=", "")
                    level = list[2].replace("etage=", "")
                    room = list[3].replace("raumnr=", "")
                    roomID = if (list.size == 5) {
                        list[4].replace("kvvraumid=", "").takeUnless { it == "" }
                    } else {
                        null
                    }
                } else {
                    when {
                        // Example "X-E0-200": "-E" gives part "E", the first digit run "0" gives
                        // level "0", and the first dash followed by digits, "-200", gives room
                        // "200".
                        s[0] == 'X' && s != "X-Building" && !s.contains("parking space") -> {
                            """-\p{Alpha}""".toRegex().find(s)?.let {
                                partOfBuilding = it.value.substring(1)
                            }
                            """\d+""".toRegex().find(s)?.let {
                                level = it.value
                            }
                            """-\d+""".toRegex().find(s)?.let {
                                room = it.value.substring(1)
                            }
                            building = "X"
                        }
                        // Example "Z-0-123": "-0-" gives level "0", and "0-123" minus its first
                        // two characters gives room "123".
                        s[0] == 'Z' && s != "Z-Building" && s != "ZiF" -> {
                            """-\d-""".toRegex().find(s)?.let {
                                level = it.value.substring(1, it.value.length-1)
                            }
                            """\d-\d+""".toRegex().find(s)?.let {
                                room = it.value.substring(2)
                            }
                            building = "Z"
                            partOfBuilding = ""
                        }
                        // Example "CITEC 1.204": "1." gives level "1" and ".204" gives room "204".
                        s.contains("CITEC") && s != "CITEC" -> {
                            building = "CITEC"
                            """\d\.""".toRegex().find(s)?.let {
                                level = it.value.substring(0,it.value.length - 1)
                            }
                            """\.\d+""".toRegex().find(s)?.let {
                                room = it.value.substring(1)

                            }
                            partOfBuilding = ""
                        }
                        // Uses fixed offsets: for "ICB A1-123" the part is "A", the level is "1"
                        // and the room is "123". Input shorter than seven characters throws, which
                        // sends shareHelper to its name fallback.
                        s.contains("ICB") -> {
                            building = "ICB"
                            level = s.subSequence(5, 6).toString()
                            partOfBuilding = s.subSequence(4, 5).toString()
                            room = s.substring(7)
                        }
                        s.contains("StW") -> {
                            building = "StW"
                            // The level is the single character at index 4, so "StW 1.23" gives
                            // level "1" and room "23".
                            level = s.subSequence(4, 5).toString()
                            """\.\d+""".toRegex().find(s)?.let {
                                room = it.value.substring(1)
                            }
                            partOfBuilding = ""
                        }
                        """\p{Alpha}\d-\d\d\d""".toRegex().find(s) != null -> {
                            building = "UHG"
                            """\p{Alpha}""".toRegex().find(s)?.let {
                                partOfBuilding = it.value
                            }
                            """\d+""".toRegex().find(s)?.let {
                                level = it.value
                            }
                            """-\d+""".toRegex().find(s)?.let {
                                room = it.value.substring(1)
                            }
                        }
                        else -> {
                            //try to find the node id of the room
                            val result = Navigation_new.getIdFromString(s)
                            // A result of -1 is treated as no match, and the name with underscores
                            // for spaces is used instead. Either way building, part and level stay
                            // empty.
                            if (result!=-1){
                                room = result.toString()
                            }else{
                                room = s.replace(" ", "_")
                            }

                        }
                    }
                }
            }
        }


        /**
         * maps different room formats to one common standard.
         */
        @JvmStatic
        fun mapRoomToCommonStandard(room: String):String{
            // Each flag tests whether its pattern occurs anywhere in room. Only the first true
            // branch in the order below is applied.
            val zWithDoubledZ = """Z-[Zz]\d-\d\d""".toRegex().find(room)!=null
            val zWithoutDash = """Z\d-\d\d\d""".toRegex().find(room)!=null
            val citecDash = """CITEC ?-\d.\d\d\d""".toRegex().find(room)!=null
            val citecSlash = """CITEC ?/\d.\d\d\d""".toRegex().find(room)!=null
            val citecWithoutDot = """CITEC \d\d\d\d""".toRegex().find(room)!=null
            val citecLevelDash = """CITEC \d-\d\d\d""".toRegex().find(room)!=null
            val citecLevelDot = """CITEC \d.\d\d\d""".toRegex().find(room)!=null
            val xWithoutDash = """X\p{Alpha}\d-\d\d\d""".toRegex().find(room)!=null
            val xLowercasePart = """X-\p{Lower}\d-\d\d\d""".toRegex().find(room)!=null
            val xWithDoubledX = """X-X\p{Alpha}\d-\d\d\d""".toRegex().find(room)!=null
            val hWithoutPart = """H-[0,1]-\d\d\d?a?""".toRegex().find(room)!=null
            val stwVwg = """StW-VWG-\d.\d\d""".toRegex().find(room)!=null

            var result = room
            // The order of these branches matters because find() matches anywhere in the string.
            // "Z-Z0-123" also contains "Z0-123" (zWithoutDash), "X-XE0-200" also contains "XE0-200"
            // (xWithoutDash), and "CITEC 1-204" also fits citecLevelDot, whose "." matches any character. The
            // substring offsets assume the match starts at index 0 of room. Input that fits no
            // pattern is returned unchanged.
            when {
                // Example "Z-Z0-12": "Z-" plus "0-12" gives "Z-0-12".
                zWithDoubledZ -> {
                    //Z-ZX-XXX to Z-XX-XXX
                    result = room.substring(0,2) + room.substring(3)
                }
                // Input such as "Z0-123" stays unchanged, and no later branch can rewrite it even
                // if it also fits an X or CITEC pattern.
                zWithoutDash -> Unit
                // "X-XE0-200" becomes "X-E0-200". This must come before xWithoutDash.
                xWithDoubledX -> {
                    // X-XXX-XXX to X-XX-XXX
                    result = room.substring(0,2) + room.substring(3)
                }
                // Example "XE0-200": "X" plus "-" plus "E0-200" gives "X-E0-200".
                xWithoutDash -> {
                    // XXX-XXX to X-XX-XXX
                    result = room.substring(0,1) + "-" + room.substring(1)
                }
                // Example "X-e0-200" becomes "X-E0-200"; only the single character at index 2 is
                // uppercased.
                xLowercasePart -> {
                    // X-x-XXX to X-X-XXX
                    result = room.substring(0,2) + room.substring(2,3).uppercase() + room.substring(3)
                }
                // Example "CITEC-1.204": "CITEC" plus a blank plus "1.204" gives "CITEC 1.204".
                citecDash -> {
                    // CITEC-X.XXX to CITEC X.XXX
                    result = room.substring(0,5) + " " + room.substring(6)
                }
                // Example "CITEC 1-204": "CITEC 1" plus "." plus "204" gives "CITEC 1.204".
                citecLevelDash -> {
                    //CITEC X-XXX to CITEC X.XXX
                    result = room.substring(0,7) + "." + room.substring(8)
                }
                // Example "CITEC 1204": "CITEC 1" plus "." plus "204" gives "CITEC 1.204".
                citecWithoutDot -> {
                    //CITEC XXXX to CITEC X.XXX
                    result = room.substring(0,7) + "." + room.substring(7)
                }
                // Example "CITEC /1.204": "CITEC " plus "1.204" gives "CITEC 1.204".
                citecSlash -> {
                    //CITEC /X.XXX to CITEC X.XXX
                    result = room.substring(0, 6) + room.substring(7)
                }
                // Example "H-0-123": "H-" plus "H" plus "0-123" gives "H-H0-123".
                hWithoutPart -> {
                    //H-X-XXX to H-HX-XXX
                    result = room.substring(0, 2) + "H" + room.substring(2)
                }
                // Names already in the standard CITEC form are left as they are.
                citecLevelDot -> Unit
                stwVwg -> {
                    // Example "StW-VWG-1.23": "StW" plus a blank plus "1.23" gives "StW 1.23", the
                    // same form that Room's StW branch parses and glueTogetherPartsOfRoom
                    // produces.
                    result = room.substring(0, 3) + " " + room.substring(8)
                }
            }
            return result
        }

        /**
         * removes quote characters and backslashes,
         * returns "-" if nothing is left
         */
        @JvmStatic
        fun sanitiseString(dirtyString:String):String{
            var cleanString = dirtyString
                    .replace("\"", "")
                    .replace("'", "")
                    .replace("´", "")
                    .replace("`", "")
                    .replace("\\", "")
            // Empty input, or input made only of removed characters such as "''", yields "-"
            // instead of an empty string.
            if (cleanString == ""){
                cleanString = "-"
            }
            return cleanString
        }

        /**
         * the relation between id and room is sometimes wired
         * this method uses the correct methods depending on the type
         */
        @JvmStatic
        fun mapIDtoName(searchHistoryItem: SearchHistoryItem_new, dbHandler: DBHandlerInterface_new, navigation: Navigation_new?, userInputMapper: UserInputMapper_new?): String? {
            // Ids have the form "<letter>:<value>". For the prefixes r, o, s and p, an id without
            // a colon throws an index exception at idParts[1].
            val id = searchHistoryItem.id
            val idParts = id.split(":")
            when (idParts[0]) {
                "r" -> {
                    if (navigation == null)
                        // Without a navigation, the text stored with the history item is returned.
                        return searchHistoryItem.previousContent
                    // A non-numeric value throws NumberFormatException, and an unknown node throws
                    // through the !! operator.
                    return navigation.getNodeByID(idParts[1].toInt())!!.roomName
                }
                "o" -> {
                    if (userInputMapper == null)
                        return searchHistoryItem.previousContent
                    val strings = userInputMapper.getPoiStrings()
                    val index = idParts[1].toInt()
                    // The value is an index into the POI list, so "o:2" gives the third POI
                    // string; an index out of range throws.
                    return (strings[index])
                }
                "s" ->{
                    // The special room name is passed through unchanged, including null.
                    return dbHandler.getSpecialRoomByID(idParts[1])
                }
                "p" ->{
                    val person = dbHandler.getPersonByID(idParts[1].toInt())!!
                    // A null name part is left out. If both parts are null, the result is null.
                    return when {
                        person.firstName == null -> person.secondName
                        person.secondName == null -> person.firstName
                        else -> person.firstName + " " + person.secondName
                    }
                }
                "a" ->{
                    // Any failure, such as a missing colon, a non-numeric value or an unknown
                    // alias, falls back to the stored text.
                    return try {
                        dbHandler.getAliasByID(idParts[1].toLong())!!.alias
                    }catch(e: Exception){
                        searchHistoryItem.previousContent
                    }
                }
                "n" ->{
                    // Everything after "n:" is kept, including further colons, so "n:a:b" gives
                    // "a:b".
                    return id.substring(2)
                }
                else -> {
                    return searchHistoryItem.id
                }
            }
        }

        /**
         * Returns two strings: the source or single room, then the target room, or "" when the
         * link has no "/fromto/" part. For the sample below, the first pass reads standort "U2",
         * bauteil "10", etage "3" and raumnr "307", which glueTogetherPartsOfRoom turns into
         * "103-307".
         */
        @JvmStatic
        fun getRoomStringFromShareLink(
                shareLink:String,
                userInputMapper: UserInputMapper_new,
                backendMainActivityInterface: BackendMainActivityInterface_new
        ):List<String>{
            // standort=U2&bauteil=10&etage=3&raumnr=307/fromto/standort=U2&bauteil=10&etage=3&raumnr=326
            // get parts
            var targetPart = ""
            var sourcePart = ""
            var tmpLink = shareLink
            // Only the first two pieces around "/fromto/" are used; the source is parsed in the
            // first pass and the target in the second.
            val loopMax:Int = if (shareLink.contains("/fromto/")){
                targetPart = shareLink.split("/fromto/")[1]
                sourcePart = shareLink.split("/fromto/")[0]

                tmpLink = sourcePart
                2
            }else{
                1
            }
            // split links up and handle them seperately
            var result = arrayOf("","")
            for (i in 0 until loopMax){
                // parse shareLink
                var standort = ""
                // A value is read only when an "&" follows it and it holds word characters, so
                // "standort=&" leaves standort empty. Without a prior "&" in the link the pattern
                // can also match inside names such as "xstandort=".
                Regex("""standort=\w+&""").find(tmpLink)?.let { standort = it.value.substring(9,it.value.length-1) }
                var bauteil = ""
                Regex("""bauteil=\w+&""").find(tmpLink)?.let { bauteil = it.value.substring(8,it.value.length-1) }
                var etage = ""
                // Only digits are accepted as etage.
                Regex("""etage=\d+&""").find(tmpLink)?.let { etage = it.value.substring(6,it.value.length-1) }
                var raumnr = ""

                // kvvraumid is an optional method
                // maybe we find a infoEinheitId
                var kvvraumid = ""
                // Only the digits directly after "kvvraumid=" are taken.
                Regex("""kvvraumid=\d+""").find(tmpLink)?.let { kvvraumid = it.value.substring(10) }
                // Without kvvraumid, raumnr runs to the end of the text. With it, the greedy ".+&"
                // runs to the last "&" and keeps that "&". glueTogetherPartsOfRoom ignores raumnr
                // whenever kvvraumid is set and standort, etage or bauteil is non-empty.
                if (kvvraumid == ""){
                    //we didn't find infoEinheitId -> get room name (old method)
                    Regex("""raumnr=.+""").find(tmpLink)?.let { raumnr = it.value.substring(7) }
                }else{
                    //we found a infoEinheitId -> ignore everything expect infoEinheitId
                    Regex("""raumnr=.+&""").find(tmpLink)?.let { raumnr = it.value.substring(7) }
                }

                // check which parameters we got and glue them together in order to get a room name
                val partResult = glueTogetherPartsOfRoom(userInputMapper, standort, bauteil, etage, raumnr, kvvraumid, backendMainActivityInterface)
                //zip results
                result[i] = partResult
                // the next iteration handles the target part
                tmpLink = targetPart
            }

            return result.toList()
        }

        /**
         * glues the parts of a room from a share link together
         * tries to simmulate a good "human" readable format
         */
        private fun glueTogetherPartsOfRoom(
                userInputMapper: UserInputMapper_new,
                standort: String?,
                bauteil: String,
                etage: String,
                raumnr: String,
                kvvraumid: String,
                mainActivity: BackendMainActivityInterface_new): String{
            // Any non-empty location part selects the structured format; otherwise raumnr alone
            // decides.
            if ((standort!=null && standort!="") || (etage!=null && etage!="") || (bauteil!=null && bauteil!="")){
                // The name for kvvraumid wins over all other parts; a null name throws through the
                // !! operator.
                if (kvvraumid != ""){
                    //use the room id
                    return userInputMapper.IdToName(kvvraumid)!!
                }

                // Mirrors what Room extracts, so standort "X", bauteil "E", etage "0" and raumnr
                // "200" rebuild "X-E0-200", and standort "Z" with etage "0" and raumnr "123" gives
                // "Z-0-123".
                return when(standort){
                    "X" -> "X-$bauteil$etage-$raumnr"
                    "Z" -> "Z-$etage-$raumnr"
                    "ICB" -> "ICB $bauteil$etage-$raumnr"
                    "CITEC" -> {
                        // An empty room number avoids a trailing dot, giving e.g. "CITEC 1"
                        // instead of "CITEC 1.".
                        if (raumnr.isEmpty()){
                            "CITEC $etage$raumnr"
                        }else{
                            "CITEC $etage.$raumnr"
                        }
                    }
                    "StW" -> "StW $etage.$raumnr"
                    else -> {
                        // Other sites ignore standort itself; bauteil "10", etage "3" and raumnr
                        // "307" give "103-307".
                        if (bauteil.isEmpty() && etage.isEmpty()){
                            raumnr
                        }else{
                            "$bauteil$etage-$raumnr"
                        }
                    }
                }
            }else if (raumnr.startsWith("POI")){
                // Reads back the "POI" plus index form that shareHelper writes for POI targets, so
                // "POI3" gives the fourth POI string.
                val poiStrings = userInputMapper.getPoiStrings()
                return poiStrings[raumnr.substring(3).toInt()]
            }else{
                // Any text that parses as a Double counts, including "12.5". This covers the
                // numeric node ids that Room's fallback stores as room.
                val isNumber:Boolean = try{
                    raumnr.toDouble()
                    true
                }catch (e:NumberFormatException){
                    false
                }
                if (isNumber){
                    // A numeric raumnr is looked up as a string resource name and returned
                    // unchanged if no resource exists.
                    val res = mainActivity.getStringResourceByName(raumnr)
                    if (res!=null) {
                        return res
                    }
                    return raumnr
                }
            }
            // Other names come back as written in the link, so underscores that replaced blanks
            // stay in place.
            return raumnr
        }




        /**
         * generates a share link
         */
        @JvmStatic
        @Throws(Exception::class)
        fun shareHelper(from:String, to:String, onlyFrom:Boolean, userInputMapper: UserInputMapper_new, backendMainActivityInterface: BackendMainActivityInterface_new):String{
            // The headline names the target if one is given, otherwise the source, and is followed
            // by the link base.
            var returnString = "${backendMainActivityInterface.getString("share_prefix")} "

            if (to==""){
                returnString += from
            }else{
                returnString += to
            }

            returnString += ":\n \n" + SHARE_STRING_NEW

            // keep only the part after a ':', without the blank behind it
            val fromInvestigated = if (from.contains(":")){
                from.split(":")[1].trim()
            }else{
                from
            }
            val toInvestigated = if (to.contains(":")){
                to.split(":")[1].trim()
            }else{
                to
            }

            var standort:String
            var bauteil:String
            var etage:String
            var raumnr:String
            // With onlyFrom set, the to text only feeds the headline, and the link carries a
            // single room with no "/fromto/" part.
            if (onlyFrom) {
                // get all data out of the string
                try {
                    val fromFixed = Room(fromInvestigated, false, backendMainActivityInterface)
                    standort = fromFixed.building
                    bauteil = fromFixed.partOfBuilding
                    etage = fromFixed.level
                    raumnr = fromFixed.room
                }catch(e:Exception){
                    // When parsing fails, the raw name is accepted only if the navigation knows a
                    // node with that name; otherwise a plain Exception, declared through @Throws,
                    // reaches the caller.
                    if (Navigation_new.getNodeByName(fromInvestigated)==null){
                        throw Exception()
                    }
                    standort = ""
                    bauteil = ""
                    etage = ""
                    // replace spaces in the String
                    raumnr = fromInvestigated.replace(" ","_")

                }
                // build the string
                returnString += "standort=" + standort + "&bauteil=" + bauteil + "&etage=" + etage +
                        "&raumnr=" + raumnr
            }else{
                // source room
                // get all data out of the string
                try {
                    val fromFixed = Room(fromInvestigated, false, backendMainActivityInterface)
                    standort = fromFixed.building
                    bauteil = fromFixed.partOfBuilding
                    etage = fromFixed.level
                    raumnr = fromFixed.room
                } catch (e: Exception) {
                    if (Navigation_new.getNodeByName(fromInvestigated)==null){
                        throw Exception()
                    }
                    standort = ""
                    bauteil = ""
                    etage = ""
                    // replace spaces in the String
                    raumnr = fromInvestigated.replace(" ","_")
                }
                // build the string
                returnString += "standort=" + standort + "&bauteil=" + bauteil + "&etage=" + etage +
                        "&raumnr=" + raumnr
                // source room addumg done
                // --------------------------------------------------------------------

                // target room
                returnString += "/fromto/"
                // get all data out of the string
                val tmpPoiStrings = userInputMapper.getPoiStrings()
                // Only the target is checked against the POI list and encoded as "POI" plus its
                // index; a POI source goes through Room like any other name.
                if (tmpPoiStrings.contains(toInvestigated)){
                    standort = ""
                    bauteil = ""
                    etage = ""
                    raumnr = "POI" + tmpPoiStrings.indexOf(toInvestigated)
                }else{
                    try {
                        val toFixed = Room(toInvestigated, false, backendMainActivityInterface)
                        standort = toFixed.building
                        bauteil = toFixed.partOfBuilding
                        etage = toFixed.level
                        raumnr = toFixed.room
                    }catch(e: Exception){
                        // The same navigation check as for the source: an unknown target name
                        // throws instead of producing a link.
                        if (Navigation_new.getNodeByName(toInvestigated)==null){
                            throw Exception()
                        }
                        standort = ""
                        bauteil = ""
                        etage = ""
                        // replace spaces in the String
                        raumnr = toInvestigated.replace(" ","_")
                    }
                }
                // build the string
                returnString += "standort=" + standort + "&bauteil=" + bauteil + "&etage=" + etage +
                        "&raumnr=" + raumnr
            }
            // The text holds the headline, the blank lines and the link, and
            // getRoomStringFromShareLink can parse the link back into room names.
            return returnString
        }

    }

}
