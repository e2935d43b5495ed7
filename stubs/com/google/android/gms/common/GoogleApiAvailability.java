/* Stand-in for Google Play services' GoogleApiAvailability: only the error dialog. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GoogleApiAvailability {
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() { return INSTANCE; }

	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
		// Always returns a dialog and ignores requestCode. The real method returns null for errors
		// the user cannot resolve.
		return new AlertDialog.Builder(activity)
				.setTitle("Web storage unavailable")
				.setMessage("The web storage cannot be reached (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
