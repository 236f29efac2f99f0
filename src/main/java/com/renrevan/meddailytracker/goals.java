/*
 * Activity for viewing and changing the patient's goal: a measurement picked on a SeekBar from 0
 * to 150, and a duration picked on a SeekBar from 0 to 180. Each SeekBar's thumb image is redrawn
 * showing the current number. The screen starts from PatientManager's current goal. The change
 * button copies both SeekBar values into a goal, and a background task sends it through
 * PatientManager.updateGoal. That call's boolean result picks a success or error banner, which is
 * posted back to the UI thread. The banner slides in by its height and returns after 2.5 s or on a
 * tap, with isDisplayingAlert and alertHandler allowing one showing at a time. onCreate also
 * builds the same right-side navigation menu used on the other screens.
 */
package com.renrevan.meddailytracker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrevan.meddailytracker.Managers.PatientManager;
import com.renrevan.meddailytracker.Managers.SettingsManager;
import com.renrevan.meddailytracker.Models.Goal;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class goals extends AppCompatActivity {

    public static final String TAG = goals.class.getSimpleName();
    private RelativeLayout alert;
    /**
     * True from showAlert until the delayed return or hideAlert runs. While set, showAlert does
     * nothing, so a second message only recolors and rewrites the banner already showing without
     * restarting its 2.5 s timer.
     */
    private boolean isDisplayingAlert;
    /**
     * Runs the alert's delayed return. hideAlert drops a pending return, so that it moves neither
     * a hidden alert nor a later one.
     */
    private final Handler alertHandler = new Handler();
    private SlidingMenu mSlidingMenu;

    private SeekBar rangeOfMotion;
    private SeekBar timeline;
    /**
     * Goal handed to the putGoal task; changeButtonTouched sets it on the UI thread before
     * starting the task, which reads it on its background thread.
     */
    private Goal goal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goals);
        setTitle("Goals");

        alert = (RelativeLayout)findViewById(R.id.goal_alert);
        alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAlert();
            }
        });

        Button changeButton = (Button)findViewById(R.id.changeButton);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeButtonTouched();
            }
        });

        rangeOfMotion = (SeekBar)findViewById(R.id.rangeOfMotionSeekBar);
        // The thumb shows 0 until refreshGoal sets the real progress, and every change after that
        // redraws it with the new number.
        rangeOfMotion.setThumb(writeOnDrawable(R.drawable.thumb, "0"));
        // Allowed progress is 0 through 150; larger values passed to setProgress are clamped to
        // 150.
        rangeOfMotion.setMax(150);
        rangeOfMotion.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // A new bitmap is built on every change, including changes made by setProgress in
                // refreshGoal, since fromUser is not checked.
                rangeOfMotion.setThumb(writeOnDrawable(R.drawable.thumb, String.valueOf(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {

            }
        });


        timeline = (SeekBar)findViewById(R.id.timelineSeekBar);
        timeline.setThumb(writeOnDrawable(R.drawable.thumb, "0"));
        // Allowed progress is 0 through 180, with larger values clamped to 180.
        timeline.setMax(180);
        timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                timeline.setThumb(writeOnDrawable(R.drawable.thumb, String.valueOf(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {

            }
        });

        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.RIGHT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Integer width = size.x;

        // Same offset rule as the other screens: two thirds of the width, or 200 px when that is
        // under 600, for example 480 on a 720-pixel-wide display.
        Double twoThirdsOfWidth = (width/3.)*2;
        if (twoThirdsOfWidth < 600) {
            mSlidingMenu.setBehindOffset(200);
        } else {
            mSlidingMenu.setBehindOffset(twoThirdsOfWidth.intValue());
        }

        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);

        mSlidingMenu.setMenu(R.layout.nav_menu);

        ListView navLv = (ListView) findViewById(R.id.navLV);
        String[] navItems = getResources().getStringArray(R.array.nav_items);
        ArrayAdapter<String> navAdapter = new ArrayAdapter<String>(this, R.layout.blue_listitem, R.id.blue_content, navItems);
        navLv.setAdapter(navAdapter);
        navLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the nav_items array. Case 5 opens a new instance of this
                // screen, and case 8 clears the access token before opening login.
                switch (position) {
                    case 0:
                        Intent mainActivity = new Intent(goals.this, mainActivity.class);
                        startActivity(mainActivity);
                        break;
                    case 1:
                        Intent mainActivitySync = new Intent(goals.this, mainActivity.class);
                        mainActivitySync.putExtra("shouldSync", true);
                        startActivity(mainActivitySync);
                        break;
                    case 2:
                        Intent reportPainLevel = new Intent(goals.this, com.renrevan.meddailytracker.reportPainLevel.class);
                        startActivity(reportPainLevel);
                        break;
                    case 3:
                        Intent reportKneeExtension = new Intent(goals.this, com.renrevan.meddailytracker.reportKneeExtension.class);
                        startActivity(reportKneeExtension);
                        break;
                    case 4:
                        Intent documents = new Intent(goals.this, com.renrevan.meddailytracker.documents.class);
                        startActivity(documents);
                        break;
                    case 5:
                        Intent goals = new Intent(goals.this, com.renrevan.meddailytracker.goals.class);
                        startActivity(goals);
                        break;
                    case 6:
                        Intent moreInformation = new Intent(goals.this, com.renrevan.meddailytracker.moreInformation.class);
                        startActivity(moreInformation);
                        break;
                    case 7:
                        Intent question = new Intent(goals.this, com.renrevan.meddailytracker.question.class);
                        startActivity(question);
                        break;
                    case 8:
                        Intent login = new Intent(goals.this, com.renrevan.meddailytracker.login.class);
                        SettingsManager.getInstance().accessToken = "";
                        startActivity(login);
                        break;
                    default:
                        break;
                }
            }
        });

        // The menu opens at launch, and the showContent posted in onStart shuts it 300 ms later.
        mSlidingMenu.toggle();
        // Runs after both SeekBars are set up, since refreshGoal writes to them.
        loadGoalFromPatientManager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.supportInvalidateOptionsMenu();
        menu.add(Menu.NONE, 0, Menu.NONE, "Settings").setIcon(R.drawable.gripper).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case 0:
                mSlidingMenu.toggle();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mSlidingMenu.showContent();
            }
        };
        handler.postDelayed(runnable, 300);
        super.onStart();
    }

    /**
     * The short success text goes in the one-line view, while errorMessage uses the two-line view
     * for its longer text. Both end in showAlert.
     */
    public void goalSuccessMessage() {
        alert.setBackgroundColor(Color.parseColor("#66D076"));
        TextView oneLine = (TextView)findViewById(R.id.one_line);
        oneLine.setVisibility(View.VISIBLE);
        TextView twoLine = (TextView)findViewById(R.id.two_line);
        twoLine.setVisibility(View.INVISIBLE);
        oneLine.setText("Successfully changed goal!");

        showAlert();
    }

    public void errorMessage() {
        alert.setBackgroundColor(Color.parseColor("#FFD700"));
        TextView oneLine = (TextView)findViewById(R.id.one_line);
        oneLine.setVisibility(View.INVISIBLE);
        TextView twoLine = (TextView)findViewById(R.id.two_line);
        twoLine.setVisibility(View.VISIBLE);
        twoLine.setText("The goal was not successfully put. Check internet connection and try again.");

        showAlert();
    }

    /**
     * Slides down by the alert's height, raises it above its siblings and redraws the root view,
     * then schedules the return on alertHandler after 2500 ms. While already displayed it returns
     * without moving, so the banner never sits lower than one height.
     */
    public void showAlert() {
        if(!isDisplayingAlert) {
            isDisplayingAlert = true;
            alert.animate().translationYBy(alert.getHeight());
            alert.bringToFront();


            final View view = findViewById(R.id.goalsActivityView);
            view.invalidate();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag here lets the next showAlert slide the banner in again.
                    alert.animate().translationYBy(-alert.getHeight());
                    isDisplayingAlert = false;
                }
            };
            alertHandler.postDelayed(runnable, 2500);
        }
    }

    /**
     * Tap path. It acts only while the banner is shown: it moves the banner back at once and
     * clears the flag, so a later message can slide it in again. A tap on a hidden banner does
     * nothing.
     */
    public void hideAlert() {
        if(isDisplayingAlert) {
            // The null token removes every pending callback on alertHandler, which only ever holds
            // the return runnable.
            alertHandler.removeCallbacksAndMessages(null);
            alert.animate().translationYBy(-alert.getHeight());
            isDisplayingAlert = false;
        }
    }

    /**
     * currentGoal must be non-null here, since refreshGoal reads its fields without a check.
     */
    public void loadGoalFromPatientManager() {
        PatientManager pm = PatientManager.getInstance();
        refreshGoal(pm.currentGoal);
    }

    public void refreshGoal(Goal newGoal) {
        // Each setProgress also fires onProgressChanged, so both thumbs are redrawn with the
        // loaded numbers. A measurement of 170 would display as 150 because of the SeekBar's max.
        rangeOfMotion.setProgress(newGoal.measurement);
        timeline.setProgress(newGoal.duration);
    }

    public void changeButtonTouched() {

        int romProgress = rangeOfMotion.getProgress();
        int timelineProgress = timeline.getProgress();

        // When the manager has a current goal, that same object is edited in place, so the manager
        // holds the new values before the task even starts. Otherwise a new Goal is built with
        // just these two fields.
        goal = PatientManager.getInstance().currentGoal;
        if (goal != null) {
            goal.measurement = romProgress;
            goal.duration = timelineProgress;
        } else {
            goal = new Goal();
            goal.measurement = romProgress;
            goal.duration = timelineProgress;
        }

        // Runs updateGoal off the UI thread; the task posts the resulting banner back to it.
        putGoal connection = new putGoal();
        connection.execute();

    }

    /**
     * Copies into a mutable ARGB_8888 bitmap because Canvas needs a mutable bitmap and resource
     * bitmaps are not. It then draws the text at 125 px in dark grey, centered horizontally with
     * its baseline at two thirds of the height. For a 220×220 bitmap, that means x=110 and
     * y=440/3=146 in integer math.
     */
    public BitmapDrawable writeOnDrawable(int drawableId, String text){

        Drawable drawable = getResources().getDrawable(drawableId);

        Bitmap bm = drawableToBitmap(drawable).copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#222222"));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(125);
        paint.setTextAlign(Paint.Align.CENTER);

        Canvas canvas = new Canvas(bm);

        canvas.drawText(text, canvas.getWidth() /2, canvas.getHeight() * 2 / 3, paint);

        return new BitmapDrawable(bm);

    }

    /**
     * A BitmapDrawable hands back its own bitmap unchanged. Any other drawable is rendered into a
     * new 220×220 bitmap, stretched by setBounds to fill it whatever its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(220, 220, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Sends `goal` through updateGoal on the background thread. The boolean it returns decides
     * which banner is posted with runOnUiThread, since the banner methods change views.
     */
    private class putGoal extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            // Gives the shared manager the application context before updateGoal is called.
            PatientManager.getInstance().mContext = getApplicationContext();

            if(PatientManager.getInstance().updateGoal(goal)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goalSuccessMessage();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorMessage();
                    }
                });
            }

            return null;
        }
    }
}
