/*
 * Makes the level database on the device once from a bundled SQL script, then opens it read-only.
 * The calls must come in order: createDatabase, then open, then close. createDatabase does nothing
 * when the file already exists; that existence is its only check. A failing script statement
 * throws out of createDatabase, and the half-built database is still closed.
 */
package com.jallania.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jallania.tmglibrary.GamePreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The level database. createDatabase makes it on the device the first time, from the bundled
 * script assets/levels.sql (one statement a line); open and close give and end access to it.
 */
public class DatabaseManager {

    private static final String DATABASE_NAME = "levels.db";
    private static final String DATABASE_SCRIPT = "levels.sql";

    protected Context context;
    protected SQLiteDatabase database;
    /**
     * The value is copied when the object is made, so a later change to GamePreferences.prefsName
     * does not reach it.
     */
    protected String prefsName = GamePreferences.prefsName;

    public DatabaseManager(Context context) {
        this.context = context;
    }

    public void createDatabase() {
        File file = context.getDatabasePath(DATABASE_NAME);
        if (file.exists()) return;
        // openOrCreateDatabase needs the folder to exist already; on a fresh install it may not.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try (BufferedReader script = new BufferedReader(new InputStreamReader(context.getAssets().open(DATABASE_SCRIPT), "UTF-8"))) {
            for (String line; (line = script.readLine()) != null; ) {
                // execSQL runs a single statement, so the script must keep one statement per line.
                // Blank lines are skipped.
                if (!line.trim().isEmpty()) db.execSQL(line);
            }
        } catch (IOException e) {
            // Only read errors are wrapped here. SQL errors from execSQL are unchecked and pass
            // through unchanged.
            throw new IllegalStateException("The bundled level data can't be read", e);
        } finally {
            db.close();
        }
    }

    public void open() {
        // Fails if createDatabase has not made the file yet.
        database = SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    public void close() {
        // database is null until open has run.
        database.close();
    }
}
