/* Stand-in for Google Play services' Status: whether a call worked, and a message. */
package com.google.android.gms.common.api;

public final class Status {
	private final boolean success;
	private final String message;

	/**
	 * The real Status is built from a status code instead.
	 */
	public Status(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() { return success; }

	public String getStatusMessage() { return message; }
}
