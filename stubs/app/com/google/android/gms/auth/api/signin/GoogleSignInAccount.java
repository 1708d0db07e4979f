// Plain stand-in for Google Play services sign-in (com.google.android.gms): only the members the app and
// google-api-client-android call.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
