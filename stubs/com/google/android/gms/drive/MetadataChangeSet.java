/* Stand-in for Google Play services' MetadataChangeSet: only the title is kept. */
package com.google.android.gms.drive;

public final class MetadataChangeSet {
	final String title;

	private MetadataChangeSet(String title) { this.title = title; }

	public static final class Builder {
		private String title;

		public Builder setTitle(String title) { this.title = title; return this; }
		/**
		 * Ignored here, unlike the real builder, which records it.
		 */
		public Builder setMimeType(String mimeType) { return this; }
		public Builder setDescription(String description) { return this; }
		public MetadataChangeSet build() { return new MetadataChangeSet(title); }
	}
}
