/*
 * Shows the invite layout with no title bar. The close control finishes the activity. Tapping the
 * image records "isGPlusclicked" as true in the shared preferences, then opens a web page through
 * IntentHelper.
 */
package com.draritro.androidvoicerecorder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

public class GoogleCommunityInviteActivity extends AppCompatActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // requestWindowFeature must run before setContentView, or Android throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_google_community);
	    setTitle("");
		findViewById(R.id.invite_friends_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.invite_friends_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes the flag at once, before the page opens.
				MyApplication.preferences.edit().putBoolean("isGPlusclicked",true).commit();
				IntentHelper.openWebUrl("https://community.example/posts/",GoogleCommunityInviteActivity.this);
			}
		});
	}
}
