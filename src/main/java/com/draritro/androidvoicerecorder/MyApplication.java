/*
 * Gives the whole app static access to the application context, the default SharedPreferences and
 * the activity last resumed. The statics stay null until onCreate runs, and the platform runs it
 * before any activity is created. currentActivity is set only in onActivityResumed, so it keeps
 * pointing at the last resumed activity after that activity pauses or is destroyed.
 */
package com.draritro.androidvoicerecorder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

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
        // This is the preference store that holds "isConfirmOnDelete" and "isGPlusclicked".
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        instance = this;
        // The activity in front is the one IntentHelper starts its intents from.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Updated on each resume, so after an activity returns from the background it is
                // current again.
                currentActivity = activity;
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });

    }
}
