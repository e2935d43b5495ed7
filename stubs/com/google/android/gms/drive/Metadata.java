/* Stand-in for Google Play services' Metadata: what a query found about a file. */
package com.google.android.gms.drive;

import java.util.Date;

public final class Metadata {
	private final DriveId id;
	private final Date modified;

	Metadata(DriveId id, Date modified) {
		this.id = id;
		this.modified = modified;
	}

	public String getTitle() { return id.title; }

	public boolean isTrashed() { return id.trashed; }

	public DriveId getDriveId() { return id; }

	public Date getModifiedDate() { return new Date(modified.getTime()); }
}
