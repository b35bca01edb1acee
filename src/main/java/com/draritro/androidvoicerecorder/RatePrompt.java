/*
 * Decides on each call whether to show a rate-this-app dialog, keeping the launch count,
 * first-launch time and dialog flags in shared preferences. showRatePromptIfDue updates its
 * counters through one editor and calls showRateDialog when the prompt is due. The dialog's
 * buttons then set flags that stop later prompts or delay the next one.
 */
package com.draritro.androidvoicerecorder;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class RatePrompt {
	
	public static void showRatePromptIfDue(Context context){
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		boolean dontshowagain = prefs.getBoolean("dontshowagain", false);

		if (dontshowagain) {
			return;
		}

		// The counter and first-launch writes are collected on this editor and committed once at
		// the end, whether or not the dialog is shown.
		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= 4 && System.currentTimeMillis() >= date_firstLaunch
				+ (0)) {
			if (!prefs.getBoolean("isSecondTime", false)) {
				showRateDialog(context, editor);
			} else {
				if (System.currentTimeMillis() >= date_firstLaunch
						+ (4 * 24 * 60 * 60 * 1000)) {
					showRateDialog(context, editor);
				}
			}
		}
		editor.commit();

	}

	public static void showRateDialog(final Context context,
                                      SharedPreferences.Editor editor) {
		// This reads MyApplication.preferences, not the default preferences used above;
		// isRateclicked, set here or from the settings screen, makes every later call return
		// before building a dialog.
		final SharedPreferences prefs = MyApplication.preferences;
		boolean israteclicked = prefs.getBoolean("isRateclicked", false);
		if (israteclicked)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setMessage(context.getString(R.string.txt_ReviewDesc));

		builder.setPositiveButton(context.getString(R.string.txt_Review),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("market://details?id="
								+ context.getPackageName());
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						// The flag is committed before the launch, so a failed store launch still
						// stops further prompts.
						prefs.edit().putBoolean("isRateclicked", true).commit();
						try {
							context.startActivity(goToMarket);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(context,
									context.getString(R.string.txt_MarketNA),
									Toast.LENGTH_LONG).show();
						}
					}
				});

		builder.setNegativeButton(context.getString(R.string.txt_RemindMe),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Two separate commits: isSecondTime switches the due check to the 4-day
						// rule, and launch_count restarts the 4-launch count.
						prefs.edit().putBoolean("isSecondTime", true).commit();
						prefs.edit().putLong("launch_count", 0).commit();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
