/*
 * Drives the recorder screen. onCreate colours the system bars, wires the three buttons, asks for
 * the audio permission and then the storage permission, shows the prompts, and can start recording
 * at once. The record button toggles between startRecording and stopRecording depending on whether
 * recorder is null. startRecording builds a MediaRecorder from the saved preference positions and
 * writes an m4a into the audiorecorded folder on external storage, and onStop ends any recording
 * in progress. currentFile is passed on to FileListActivity so that it can mark the newest clip.
 */
package com.draritro.androidvoicerecorder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The main screen: the header in the chosen font, record/stop, files and settings.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView header;
    private Button recordButton;
    /**
     * Non-null exactly while a recording runs; it doubles as the recording flag that onClick and
     * onStop test.
     */
    private MediaRecorder recorder;
    /**
     * The name of the clip being or last recorded, handed to the file list.
     */
    private String currentFile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the status and navigation bar colours needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        setContentView(R.layout.activity_main);
        header = findViewById(R.id.txtHeader);
        recordButton = findViewById(R.id.btnRecord);
        recordButton.setOnClickListener(this);
        findViewById(R.id.btnFiles).setOnClickListener(this);
        findViewById(R.id.btnSettings).setOnClickListener(this);

        // One permission is asked at a time: storage once recording is granted or answered.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            PermissionHelper.requestPermissionIfNeeded(this, Manifest.permission.RECORD_AUDIO);
        else
            PermissionHelper.requestPermissionIfNeeded(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RatePrompt.showRatePromptIfDue(this);
        IntentHelper.showCommunityInviteIfDue(this);
        // Defaults to false when the preference has never been saved.
        if (MyApplication.preferences.getBoolean("isStartRecordingOnAppStart", false))
            startRecording();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the answer to the audio request chains on to storage; the answer to the storage
        // request ends the chain.
        if (permissions.length > 0 && Manifest.permission.RECORD_AUDIO.equals(permissions[0]))
            PermissionHelper.requestPermissionIfNeeded(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The font may have been changed in the settings.
        String[] fontNames = getResources().getStringArray(R.array.arrayFonts);
        // The saved index picks a name from arrayFonts, which is then loaded from
        // assets/fonts/<name>.ttf; index 0 is used when nothing has been saved.
        String font = fontNames[MyApplication.preferences.getInt("selectedfontindex", 0)];
        header.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + font + ".ttf"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends any running recording, finishing its file, once the screen is no longer visible.
        if (recorder != null)
            stopRecording();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRecord:
                if (recorder == null)
                    startRecording();
                else
                    stopRecording();
                break;
            case R.id.btnFiles:
                Intent intent = new Intent(this, FileListActivity.class);
                // Passes the name of the latest clip, or the empty string if nothing has been
                // recorded since the activity was created.
                intent.putExtra("currentfile", currentFile);
                startActivity(intent);
                break;
            case R.id.btnSettings:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The saved positions select the source (its MediaRecorder.AudioSource value), the channel
     * count (position + 1) and the sampling rate (the entry itself).
     */
    private void startRecording() {
        int source = MyApplication.preferences.getInt("prefaudiosource", 0);
        // Example: saved position 1 gives 2 channels.
        int channels = MyApplication.preferences.getInt("prefaudiochannel", 0) + 1;
        String[] sampleRates = getResources().getStringArray(R.array.arrayAudioSampleRate);
        // The array holds the sample rates as strings; with nothing saved, the first entry is
        // used.
        int sampleRate = Integer.parseInt(sampleRates[MyApplication.preferences.getInt("prefaudiosamplerate", 0)]);

        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/audiorecorded");
        // The boolean result is not checked; mkdirs also returns false when the folder already
        // exists.
        folder.mkdirs();
        // The name is a timestamp from IntentHelper plus .m4a, matching the MPEG-4 and AAC
        // settings below.
        currentFile = IntentHelper.formatTimestamp(System.currentTimeMillis()) + ".m4a";

        recorder = new MediaRecorder();
        // MediaRecorder needs its source, then its output format, then the encoder and its
        // parameters, and then the output file before prepare; these calls keep that order.
        recorder.setAudioSource(source);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioChannels(channels);
        recorder.setAudioSamplingRate(sampleRate);
        recorder.setOutputFile(new File(folder, currentFile).getPath());
        try {
            recorder.prepare();
            recorder.start();
            recordButton.setText("Stop");
        } catch (IOException e) {
            // A failed recorder is released and forgotten, so the button stays at Record and the
            // next click tries again from scratch.
            recorder.release();
            recorder = null;
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void stopRecording() {
        // Stop finishes the file, and release frees the recorder; nulling the field lets the next
        // click start a new one.
        recorder.stop();
        recorder.release();
        recorder = null;
        recordButton.setText("Record");
    }
}
