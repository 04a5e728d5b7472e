package com.orm;

import android.content.Context;

/**
 * Stand-in for Sugar ORM's SugarContext: the application calls init in onCreate, and the
 * database opens with that application context.
 */
public class SugarContext {

    /**
     * No terminate() counterpart exists here, unlike the library.
     */
    public static void init(Context context) {
        SugarDb.init(context.getApplicationContext());
    }
}
