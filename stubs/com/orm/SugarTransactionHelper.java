package com.orm;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for Sugar ORM's SugarTransactionHelper: the callback runs in one transaction, which is
 * committed when it returns and rolled back when it throws.
 */
public class SugarTransactionHelper {

    public static void doInTansaction(Callback callback) {
        SQLiteDatabase db = SugarDb.database();
        db.beginTransaction();
        try {
            // Exceptions propagate here; the library logs and swallows them.
            callback.manipulateInTransaction();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public interface Callback {
        void manipulateInTransaction();
    }
}
