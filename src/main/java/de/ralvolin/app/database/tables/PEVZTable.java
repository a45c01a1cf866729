/*
 * Stores one row per person in a local SQLite table keyed by the person's integer id, through the
 * DBHandler held by Table. addPerson skips persons without offices and otherwise inserts or
 * updates their row after checking for an existing id. getAllPersons and getPersonByID rebuild
 * Person_new objects by column name, then restore the id and a single office through setters. Only
 * one office per person is stored, so a person read back carries at most the first office it had
 * when written.
 */
package de.ralvolin.app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.ralvolin.app.database.DBHandler;
import de.elreno.shared.backend.pevz.Person_new;

import java.util.ArrayList;

public class PEVZTable extends Table{

    private static final String LOG_TAG = "PEVZTable";

    //Table name
    private static final String TABLE_NAME = "pevz_table";

    //Keys of the fields
    private static final String KEY_ID = "_id";
    private static final String KEY_FORM_OF_ADDRESS = "_formOfAddress" ;
    private static final String KEY_TITLE = "_title" ;
    private static final String KEY_FIRST_NAME = "_fistName" ;
    private static final String KEY_SECOND_NAME = "_secondName" ;
    private static final String KEY_OFFICE = "_office" ;

    public PEVZTable(DBHandler dbHandler) {
        super(dbHandler);
    }

    @Override
    public String getCreateTableStatement() {
        // This column order differs from the key declarations, with title first and id fourth.
        // That works only because both readers look columns up by name rather than by position.
        String createTablePEVZ = "CREATE TABLE " + TABLE_NAME + " (" +
                KEY_TITLE + " TEXT," +
                KEY_FORM_OF_ADDRESS + " TEXT," +
                KEY_FIRST_NAME + " TEXT," +
                KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_SECOND_NAME + " TEXT," +
                KEY_OFFICE + " TEXT" + ")" ;
        return createTablePEVZ;
    }

    @Override
    public String getDropTableStatement() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Inserts a new record in the database or updates an existing record
     * @param person
     */
    public void addPerson(Person_new person) {
        // A person with no offices is neither inserted nor updated, and this check also ensures
        // get(0) below has an element.
        if (person.getOffices().size() == 0) {
            return;
        }

        SQLiteDatabase db = dbHandler.getWritableDatabase();

        // Finding an existing row turns the write into an update, instead of a second insert on
        // the same primary key.
        String selectQuery = "SELECT * FROM " + TABLE_NAME +
                " WHERE " + KEY_ID + " = " + person.getId();
        Cursor cursor =  db.rawQuery(selectQuery, null);

        //Filling with values
        ContentValues values = new ContentValues();
        values.put(KEY_ID, person.getId());
        values.put(KEY_FORM_OF_ADDRESS, person.getFormOfAddress());
        values.put(KEY_TITLE, person.getTitle());
        values.put(KEY_FIRST_NAME, person.getFirstName());
        values.put(KEY_SECOND_NAME, person.getSecondName());
        values.put(KEY_OFFICE, person.getOffices().get(0)); //TODO only the first office?!
        // inserting or updating row depending on the record is already exist or not
        if (cursor.getCount() == 0) {
            db.insert(TABLE_NAME, null, values);
        } else {
            db.update(TABLE_NAME, values, KEY_ID + " = " + person.getId(), null);
        }

        cursor.close();
    }

    /**
     * Returns all the entities in this table in a list
     * @return list of entities in this table
     */
    public ArrayList<Person_new> getAllPersons() {
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        ArrayList<Person_new> persons = null;
        try {
            // The list is created inside the try, so a failure while reading rows returns the
            // persons built before it.
            persons = new ArrayList<>();
            String selectQuery = "SELECT * FROM " + TABLE_NAME;

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (!cursor.isLast()) {
                while (cursor.moveToNext()) {
                    // Only the four name fields go to the constructor; id and office are applied
                    // afterwards through setId and addOffice.
                    Person_new person = new Person_new(
                            cursor.getString(cursor.getColumnIndex(KEY_FORM_OF_ADDRESS)),
                            cursor.getString(cursor.getColumnIndex(KEY_TITLE)),
                            cursor.getString(cursor.getColumnIndex(KEY_FIRST_NAME)),
                            cursor.getString(cursor.getColumnIndex(KEY_SECOND_NAME))
                    );
                    person.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                    person.addOffice(cursor.getString(cursor.getColumnIndex(KEY_OFFICE)));
                    persons.add(person);
                }
            }
            cursor.close();
        } catch (Exception err) {
            Log.e(LOG_TAG, "Issue getting all persons: " + err);
        }
        return persons;
    }

    /**
     * Contains one entity if it is existed in the database otherwise it contains "null"
     * @param id id of the desired record
     * @return record of a person from the database
     */
    public Person_new getPersonByID(int id) {
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_NAME +
                " WHERE " + KEY_ID + " = " + id;
        // person stays null unless a row is read successfully; any exception is logged and null is
        // returned, so callers must check for null.
        Person_new person = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (!cursor.isLast()) {
                // The primary key allows at most one matching row, so only the first row is read.
                cursor.moveToNext();
                person = new Person_new(
                        cursor.getString(cursor.getColumnIndex(KEY_FORM_OF_ADDRESS)),
                        cursor.getString(cursor.getColumnIndex(KEY_TITLE)),
                        cursor.getString(cursor.getColumnIndex(KEY_FIRST_NAME)),
                        cursor.getString(cursor.getColumnIndex(KEY_SECOND_NAME))
                );
                person.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                person.addOffice(cursor.getString(cursor.getColumnIndex(KEY_OFFICE)));
            }
        } catch (Exception err) {
            Log.e(LOG_TAG, "Issue getting a person: " + err);
        } finally {
            if (cursor != null) cursor.close();
        }
        return person;
    }
}
