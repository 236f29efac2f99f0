/*
 * Checks that both fields are filled in, then runs RESTManager.login on a background task and
 * reports the outcome in the message line. On success it opens mainActivity and finishes itself;
 * on failure it stays and shows a single message.
 */
package com.renrevan.meddailytracker;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrevan.meddailytracker.Managers.RESTManager;

/**
 * The launcher. Signs the patient in with email and password and opens the main screen.
 */
public class login extends AppCompatActivity {

    private EditText email;
    private EditText password;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("Sign In");

        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        message = (TextView) findViewById(R.id.loginMessage);

        // mainActivity opens this screen with the extra when the server refuses the token.
        if (getIntent().getBooleanExtra("showExpiredMessage", false)) {
            message.setText("Your session has expired. Please sign in again.");
        }

        Button signInButton = (Button) findViewById(R.id.signInButton);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    public void signIn() {
        // Only the email is trimmed; spaces in the password count.
        String emailText = email.getText().toString().trim();
        String passwordText = password.getText().toString();
        // Empty fields never reach the server.
        if (emailText.isEmpty() || passwordText.isEmpty()) {
            message.setText("Please enter your email and password.");
            return;
        }

        // Stays until the background task reports back.
        message.setText("Signing in...");
        // Passed in order email, password; doInBackground reads them by index.
        new signInInBackground().execute(emailText, passwordText);
    }

    private class signInInBackground extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... credentials) {
            // The network call blocks, so it runs off the UI thread; on success login stores the
            // token in SettingsManager.
            return new RESTManager().login(credentials[0], credentials[1]);
        }

        @Override
        protected void onPostExecute(Boolean signedIn) {
            if (signedIn) {
                startActivity(new Intent(login.this, mainActivity.class));
                // Finishing means Back from the main screen does not return to sign-in.
                finish();
            } else {
                // login returns only false for both a refusal and a failed request, so one message
                // covers both.
                message.setText("The email or password is incorrect, or the server can't be reached.");
            }
        }
    }
}
