/*
 * Robolectric tests of the about, file list, community invite and help screens. Each test clicks
 * views or menu items and reads back the next intent the application started.
 * SettingActivityTest.describe summarises an intent as its component class, its data URI or its
 * action, so chooser intents are compared by action only.
 */
package com.draritro.androidvoicerecorder;

import static com.draritro.androidvoicerecorder.SettingActivityTest.describe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.draritro.androidvoicerecorder.appintro.appIntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Consumes one queued intent per call and returns null when none was started.
     */
    private static String next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : describe(intent);
    }

    @Test
    public void aboutAndFileListLinksStartTheirIntents() {
        aboutAppActivity about = Robolectric.setupActivity(aboutAppActivity.class);
        String pkg = about.getPackageName();
        String store = "market://details?id=";
        // Each pair is a view id and the expected intent description; store links end with a
        // package name.
        Object[][] views = {
                {R.id.btnShare, Intent.ACTION_CHOOSER},
                {R.id.btnRateUs, store + pkg},
                {R.id.imgFB, about.getString(R.string.txt_url_facebook) + pkg},
                {R.id.imgTweeter, about.getString(R.string.txt_url_tweeter) + pkg},
                {R.id.viewAd1, store + "com.greatapps.appssalesfree"},
                {R.id.imgAd1, store + "com.greatapps.appssalesfree"},
        };
        // Each click must start exactly one activity, or next() returns null and the assertion
        // fails.
        for (Object[] view : views) {
            about.findViewById((Integer) view[0]).performClick();
            assertEquals(view[1], next());
        }
        Object[][] items = {
                {R.id.menu_bhanufamily, "https://play.google.com/store/apps/developer?id=App+Maker"},
                {R.id.menu_rateus, store + pkg},
                {R.id.menu_suggestion, Intent.ACTION_CHOOSER},
        };
        for (Object[] item : items) {
            shadowOf(about).clickMenuItem((Integer) item[0]);
            assertEquals(item[1], next());
        }

        FileListActivity files = Robolectric.setupActivity(FileListActivity.class);
        shadowOf(files).clickMenuItem(R.id.menu_moreapps);
        assertEquals("https://play.google.com/store/apps/developer?id=App+Maker", next());
        shadowOf(files).clickMenuItem(R.id.menu_email);
        assertEquals(Intent.ACTION_CHOOSER, next());
        // The home item finishes the file list.
        shadowOf(files).clickMenuItem(android.R.id.home);
        assertTrue(files.isFinishing());
    }

    @Test
    public void inviteImageIsRememberedAndOpensThePageAndCloseFinishes() {
        GoogleCommunityInviteActivity invite = Robolectric.setupActivity(GoogleCommunityInviteActivity.class);
        invite.findViewById(R.id.invite_friends_image).performClick();
        // Clicking the image stores isGPlusclicked before opening the page.
        assertTrue(MyApplication.preferences.getBoolean("isGPlusclicked", false));
        assertEquals("https://community.example/posts/", next());
        invite.findViewById(R.id.invite_friends_close).performClick();
        assertTrue(invite.isFinishing());
    }

    @Test
    public void inviteShowsOnSecondAndNinthOfElevenCallsUntilClicked() {
        Activity activity = Robolectric.setupActivity(appIntroActivity.class);
        StringBuilder shown = new StringBuilder();
        // The invite repeats in cycles of eleven calls and appears on the second and ninth call of
        // each cycle. Call 13 is the second call of the next cycle, giving "2 9 13 ".
        for (int call = 1; call <= 13; call++) {
            IntentHelper.showCommunityInviteIfDue(activity);
            if (next() != null)
                shown.append(call).append(' ');
        }
        assertEquals("2 9 13 ", shown.toString());
        // Once the flag is set, a whole cycle of eleven calls shows nothing.
        MyApplication.preferences.edit().putBoolean("isGPlusclicked", true).commit();
        for (int call = 0; call < 11; call++)
            IntentHelper.showCommunityInviteIfDue(activity);
        assertNull(next());
    }

    @Test
    public void helpOpensAndDoneClosesIt() {
        appIntroActivity help = Robolectric.setupActivity(appIntroActivity.class);
        assertFalse(help.isFinishing());
        help.findViewById(R.id.btnDone).performClick();
        assertTrue(help.isFinishing());
    }
}
