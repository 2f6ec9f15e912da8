/*
 * Stores app settings in the private shared-preferences file "LIVEGUARD_APP" through static
 * fields. The constructor and init both fill those fields, and the instance methods use them, so
 * one of the two must run before any getter or setter.
 */
package com.sollevex.vr.app.tagbinvr.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "LIVEGUARD_APP";


    private static final String SETTING_MODEL = "setting_model";
    private static final String STATUS = "status";

    /**
     * Overwrites the same static fields as init, so every PrefManager shares one preferences
     * object.
     */
    public PrefManager(Context context) {
        _context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        editor.apply();
    }

    // shared pref
    private static SharedPreferences pref;
    private static SharedPreferences.Editor editor;
    private static Context _context;

    // called in application class
    public static void init(Context context) {
        _context = context;
        pref = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.apply();
    }

    public void clearSession() {
        // Clears all stored preferences
        editor.clear();
        // Unlike setLooping's apply, commit writes synchronously and returns whether it succeeded.
        editor.commit();
    }


    public void setLooping(boolean status) {
        editor.putBoolean(STATUS, status);
        editor.apply();
    }

    public boolean getLooping() {
        // Returns false when no value has been stored, including after clearSession.
        return pref.getBoolean(STATUS, false);
    }
    
}
