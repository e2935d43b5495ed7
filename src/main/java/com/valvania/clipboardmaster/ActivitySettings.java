/*
 * Reacts to each preference change while this screen is in front. On every change it restarts the
 * background work, tells the floating button to hide, and then, if both capture and the button are
 * switched on, tells it to show again so it is rebuilt with the new values.
 */
package com.valvania.clipboardmaster;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The settings. A change reaches the services at once: the floating button is put back with the
 * new size and transparency, or hidden, and capture follows its switch.
 */
public class ActivitySettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so changes are acted on only while this screen
		// is visible.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		ClipboardUtils.init(this);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		// The hide is always sent first, so the show that may follow builds a fresh button instead
		// of adding a second one.
		broadcastManager.sendBroadcast(new Intent("fw_service").putExtra("fw_hide", true));
		if (prefs.getBoolean("pref_start_service", true) && prefs.getBoolean("pref_floating_button_switch", true))
			broadcastManager.sendBroadcast(new Intent("fw_service").putExtra("fw_show", true));
	}
}
