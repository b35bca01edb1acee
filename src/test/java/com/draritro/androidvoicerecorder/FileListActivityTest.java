/*
 * Robolectric tests of the recordings list screen, run against three empty .m4a files that
 * placeFiles puts in an audiorecorded folder under external storage before each test. Each test
 * opens the activity, clicks row buttons on views built fresh by the list adapter, answers
 * dialogs, and then checks the folder's sorted contents and the adapter count. Dialog button
 * clicks are followed by idling the main looper so that work posted by the dialog runs before the
 * assertions. Media info registered for each path lets the activity's player prepare and play
 * these zero-byte files.
 */
package com.draritro.androidvoicerecorder;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {
    /**
     * The folder that placeFiles fills and names() reads back; it is set again before every test.
     */
    private File folder;

    @Before
    public void placeFiles() throws IOException {
        // Granted before the activity is built so its setup can read storage;
        // listLoadsOnceStorageIsGranted revokes it to test the waiting path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        folder = new File(Environment.getExternalStorageDirectory(), "audiorecorded");
        // The result of mkdirs is ignored, so an existing folder is not an error.
        folder.mkdirs();
        for (String name : new String[]{"a.m4a", "b.m4a", "c.m4a"}) {
            new File(folder, name).createNewFile();
            // The shadow player needs data registered for each path. MediaInfo(1000, 0) gives
            // every file a 1000 ms duration and no preparation delay, so playback starts at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(folder, name).getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    private static FileListActivity open() {
        // The currentfile extra names b.m4a, which the list shows in bold at position 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class).putExtra("currentfile", "b.m4a");
        return Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
    }

    /** Clicks a button of a row, as the list's adapter builds it. */
    private static ImageView click(FileListActivity activity, int position, int buttonId) {
        ListView list = (ListView) activity.findViewById(R.id.lstFiles);
        // A null convertView makes the adapter build a new row for the position, so the returned
        // button is wired to that row's file even though it is not attached to the list.
        ImageView button = (ImageView) list.getAdapter().getView(position, null, list).findViewById(buttonId);
        button.performClick();
        return button;
    }

    private static int iconOf(ImageView view) {
        // Compares icons by the drawable resource id the image was loaded from, not by pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private String[] names() {
        // File.list gives no fixed order, so the names are sorted before assertArrayEquals
        // compares them.
        String[] names = folder.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void listsPlaysStopsAndSharesFiles() throws IOException {
        FileListActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.lstFiles);
        assertEquals(3, list.getAdapter().getCount());
        TextView current = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txtName);
        assertEquals("b.m4a", current.getText().toString());
        assertEquals(Typeface.BOLD, current.getTypeface().getStyle());

        // The first click on row 0 starts playback and switches the icon to stop. A second click
        // on the same view stops playback and sets the activity's player back to null.
        ImageView play = click(activity, 0, R.id.imgPlayPause);
        assertEquals(R.drawable.icn_stop_item, iconOf(play));
        assertTrue(activity.player.isPlaying());
        play.performClick();
        assertEquals(R.drawable.icn_play_item, iconOf(play));
        assertNull(activity.player);

        // Sharing row 2 (c.m4a) starts a chooser that wraps the send intent. Its stream is a
        // content URI with a read grant rather than a file path.
        click(activity, 2, R.id.imgShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("c.m4a", stream.getLastPathSegment());
        // The URI resolves to the zero-byte file, so the first read returns -1.
        assertEquals(-1, activity.getContentResolver().openInputStream(stream).read());
    }

    @Test
    public void playsAgainAfterLeavingTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class);
        ActivityController<FileListActivity> controller = Robolectric.buildActivity(FileListActivity.class, intent).setup();
        FileListActivity activity = controller.get();
        ImageView play = click(activity, 0, R.id.imgPlayPause);
        // A full leave-and-return cycle must reset the playing row's icon to play and still let
        // another row start playing.
        controller.pause().stop().restart().start().resume();
        assertEquals(R.drawable.icn_play_item, iconOf(play));
        click(activity, 1, R.id.imgPlayPause);
        assertTrue(activity.player.isPlaying());
    }

    @Test
    public void listLoadsOnceStorageIsGranted() {
        // With storage denied, the list gets no adapter until a grant arrives.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        FileListActivity activity = open();
        assertNull(((ListView) activity.findViewById(R.id.lstFiles)).getAdapter());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // No system dialog appears under Robolectric, so the grant is set first and the result is
        // then delivered by hand. This lets the reload read the folder.
        activity.onRequestPermissionsResult(0, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(3, ((ListView) activity.findViewById(R.id.lstFiles)).getAdapter().getCount());
    }

    @Test
    public void renameIgnoresBlankInput() {
        FileListActivity activity = open();
        // Three spaces must leave a.m4a unchanged, so the second pass still renames row 0, a.m4a,
        // giving the sorted names b, c, renamed.
        for (String input : new String[]{"   ", "renamed.m4a"}) {
            click(activity, 0, R.id.imgRename);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.txtInput)).setText(input);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(new String[]{"b.m4a", "c.m4a", "renamed.m4a"}, names());
        assertEquals(3, ((ListView) activity.findViewById(R.id.lstFiles)).getAdapter().getCount());
    }

    @Test
    public void deleteAsksFirstOnlyWhenConfirmationIsOn() {
        FileListActivity activity = open();
        // Confirmation is on by default, so the first click only opens a dialog and all three
        // files stay until the positive button is pressed.
        click(activity, 0, R.id.imgDelete);
        assertEquals(3, names().length);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"b.m4a", "c.m4a"}, names());

        // commit writes synchronously, so the next click already sees confirmation switched off.
        MyApplication.preferences.edit().putBoolean("isConfirmOnDelete", false).commit();
        // After a.m4a is gone, row 1 is c.m4a, which is deleted at once and leaves only b.m4a.
        click(activity, 1, R.id.imgDelete);
        assertArrayEquals(new String[]{"b.m4a"}, names());
        shadowOf(activity).clickMenuItem(R.id.menu_deleteall);
        assertEquals(0, names().length);
        assertEquals(0, ((ListView) activity.findViewById(R.id.lstFiles)).getAdapter().getCount());
    }

    @Test
    public void deleteAllAsksFirstWhenConfirmationIsOn() {
        FileListActivity activity = open();
        // With the default confirmation, delete-all waits for the dialog's positive button.
        shadowOf(activity).clickMenuItem(R.id.menu_deleteall);
        assertEquals(3, names().length);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, names().length);
    }
}
