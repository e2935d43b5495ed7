/* Stand-in for Google Play services' DriveFile: a plain file of the Drive folder. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class DriveFile {
	public static final int MODE_READ_ONLY = 1;
	public static final int MODE_WRITE_ONLY = 2;

	private final DriveId id;

	DriveFile(DriveId id) { this.id = id; }

	public DriveId getDriveId() { return id; }

	/** Reads the file's bytes now; fails if it does not exist. The listener is ignored. */
	public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, Object listener) {
		File file = id.in(DriveApi.folder(client));
		Status status = DriveApi.ok();
		DriveContents contents = null;
		try {
			contents = new DriveContents(id, mode, Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			status = new Status(false, "Cannot open " + id + ": " + e);
		}
		return new PendingResult<>(new DriveApi.DriveContentsResult(status, contents));
	}
}
