/* Stand-in for Google Play services' DriveFolder: the root of the Drive folder. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import java.io.File;

public final class DriveFolder {
	public static final class DriveFileResult {
		private final Status status;
		private final DriveFile file;

		DriveFileResult(Status status, DriveFile file) {
			this.status = status;
			this.file = file;
		}

		public Status getStatus() { return status; }

		/** Null when the status is a failure. */
		public DriveFile getDriveFile() { return file; }
	}

	/** Writes the file named by the change set's title, replacing an untrashed file of that title. */
	public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
			DriveContents contents) {
		File folder = DriveApi.folder(client);
		String title = changeSet.title;
		Status status = !DriveId.validTitle(title) ? new Status(false, "Bad title: " + title)
				: DriveApi.write(new File(folder, title), contents != null ? contents.written() : new byte[0]);
		DriveFile file = status.isSuccess() ? new DriveFile(new DriveId(false, title)) : null;
		return new PendingResult<>(new DriveFileResult(status, file));
	}
}
