/*
 * Shows a static layout and closes itself when the Done button is tapped, which returns to
 * whichever screen started it.
 */
package com.draritro.androidvoicerecorder.appintro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.draritro.androidvoicerecorder.R;

/**
 * The help screen: how to record, find the files and change the settings. Done closes it.
 */
public class appIntroActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_intro_layout);
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
