/*
 * At app start-up, turns on Stetho debugging and then sets up PrefManager's static preferences.
 */
package com.sollevex.vr.app.tagbinvr.helper;

import android.app.Application;

import com.facebook.stetho.Stetho;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Stetho.initializeWithDefaults(this);
        PrefManager.init(this);
    }
}
