/* Stand-in for Google Play services' Scope: a token for GoogleApiClient.Builder. */
package com.google.android.gms.common.api;

public final class Scope {
}
