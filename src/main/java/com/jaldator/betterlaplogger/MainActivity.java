package com.jaldator.betterlaplogger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Login screen. The user name and password go to the logger server's Login; on success they and
 * the returned userId are saved and the record screen opens afresh.
 */
public class MainActivity extends Activity {

    private EditText txtUsername;
    private EditText txtPassword;
    private Button btnLogin;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Login();
            }
        });
    }

    /**
     * An empty field is only reported. Otherwise the server is called on a background thread and
     * the answer is handled back on the UI thread.
     */
    private void Login() {
        final String userName = txtUsername.getText().toString();
        final String password = txtPassword.getText().toString();
        if (userName.length() == 0 || password.length() == 0) {
            Toast.makeText(this, "Please enter your user name and password", Toast.LENGTH_SHORT).show();
            return;
        }

        final JSONObject jsonData = new JSONObject();
        jsonData.put("userName", userName);
        jsonData.put("password", password);

        new Thread() {
            public void run() {
                final JSONObject result = (JSONObject) Utilities.CallServer(getApplicationContext(), jsonData.toString(), "Login", true, false, true, MainActivity.this);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && result.has("userId")) {
                            Utilities.SaveValue(getApplicationContext(), "userName", userName);
                            Utilities.SaveValue(getApplicationContext(), "password", password);
                            Utilities.SaveValue(getApplicationContext(), "userId", String.valueOf(result.getLong("userId")));

                            // Clearing the task makes RecordActivity run onCreate again, which
                            // reads the new user name.
                            Intent intent = new Intent(MainActivity.this, RecordActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                        else {
                            Toast.makeText(MainActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }
}
