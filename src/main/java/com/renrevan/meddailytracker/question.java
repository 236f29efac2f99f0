/*
 * Shows a fixed questions layout titled "Questions", with no behavior beyond setting content and
 * title.
 */
package com.renrevan.meddailytracker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class question extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        setTitle("Questions");
    }
}
