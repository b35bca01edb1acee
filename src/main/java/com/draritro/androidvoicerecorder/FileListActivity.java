/*
 * Lists the recordings kept in the audiorecorded folder of external storage and lets the user
 * share, delete, rename or play each one. onClick handles every row button. It reads the button's
 * tag as an index into files and acts on that recording. After each change the list is read again
 * through Recording.getAll and a fresh FileListAdapter replaces the old one. One MediaPlayer at a
 * time plays a file. isPlaying, playingPath and playingView record what is playing, and the
 * lifecycle callbacks release the player when the screen leaves the foreground.
 */
package com.draritro.androidvoicerecorder;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.draritro.androidvoicerecorder.list.FileListAdapter;
import com.draritro.androidvoicerecorder.list.Recording;

import java.io.File;
import java.util.ArrayList;

public class FileListActivity extends AppCompatActivity
        implements View.OnClickListener
{

    ListView fileList;
    FileListAdapter adapter;
    /**
     * Row tags index into this list, so it must be the list the current adapter was built from.
     */
    private ArrayList<Recording> files;
    /**
     * At most one player exists at a time. It is released and set to null on stop, pause or stop
     * of the activity.
     */
    MediaPlayer player;
    boolean isPlaying = false;
    /**
     * Holds the file name last started, not a full path. Clicked names are compared with it
     * ignoring case.
     */
    String playingPath = "";
    /**
     * Comes from the "currentfile" extra and is passed to every adapter built here.
     */
    String currentFile = "";
    /**
     * The row button now showing the stop icon. It is reset to play when another file starts or
     * the activity pauses.
     */
    ImageView playingView;



    /**
     * The OK button renames the file inside the audiorecorded folder to the entered text and
     * reloads the list. Blank or whitespace-only input changes nothing.
     */
    public void showRenameDialog(final Recording recording)
    {
        final AlertDialog alertDialog;

        AlertDialog.Builder builder = new AlertDialog.Builder ( this );
        // The dialog is created first and then set up, and it is final so the focus listener below
        // can reach its window.
        alertDialog = builder.create();
        alertDialog.setTitle("Rename File..");
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.input_layout, null,false);
        final EditText text = view.findViewById(R.id.txtInput);
        text.setText(recording.getName());
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The soft keyboard is forced open as soon as the name field takes focus.
                if(hasFocus){
                    alertDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }

            }
        });
        alertDialog.setView(view);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = text.getText().toString();
                        // Only the blank check trims. The name is used exactly as typed, spaces
                        // included.
                        if (newName.trim().length()>0)
                        {
                            String path = Environment.getExternalStorageDirectory().getPath();
                            File file = new File(path+"/audiorecorded/"+recording.getName());
                            File newFile = new File(path+"/audiorecorded/"+newName);
                            file.renameTo(newFile);
                            // The list is read again so the row shows the new name.
                            files = Recording.getAll();
                            adapter = new FileListAdapter(FileListActivity.this,R.layout.file_list_item,files,FileListActivity.this,currentFile);
                            fileList.setAdapter(adapter);

                        }

                    }

                });
        // Cancel only closes the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }

                });
        // The back button does not dismiss the dialog, so only OK or Cancel closes it.
        alertDialog.setCancelable(false);
        alertDialog.show();

    }
    @Override
    public void onClick(final View view) {
        // Each case parses the button's tag with Integer.valueOf, so a tag must hold a decimal
        // index. Other text throws NumberFormatException.
        switch (view.getId()) {
            case R.id.imgShare: {
                Recording file_in_list = files.get(Integer.valueOf(view.getTag().toString()));
                String path = Environment.getExternalStorageDirectory().getPath();
                // A content uri from the app's FileProvider, readable by the app that receives it.
                Uri fileurl = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path + "/audiorecorded/" + file_in_list.getName()));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, fileurl);
                // The chooser lets the user pick which app receives the shared audio.
                startActivity(Intent.createChooser(intent, "Share Sound File"));

                break;
            }
            case R.id.imgDelete: {
                // Confirmation is on unless the "isConfirmOnDelete" preference has been set to
                // false.
                if (MyApplication.preferences.getBoolean("isConfirmOnDelete",true))
                {
                    new AlertDialog.Builder(FileListActivity.this).setMessage(MyApplication.appContext.getString(R.string.txt_deleteconfirmation)).setCancelable(false)
                            .setPositiveButton(MyApplication.appContext.getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The tag is read when Yes is tapped, against whatever list
                                    // files holds at that moment.
                                    Recording file = files.get(Integer.valueOf(view.getTag().toString()));
                                    String path = Environment.getExternalStorageDirectory().getPath();
                                    File f = new File(path + "/audiorecorded/" + file.getName());
                                    // The file is removed from storage, then the list is reloaded
                                    // so its row disappears.
                                    f.delete();

                                    files = Recording.getAll();
                                    adapter = new FileListAdapter(FileListActivity.this,R.layout.file_list_item,files,FileListActivity.this,currentFile);
                                    fileList.setAdapter(adapter);
                                }
                            })
                            .setNegativeButton(MyApplication.appContext.getString(R.string.txt_no), null)
                            .show();
                }
                else
                {
                    // Deletes at once with no dialog when confirmation is turned off.
                    Recording file = files.get(Integer.valueOf(view.getTag().toString()));
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File f = new File(path + "/audiorecorded/" + file.getName());
                    f.delete();
                    files = Recording.getAll();
                    adapter = new FileListAdapter(FileListActivity.this, R.layout.file_list_item, files, FileListActivity.this, currentFile);
                    fileList.setAdapter(adapter);
                }


                break;
            }
            case R.id.imgRename:{
                Recording file = files.get(Integer.valueOf(view.getTag().toString()));
                showRenameDialog(file);

                break;
            }

            case R.id.imgPlayPause:
            {
                // Three cases, with names compared ignoring case. If the same file is playing, it
                // stops. If another file is playing, that one stops and this one starts. If
                // nothing is playing, this one starts. For example, "a.wav" counts as the file
                // already playing when playingPath is "A.wav".
                Recording recording = files.get(Integer.valueOf(view.getTag().toString()));
                String clickedFileName = recording.getName();
                if(isPlaying && clickedFileName.equalsIgnoreCase(playingPath)){
                    //Same file was clicked
                    //stop this file
                    playingPath = clickedFileName;
                    isPlaying = false;
                    player.stop();
                    player.release();
                    player = null;
                    ImageView imgView = (ImageView) view;
                    imgView.setImageResource(R.drawable.icn_play_item);
                }else if(isPlaying && !clickedFileName.equalsIgnoreCase(playingPath)){
                    // playingPath only moves to the new name inside this check, so it keeps the
                    // old name when playingView is null.
                    if(playingView!=null)
                    {
                        playingView.setImageResource(R.drawable.icn_play_item);
                        playingPath = clickedFileName;
                    }

                    //Stop the currently playing file
                    isPlaying = false;
                    // The old player is released before a new one is built, so only one exists.
                    player.stop();
                    player.release();
                    player = null;
                    ImageView imgView = (ImageView) view;
                    imgView.setImageResource(R.drawable.icn_stop_item);
                    playingView = imgView;
                    //Start file going to play
                    player = new MediaPlayer();
                    try{
                        String path = Environment.getExternalStorageDirectory().getPath();
                        File f = new File(path + "/audiorecorded/" + recording.getName());
                        // If the file is missing, nothing plays and isPlaying stays false, though
                        // the button already shows the stop icon.
                        if (f.exists())
                        {

                            player.setDataSource(f.getAbsolutePath());
                            // prepare blocks until the file is ready. Any failure here or in
                            // setDataSource is caught below, and the play icon comes back.
                            player.prepare();
                            player.start();
                            isPlaying = true;
                            // When the file ends, the player is released, isPlaying is cleared and
                            // the clicked button shows play again.
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    player.release();
                                    isPlaying = false;
                                    ImageView imgView = (ImageView) view;
                                    imgView.setImageResource(R.drawable.icn_play_item);

                                }
                            });
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        ((ImageView) view).setImageResource(R.drawable.icn_play_item);
                    }
                }
                else{
                    //Start this file going to be played.
                    if(isPlaying)
                    {
                        isPlaying = false;
                        player.stop();
                        player.release();
                        player = null;
                        return;
                    }
                    // The button shows stop and becomes playingView, and the name is recorded for
                    // the next click.
                    ImageView imgView = (ImageView) view;
                    imgView.setImageResource(R.drawable.icn_stop_item);
                    playingView = imgView;
                    playingPath = clickedFileName;
                    // Releases any earlier player, including the unprepared one made in onCreate.
                    if (player != null) player.release();
                    player = new MediaPlayer();
                    try{
                        String path = Environment.getExternalStorageDirectory().getPath();
                        File f = new File(path + "/audiorecorded/" + recording.getName());
                        if (f.exists())
                        {

                            player.setDataSource(f.getAbsolutePath());
                            player.prepare();
                            player.start();
                            isPlaying = true;
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    player.release();
                                    isPlaying = false;
                                    ImageView imgView = (ImageView) view;
                                    imgView.setImageResource(R.drawable.icn_play_item);
                                }
                            });
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        ((ImageView) view).setImageResource(R.drawable.icn_play_item);
                    }}

            }

        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status and navigation bar colours can only be set from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        }

        setContentView(R.layout.file_list_layout);
        fileList = findViewById(R.id.lstFiles);
        // The empty view shows whenever the adapter has no rows.
        fileList.setEmptyView(findViewById(android.R.id.empty));

        // The up arrow comes back as android.R.id.home, which onOptionsItemSelected handles by
        // finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Files");
        // currentFile stays "" when the activity is started without extras.
        if(getIntent()!=null ){
            if(getIntent().getExtras()!=null)
                currentFile = getIntent().getExtras().getString("currentfile","");

        }
        // Without write permission, files stays null until the permission is granted; delete-all
        // checks for null.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0. onRequestPermissionsResult loads the list once the permission is
            // granted.
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
        }else {
            files = Recording.getAll();
            adapter = new FileListAdapter(FileListActivity.this, R.layout.file_list_item, files, FileListActivity.this, currentFile);
            fileList.setAdapter(adapter);
            // The player is created here only when the permission was already granted.
            player = new MediaPlayer();
            isPlaying = false;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. On denial the list is not loaded and files stays null.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            files = Recording.getAll();
            adapter = new FileListAdapter(FileListActivity.this, R.layout.file_list_item, files, FileListActivity.this, currentFile);
            fileList.setAdapter(adapter);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.files_activity_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow just closes this screen.
        if(id==android.R.id.home)
        {
            finish();
            return true;
        }
        else if(id==R.id.menu_deleteall ){
            // Delete-all acts only when a list is loaded and not empty, and the item is reported
            // handled either way.
            if(files!=null && files.size()!=0) {
                if (MyApplication.preferences.getBoolean("isConfirmOnDelete",true))
                {
                	 new AlertDialog.Builder(FileListActivity.this).setMessage(MyApplication.appContext.getString(R.string.txt_deleteconfirmation)).setCancelable(false)
                     .setPositiveButton(MyApplication.appContext.getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             // Recording.deleteAll removes the recordings, then the list is read
                             // again to show the result.
                             Recording.deleteAll();
                             files = Recording.getAll();
                             adapter = new FileListAdapter(FileListActivity.this,R.layout.file_list_item,files,FileListActivity.this,currentFile);
                             fileList.setAdapter(adapter);

                         }
                     })
                     .setNegativeButton(MyApplication.appContext.getString(R.string.txt_no), null)
                     .show();
                	
                }else{
                    Recording.deleteAll();
                    files = Recording.getAll();
                    adapter = new FileListAdapter(FileListActivity.this,R.layout.file_list_item,files,FileListActivity.this,currentFile);
                    fileList.setAdapter(adapter);

                }



            }
            return true;

        }else if(id==R.id.menu_moreapps){
    		// Both menu actions are handled by IntentHelper.
    		IntentHelper.openDeveloperPage(this);
    		return true;
    	}else if(id==R.id.menu_email)
    	{
    		IntentHelper.sendFeedbackEmail();
    		return true;
    	}else{
    		// Other items fall back to the default handling.
    		return super.onOptionsItemSelected(item);	
    	}

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Both onPause and onStop release the player; the null checks make the second call do
        // nothing. Playback ends here, so the playing row shows play again.
        if (player != null) {
            player.release();
            player = null;
            // Nothing plays after the release, so the flag is cleared too.
            isPlaying = false;
            if (playingView != null) playingView.setImageResource(R.drawable.icn_play_item);
        }
    }

    @Override
    public void onStop()
    {
        // Releases the player only if onPause did not already. isPlaying and the icon are left as
        // they are.
        super.onStop();

        if (player != null) {
            player.release();
            player = null;
        }

    }



}
