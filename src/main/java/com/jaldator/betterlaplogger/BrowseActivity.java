/*
 * Shows a remote page in a WebView, loaded by an HTTP POST whose form body carries the intent's
 * "logId" extra and the saved user name and password. A button leaves for the log list through
 * Utilities.SwitchToLogs. All the work happens in onCreate; the pause and destroy overrides only
 * call through to the superclass.
 */
package com.jaldator.betterlaplogger;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import org.apache.http.util.EncodingUtils;

public class BrowseActivity extends Activity {

    private WebView webview;
    private Button btnLogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);

        btnLogs = (Button)findViewById(R.id.btnViewLogsBrowse);
        btnLogs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utilities.SwitchToLogs(BrowseActivity.this);
            }

        });

        // Both values are read through Utilities before the POST body is built, and Uri.encode
        // below escapes them.
        String userName = Utilities.LoadValue(getApplicationContext(), "userName");
        String password = Utilities.LoadValue(getApplicationContext(), "password");

        webview = (WebView) findViewById(R.id.webView1);

        WebSettings webSettings = webview.getSettings();
        // JavaScript is enabled so that scripts on the posted page can run.
        webSettings.setJavaScriptEnabled(true);

        // getExtras() is null when the intent carries no extras, so starting this activity without
        // "logId" throws here. The user name and password are URL encoded as form values.
        String data = "log=" + getIntent().getExtras().getString("logId") +
                "&userName=" + Uri.encode(userName) + "&password=" + Uri.encode(password);
        // The finished form string becomes the raw byte array that postUrl sends as the request
        // body.
        byte[] postData = EncodingUtils.getBytes(data, "BASE64");

        webview.setWebChromeClient(new WebChromeClient());
        // Setting a WebViewClient keeps link navigation inside this WebView. Load errors are
        // reported only as a short toast showing the error description.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Toast.makeText(getApplicationContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        });
        // The page is fetched with a POST, not a GET, so the credentials travel in the request
        // body rather than in the URL.
        webview.postUrl("https://logger.example", postData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
