/*
 * Subclasses must set their layout before calling this onCreate, because the toolbar is looked up
 * straight after. Resume sends +1 and pause sends -1 to NotificationService, which CaptureTest
 * shows keeping capture running while a screen is in front.
 */
package com.valvania.clipboardmaster;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * The app's screens. The layout, set before onCreate, holds my_toolbar, which becomes the action
 * bar. While a screen is in front, NotificationService keeps running.
 */
public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationService.startForActivity(this, 1);
	}

	@Override
	protected void onPause() {
		NotificationService.startForActivity(this, -1);
		super.onPause();
	}
}
