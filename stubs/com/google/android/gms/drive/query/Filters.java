/* Stand-in for Google Play services' Filters: makes the conditions of a query. */
package com.google.android.gms.drive.query;

import java.util.Objects;

public final class Filters {
	/**
	 * Accepts any value here; the real method ties its type to the field.
	 */
	public static Filter eq(SearchableField field, Object value) {
		return m -> Objects.equals(value, field.valueIn(m));
	}
}
