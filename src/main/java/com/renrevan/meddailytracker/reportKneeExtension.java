/*
 * Shows a screen where a patient picks a knee extension in inches on a seek bar and a block count
 * on a spinner, posts a value built from both through PatientManager, and pages through weekly
 * graphs of past reports. onCreate wires the views and the sliding navigation menu, then starts
 * retrieveDataInBackground, which fetches through RESTManager and calls refreshGraphs on the
 * worker thread. refreshGraphs loads the weeks and posts refreshDayGraphs to the UI thread, which
 * builds one page per started week with seven day columns, markers, popups and connecting lines. A
 * successful submit runs kneeExtensionSuccessMessage, which shows a sliding alert and rebuilds the
 * graphs from freshly loaded weeks. The graph size, the loaded weeks and the previous-report
 * column are fields shared across these calls.
 */
package com.renrevan.meddailytracker;

import android.content.Intent;
import android.content.res.Resources;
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
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrevan.meddailytracker.Constants.DayGraphAdapter;
import com.renrevan.meddailytracker.Managers.PatientManager;
import com.renrevan.meddailytracker.Managers.RESTManager;
import com.renrevan.meddailytracker.Managers.SettingsManager;
import com.renrevan.meddailytracker.Models.KneeExtensionEvent;
import com.renrevan.meddailytracker.Models.WeekOfData;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class reportKneeExtension extends AppCompatActivity {
    /**
     * Inches chosen on the seek bar, from -8 to 8 in quarter steps. postKneeEvent reads it on its
     * worker thread when a submit runs.
     */
    private float kneeExtension;

    private SlidingMenu mSlidingMenu;
    private TextView kneeExtensionText;
    private RelativeLayout alert;
    private InfiniteViewPager graphView;
    /**
     * Graph size in pixels. It stays null until the first refreshDayGraphs reads it, and is then
     * reused for column gaps, marker heights and the line bitmap.
     */
    private Integer graphViewWidth;
    private Integer graphViewHeight;
    /**
     * Set by the spinner to the chosen item's number plus one, and combined with kneeExtension in
     * the posted value.
     */
    private Integer numberOfBlocks;

    /**
     * Weeks loaded from PatientManager. refreshDayGraphs replaces the list with only the weeks
     * that have already started.
     */
    private ArrayList<WeekOfData> patientDataWeeks;
    private ArrayList<WeekOfData> activeWeeksOfData;

    private WeekOfData weekOfData;
    private Spinner numberOfBlocksSpinner;
    private KneeExtensionEvent lastKneePoint;
    private KneeExtensionEvent currentKneePoint;
    /**
     * Column index of the last report seen while plotting one week. It links each report to the
     * one before it with a line, and is reset to null after every week so lines never join two
     * weeks.
     */
    private Integer previousDay;
    private InfiniteViewPager daysViewPager;

    private boolean isDisplayingAlert;
    /**
     * Runs the alert's delayed return. hideAlert drops a pending return, so that it moves neither
     * a hidden alert nor a later one.
     */
    private final Handler alertHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_knee_extension);
        this.setTitle("Report Knee Extension");

        graphView = (InfiniteViewPager) findViewById(R.id.daysGraph);
        // Both fields hold the same view. graphView is measured for sizes and daysViewPager
        // receives the adapter.
        daysViewPager = (InfiniteViewPager)findViewById(R.id.daysGraph);

        alert = (RelativeLayout)findViewById(R.id.kneeExtension_alert);
        // A tap on the alert slides it away before its timed return.
        alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAlert();
            }
        });

        //Initializing number of blocks to one by default
        numberOfBlocks = 1;
        numberOfBlocksSpinner = (Spinner)findViewById(R.id.numbeOfBlocks);

        kneeExtensionText = (TextView)findViewById(R.id.kneeExtensionText);
        Button submitButton = (Button)findViewById(R.id.reportKneeButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting runs off the main thread, and the alert and graphs change only when the
                // post succeeds.
                new postKneeEvent().execute();
            }
        });

        //Setting up the Knee Extension seek bar.
        SeekBar kneeSeekBar = (SeekBar)findViewById(R.id.kneeSeekBar);

        //Quarter-inch steps from -8 to 8 inches; the middle position represents zero
        kneeSeekBar.setMax(64);
        // Position 32 of 64 is zero inches, which matches the starting text and the kneeExtension
        // value of 0.
        kneeSeekBar.setProgress(32);

        //Initializing knee extension text to zero
        kneeExtension = 0;
        kneeExtensionText.setText("0.00 in.");
        kneeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                //Setting text colour based on knee extension

                float realProgress = (float)i/4;
                // Example: progress 37 gives 9.25. The colour is picked from that unshifted value,
                // the text reads "1.25 in." and kneeExtension becomes 1.25.
                kneeExtensionText.setTextColor(Color.parseColor(kneeTextColor(realProgress)));

                //Changing the text based on knee extension
                DecimalFormat df = new DecimalFormat("0.00");
                kneeExtensionText.setText(df.format(realProgress - 8) + " in.");

                //Saving the knee extension to submit it as a report
                kneeExtension = realProgress-8;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //Initializing number of blocks spinner


        String[] numberItems = getResources().getStringArray(R.array.number_of_blocks);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, numberItems);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        numberOfBlocksSpinner.setAdapter(adapter);
        numberOfBlocksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: an item reading 2 stores 3. Integer.valueOf throws
                // NumberFormatException if an item is not a whole number.
                numberOfBlocks = Integer.valueOf(adapterView.getItemAtPosition(i).toString()) + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //NAVIGATION
        // configure the SlidingMenu
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.RIGHT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        //Here we are making the offset size based on the screen size.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Integer width = size.x;
        Double twoThirdsOfWidth = (width/3.0)*2;
        // The offset is the width of content left showing beside the open menu. A 720 px screen
        // gives 480, which is under 600, so 200 is used. A 1080 px screen gives 720.
        if(twoThirdsOfWidth < 600){
            mSlidingMenu.setBehindOffset(200);
        }
        else {
            mSlidingMenu.setBehindOffset(twoThirdsOfWidth.intValue());
        }

        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);

        mSlidingMenu.setMenu(R.layout.nav_menu);


        // navLV is looked up after setMenu has added the menu layout to the window.
        ListView navLv = (ListView) findViewById(R.id.navLV);
        String[] navItems = getResources().getStringArray(R.array.nav_items);
        ArrayAdapter<String> navAdapter = new ArrayAdapter<String>(this, R.layout.blue_listitem,R.id.blue_content, navItems);
        navLv.setAdapter(navAdapter);

        navLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of R.array.nav_items. Positions 0 and 1 both open
                // mainActivity, the second with shouldSync set to true, and position 3 starts a
                // new copy of this activity.
                switch(position){
                    case 0:
                        Intent mainIntent = new Intent(reportKneeExtension.this, mainActivity.class);
                        startActivity(mainIntent);
                        break;
                    case 1:
                        Intent syncIntent = new Intent(reportKneeExtension.this, mainActivity.class);
                        syncIntent.putExtra("shouldSync", true);
                        startActivity(syncIntent);
                        break;
                    case 2:
                        Intent painLevelIntent = new Intent(reportKneeExtension.this, reportPainLevel.class);
                        startActivity(painLevelIntent);
                        break;
                    case 3:
                        Intent kneeExtensionIntent = new Intent(reportKneeExtension.this, reportKneeExtension.class);
                        startActivity(kneeExtensionIntent);
                        break;
                    case 4:
                        Intent documentsIntent = new Intent(reportKneeExtension.this, documents.class);
                        startActivity(documentsIntent);
                        break;
                    case 5:
                        Intent goalsIntent = new Intent(reportKneeExtension.this, goals.class);
                        startActivity(goalsIntent);
                        break;
                    case 6:
                        Intent moreInformationIntent = new Intent(reportKneeExtension.this, moreInformation.class);
                        startActivity(moreInformationIntent);
                        break;
                    case 7:
                        Intent questionIntent = new Intent(reportKneeExtension.this, question.class);
                        startActivity(questionIntent);
                        break;
                    case 8:
                        Intent loginIntent = new Intent(reportKneeExtension.this, login.class);
                        // The stored access token is blanked before the login screen opens.
                        SettingsManager.getInstance().accessToken = "";
                        startActivity(loginIntent);
                        break;
                }
            }
        });

        // The showContent posted in onStart shuts the menu again, 300 ms later.
        mSlidingMenu.toggle();

        //Refreshing the activity.
        new retrieveDataInBackground().execute();
    }


    public boolean onCreateOptionsMenu(Menu menu) {

        supportInvalidateOptionsMenu();
        // Item id 0 is the id onOptionsItemSelected checks to open or shut the sliding menu.
        MenuItem settings = menu.add(Menu.NONE, 0, Menu.NONE, "Settings");
        settings.setIcon(R.drawable.gripper);
        settings.setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == 0) {
            mSlidingMenu.toggle();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // onStart runs every time the activity becomes visible again. showContent only shuts the
        // menu, so a return leaves a shut menu shut.
        final Handler handler = new Handler();
        // The runnable waits 300 ms before it shuts the menu.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSlidingMenu.showContent();
            }
        }, 300);
        super.onStart();
    }

//When the knee extension is correctly posted to the server
    public void kneeExtensionSuccessMessage(){
        // The success alert uses the one-line text view and hides the two-line one, so only a
        // single message shows.
        alert.setBackgroundColor(Color.parseColor("#66D076"));
        TextView oneLine = (TextView)findViewById(R.id.one_line);
        oneLine.setVisibility(View.VISIBLE);
        TextView twoLine = (TextView)findViewById(R.id.two_line);
        twoLine.setVisibility(View.INVISIBLE);
        oneLine.setText("Successfully reported a knee extension!");

        showAlert();
        // Weeks are reloaded through PatientManager, with no REST fetch, so the new report appears
        // in the rebuilt graphs.
        patientDataWeeks = PatientManager.getInstance().loadPatientKneeExtensionWeeks();
        refreshDayGraphs();
    }

    public void showAlert(){
        // The flag keeps a second success from sliding the alert a further height down while it is
        // already showing.
        if(!isDisplayingAlert) {
            isDisplayingAlert = true;
            // The alert slides down by its own height. The delayed runnable moves it back up by
            // the same amount after 2500 ms and clears the flag.
            alert.animate().translationYBy(alert.getHeight());
            alert.bringToFront();
            View v = findViewById(R.id.kneeExtensionActivityView);
            v.invalidate();
            alertHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    alert.animate().translationYBy(-alert.getHeight());
                    isDisplayingAlert = false;
                }
            }, 2500);
        }
    }

    public void hideAlert(){
        if(isDisplayingAlert) {
            // Cancelling every pending callback on alertHandler stops the timed return, because
            // this method moves the alert back itself.
            alertHandler.removeCallbacksAndMessages(null);
            alert.animate().translationYBy(-alert.getHeight());
            isDisplayingAlert = false;
        }
    }

//To write on the drawable.
    public static Bitmap drawableToBitmap(Drawable drawable) {

        Bitmap bitmap;
        // A BitmapDrawable hands back its own bitmap. Any other drawable is rendered into a new
        // 220 by 220 bitmap, whatever its own size.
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


    public void refreshGraphs() {
        PatientManager pm = PatientManager.getInstance();
        // This runs on the background task's thread. Only the view updates are posted to the UI
        // thread.
        pm.mContext = getApplicationContext();
        patientDataWeeks = pm.loadPatientKneeExtensionWeeks();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingCircle();
                refreshDayGraphs();
                hideAlert();
                hideAlert();
            }
        });

    }

//Shows the graph and hides the loading circle once the data is retrieved
    public void hideLoadingCircle() {
        findViewById(R.id.daysGraph).setVisibility(View.VISIBLE);
        ProgressBar loadingCircle = (ProgressBar)findViewById(R.id.progressBar1);
        loadingCircle.setVisibility(View.GONE);
    }

    public void getGraphViewSize() {
        // Returns the size as laid out at the moment of the call. Both values are 0 if layout has
        // not happened yet.
        graphViewWidth = graphView.getWidth();
        graphViewHeight = graphView.getHeight();
    }

    public BitmapDrawable writeOnMarker(int drawableId, String text) {
        Drawable drawable = getResources().getDrawable(drawableId);
        // The mutable copy is a separate bitmap that Canvas can draw into, so the text never lands
        // on the drawable's own bitmap.
        Bitmap bm = drawableToBitmap(drawable).copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(50);
        paint.setTextAlign(Paint.Align.CENTER);

        Canvas canvas = new Canvas(bm);
        // The text is centred horizontally with its baseline at four sevenths of the height. On a
        // 220 px bitmap that is x 110 and baseline y 125.
        canvas.drawText(text, canvas.getWidth()/2, canvas.getHeight()*4/7, paint);

        return new BitmapDrawable(bm);

    }

    /**
     * Must run on the UI thread, because it inflates views and replaces the pager's adapter. Every
     * call rebuilds all pages from patientDataWeeks.
     */
    public void refreshDayGraphs() {

        activeWeeksOfData = new ArrayList<WeekOfData>();
        for(WeekOfData weekofData: patientDataWeeks) {
            //We should not display weeks of the future.
            if(!weekofData.startDate.after(new Date())) {
                activeWeeksOfData.add(weekofData);
            }
        }

        patientDataWeeks = activeWeeksOfData;

        if(graphViewHeight == null) {
            getGraphViewSize();
        }


        ArrayList<View> dayGraphInflatedViews = new ArrayList<View>();

        for(int i = 0; i<patientDataWeeks.size(); i++) {
            weekOfData = patientDataWeeks.get(i);

            // Each entry is a pair of column indexes to join with a line.
            final ArrayList<ArrayList<Integer>> kneePoints = new ArrayList<ArrayList<Integer>>();

            LayoutInflater inflater = getLayoutInflater();
            View dayGraphInflatedView = inflater.inflate(R.layout.kneeext_graph, null);
            final RelativeLayout dayGraph = (RelativeLayout) dayGraphInflatedView.findViewById(R.id.kneeext_graph_container);

            TextView weekTitle = (TextView)dayGraph.findViewById(R.id.weekTitle);
            weekTitle.setText("Week "+(i+1));
            weekTitle.setGravity(Gravity.CENTER_VERTICAL);
            weekTitle.invalidate();

            // Both lists get exactly one entry per column, in column order, with null for a day
            // without a report. Line drawing and the tap lookup rely on a column index addressing
            // its own entry.
            final ArrayList<ArrayList<Integer>> kneeCoords = new ArrayList<>();
            final ArrayList<Button> kneeButtons = new ArrayList<>();


            //Days subgraphs layouts
            for(int j=0; j< weekOfData.goalEvents.size(); j++){


                Resources res = getResources();
                String subgraphIdString = "kneeextSubgraph"+(j+1);
                // Columns are found by the ids kneeextSubgraph1, kneeextSubgraph2 and so on.
                // getIdentifier returns 0 for a name with no id, and the lookup then finds no
                // view.
                int subgraphId = res.getIdentifier(subgraphIdString, "id", getPackageName());

                RelativeLayout daySubgraph = (RelativeLayout)dayGraph.findViewById(subgraphId);

                int subgraphWidthInPx = dpToPx(45);
                LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(subgraphWidthInPx, LinearLayout.LayoutParams.MATCH_PARENT);

                int subGraphWidthTotal = subgraphWidthInPx*7;
                // Spreads the leftover width over six gaps between seven columns. At density 2 on
                // a 1080 px graph, the columns take 630 px and each gap is (1080 - 630) / 6 = 75
                // px.
                int paddingRight = (graphViewWidth -(subGraphWidthTotal))/6;
                // The seventh column has no right margin, so the seven columns and six gaps fill
                // the width.
                if(j==6){
                    relativeParams.setMargins(0, 0, 0, 0);
                }
                else{
                    relativeParams.setMargins(0, 0, paddingRight, 0);
                }
                daySubgraph.setLayoutParams(relativeParams);


                //Day of the Week assignation
                TextView dayTitle = (TextView)daySubgraph.findViewById(R.id.dayTitle);
                Integer today = 0;

                // startDayOfWeek uses Calendar numbering, 1 for Sunday to 7 for Saturday. Each
                // column advances it on the shared WeekOfData and wraps 7 back to 1, so seven
                // columns return it to its first value. A value outside 1 to 7 leaves today at 0,
                // and then no event matches.
                switch(weekOfData.startDayOfWeek){
                    case 1:
                        dayTitle.setText("Sun.");
                        today = 1;
                        weekOfData.startDayOfWeek++;
                        break;
                    case 2:
                        dayTitle.setText("Mon.");
                        today = 2;
                        weekOfData.startDayOfWeek++;
                        break;
                    case 3:
                        dayTitle.setText("Tue.");
                        today = 3;
                        weekOfData.startDayOfWeek++;
                        break;
                    case 4:
                        dayTitle.setText("Wed.");
                        today = 4;
                        weekOfData.startDayOfWeek++;
                        break;
                    case 5:
                        dayTitle.setText("Thur.");
                        today = 5;
                        weekOfData.startDayOfWeek++;
                        break;
                    case 6:
                        dayTitle.setText("Fri.");
                        today = 6;
                        weekOfData.startDayOfWeek++;
                        break;
                    case 7:
                        dayTitle.setText("Sat.");
                        today = 7;
                        weekOfData.startDayOfWeek = 1;
                        break;
                }

                //Plotting the knee extension buttons
                RelativeLayout subGraphButtons = (RelativeLayout)daySubgraph.findViewById(R.id.subGraphButtons);
                final Button knee = (Button)subGraphButtons.findViewById(R.id.kneeExtension);


                //Retrieving and plotting the knee extension events for any given day
                Double kneeReported = null;
                // Events are matched by day of week only. When a day has several, the last one's
                // measurement is plotted, and each match adds a line from the previously reported
                // column, which is a column-to-itself pair for a second report on the same day.
                for (KneeExtensionEvent kneeEvent : weekOfData.kneeExtensionEvents) {
                    if (getDayOfWeek(kneeEvent.timestamp).equals(today)) {
                        kneeReported = kneeEvent.measurement;

                        if(lastKneePoint == null){
                            lastKneePoint = kneeEvent;
                        }
                        currentKneePoint = kneeEvent;
                        if(previousDay!=null) {
                            ArrayList<Integer> points = new ArrayList<Integer>();
                            points.add(previousDay);
                            points.add(j);
                            kneePoints.add(points);
                        }
                        lastKneePoint = kneeEvent;
                        previousDay = j;
                    }
                }

                final ArrayList<Integer> coords = new ArrayList<>();
                // A day without a report loses its marker button and gets null placeholders, which
                // keeps the lists indexed by column.
                if (kneeReported == null) { //Day of the week does not have any knee extension reported.
                    subGraphButtons.removeView(knee);
                    coords.add(null);
                    coords.add(null);
                    kneeCoords.add(coords);
                    kneeButtons.add(null);
                } else {
                    Double mKneeReported = kneeReported;
                    // Shifts the measurement from -8..8 to 0..16 and clamps anything outside that
                    // range.
                    mKneeReported = mKneeReported+8;
                    if (mKneeReported < 0) {
                        mKneeReported = 0d;
                    } else if (mKneeReported > 16) {
                        mKneeReported = 16d;
                    }


                    // Example: a measurement of 2 becomes 10, and with a graph 510 px high the
                    // marker sits floor(10 * 400 / 16) = 250 px above the bottom. The 110 px is
                    // kept out of the plotting height.
                    int kneeHeight = Double.valueOf(Math.floor((mKneeReported * (graphViewHeight-110)) / 16)).intValue();

                    RelativeLayout.LayoutParams kneeLayoutParams = new RelativeLayout.LayoutParams(dpToPx(15), dpToPx(15));
                    kneeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    kneeLayoutParams.setMargins(dpToPx(5), 0, 0, kneeHeight);
                    knee.setLayoutParams(kneeLayoutParams);


                    //Assigning the onclick listener to the knee. First the popup is initialized outside the onclicklistener.
                    final ImageView kneePopupView = new ImageView(getApplicationContext());

                    DecimalFormat df = new DecimalFormat("0.0");
                    kneePopupView.setImageBitmap(writeOnMarker(R.drawable.progress_marker, df.format(kneeReported)).getBitmap());

                    RelativeLayout.LayoutParams kneePopupLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // Example: at density 2 with a 75 px gap, column 2 gives (90 + 75) * 2 + 30 =
                    // 360 px.
                    int kneeXCoords = (dpToPx(45)+paddingRight)*j+dpToPx(15);
                    int kneeYCoords = graphViewHeight-kneeHeight;

                    // The popup is placed 30 dp left of and 82 dp above the marker, and its top
                    // margin is never below 0.
                    kneePopupLayoutParams.setMargins(kneeXCoords-dpToPx(30), kneeYCoords-dpToPx(82) > 0? kneeYCoords-dpToPx(82):0, 0, 0);
                    kneePopupView.setLayoutParams(kneePopupLayoutParams);
                    kneePopupView.setVisibility(View.INVISIBLE);
                    // The graph's click listener finds every popup by this content description
                    // through findViewsWithText.
                    kneePopupView.setContentDescription("kneepopup");
                    dayGraph.addView(kneePopupView);

                    knee.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (kneePopupView.getVisibility() == View.VISIBLE) {
                                kneePopupView.setVisibility(View.INVISIBLE);
                            } else {
                                kneePopupView.setVisibility(View.VISIBLE);
                                kneePopupView.bringToFront();
                            }
                        }
                    });

                    // Line end points sit 8 dp right of and 32 dp above the stored marker
                    // position.
                    coords.add(kneeXCoords + dpToPx(8));
                    coords.add(kneeYCoords - dpToPx(32));
                    kneeCoords.add(coords);
                    kneeButtons.add(knee);
                }

                dayGraph.bringChildToFront(knee);
            }

            //Drawing the lines of knee extension in the respective graph.
            final ArrayList<ArrayList<Float>> kneePointsToDraw = new ArrayList<>();

            // The bitmap is only created when there is at least one pair. Otherwise dayDrawView
            // keeps what the layout gave it.
            if(kneePoints.size()>0) {
                final ImageView drawingImageView = (ImageView)dayGraph.findViewById(R.id.dayDrawView);
                Bitmap bitmap = Bitmap.createBitmap(graphViewWidth,graphViewHeight,Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawingImageView.setImageBitmap(bitmap);
                for(ArrayList<Integer> kneeCombo: kneePoints) {
                    int knee1Int = kneeCombo.get(0);
                    int knee2Int = kneeCombo.get(1);

                    Paint paint = new Paint();
                    ArrayList<Float> coordsToDraw = new ArrayList<>();
                    // Both columns of a pair had a report, so neither coordinate entry is null
                    // here.
                    ArrayList<Integer> knee1Coords = kneeCoords.get(knee1Int);
                    coordsToDraw.add(knee1Coords.get(0).floatValue());
                    coordsToDraw.add(knee1Coords.get(1).floatValue());
                    ArrayList<Integer> knee2Coords = kneeCoords.get(knee2Int);
                    coordsToDraw.add(knee2Coords.get(0).floatValue());
                    coordsToDraw.add(knee2Coords.get(1).floatValue());
                    kneePointsToDraw.add(coordsToDraw);

                    paint.setColor(Color.parseColor("#2d3091"));
                    paint.setStrokeWidth(5);
                    canvas.drawLine(knee1Coords.get(0).floatValue(), knee1Coords.get(1).floatValue(), knee2Coords.get(0).floatValue(), knee2Coords.get(1).floatValue(), paint);
                }

                dayGraph.bringChildToFront(drawingImageView);
            }


            //This is to register the graph click above or below a knee extension report, and it doesnt change the height of the points.
            final ArrayList<Float> clickPos = new ArrayList<>();
            dayGraph.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Stores the raw screen position for the click listener. Returning false lets
                    // the click still be delivered.
                    clickPos.clear();
                    clickPos.add(motionEvent.getRawX());
                    clickPos.add(motionEvent.getRawY());
                    return false;
                }
            });


            //click listener for knee extension points
            dayGraph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //To close any open popups
                    boolean showPopup = true;
                    ArrayList <View> kneePopupViews = new ArrayList<View>();
                    dayGraph.findViewsWithText(kneePopupViews, "kneepopup", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                    for (View mPopupView : kneePopupViews) {
                        // If any popup was open, the tap only closes popups and opens none.
                        if(mPopupView.getVisibility() == View.VISIBLE) {
                            mPopupView.setVisibility(View.INVISIBLE);
                            showPopup = false;
                        }
                    }

                    if(showPopup) {

                        // The column is the raw screen X divided by a column's width plus its gap,
                        // taken as 1-based. For example, at density 2 on 1080 px a column and its
                        // gap take 90 + 75 = 165 px, so a rawX of 400 picks kneeButtons index 2. A
                        // column without a report selects nothing, because its entry is null.
                        int kneeIdx = (int) (clickPos.get(0) / (dpToPx(45) + (graphViewWidth - dpToPx(45) * 7) / 6)) + 1;

                        final Button button;

                        // A column index below 1 or past the end of the list selects no button.
                        if (kneeIdx > 0 && kneeButtons.size() >= kneeIdx) {
                            button = kneeButtons.get(kneeIdx - 1);
                        } else {
                            button = null;
                        }

                        if (button != null) {
                            button.callOnClick();
                        }
                    }
                }
            });

            dayGraph.invalidate();
            dayGraph.bringToFront();

            dayGraphInflatedViews.add(dayGraph);

            previousDay = null;
            // Clearing these means the first report of the next week starts no line.
            lastKneePoint = null;
        } /*END FOR LOOP create day graphs for the amount of weeks we are sending back*/



        //Filling with empty graphs:
        int numberOfDayGraphs = dayGraphInflatedViews.size();
        // Pads the pager to at least four pages with placeholders that show only the swipe text.
        if(numberOfDayGraphs < 4) {
            for(int k = 0; k < 4-numberOfDayGraphs; k++) {
                LayoutInflater inflater = getLayoutInflater();
                View dayGraphInflatedView = inflater.inflate(R.layout.kneeext_graph, null);
                RelativeLayout dayGraph = (RelativeLayout) dayGraphInflatedView.findViewById(R.id.kneeext_graph_container);
                dayGraph.removeView(dayGraph.findViewById(R.id.subGraphContainer));
                dayGraph.removeView(dayGraph.findViewById(R.id.weekTitle));
                dayGraph.removeView(dayGraph.findViewById(R.id.dayDrawView));

                TextView swipeText = (TextView)dayGraph.findViewById(R.id.swipeText);
                swipeText.setVisibility(View.VISIBLE);

                dayGraph.invalidate();
                dayGraphInflatedViews.add(dayGraphInflatedView);

            }
        }


        DayGraphAdapter dayGraphAdapter = new DayGraphAdapter(dayGraphInflatedViews);
        PagerAdapter infiniteDayGraphAdapter = new InfinitePagerAdapter(dayGraphAdapter);
        daysViewPager.setAdapter(infiniteDayGraphAdapter);
        daysViewPager.invalidate();
        // Selects the last page with a smooth scroll.
        daysViewPager.setCurrentItem(dayGraphInflatedViews.size()-1, true);
        infiniteDayGraphAdapter.notifyDataSetChanged();



    }



    //Returns day of the week in a Integer format
    public Integer getDayOfWeek(Date timestamp) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(timestamp);
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday in the default time zone, the same
        // numbering the column switch uses.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Example: 45 dp at density 2.0 gives 90 px, and at 1.5 gives 67.5, rounded to 68.
        return Math.round(dp * density);
    }

    //Knee extension text colour depends on whether the value is above the middle of the bar

    public String kneeTextColor(float progress) {
        // The argument is the unshifted 0..16 seek bar value, not inches. A value of exactly
        // 8 (zero inches) takes the second colour.
        if(progress>8)
            return "#FF275A94";
        else
            return "#FFD9140E";
    }

    // BACKGROUND TASKS

    private class retrieveDataInBackground extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            RESTManager restManager = new RESTManager();
            // The fetch and refreshGraphs both run on this worker thread, and only the view
            // rebuild is posted to the UI thread.
            restManager.getAllKneeExtensions();
            refreshGraphs();
            return null;
        }
    }

    private class postKneeEvent extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            PatientManager pm = PatientManager.getInstance();
            pm.mContext = getApplicationContext();
            // Sends numberOfBlocks minus kneeExtension. With 3 blocks and 1.25 in. that is 1.75.
            // Both fields are read when the task runs, not when the button was tapped.
            boolean response = pm.createKneeExtensionEventwithMeasurement(numberOfBlocks - kneeExtension);
            // When the post fails, no message is shown and the graphs are not refreshed.
            if(response) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        kneeExtensionSuccessMessage();
                    }
                });
            }
            return null;
        }
    }
}
