/*
 * Settings screen that shows the current font, audio source, channel and sample rate, two on/off
 * switches, and rows that open files, help, store pages, sharing and feedback. onCreate sets the
 * layout, then initViews binds each row to this activity as its click listener and fills the
 * previews from MyApplication.preferences. onClick dispatches on the view id: the switches and
 * list dialogs write the new value straight back to the same preference keys that initViews reads,
 * and the other rows hand off to IntentHelper or start activities. The stored values are positions
 * in string arrays loaded from resources.
 */
package com.draritro.androidvoicerecorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritro.androidvoicerecorder.adapters.HeaderOptionAdapter;
import com.draritro.androidvoicerecorder.adapters.PrefOptionAdapter;
import com.draritro.androidvoicerecorder.appintro.appIntroActivity;

/**
 * Setting Activity for displaying variety of settings 
 */
public class SettingActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener{
	
	private TextView fontPreview;
	/**
	 * These arrays are static but reloaded from resources on every initViews call, and each is
	 * indexed by a position saved in preferences.
	 */
	private static String[] fontNames;
	/**
	 * Replaced each time a new font is picked in the font dialog.
	 */
	private Typeface fontTypeface;
	private LinearLayout fontSelectionLayout, filesLayout, helpLayout, moreAppsLayout, rateLayout, shareLayout,
						suggestionsLayout;
	
	private ImageView adImage3;
	private LinearLayout adLayout3;
	private LinearLayout adLayout1,adLayout2;
	private LinearLayout audioSourceLayout, audioChannelLayout, sampleRateLayout;
	private static String[] audioSourceNames, audioChannelNames, sampleRateNames;
	private TextView audioSourcePreview, audioChannelPreview, sampleRatePreview;
	private RelativeLayout startRecordingLayout;
	private SwitchCompat startRecordingSwitch;
	private RelativeLayout confirmOnDeleteLayout;
	private SwitchCompat confirmOnDeleteSwitch;
	
	// Initialize Views.
	private void initViews(){
		// Listeners go on both the ad image and its container, so a tap on either opens the same
		// store page.
		adImage3 = findViewById(R.id.imgAd3);
		adImage3.setOnClickListener(this);
		adLayout3 = findViewById(R.id.viewAd3);
		adLayout3.setOnClickListener(this);
		
		adLayout1 = findViewById(R.id.viewAd1);
		adLayout1.setOnClickListener(this);
		
		adLayout2 = findViewById(R.id.viewAd2);
		adLayout2.setOnClickListener(this);
		// initializing font names
		fontNames = getResources().getStringArray(R.array.arrayFonts);
		audioSourceNames = getResources().getStringArray(R.array.arrayAudioSource);
		audioChannelNames = getResources().getStringArray(R.array.arrayAudioChannel);
		sampleRateNames = getResources().getStringArray(R.array.arrayAudioSampleRate);
		fontPreview = findViewById(R.id.txtFontPreview);
		// The saved font index defaults to 0, the first array entry, and must be within the bounds
		// of arrayFonts.
		int fontIndex = MyApplication.preferences.getInt("selectedfontindex", 0);
		// The asset path is built from the display name, so every entry in arrayFonts needs a
		// matching fonts/<name>.ttf asset.
		String fontTypefacePath = "fonts/" + fontNames[fontIndex] + ".ttf";
		fontTypeface = Typeface.createFromAsset(getAssets(), fontTypefacePath);
		fontPreview.setTypeface(fontTypeface);
		fontPreview.setText(fontNames[fontIndex]);
		
		audioSourceLayout = findViewById(R.id.viewAudioSource);
		audioSourceLayout.setOnClickListener(this);
		audioChannelLayout = findViewById(R.id.viewAudioChannel);
		audioChannelLayout.setOnClickListener(this);
		sampleRateLayout = findViewById(R.id.viewAudioSampleRate);
		sampleRateLayout.setOnClickListener(this);
		audioSourcePreview = findViewById(R.id.txtAudioSourcePreview);
		audioChannelPreview = findViewById(R.id.txtAudioChannelPreview);
		sampleRatePreview = findViewById(R.id.txtAudioSampleRatePreview);

		// Each preview shows the array entry at its saved index, which defaults to 0 when the key
		// was never written.
		sampleRatePreview.setText(sampleRateNames[MyApplication.preferences.getInt("prefaudiosamplerate", 0)]);
		audioSourcePreview.setText(audioSourceNames[MyApplication.preferences.getInt("prefaudiosource", 0)]);
		audioChannelPreview.setText(audioChannelNames[MyApplication.preferences.getInt("prefaudiochannel", 0)]);
		
		filesLayout  = findViewById(R.id.viewFiles);
		filesLayout.setOnClickListener(this);
		
		helpLayout = findViewById(R.id.viewHelp);
		helpLayout.setOnClickListener(this);
		
		moreAppsLayout = findViewById(R.id.viewMoreApps);
		moreAppsLayout.setOnClickListener(this);
		
		rateLayout = findViewById(R.id.viewRate);
		rateLayout.setOnClickListener(this);
		
		shareLayout = findViewById(R.id.viewShare);
		shareLayout.setOnClickListener(this);
		
		suggestionsLayout = findViewById(R.id.viewSuggestions);
		suggestionsLayout.setOnClickListener(this);
		
		fontSelectionLayout = findViewById(R.id.viewFontSelection);
		fontSelectionLayout.setOnClickListener(this);

		startRecordingLayout = findViewById(R.id.viewStartRecording);
		startRecordingLayout.setOnClickListener(this);
		
		confirmOnDeleteLayout = findViewById(R.id.viewConfirmOnDelete);
		confirmOnDeleteLayout.setOnClickListener(this);
		
		// Clicks on the switch itself are handled as well; see onClick for why only row clicks
		// toggle it there.
		startRecordingSwitch = findViewById(R.id.chkStartRecording);
		startRecordingSwitch.setOnClickListener(this);
		// These defaults, false for start-recording and true for confirm-on-delete, set the shown
		// state when the key has never been written.
		startRecordingSwitch.setChecked(MyApplication.preferences.getBoolean("isStartRecordingOnAppStart", false));
		
		confirmOnDeleteSwitch = findViewById(R.id.chkConfirmOnDelete);
		confirmOnDeleteSwitch.setOnClickListener(this);
		confirmOnDeleteSwitch.setChecked(MyApplication.preferences.getBoolean("isConfirmOnDelete", true));
		
		TextView txtVersion = findViewById(R.id.txtVersion);
		
		// NameNotFoundException is a checked exception; if the lookup fails, the text falls back
		// to "Version: ?".
		try {
			String pkgName = getPackageName();
			PackageInfo pInfo = getPackageManager().getPackageInfo(pkgName, 0);
			
			
			txtVersion.setText("Version: " + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			txtVersion.setText("Version: ?");
		}
		
		
	}
	
	@Override
	public void onClick(View view) {
		android.support.v7.app.AlertDialog.Builder builder;
		// The builder is shared by all the dialog cases, and each case creates a new one.
		switch (view.getId()) {
		case R.id.chkStartRecording:
		case R.id.viewStartRecording:
			// A tap on the switch already flips its state, so only a tap on the surrounding row
			// flips it here; both paths then save the switch's current state. Example: with the
			// switch off, a row tap sets it on and true is saved.
			if(view.getId() == R.id.viewStartRecording){
				startRecordingSwitch.setChecked(!startRecordingSwitch.isChecked());
			}
			MyApplication.preferences.edit().putBoolean("isStartRecordingOnAppStart", startRecordingSwitch.isChecked()).commit();
			break;
		case R.id.chkConfirmOnDelete:
		case R.id.viewConfirmOnDelete:
			if(view.getId() == R.id.viewConfirmOnDelete){
				confirmOnDeleteSwitch.setChecked(!confirmOnDeleteSwitch.isChecked());
			}
			MyApplication.preferences.edit().putBoolean("isConfirmOnDelete", confirmOnDeleteSwitch.isChecked()).commit();
			break;
		case R.id.imgAd3:
		case R.id.viewAd3:
            IntentHelper.openMarketPage("com.greatapps.appssalesfree");
			break;
		case R.id.viewShare:
			// This builds the same share intent as IntentHelper.shareApp, but creates and starts
			// it from this activity.
			Intent shareIntent = new Intent(
					Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(
					Intent.EXTRA_SUBJECT,getString(R.string.app_name));
			shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
					+ getPackageName());
			shareIntent = Intent.createChooser(shareIntent,
					getString(R.string.txt_Sharevia));
			startActivity(shareIntent);
			break;	
		case R.id.viewAudioSource:
			// The listener's which is the tapped row position. It indexes audioSourceNames and is
			// saved under prefaudiosource, so the adapter rows must follow the order of that array
			// for the preview to match.
			final PrefOptionAdapter audioSourceAdapter = new PrefOptionAdapter(getApplicationContext(),"prefaudiosource");
			builder = new android.support.v7.app.AlertDialog.Builder(
					SettingActivity.this);
			DialogInterface.OnClickListener audioSourceListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					audioSourcePreview.setText(audioSourceNames[which]);
					MyApplication.preferences.edit().putInt("prefaudiosource", which).commit();
				}
			};
			builder.setAdapter(
					audioSourceAdapter,audioSourceListener);
			builder.show();
			break;
		case R.id.viewAudioChannel:
			// Uses the same pattern as the audio source dialog, keyed on prefaudiochannel and
			// indexing audioChannelNames.
			final PrefOptionAdapter audioChannelAdapter = new PrefOptionAdapter(getApplicationContext(),
					"prefaudiochannel");
			builder = new android.support.v7.app.AlertDialog.Builder(
					SettingActivity.this);
			DialogInterface.OnClickListener audioChannelListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					audioChannelPreview.setText(audioChannelNames[which]);
					MyApplication.preferences.edit().putInt("prefaudiochannel", which).commit();
				}
			};
			builder.setAdapter(
					audioChannelAdapter,audioChannelListener);
			builder.show();
			break;
		case R.id.viewAudioSampleRate:
			// Uses the same pattern again, keyed on prefaudiosamplerate and indexing
			// sampleRateNames.
			final PrefOptionAdapter sampleRateAdapter = new PrefOptionAdapter(getApplicationContext(),
					"prefaudiosamplerate");
			builder = new android.support.v7.app.AlertDialog.Builder(
					SettingActivity.this);
			DialogInterface.OnClickListener sampleRateListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sampleRatePreview.setText(sampleRateNames[which]);
					MyApplication.preferences.edit().putInt("prefaudiosamplerate", which).commit();
				}
			};
			builder.setAdapter(
					sampleRateAdapter,sampleRateListener);
			builder.show();
			break;	
		case R.id.viewAd1:
            IntentHelper.openMarketPage("com.greatapps.timestampphotos");
			break;
		case R.id.viewAd2:
            IntentHelper.openMarketPage("com.greatapps.volumeinnotification");
			break;	
		case R.id.viewMoreApps:
            IntentHelper.openDeveloperPage(this);
			break;	
		case R.id.viewFontSelection:
			// The header adapter gets a fixed title string. The picked position loads the matching
			// font asset and is saved as selectedfontindex, which initViews reads back the next
			// time the screen opens.
			final HeaderOptionAdapter fontAdapter = new HeaderOptionAdapter(getApplicationContext(),
                    "BEST VOICE RECORDER");
			builder = new android.support.v7.app.AlertDialog.Builder(
					SettingActivity.this);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String fontTypefacePath = "fonts/" + fontNames[which] + ".ttf";
					fontTypeface = Typeface.createFromAsset(getAssets(), fontTypefacePath);
					fontPreview.setTypeface(fontTypeface);
					fontPreview.setText(fontNames[which]);
					MyApplication.preferences.edit().putInt("selectedfontindex", which).commit();
				}
			};
			builder.setAdapter(
					fontAdapter,listener);
			builder.show();
			break;	
		case R.id.viewFiles:
			Intent intent = new Intent(SettingActivity.this, FileListActivity.class);
			startActivity(intent);
			break;
		case R.id.viewHelp:
			// This reuses the intent variable declared in the viewFiles case, because all cases of
			// a Java switch share one scope.
			intent = new Intent(SettingActivity.this, appIntroActivity.class);
			startActivity(intent);
			break;	
		case R.id.viewRate:
            // Besides opening the store, this saves isRateclicked, which makes
            // RatePrompt.showRateDialog return early from then on, even if the store launch
            // failed.
            IntentHelper.rateApp(this);
			MyApplication.preferences.edit().putBoolean("isRateclicked", true)
			.commit();
			break;	
		case R.id.viewSuggestions:
            IntentHelper.sendFeedbackEmail();
			break;	
		default:
			break;
		}	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStatusBarColor and setNavigationBarColor exist only from API 21, which is why the
		// version check is needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimaryDark));
			window.setNavigationBarColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimaryDark));
		}
		// The layout must be set before initViews, because its findViewById calls look up views in
		// this layout.
		setContentView(R.layout.setting_layout);
		// Requires a theme that provides an action bar; without one, getSupportActionBar() returns
		// null.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getString(R.string.action_settings));
		initViews();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_menu,menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int menuItem = item.getItemId();
		// home is the up arrow enabled in onCreate, and finishing returns to the previous screen.
		if (menuItem == android.R.id.home) {
			finish();
			return true;
		} else if (menuItem == R.id.menu_visit) {
            IntentHelper.openLink("http://www.appmaker.example",this);
			return true;
		} else if (menuItem == R.id.menu_about) {
			// The about and email items fall through to the final return true, which marks them as
			// handled.
			Intent intent = new Intent(this, aboutAppActivity.class);
			startActivity(intent);
		} else if (menuItem == R.id.menu_email) {
            IntentHelper.sendFeedbackEmail();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
