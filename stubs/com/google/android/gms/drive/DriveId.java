/* Stand-in for Google Play services' DriveId: a file's title and whether it is trashed. */
package com.google.android.gms.drive;

import java.io.File;

public final class DriveId {
	private static final String PREFIX = "DriveId:";
	private static final String TRASH = "trash/";

	final boolean trashed;
	final String title;

	DriveId(boolean trashed, String title) {
		this.trashed = trashed;
		this.title = title;
	}

	public static DriveId decodeFromString(String s) {
		String path = s != null && s.startsWith(PREFIX) ? s.substring(PREFIX.length()) : "";
		boolean trashed = path.startsWith(TRASH);
		String title = trashed ? path.substring(TRASH.length()) : path;
		if (!validTitle(title)) throw new IllegalArgumentException("Not an encoded DriveId: " + s);
		return new DriveId(trashed, title);
	}

	/**
	 * Spells the trash state and title out in plain text; real DriveId strings are opaque, and a
	 * file keeps its DriveId there when trashed.
	 */
	public String encodeToString() { return PREFIX + (trashed ? TRASH : "") + title; }

	public DriveFile asDriveFile() { return new DriveFile(this); }

	@Override
	public String toString() { return encodeToString(); }

	File in(File folder) { return new File(trashed ? new File(folder, "trash") : folder, title); }

	/** A title names a file directly in its folder ("." and ".." name folders, so writing them fails). */
	static boolean validTitle(String t) { return t != null && !t.isEmpty() && !t.contains("/"); }
}
