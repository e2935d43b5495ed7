/* Stand-in for Google Play services' Filter: one condition of a query. */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {
	/**
	 * Only this stub has matches.
	 */
	boolean matches(Metadata m);
}
