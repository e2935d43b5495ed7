/* Stand-in for Google Play services' DriveContents: a file's bytes, written back on commit. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public final class DriveContents {
	private final DriveId id;
	private final int mode;
	private final InputStream in;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	DriveContents(DriveId id, int mode, byte[] data) {
		this.id = id;
		this.mode = mode;
		this.in = new ByteArrayInputStream(data);
	}

	public InputStream getInputStream() { return in; }

	public OutputStream getOutputStream() { return out; }

	/** Stores what was written into the opened file; the change set is ignored. */
	public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet) {
		File folder = DriveApi.folder(client);
		boolean writable = id != null && mode != DriveFile.MODE_READ_ONLY;
		// Writes at once and leaves both streams usable afterwards; in Google Play services,
		// committed contents are closed and cannot be used again.
		Status status = writable ? DriveApi.write(id.in(folder), written())
				: new Status(false, "Not open for writing");
		return new PendingResult<>(status);
	}

	byte[] written() { return out.toByteArray(); }
}
