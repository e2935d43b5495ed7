/* Stand-in for Google Play services' SearchableField: fields a query can filter on. */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

/**
 * An enum here; the real SearchableField is a class.
 */
public enum SearchableField {
	TITLE {
		Object valueIn(Metadata m) { return m.getTitle(); }
	},
	TRASHED {
		Object valueIn(Metadata m) { return m.isTrashed(); }
	};

	abstract Object valueIn(Metadata m);
}
