/*
 * Downloads two person directories as JSON objects keyed per entry, turns every entry into a
 * Person_new and stores it in the backend database when it has an office and
 * Common.backendMainActivityInterface is set. After both directories it registers a
 * suggestion-list rebuild through UserInputMapper_new, then separately downloads a room list to
 * fill the database's id-to-room-name map. When the interface is null nothing is stored, but
 * persons are still collected. A failure in the person stage is printed and does not stop the room
 * stage.
 */
package de.elreno.shared.backend.pevz

import de.elreno.shared.log
import de.elreno.shared.backend.json.JSONarray_new
import de.elreno.shared.backend.json.JSONobject_new
import de.elreno.shared.backend.userinputmapper.UserInputMapper_new
import de.elreno.shared.internal.Common
import de.elreno.shared.service.Service

object PEVZManager_new : Service() {
    private const val LOG_TAG = "PEVZ_Manager"

    private const val PVZ_URL = "https://campusmaps.example/v1_1/pvz/json/uni=example_uni"
    private const val EVZ_URL = "https://campusmaps.example/v1_1/evz/json/uni=example_uni"

    override suspend fun initialize() {
        updateDatabase()
    }

    /**
     * Returns every parsed person, including those without offices that were kept out of the
     * database; initialize ignores the result.
     */
    private fun updateDatabase(): ArrayList<Person_new> {
        val updatedPersons = ArrayList<Person_new>()
        // An exception anywhere in here stops the remaining person parsing, but persons already
        // added stay both in the database and in the returned list.
        try {
            //Load and parse pvz and evz data
            val pvz = Common.loadFromUrl(PVZ_URL)
            val evz = Common.loadFromUrl(EVZ_URL)

            val pvzjson = JSONobject_new(pvz)
            val evzjson = JSONobject_new(evz)

            //Parse pvz
            for (key in pvzjson.keys) {
                val personjson = pvzjson.getJSONobject(key)
                val person = Person_new()

                // Keys not matched here are ignored, so missing fields keep the Person_new
                // defaults.
                for (pkey in personjson.keys) when (pkey) {
                    "anrede" -> person.formOfAddress = personjson.getString(pkey)
                    "office" -> person.addOffice(personjson.getString(pkey))
                    "id" -> person.id = personjson.getInt(pkey)
                    "titel" -> person.title = personjson.getString(pkey)
                    "vorname" -> person.firstName = personjson.getString(pkey)
                    "nachname" -> person.secondName = personjson.getString(pkey)
                }

                // The office check only gates the database; the person still goes into the
                // returned list below.
                if (Common.backendMainActivityInterface != null && !person.offices.isEmpty())
                    Common.backendMainActivityInterface!!.backendDatabaseHandler.addPerson(person)

                updatedPersons.add(person)
            }

            //Parse evz
            for (key in evzjson.keys) {
                val personjson = evzjson.getJSONobject(key)
                val person = Person_new()
                // Entries in the second directory carry one "name" field, which is stored as
                // firstName with no title or surname.
                for (pkey in personjson.keys) {
                    when (pkey) {
                        "office" -> person.addOffice(personjson.getString(pkey))
                        "id" -> person.id = personjson.getInt(pkey)
                        "name" -> person.firstName = personjson.getString(pkey)
                        else -> {
                        }
                    }
                }

                if (Common.backendMainActivityInterface != null && !person.offices.isEmpty())
                    Common.backendMainActivityInterface!!.backendDatabaseHandler.addPerson(person)

                updatedPersons.add(person)
            }
            log("AFTER EVZ")

            // This sits inside the try, so the suggestion rebuild is skipped whenever either
            // directory failed to load or parse.
            if (Common.backendMainActivityInterface != null)
                UserInputMapper_new.onReady { UserInputMapper_new.createSuggestionList() }

        } catch (e: Exception) {
            println("$LOG_TAG Fatal error in PEVZManager:" + e.message)
        }

        //Parse room ids
        val parsedroomids = parseRoomIdHashMap()
        if (parsedroomids != null && Common.backendMainActivityInterface != null) {
            for (parsedroomid in parsedroomids.keys)
                // The key comes from the map's own key set, so the lookup finds a value.
                Common.backendMainActivityInterface!!.backendDatabaseHandler.addToIDRoomHashMap(parsedroomid, parsedroomids[parsedroomid]!!)
        }

        return updatedPersons
    }

    /**
     * Returns a room id to room name map, or null if the download or any entry fails, in which
     * case rooms parsed before the failure are dropped; a repeated id keeps the last name.
     */
    private fun parseRoomIdHashMap(): HashMap<String, String>? {
        val roomNamesById = HashMap<String, String>()
        try {
            log("BEFORE LOADING ROOMS")
            val rooms = Common.loadFromUrl("https://rooms.example/bisapi/v1/raum/all")
            log("AFTER LOADING ROOMS")
            val arr = JSONarray_new(rooms)
            val size = arr.size()
            for (i in 0 until size) {
                val room = arr.getJSONobject(i)
                val name = room.getString("name")
                val id = room.getString("id")
                roomNamesById[id] = name
            }
        } catch (ignored: Exception) {
            return null
        }
        return roomNamesById
    }
}
