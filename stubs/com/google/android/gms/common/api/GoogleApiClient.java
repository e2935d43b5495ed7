/* Stand-in for Google Play services' GoogleApiClient: "signs in" to the folder of this machine that stands
   for the user's Drive: system property "drive.folder", else "drive" in the app's files dir. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;
import java.io.File;

public final class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private ConnectionCallbacks callbacks;
		private OnConnectionFailedListener failedListener;

		public Builder(Context context) { this.context = context; }
		/**
		 * The API and scope are ignored. build() accepts a builder with no API, where the real one
		 * throws.
		 */
		public Builder addApi(Api api) { return this; }
		public Builder addScope(Scope scope) { return this; }
		public Builder addConnectionCallbacks(ConnectionCallbacks c) { callbacks = c; return this; }
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { failedListener = l; return this; }
		public GoogleApiClient build() { return new GoogleApiClient(this); }
	}

	private static final int NETWORK_ERROR = 7;

	private final Builder setup;
	private volatile File folder;

	private GoogleApiClient(Builder setup) { this.setup = setup; }

	/** Makes the folder if needed; connected if it is then a writable directory. Reports on the main thread. */
	public void connect() {
		String setting = System.getProperty("drive.folder");
		File dir = setting != null ? new File(setting) : new File(setup.context.getFilesDir(), "drive");
		dir.mkdirs();
		boolean ok = dir.isDirectory() && dir.canWrite();
		// Set at once, so isConnected is true when connect returns, unlike the real asynchronous
		// client.
		folder = ok ? dir : null;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (ok && setup.callbacks != null) setup.callbacks.onConnected(null);
			if (!ok && setup.failedListener != null) {
				setup.failedListener.onConnectionFailed(new ConnectionResult(NETWORK_ERROR));
			}
		});
	}

	public void disconnect() { folder = null; }

	public boolean isConnected() { return folder != null; }

	/** Stand-in only: the folder standing for the user's Drive, or null when not connected. */
	public File getFolder() { return folder; }
}
