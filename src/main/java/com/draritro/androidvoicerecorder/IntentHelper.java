/*
 * Static helpers that build Android intents for a feedback email, sharing, store pages, web pages
 * and a community invite screen, plus a timestamp formatter. Several methods start activities
 * through the shared MyApplication.currentActivity and read strings from MyApplication.appContext,
 * so those static fields must be set before they are called; the others take the activity as a
 * parameter. The feedback email and the three store launches catch ActivityNotFoundException and
 * show a toast, while shareApp and the plain URL openers let it propagate.
 * showCommunityInviteIfDue keeps a counter in MyApplication.preferences to decide when
 * showCommunityInvite runs.
 */
package com.draritro.androidvoicerecorder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class IntentHelper {
    public static String formatTimestamp(long timestamp){
        // Underscores sit between every field, so the result holds only digits and underscores
        // (day_month_year_hour_minute_second_millis) in the formatter's default time zone. A new
        // formatter is built on each call, so no SimpleDateFormat, which is not thread-safe, is
        // shared between callers.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "dd_MM_yyyy_HH_mm_ss_SSS");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return formatter.format(calendar.getTime());
    }

    public static void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser toward mail apps rather than every app that
        // accepts plain text.
        intent.setType("message/rfc822");
        // EXTRA_EMAIL must be a String array, even for a single recipient.
        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[] { "feedback@appmaker.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT,
                MyApplication.appContext.getString(R.string.txt_EmailSubject)
                        + " : "
                        + MyApplication.appContext.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT,
                MyApplication.appContext.getString(R.string.txt_EmailBody)
                        + ":  ");

        // A chooser is shown even when a default mail app exists; if no activity can handle the
        // send, the exception becomes a short toast instead of a crash.
        try {
            MyApplication.currentActivity.startActivity(Intent.createChooser(
                    intent, MyApplication.appContext
                            .getString(R.string.txt_SendMail)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(
                    MyApplication.currentActivity,
                    MyApplication.appContext
                            .getString(R.string.txt_EMailNA),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void showCommunityInvite(Activity activity) {
        Intent inviteIntent=new Intent(activity, GoogleCommunityInviteActivity.class);
        inviteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(inviteIntent);
    }

    /**
     * Opens the marketplace page of the given application package
     */
    public static void openMarketPage(String appPackage) {
        // Only a store app handles the market: scheme; with none installed, startActivity throws
        // and the catch shows a long toast.
        Uri uri = Uri.parse("market://details?id=" + appPackage);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            MyApplication.currentActivity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(MyApplication.currentActivity,
                    MyApplication.currentActivity
                            .getString(R.string.txt_MarketNA),
                    Toast.LENGTH_LONG).show();
        }
    }

    public static void openWebUrl(String url, Activity activity) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // There is no catch here: if no app can view the URL, ActivityNotFoundException reaches
        // the caller.
        activity.startActivity(i);
    }

    public static void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(
                Intent.EXTRA_SUBJECT,MyApplication.currentActivity.getString(R.string.app_name));
        // The shared link uses the https store address rather than market:, so recipients without
        // a store app can still open it in a browser.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                + MyApplication.appContext.getPackageName());
        shareIntent = Intent.createChooser(shareIntent,
                MyApplication.currentActivity.getString(R.string.txt_Sharevia));
        MyApplication.currentActivity.startActivity(shareIntent);
    }

    public static void showCommunityInviteIfDue(Activity activity) {
        // Once the isGPlusclicked flag is true, the counter stops advancing and the invite never
        // shows again.
        boolean isGPlusClicked = MyApplication.preferences.getBoolean("isGPlusclicked", false);
        if (isGPlusClicked)
            return;
        // Increase counter and show the community invite on certain occurrences.
        int gCommunityCount = MyApplication.preferences.getInt("gcommunityinvitecount", 0);
        // The counter runs in cycles of 11 calls: stored values 0 to 9 are incremented, and at 10
        // it is reset to 0 with nothing shown. The check below uses the value read before the
        // increment, so the invite appears on the 2nd call of each cycle (read 1) and on the 9th
        // (read 8).
        if (gCommunityCount >= 10) {
            // reset counter
            MyApplication.preferences.edit().putInt("gcommunityinvitecount", 0).commit();
            return;
        } else {
            MyApplication.preferences.edit().putInt("gcommunityinvitecount", gCommunityCount + 1).commit();
        }
        if (gCommunityCount == 8||gCommunityCount == 1) {
            IntentHelper.showCommunityInvite(activity);
        }
    }

    public static void openLink(String url, Activity activity) {
        Uri uri = Uri.parse(url);

        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Opens the Developer's page in the marketplace
     */
    public static void openDeveloperPage(Activity activity) {
        // Because this is an https page rather than a market: link, a browser can also open it, so
        // the toast appears only when nothing can view web URLs.
        String developerLink = "https://play.google.com/store/apps/developer?id=App+Maker";
        Uri uri = Uri.parse(developerLink);

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(MyApplication.currentActivity,
                    activity.getString(R.string.txt_MarketNA),
                    Toast.LENGTH_LONG).show();
        }
    }

    public static void rateApp(Activity activity) {
        // The URI is built from the calling activity's own package name, so it always points at
        // this app's own listing.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity,
                    activity.getString(R.string.txt_MarketNA),
                    Toast.LENGTH_LONG).show();
        }
    }
}
