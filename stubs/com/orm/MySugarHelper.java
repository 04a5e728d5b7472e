package com.orm;

import android.database.Cursor;

/**
 * Stand-in for the app's raw SQL helper beside Sugar ORM: queries and statements on the ORM's
 * database, the SQL taken as given.
 */
public class MySugarHelper {

    public static Cursor getRawData(String query) {
        return SugarDb.database().rawQuery(query, null);
    }

    public static void makeRawQuery(String query) {
        SugarDb.database().execSQL(query);
    }
}
