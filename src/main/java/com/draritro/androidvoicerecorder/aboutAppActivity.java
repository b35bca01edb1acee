/*
 * About screen that shows the app version, with buttons to rate and share the app, two social
 * links and a promotional card. onCreate binds each of these views to this activity as its click
 * listener, and onClick routes by view id to local helpers or to IntentHelper. The action-bar menu
 * adds the developer page, rating and feedback.
 */
package com.draritro.androidvoicerecorder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class aboutAppActivity extends android.support.v7.app.AppCompatActivity implements
		View.OnClickListener {

	CardView adCard;
	ImageView adImage;
	Button rateButton;
	Button shareButton;
	ImageView facebookImage;
	ImageView twitterImage;
	String googlePlusUrl = "https://plus.google.com/u/0/b/100000000000000000000/100000000000000000000/posts";
	String twitterUrl = "https://twitter.com/AppMakerExample";
	String facebookUrl = "https://www.facebook.com/appmakerexample";

	/**
	 * There is no catch here: a URL that no app can view throws ActivityNotFoundException to the
	 * caller.
	 */
	public void openUrl(String url) {
		Uri uri = Uri.parse(url);

		startActivity(new Intent(Intent.ACTION_VIEW, uri));

	}

	/**
	 * Performs the same store launch as IntentHelper.rateApp, with a long toast when no store app
	 * is installed.
	 */
	public void openMarketPage() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			this.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.txt_MarketNA),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnShare:
			// shareApp starts its chooser from MyApplication.currentActivity, not from this
			// activity, so that field must refer to a running activity when the button is tapped.
			IntentHelper.shareApp();
			break;
		case R.id.btnRateUs:
			openMarketPage();
			break;
		case R.id.imgFB:
			// The final URL is the resource string followed directly by the package name, with no
			// separator added.
			openUrl(getString(R.string.txt_url_facebook) + getPackageName());
			break;
		case R.id.imgTweeter:
			openUrl(getString(R.string.txt_url_tweeter) + getPackageName());
			break;
		// The promotional card and its image open a store page for a fixed package.
		case R.id.imgAd1:
		case R.id.viewAd1:
			IntentHelper.openMarketPage("com.greatapps.appssalesfree");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// One color is read here and used for both the status bar and the navigation bar.
			int statuscolor = getResources().getColor(R.color.colorPrimaryDark);

			Window window = this.getWindow();

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(statuscolor);
			window.setNavigationBarColor(statuscolor);
		}
		setContentView(R.layout.aboutapp_layout);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		adImage = findViewById(R.id.imgAd1);
		adImage.setOnClickListener(this);
		// Setting the image in code replaces whatever the layout defines for imgAd1.
		adImage.setImageResource(R.drawable.app_giveaway);
		adCard = findViewById(R.id.viewAd1);
		adCard.setOnClickListener(this);

		rateButton = findViewById(R.id.btnRateUs);
		rateButton.setOnClickListener(this);

		shareButton = findViewById(R.id.btnShare);
		shareButton.setOnClickListener(this);

		facebookImage = findViewById(R.id.imgFB);
		facebookImage.setOnClickListener(this);

		twitterImage = findViewById(R.id.imgTweeter);
		twitterImage.setOnClickListener(this);

		TextView txtVersion = findViewById(R.id.txtVersion);
		try {
			// The application context's package name is the same as this activity's
			// getPackageName().
			String pkgName = getApplicationContext().getPackageName();
			PackageInfo pInfo = getPackageManager().getPackageInfo(pkgName, 0);

			txtVersion.setText("Version: " + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			txtVersion.setText("Version: ?");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about_activity_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int menuItem = item.getItemId();
		// Each handled item returns true; any other id is passed to the superclass.
		if (menuItem == android.R.id.home) {
			finish();
			return true;
		} else if (menuItem == R.id.menu_bhanufamily) {
            IntentHelper.openDeveloperPage(this);
			return true;
		} else if (menuItem == R.id.menu_rateus) {
			IntentHelper.rateApp(this);
			return true;
		} else if (menuItem == R.id.menu_suggestion) {
            IntentHelper.sendFeedbackEmail();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
