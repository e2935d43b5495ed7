/* Stand-in for Google Play services' DriveApi: Drive files are plain files of the client's folder,
   named by title; those in its subfolder "trash" count as trashed. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class DriveApi {
	public static final class MetadataBufferResult {
		private final Status status;
		private final MetadataBuffer buffer;

		MetadataBufferResult(Status status, MetadataBuffer buffer) {
			this.status = status;
			this.buffer = buffer;
		}

		public Status getStatus() { return status; }

		public MetadataBuffer getMetadataBuffer() { return buffer; }
	}

	public static final class DriveContentsResult {
		private final Status status;
		private final DriveContents contents;

		DriveContentsResult(Status status, DriveContents contents) {
			this.status = status;
			this.contents = contents;
		}

		public Status getStatus() { return status; }

		/** Null when the status is a failure. */
		public DriveContents getDriveContents() { return contents; }
	}

	/** Every file, trashed or not, whose metadata matches all filters of the query. */
	public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
		File folder = folder(client);
		List<Metadata> found = new ArrayList<>();
		collect(folder, false, query, found);
		collect(new File(folder, "trash"), true, query, found);
		return new PendingResult<>(new MetadataBufferResult(ok(), new MetadataBuffer(found)));
	}

	public PendingResult<Status> requestSync(GoogleApiClient client) {
		// Always succeeds here. The real requestSync can fail, for example when syncs are
		// rate-limited.
		folder(client);
		return new PendingResult<>(ok());
	}

	public DriveFolder getRootFolder(GoogleApiClient client) { return new DriveFolder(); }

	public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
		folder(client);
		DriveContents contents = new DriveContents(null, DriveFile.MODE_WRITE_ONLY, new byte[0]);
		return new PendingResult<>(new DriveContentsResult(ok(), contents));
	}

	private static void collect(File dir, boolean trashed, Query query, List<Metadata> found) {
		File[] files = dir.listFiles();
		if (files == null) return;
		Arrays.sort(files);
		for (File f : files) {
			Metadata m = new Metadata(new DriveId(trashed, f.getName()), new Date(f.lastModified()));
			if (f.isFile() && query.matches(m)) found.add(m);
		}
	}

	/** The client's folder; like the real API, throws when the client is not connected. */
	static File folder(GoogleApiClient client) {
		if (!client.isConnected()) throw new IllegalStateException("The client is not connected");
		return client.getFolder();
	}

	static Status ok() { return new Status(true, "OK"); }

	static Status write(File file, byte[] data) {
		try {
			Files.write(file.toPath(), data);
			return ok();
		} catch (IOException e) {
			return new Status(false, "Cannot write: " + e);
		}
	}
}
