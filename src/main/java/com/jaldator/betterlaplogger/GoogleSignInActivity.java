/*
 * Signs the user in with Google, requesting YouTube upload and read-only scopes, then asks them to
 * pick a Google account. The "Video" preference is set to "true" only after the account picker
 * returns OK, and the account name and type are saved with it. Every failure path clears it. The
 * sign-in result arrives with request code 9002, which starts the picker under 9001. The picker's
 * result then arrives back in onActivityResult under 9001.
 */
package com.jaldator.betterlaplogger;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public class GoogleSignInActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener
{
    protected GoogleApiClient mGoogleApiClient;
    private static final int REQUEST_GMS_ERROR_DIALOG = 1;
    private static final int REQUEST_AUTHORIZATION = 3;

    /**
     * This field is static and public, so the signed-in account stays reachable from anywhere in
     * the process after a successful sign-in. Nothing in this class ever resets it to null.
     */
    public static GoogleSignInAccount account = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/youtube.upload"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/youtube.readonly")).build();

        // With enableAutoManage, the client connects and disconnects along with this activity's
        // lifecycle. Connection failures are routed to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */,
                        this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Try to resolve the failure if possible; video stays disabled either way.
        if (connectionResult.hasResolution())
        {
            Toast.makeText(this, "Connection Failed", Toast.LENGTH_SHORT).show();
            Log.e(this.getClass().getSimpleName(), String.format("Connection to Play Services Failed, error: %d, reason: %s", connectionResult.getErrorCode(), connectionResult.toString()));
            try
            {
                // The resolution is started with request code 0, which none of the cases in
                // onActivityResult handles.
                connectionResult.startResolutionForResult(GoogleSignInActivity.this, 0);
            }
            catch (IntentSender.SendIntentException e)
            {
                Log.e(this.getClass().getSimpleName(), e.toString(), e);
            }
        }

        // This runs whether or not a resolution was attempted, so a connection failure always
        // turns video off.
        Utilities.ClearValue(getApplicationContext(), "Video");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GMS_ERROR_DIALOG:
                Utilities.ClearValue(getApplicationContext(), "Video");
                break;

            case 9001:
                if (resultCode == Activity.RESULT_OK)
                {
                    // The picker returns the chosen account's name and type as extras under the
                    // AccountManager keys.
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    String accountType = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);

                    Utilities.SaveValue(getApplicationContext(), "AccountName", accountName);
                    Utilities.SaveValue(getApplicationContext(), "AccountType", accountType);
                    Utilities.SaveValue(getApplicationContext(), "Video", "true");
                }
                else
                {
                    Utilities.ClearValue(getApplicationContext(), "Video");
                }

                break;
            case 9002:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    // Signed in; let the user pick the YouTube account.
                    account = result.getSignInAccount();

                    // Only accounts of type "com.google" are offered. The false argument means the
                    // picker shows them even when only one is available.
                    Intent accountIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, "Please select your YouTube login", null, null, null);
                    startActivityForResult(accountIntent, 9001);
                } else {
                    // Sign-in failed, so video stays disabled.
                    Utilities.ClearValue(getApplicationContext(), "Video");
                }
                break;
        }

    }
}
