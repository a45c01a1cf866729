/*
 * Keeps the app's central SQLite database by owning one wrapper object per table and passing the
 * caller's requests on to them. The constructor builds every wrapper with this helper, so each
 * table opens the database through it. onCreate builds all seven tables, onUpgrade adds version
 * steps one after another, and resetDatabase drops and rebuilds all of them. Around the plain
 * delegation, this class runs keys, ids and alias names through Utility.sanitiseString before both
 * writes and lookups, so stored and queried forms match. It also rewrites the saved last_start and
 * last_destination settings when an alias they refer to is removed.
 */
package de.ralvolin.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.ralvolin.Utility;
import de.ralvolin.app.database.tables.AliasTable;
import de.ralvolin.app.database.tables.CanteenMenuTable;
import de.ralvolin.app.database.tables.IDRoomTable;
import de.ralvolin.app.database.tables.KeyValuePairTable;
import de.ralvolin.app.database.tables.ObstacleTable;
import de.ralvolin.app.database.tables.PEVZTable;
import de.ralvolin.app.database.tables.SearchHistoryItemTable;
import de.elreno.shared.backend.alias.Alias_new;
import de.elreno.shared.backend.canteen.CanteenJSONContent_new;
import de.elreno.shared.backend.obstacles.Obstacle_new;
import de.elreno.shared.backend.pevz.Person_new;
import de.elreno.shared.backend.searchhistory.SearchHistoryItem_new;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Each table field is set once in the constructor and shared by all later calls, which go through
 * the same helper and therefore the same database file.
 */
public class DBHandler extends SQLiteOpenHelper implements DBHandlerInterface {

    // database version
    private static final int DB_VERSION = 4;
    /**
     * The file name identifies the database on the device; a different name would open a new,
     * empty database instead of upgrading the existing one.
     */
    private static final String DB_NAME = "CentralDatabase.db";

    private ObstacleTable obstacleTable;
    private PEVZTable pevzTable;
    private SearchHistoryItemTable searchItemTable;
    private AliasTable aliasTable;
    private CanteenMenuTable canteenMenuTable;
    private KeyValuePairTable keyValuePairTable;
    private IDRoomTable idRoomTable;

    /**
     * The table wrappers are built right after super(), before any database is opened.
     * SQLiteOpenHelper only runs onCreate or onUpgrade on the first getWritableDatabase or
     * getReadableDatabase call, and those callbacks need the wrappers.
     */
    public DBHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        obstacleTable = new ObstacleTable(this);
        pevzTable = new PEVZTable(this);
        searchItemTable = new SearchHistoryItemTable(this);
        aliasTable = new AliasTable(this);
        canteenMenuTable = new CanteenMenuTable(this);
        keyValuePairTable = new KeyValuePairTable(this);
        idRoomTable = new IDRoomTable(this);
    }



    // creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a database that does not exist yet, and onUpgrade is not run afterwards,
        // so each create statement must already describe the newest schema.
        db.execSQL(obstacleTable.getCreateTableStatement());
        db.execSQL(pevzTable.getCreateTableStatement());
        db.execSQL(searchItemTable.getCreateTableStatement());
        db.execSQL(aliasTable.getCreateTableStatement());
        db.execSQL(canteenMenuTable.getCreateTableStatement());
        db.execSQL(keyValuePairTable.getCreateTableStatement());
        db.execSQL(idRoomTable.getCreateTableStatement());
    }


    // upgrading database version
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are separate ifs, not else-if, so they stack. Going from version 1 to 4 runs
        // all three: create the id-room table, rebuild the search history table, rebuild the
        // obstacle table. Going from 3 to 4 runs only the last.
        if(newVersion >= 2 && oldVersion < 2) {
            db.execSQL(idRoomTable.getCreateTableStatement());
        }
        if(newVersion >= 3 && oldVersion < 3) {
            // Dropping before creating discards every stored search history row; the create
            // statement alone would fail because the table already exists.
            db.execSQL(searchItemTable.getDropTableStatement());
            db.execSQL(searchItemTable.getCreateTableStatement());
        }
        if(newVersion >= 4 && oldVersion < 4) {
            db.execSQL(obstacleTable.getDropTableStatement());
            db.execSQL(obstacleTable.getCreateTableStatement());
        }
    }

    @Override
    public void resetDatabase(SQLiteDatabase db)
    {
        // Every table is dropped and recreated, including the key-value settings, so all stored
        // data is lost. The caller supplies the open database.
        db.execSQL(aliasTable.getDropTableStatement());
        db.execSQL(aliasTable.getCreateTableStatement());
        db.execSQL(canteenMenuTable.getDropTableStatement());
        db.execSQL(canteenMenuTable.getCreateTableStatement());
        db.execSQL(idRoomTable.getDropTableStatement());
        db.execSQL(idRoomTable.getCreateTableStatement());
        db.execSQL(keyValuePairTable.getDropTableStatement());
        db.execSQL(keyValuePairTable.getCreateTableStatement());
        db.execSQL(obstacleTable.getDropTableStatement());
        db.execSQL(obstacleTable.getCreateTableStatement());
        db.execSQL(pevzTable.getDropTableStatement());
        db.execSQL(pevzTable.getCreateTableStatement());
        db.execSQL(searchItemTable.getDropTableStatement());
        db.execSQL(searchItemTable.getCreateTableStatement());
    }

    /**
     * All PEVZTable
     **/

    @Override
    public ArrayList<Person_new> getAllPersons() {
        return pevzTable.getAllPersons();
    }

    @Override
    public void addPerson(Person_new person) {
        pevzTable.addPerson(person);
    }

    @Override
    public void updateSearchHistoryItem(SearchHistoryItem_new item) {
        searchItemTable.updateSearchHistoryItem(item);
    }

    @Override
    public void addSearchHistoryItem(SearchHistoryItem_new item) {
        // The id is sanitised before the upsert because removeSearchHistoryItem sanitises its id
        // the same way, and both forms must match for a later delete to find the row.
        item.setId(Utility.sanitiseString(item.getId()));
        // update if exists or insert if not
        searchItemTable.updateSearchHistoryItem(item);
        // delete the oldest item if the history holds more than 15 entries
        int size = searchItemTable.getNumberOfSearchHistoryItems();
        // The count is taken after the upsert. With 16 rows, 16 > 15 holds and one oldest row
        // is deleted; with 15 rows nothing is deleted. At most one row goes per call.
        if (size > MAX_NUMBER_OF_ENTRIES_SEARCH_HISTORY) {
            searchItemTable.deleteOldestSearchHistoryItem();
        }
    }

    @Override
    public void addCanteenJSONContent(CanteenJSONContent_new canteenJSONContent) {
        canteenMenuTable.addCanteenJSONContent(canteenJSONContent);
    }

    @Override
    public boolean addAlias(Alias_new alias) {
        // Stays true; the only false result is the early return for a duplicate name.
        boolean added = true;

        ArrayList<Alias_new> aliases = getAllAliases();
        if(aliases == null)
            aliases = new ArrayList<Alias_new>();

        for(Alias_new storedAlias : aliases)
        {
            // Both sides are sanitised, so two names that sanitiseString maps to the same string
            // count as duplicates, and nothing is stored.
            if(Utility.sanitiseString(storedAlias.getAlias()).equals(Utility.sanitiseString(alias.getAlias())))
                return false;
        }
        // The caller's Alias_new object itself is changed to hold the sanitised name, which is the
        // form getAlias and removeAlias look up.
        alias.setAlias(Utility.sanitiseString(alias.getAlias()));
        aliasTable.addAlias(alias);
        return added;
    }

    @Override
    public void addObstacle(Obstacle_new obst) {
        obstacleTable.addObstacle(obst);
    }

    @Override
    public void removeSearchHistoryItem(SearchHistoryItem_new item) {
        String id = Utility.sanitiseString(item.getId());
        searchItemTable.deleteSearchHistoryItem(id);
    }

    @Override
    public void removeAlias(Alias_new alias) {
        String aliasName = Utility.sanitiseString(alias.getAlias());
        aliasTable.deleteAlias(aliasName);
        // An alias's search history entry is keyed "a:" followed by the alias timestamp, so it is
        // removed together with the alias.
        searchItemTable.deleteSearchHistoryItem("a:" + alias.getTimestamp());

        // replace stored "alias: location" entries by the plain location
        String last_start = getString("last_start");
        String last_destination = getString("last_destination");

        // Saved route endpoints may have the form "alias: location". Only entries naming the
        // removed alias are rewritten to the bare location; any other value is left alone.
        if (last_start != null && last_start.contains(": ")) {

            // The limit 2 keeps any later ": " inside the location. For example "Home: Hall B: 2"
            // splits into "Home" and "Hall B: 2".
            String[] split = last_start.split(": ", 2);

            if (split[0].equals(alias.getAlias())) {
                saveString("last_start", split[1]);
            }

        }

        if (last_destination != null && last_destination.contains(": ")) {

            String[] split = last_destination.split(": ", 2);

            if (split[0].equals(alias.getAlias())) {
                saveString("last_destination", split[1]);
            }

        }
    }

    @Override
    public void removeObstacle(Obstacle_new obst) {
        obstacleTable.deleteObstacle(obst.getTimestamp());
    }

    @Override
    public ArrayList<SearchHistoryItem_new> getSearchHistory() {
        ArrayList<SearchHistoryItem_new> searchHistory = searchItemTable.getAllSearchHistoryItems();
        // Sorts the list in place using the natural ordering of SearchHistoryItem_new.
        Collections.sort(searchHistory);
        return searchHistory;
    }

    @Override
    public ArrayList<Alias_new> getAllAliases() {
        return aliasTable.getAllAliases();
    }

    @Override
    public ArrayList<String> getAllAliasStrings() {
        ArrayList<String> aliasStringList = new ArrayList<String>();
        ArrayList<Alias_new> allAliases = aliasTable.getAllAliases();
        Iterator<Alias_new> it = allAliases.iterator();
        while (it.hasNext()) {
            Alias_new current = it.next();
            aliasStringList.add(current.getAlias());
        }
        return aliasStringList;
    }

    @Override
    public Alias_new getAlias(String alias, boolean logErrors) {
        return aliasTable.getAlias(Utility.sanitiseString(alias),logErrors);
    }

    @Override
    public Alias_new getAliasByID(long id) {
        return aliasTable.getAliasByID(id);
    }

    @Override
    public ArrayList<Obstacle_new> getObstacles() {
        return obstacleTable.getAllObstacles();
    }

    @Override
    public CanteenJSONContent_new getCanteenJSONContent(String canteen) {
        return canteenMenuTable.getJSONContent(canteen);
    }

    /**
     * All Key Value Pair Table
     **/
    @Override
    public String getString(String key) {
        // Returns null when the key has never been saved, because the table lookup finds no row.
        return getValueFromKeyValuePairTable(key);
    }

    @Override
    public boolean getBoolean(String key) {
        String value = getValueFromKeyValuePairTable(key);
        // parseBoolean gives true only for "true" in any letter case, so a missing key, where the
        // value is null, reads as false.
        return Boolean.parseBoolean(value);
    }

    @Override
    public int getInt(String key) {
        try {
            // A missing key passes null to parseInt, which throws NumberFormatException, so
            // missing and non-numeric values both read as 0.
            return Integer.parseInt(getValueFromKeyValuePairTable(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Keys are sanitised here and in saveInKeyValuePairTable, so the same key string always
     * reaches the same row.
     */
    private String getValueFromKeyValuePairTable(String key) {
        return keyValuePairTable.getValueFromKey(Utility.sanitiseString(key));

    }

    @Override
    public void saveBoolean(String key, boolean value) {
        saveInKeyValuePairTable(key, String.valueOf(value));
    }

    @Override
    public void saveString(String key, String value) {
        saveInKeyValuePairTable(key, value);
    }

    @Override
    public void saveInteger(String key, int value) {
        saveInKeyValuePairTable(key, String.valueOf(value));
    }

    private void saveInKeyValuePairTable(String key, String value) {
        // The value is sanitised too, so getString returns the sanitised form rather than exactly
        // the string that was saved.
        keyValuePairTable.addKeyValuePair(Utility.sanitiseString(key), Utility.sanitiseString(value));
    }

    @Override
    public ArrayList<String> getAllPersonsNames() {
        ArrayList<String> personsNames = new ArrayList<String>();
        ArrayList<Person_new> allPersons = getAllPersons();
        for (Person_new person : allPersons) {
            // If both names are null, this first branch applies and a null entry is added. A
            // person with both names gives "first second" joined by one space.
            if(person.getFirstName() == null) {
                personsNames.add(person.getSecondName());
            } else if(person.getSecondName() == null) {
                personsNames.add(person.getFirstName());
            } else {
                personsNames.add(person.getFirstName() + " " + person.getSecondName());
            }
        }
        return personsNames;
    }

    @Override
    public HashMap<String, String> getIDRoomHashMap() {
        return idRoomTable.getAllIDRoomPairs();
    }

    @Override
    public HashMap<String, String> getRoomIDHashMap() {
        // This is the inverse of getIDRoomHashMap. If two ids share a room, only the last row read
        // for that room keeps its id.
        return idRoomTable.getAllRoomIDPairs();
    }

    @Override
    public void addToIDRoomHashMap(String idForSpecialRoom, String room) {
        // idForSpecialRoom goes into the _id column and room into the _room column. Neither is
        // sanitised.
        idRoomTable.addIDRoomPair(idForSpecialRoom,room);
    }

    @Override
    public String getSpecialRoomByID(String id) {
        // Returns an empty string, not null, when no id matches.
        return idRoomTable.getSpecialRoomByID(id);
    }

    @Override
    public Person_new getPersonByID(int id) {
        return pevzTable.getPersonByID(id);
    }
}
