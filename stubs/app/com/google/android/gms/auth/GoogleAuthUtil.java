// Plain stand-in for Google Play services sign-in (com.google.android.gms): only the members the app and
// google-api-client-android call.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class GoogleAuthUtil {
    /** A token for an account the device's AccountManager holds; any other account is refused. */
    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (account.name.equals(accountName))
                return "standin-" + Integer.toHexString((accountName + " " + scope).hashCode());
        }
        throw new GoogleAuthException("Unknown account: " + accountName);
    }

    public static void clearToken(Context context, String token) {
    }
}
