/*
 * Lets the patient pick a pain level on a seek bar, mirrors it in a text view, and on tap posts it
 * through PatientManager from a background task. The outcome appears in the alert banner: green on
 * success, yellow on failure. The level is always the bar's progress plus one, both on screen and
 * in what is sent.
 */
package com.renrevan.meddailytracker;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrevan.meddailytracker.Managers.PatientManager;

/**
 * Reports today's pain level, 1 to 10, to the server.
 */
public class reportPainLevel extends AppCompatActivity {

    /**
     * Banner view whose one_line text and background showMessage sets.
     */
    private Alert alert;
    private SeekBar painSeekBar;
    private TextView painLevelText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_pain_level);
        setTitle("Report Pain");

        alert = (Alert) findViewById(R.id.pain_alert);
        painLevelText = (TextView) findViewById(R.id.painLevelText);
        painSeekBar = (SeekBar) findViewById(R.id.painSeekBar);
        // Progress 0 to 9 is pain 1 to 10.
        painSeekBar.setMax(9);
        // Matches progress 0 before the first change.
        painLevelText.setText("1");
        painSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 4 shows "5".
                painLevelText.setText(String.valueOf(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Button reportPainButton = (Button) findViewById(R.id.reportPainButton);
        reportPainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the bar at tap time; progress 9 sends 10.
                new postPainEvent().execute(painSeekBar.getProgress() + 1);
            }
        });
    }

    /**
     * color is parsed by Color.parseColor, for example "#66D076"; a string it can't parse throws
     * IllegalArgumentException.
     */
    public void showMessage(String color, String text) {
        alert.setBackgroundColor(Color.parseColor(color));
        TextView oneLine = (TextView) alert.findViewById(R.id.one_line);
        oneLine.setText(text);
        alert.showAlert();
    }

    private class postPainEvent extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... pain) {
            PatientManager patientManager = PatientManager.getInstance();
            // Uses the application context, which outlives this screen, so the shared manager
            // keeps no reference to the activity.
            patientManager.mContext = getApplicationContext();
            // Blocks on the server call and returns whether it worked.
            return patientManager.createPainEventwithPain(pain[0]);
        }

        @Override
        protected void onPostExecute(Boolean reported) {
            // Runs on the UI thread, so the banner can be changed here.
            if (reported) {
                showMessage("#66D076", "Successfully reported your pain level!");
            } else {
                showMessage("#FFD700", "The pain level was not reported. Try again.");
            }
        }
    }
}
