/* Stand-in for Google Play services' PendingResult: the work is done, only delivery waits. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R> {
	private final R result;

	public PendingResult(R result) { this.result = result; }

	/** Returns the result on the calling thread. */
	public R await() { return result; }

	/** Delivers the result to the callback later, on the main thread. */
	public void setResultCallback(ResultCallback<R> callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
	}
}
