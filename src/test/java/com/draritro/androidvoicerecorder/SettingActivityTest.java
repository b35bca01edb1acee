/*
 * Robolectric tests of the settings screen. The choice dialogs for audio source, channel, sample
 * rate and font save the picked index into MyApplication.preferences, and a reopened screen shows
 * the labels again. Rows and menu items start intents that are compared through describe, which
 * ScreensTest also uses. Store links fall back to a toast when nothing can open them.
 */
package com.draritro.androidvoicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Opens the choice dialog behind a row, checks the marked row, and picks the given position. */
    private static CheckedTextView pick(SettingActivity activity, int rowId, int expectedCount, int position) {
        // Clicking the row opens a single-choice dialog.
        activity.findViewById(rowId).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(expectedCount, list.getAdapter().getCount());
        // With fresh preferences, index 0 is the checked default, so pick is only valid before
        // that row has been saved.
        assertTrue(((CheckedTextView) list.getAdapter().getView(0, null, list)).isChecked());
        // The row view is built before the click, so the returned text is that option's label.
        CheckedTextView row = (CheckedTextView) list.getAdapter().getView(position, null, list);
        shadowOf(list).performItemClick(position);
        return row;
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void choicesAndSwitchesAreSavedAndShownAgain() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // The defaults shown are the version line and the first font's name.
        assertEquals("Version: 1.0", text(activity, R.id.txtVersion));
        assertEquals("DejaVuSans", text(activity, R.id.txtFontPreview));

        // Positions 6, 1, 4 and 1 are picked out of 8, 2, 5 and 2 options. For example, index 4 of
        // the five rates reopens as 48000.
        pick(activity, R.id.viewAudioSource, 8, 6);
        pick(activity, R.id.viewAudioChannel, 2, 1);
        pick(activity, R.id.viewAudioSampleRate, 5, 4);
        CheckedTextView font = pick(activity, R.id.viewFontSelection, 2, 1);
        assertEquals("BEST VOICE RECORDER", font.getText().toString());
        // Clicking the row container turns the start-recording switch on, and clicking the confirm
        // switch turns that default-on option off.
        activity.findViewById(R.id.viewStartRecording).performClick();
        activity.findViewById(R.id.chkConfirmOnDelete).performClick();

        SettingActivity reopened = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("Voice Recognition", text(reopened, R.id.txtAudioSourcePreview));
        assertEquals("Stereo", text(reopened, R.id.txtAudioChannelPreview));
        assertEquals("48000", text(reopened, R.id.txtAudioSampleRatePreview));
        assertEquals("DejaVuSerif", text(reopened, R.id.txtFontPreview));
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.chkStartRecording)).isChecked());
        assertFalse(((SwitchCompat) reopened.findViewById(R.id.chkConfirmOnDelete)).isChecked());
        // The source is saved as index 6, not as its label.
        assertEquals(6, MyApplication.preferences.getInt("prefaudiosource", 0));
        reopened.findViewById(R.id.viewAudioSource).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The reopened dialog checks the saved index rather than index 0.
        assertTrue(((CheckedTextView) list.getAdapter().getView(6, null, list)).isChecked());
    }

    @Test
    public void rowsAndMenuStartTheirIntents() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        String market = "market://details?id=";
        Object[][] rows = {
                {R.id.viewFiles, FileListActivity.class.getName()},
                {R.id.viewHelp, "com.draritro.androidvoicerecorder.appintro.appIntroActivity"},
                {R.id.viewRate, market + activity.getPackageName()},
                {R.id.viewShare, Intent.ACTION_CHOOSER},
                {R.id.viewSuggestions, Intent.ACTION_CHOOSER},
                {R.id.viewMoreApps, "https://play.google.com/store/apps/developer?id=App+Maker"},
                {R.id.viewAd1, market + "com.greatapps.timestampphotos"},
                {R.id.viewAd2, market + "com.greatapps.volumeinnotification"},
                {R.id.viewAd3, market + "com.greatapps.appssalesfree"},
                {R.id.imgAd3, market + "com.greatapps.appssalesfree"},
        };
        for (Object[] row : rows) {
            activity.findViewById((Integer) row[0]).performClick();
            assertEquals(row[1], describe(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        }
        // The rate row also stores isRateclicked.
        assertTrue(MyApplication.preferences.getBoolean("isRateclicked", false));

        Object[][] items = {
                {R.id.menu_visit, "http://www.appmaker.example"},
                {R.id.menu_about, aboutAppActivity.class.getName()},
                {R.id.menu_email, Intent.ACTION_CHOOSER},
        };
        for (Object[] item : items) {
            shadowOf(activity).clickMenuItem((Integer) item[0]);
            assertEquals(item[1], describe(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        }
    }

    /** The started activity's class, else its data, else its action. */
    static String describe(Intent intent) {
        // Explicit intents carry a component but no data, so the component is checked first.
        // Chooser intents have neither, which leaves the action.
        if (intent.getComponent() != null)
            return intent.getComponent().getClassName();
        return intent.getData() != null ? intent.getDataString() : intent.getAction();
    }

    @Test
    public void storeLinksShowToastWhenNothingHandlesThem() {
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, and the screen shows the txt_MarketNA toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        activity.findViewById(R.id.viewAd1).performClick();
        assertEquals(activity.getString(R.string.txt_MarketNA), ShadowToast.getTextOfLatestToast());
        // Both toasts have the same text, so the reset ensures the second assertion sees a new
        // toast.
        ShadowToast.reset();
        activity.findViewById(R.id.viewRate).performClick();
        assertEquals(activity.getString(R.string.txt_MarketNA), ShadowToast.getTextOfLatestToast());
    }
}
