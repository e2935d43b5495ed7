/* Stand-in for Google Play services' ConnectionResult: why a connection failed. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;

	/**
	 * The real class can also carry a resolution intent, but this constructor takes only the code.
	 */
	public ConnectionResult(int errorCode) { this.errorCode = errorCode; }

	public int getErrorCode() { return errorCode; }

	/** This stand-in never offers a resolution. */
	public boolean hasResolution() { return false; }

	/** Does nothing: there is no resolution to start. */
	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
	}

	@Override
	public String toString() { return "ConnectionResult{errorCode=" + errorCode + "}"; }
}
