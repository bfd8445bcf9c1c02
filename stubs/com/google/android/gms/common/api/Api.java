/* Stand-in for Google Play services sign-in (a sign-in service, not rebuilt here); see auth/api/signin/SignInActivity. */
package com.google.android.gms.common.api;

public final class Api<O> {
}
