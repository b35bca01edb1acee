/*
 * Robolectric tests of the main screen: the permission requests at launch, the invite and rating
 * prompts driven by launch counts kept in MyApplication.preferences, and recording with settings
 * read from those preferences. Preferences last across activities within a test, so tests build
 * several MainActivity instances in order and rely on each one counting as a launch. The recorder
 * is read from the private field recorder and checked through its ShadowMediaRecorder state.
 */
package com.draritro.androidvoicerecorder;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static ShadowMediaRecorder recorderOf(MainActivity activity) {
        // The field is read by reflection; null means no recording is in progress.
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "recorder");
        return recorder == null ? null : shadowOf(recorder);
    }

    private static String startedClass(MainActivity activity) {
        // The permission request is started as an activity too: skip it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Permission requests are queued as intents without a component. The loop drains them and
        // returns the first class-targeted start, or null once the queue is empty.
        while (intent != null && intent.getComponent() == null)
            intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void launchAsksPermissionsInvitesOnSecondAndPromptsRatingOnFourth() {
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        // On a first launch with nothing granted, RECORD_AUDIO is requested first, and denying it
        // leads to the storage request.
        assertEquals(RECORD_AUDIO, shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);
        first.onRequestPermissionsResult(0, new String[]{RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(startedClass(first));

        MainActivity second = Robolectric.setupActivity(MainActivity.class);
        // The second launch opens the community invite, and the third shows no dialog.
        assertEquals(GoogleCommunityInviteActivity.class.getName(), startedClass(second));
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MainActivity fourth = Robolectric.setupActivity(MainActivity.class);
        // The fourth launch shows the rating dialog. Its positive button opens the store page for
        // this package and sets isRateclicked.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + fourth.getPackageName(),
                shadowOf(fourth).getNextStartedActivity().getDataString());
        assertTrue(MyApplication.preferences.getBoolean("isRateclicked", false));

        // With RECORD_AUDIO already granted, a launch goes straight to asking for storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        MainActivity granted = Robolectric.setupActivity(MainActivity.class);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(granted).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void remindMeAsksAgainOnlyAfterFourMoreLaunchesAndFourDays() {
        for (int i = 0; i < 4; i++)
            Robolectric.setupActivity(MainActivity.class);
        // Choosing the negative button on the fourth launch resets launch_count to 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MyApplication.preferences.getLong("launch_count", -1));
        // Clears the recorded dialogs so the null check sees only dialogs from the later launches.
        ShadowAlertDialog.reset();
        for (int i = 0; i < 4; i++)
            Robolectric.setupActivity(MainActivity.class);
        // Four more launches alone do not bring the prompt back, because too little time has
        // passed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        long firstLaunch = MyApplication.preferences.getLong("date_firstlaunch", 0);
        // Moving date_firstlaunch four days back meets the time condition, so the next launch
        // shows the dialog again.
        MyApplication.preferences.edit().putLong("date_firstlaunch", firstLaunch - Duration.ofDays(4).toMillis()).commit();
        Robolectric.setupActivity(MainActivity.class);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void recordsWithSavedSettingsIntoAudiorecordedAndOpensFilesAndSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        // Settings are stored as list indices: source 1 maps to MIC, channel 1 to two channels,
        // and sample rate 3 to 44100 Hz.
        MyApplication.preferences.edit().putInt("prefaudiosource", 1).putInt("prefaudiochannel", 1)
                .putInt("prefaudiosamplerate", 3).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNull(recorderOf(activity));

        activity.findViewById(R.id.btnRecord).performClick();
        ShadowMediaRecorder recorder = recorderOf(activity);
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(2, recorder.getAudioChannels());
        assertEquals(44100, recorder.getAudioSamplingRate());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        File output = new File(recorder.getOutputPath());
        String name = output.getName();
        // The name is digit groups of 2, 2, 4, 2, 2, 2 and 3 joined by underscores and ending in
        // .m4a.
        assertTrue(name, name.matches("\\d\\d_\\d\\d_\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d{3}\\.m4a"));
        File folder = new File(Environment.getExternalStorageDirectory(), "audiorecorded");
        // The recording goes into audiorecorded, which is created if it is missing.
        assertEquals(folder, output.getParentFile());
        assertTrue(folder.isDirectory());

        activity.findViewById(R.id.btnRecord).performClick();
        // The second click stops and releases the recorder and clears the field.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertNull(recorderOf(activity));

        activity.findViewById(R.id.btnFiles).performClick();
        Intent files = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), files.getComponent().getClassName());
        // The files button passes the last recording's name as currentfile.
        assertEquals(name, files.getStringExtra("currentfile"));
        activity.findViewById(R.id.btnSettings).performClick();
        assertEquals(SettingActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void autoStartRecordsOnLaunchAndLeavingStopsIt() {
        // With auto-start on, the recording begins during setup. Source 5 maps to CAMCORDER,
        // channel 0 to mono, and rate 0 to 8000 Hz.
        MyApplication.preferences.edit().putBoolean("isStartRecordingOnAppStart", true).putInt("prefaudiosource", 5)
                .putInt("prefaudiochannel", 0).putInt("prefaudiosamplerate", 0).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowMediaRecorder recorder = recorderOf(controller.get());
        assertEquals(MediaRecorder.AudioSource.CAMCORDER, recorder.getAudioSource());
        assertEquals(1, recorder.getAudioChannels());
        assertEquals(8000, recorder.getAudioSamplingRate());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());

        // Pausing and then stopping the activity releases the running recorder.
        controller.pause().stop();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }
}
