/* Stand-in for Google Play services' MetadataBuffer: a query's matches. */
package com.google.android.gms.drive;

import java.util.List;

public final class MetadataBuffer {
	private final List<Metadata> items;

	MetadataBuffer(List<Metadata> items) { this.items = items; }

	public int getCount() { return items.size(); }

	public Metadata get(int n) { return items.get(n); }

	public void release() { items.clear(); }
}
