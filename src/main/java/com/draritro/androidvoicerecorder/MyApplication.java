package com.draritro.androidvoicerecorder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds app-wide statics filled in onCreate. appContext and preferences are null until it runs.
 */
public class MyApplication extends Application{

	public static Context appContext;
	private static MyApplication instance;
	public static Activity currentActivity;
   
    //PREFERENCES
    public static SharedPreferences preferences;

    @Override
    public void onCreate()
    {
        super.onCreate();
        appContext = getApplicationContext();
        // Default shared preferences, the store that keys such as isConfirmOnDelete and
        // isGPlusclicked are read from and written to.
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        instance = this;

    }
}
