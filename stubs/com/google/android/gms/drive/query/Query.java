/* Stand-in for Google Play services' Query: matches files passing all its filters. */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;
import java.util.ArrayList;
import java.util.List;

public final class Query {
	private final List<Filter> filters;

	private Query(List<Filter> filters) { this.filters = filters; }

	public static final class Builder {
		private final List<Filter> filters = new ArrayList<>();

		public Builder addFilter(Filter filter) { filters.add(filter); return this; }
		public Query build() { return new Query(new ArrayList<>(filters)); }
	}

	/** Stand-in only: whether the metadata passes every filter. */
	public boolean matches(Metadata m) { return filters.stream().allMatch(f -> f.matches(m)); }
}
