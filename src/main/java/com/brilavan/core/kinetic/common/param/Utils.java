package com.brilavan.core.kinetic.common.param;

import android.content.Context;

import com.brilavan.core.kinetic.api.CoreManager;

/** The SDK's parameters. */
public class Utils {
    private static final String PREFS = "dn_params";

    /** The statistics "db mode" flag (1 on, 0 off), kept across starts. */
    public static int getDB() {
        return prefs().getInt("db", 0);
    }

    public static void setDB(int db) {
        prefs().edit().putInt("db", db).apply();
    }

    private static android.content.SharedPreferences prefs() {
        return CoreManager.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
