/*
 * Main screen. A background task loads and uploads the patient's data through PatientManager.
 * refreshGraphs then moves to the UI thread to update the range text, day slider and completion
 * bar, and to build paged charts: one page per week with a column per day, or one page per seven
 * weeks with a column per week. Each column holds a goal bar, a best range-of-motion bar and a
 * pain dot, with value markers shown on tap. A sliding menu starts BLE scans through the shared
 * BTService, and syncingWithDevice and syncingDone move the screen into and out of its syncing
 * state. One alert banner, slid down and up by its own height, carries all status messages.
 */
package com.renrevan.meddailytracker;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrevan.meddailytracker.Bluetooth.BTService;
import com.renrevan.meddailytracker.Constants.DayGraphAdapter;
import com.renrevan.meddailytracker.Managers.PatientManager;
import com.renrevan.meddailytracker.Managers.SettingsManager;
import com.renrevan.meddailytracker.Models.Event;
import com.renrevan.meddailytracker.Models.Goal;
import com.renrevan.meddailytracker.Models.PainEvent;
import com.renrevan.meddailytracker.Models.WeekOfData;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class mainActivity extends AppCompatActivity {

    /**
     * Dp amounts that lift a goal marker above its bar, chosen by the bar's percentage of the
     * scale. On day pages, under 85% uses HIGH_GOAL, 85 to 90 MID_GOAL, 90 to 95 LOW_GOAL, 95 to
     * 97 LOWEST_GOAL, and 97 or more REAL_LOWEST_GOAL, so taller bars get smaller lifts.
     */
    private static final int HIGH_GOAL = 50;
    private static final int LOWEST_GOAL = 20;
    private static final int LOW_GOAL = 30;
    private static final int MID_GOAL = 40;
    private static final int REAL_LOWEST_GOAL = 8;
    private static final String TAG = mainActivity.class.getSimpleName();
    private SlidingMenu mSlidingMenu;
    private SeekBar daysSeekBar;
    private TextView maxROMText;
    private ProgressBar completionBar;
    private Button daysButton;
    private Button weeksButton;
    /**
     * graphView is looked up by the same id as daysViewPager, so it is the days pager itself;
     * getGraphViewSize measures it to size every chart page.
     */
    private InfiniteViewPager graphView;
    private InfiniteViewPager daysViewPager;
    private InfiniteViewPager weeksViewPager;
    /**
     * Weeks as returned by PatientManager. refreshDayGraphs replaces this with the filtered list
     * it also stores in activeWeeksOfData, so after that both fields refer to one list and indexOf
     * gives the same positions on either.
     */
    private ArrayList<WeekOfData> patientDataWeeks;
    /**
     * Stays null until the first refreshDayGraphs; while it is null the weeks button shows the
     * wait message instead of building the weeks chart.
     */
    private ArrayList<WeekOfData> activeWeeksOfData;
    private WeekOfData weekOfData;
    /**
     * Pairs [earlier column, later column] of day columns on the week page being built whose pain
     * dots are joined by a line; recreated for each page and cleared when refreshDayGraphs ends.
     */
    private ArrayList<ArrayList<Integer>> painPoints = new ArrayList<ArrayList<Integer>>();
    /**
     * State carried from column to column while one week page is built. lastPainPoint is the last
     * matching pain event and previousDay its column index. Both are reset to null after each
     * page, so a line never joins two weeks.
     */
    private PainEvent lastPainPoint;
    private PainEvent currentPainPoint;
    private Integer previousDay;
    /**
     * Same role for refreshWeeksGraphs: index in patientDataWeeks of the last week on the current
     * page with any pain. It is reset to null after each page of seven weeks.
     */
    private Integer previousWeekIndex;
    private BTService mBTService;
    /**
     * Chart size in pixels. getGraphViewSize reads it only while graphViewHeight is still null, so
     * later refreshes reuse the first measured size.
     */
    private Integer graphViewWidth;
    private Integer graphViewHeight;
    /**
     * Read from the launching intent's "shouldSync" extra, false when absent; onCreate uses it to
     * start a sync shortly after creation.
     */
    private boolean shouldSync;
    /**
     * The single status banner. Show and hide move it by its own height with relative
     * translationYBy calls, so every slide down must be undone by exactly one slide up.
     */
    private RelativeLayout alert;
    /**
     * canSync is 1 while a BLE scan may be started. readySync and readySyncWithoutMessage set it
     * to 0 when they start one, and syncingDone or the sync's timeout sets it back to 1.
     */
    private int canSync = 1;
    /**
     * True while the banner is slid down. showAlert slides only when this is false and hideAlert
     * only when it is true, which keeps the relative slides paired.
     */
    private boolean isDisplayingAlert = false;
    /**
     * Runs the alert's delayed return. hideAlert drops a pending return, so that it moves neither
     * a hidden alert nor a later one.
     */
    private final Handler alertHandler = new Handler();
    /**
     * Set while a sync is running. The timeout posted by checkForErrors reads it to tell whether
     * syncingDone or an earlier timeout already ended the sync.
     */
    private boolean buttonsDisabled;
    /**
     * Degrees mapped to the full chart height. It is null until refreshCompletion sets it to 180,
     * and while null the bar and marker formulas divide by 150 instead.
     */
    private Integer maxGoal;
    /**
     * Counts syncs started through syncingWithDevice. Each timeout keeps the count of its own sync
     * and acts only if no newer sync has started since.
     */
    private Integer currentThread = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        setTitle("MED Daily Track");

        // Get the view pagers and the view containers
        graphView = (InfiniteViewPager) findViewById(R.id.daysGraph);
        daysViewPager = (InfiniteViewPager) findViewById(R.id.daysGraph);
        weeksViewPager = (InfiniteViewPager) findViewById(R.id.weeksGraph);
        alert = (RelativeLayout) findViewById(R.id.main_alert);
        // Tapping the banner hides it at once; hideAlert also drops the pending auto-hide.
        alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAlert();
            }
        });

        maxROMText = (TextView) findViewById(R.id.maxRangeOfMotion);
        completionBar = (ProgressBar) findViewById(R.id.completionBar);
        daysSeekBar = (SeekBar) findViewById(R.id.daySeekBar);
        // The thumb shows the number drawn on the thumb image. It starts at 0 and the bar is
        // disabled, so the user cannot drag it; refreshDaySlider later sets the real day count and
        // a smaller thumb.
        daysSeekBar.setThumb(writeOnDrawable(R.drawable.thumb, String.valueOf(0)));
        daysSeekBar.setEnabled(false);
        daysButton = (Button) findViewById(R.id.daysButton);
        weeksButton = (Button) findViewById(R.id.weeksButton);

        daysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                daysButton.setTypeface(null, Typeface.BOLD);
                weeksButton.setTypeface(null, Typeface.NORMAL);
                // Day pages are rebuilt only when coming back from the weeks view, because
                // refreshWeeksGraphs empties the days pager while it builds the week pages.
                if (weeksViewPager.getVisibility() == View.VISIBLE) {
                    refreshDayGraphs();
                }
                daysViewPager.setVisibility(View.VISIBLE);
                weeksViewPager.setVisibility(View.INVISIBLE);
            }
        });

        weeksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The weeks chart is built from activeWeeksOfData, which the first
                // refreshDayGraphs fills; before that the user is told to try again later.
                if (activeWeeksOfData == null) {
                    displayWaitMessage();
                } else {
                    daysButton.setTypeface(null, Typeface.NORMAL);
                    weeksButton.setTypeface(null, Typeface.BOLD);
                    refreshWeeksGraphs();
                    daysViewPager.setVisibility(View.INVISIBLE);
                    weeksViewPager.setVisibility(View.VISIBLE);
                }
            }
        });

        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.RIGHT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Integer width = size.x;
        // Two thirds of the screen width in pixels, passed as the menu's behind offset. Below 600
        // px a fixed 200 is used: a 720 px wide screen gives 480, so 200 is used, while 1080 px
        // gives 720.
        Double twoThirdsOfWidth = ((double) width.intValue() / 3) * 2;

        if (twoThirdsOfWidth.intValue() < 600) {
            mSlidingMenu.setBehindOffset(200);
        } else {
            mSlidingMenu.setBehindOffset(twoThirdsOfWidth.intValue());
        }


        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        mSlidingMenu.setMenu(R.layout.nav_menu);

        ListView navLv = (ListView) findViewById(R.id.navLV);
        navLv.setSelection(0);
        navLv.setActivated(true);
        String[] navItems = getResources().getStringArray(R.array.nav_items);
        ArrayAdapter<String> navAdapter = new ArrayAdapter<String>(this, R.layout.blue_listitem, R.id.blue_content, navItems);
        navLv.setAdapter(navAdapter);


        navLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Positions 1 to 8 map to the actions below; position 0 and any other position do
                // nothing.
                switch(position) {
                    // Sync with the device
                    case 1:
                        mSlidingMenu.toggle();
                        mainActivity.this.readySync();
                        break;
                    // Report Pain
                    case 2:
                        Intent reportPainLevel = new Intent(mainActivity.this, reportPainLevel.class);
                        startActivity(reportPainLevel);
                        break;
                    // Report Knee Extensions
                    case 3:
                        Intent reportKneeExtension = new Intent(mainActivity.this, reportKneeExtension.class);
                        startActivity(reportKneeExtension);
                        break;
                    // Documents
                    case 4:
                        Intent documents = new Intent(mainActivity.this, documents.class);
                        startActivity(documents);
                        break;
                    // Goal
                    case 5:
                        Intent goals = new Intent(mainActivity.this, goals.class);
                        startActivity(goals);
                        break;
                    // More Information
                    case 6:
                        Intent moreInformation = new Intent(mainActivity.this, moreInformation.class);
                        startActivity(moreInformation);
                        break;
                    // Questions
                    case 7:
                        Intent question = new Intent(mainActivity.this, question.class);
                        startActivity(question);
                        break;
                    // Log Out
                    case 8:
                        Intent login = new Intent(mainActivity.this, login.class);
                        // Log out clears the stored access token and the patient session and stops
                        // BLE scanning before the login screen opens.
                        SettingsManager.getInstance().accessToken = "";
                        PatientManager.getInstance().logOut();
                        mBTService.stopScanning();
                        startActivity(login);
                        break;
                }

            }
        });

        // BTService is a shared instance. This activity hands itself over as mContext here, before
        // any sync can start, including the delayed one below.
        mBTService = BTService.getInstance();
        mBTService.mContext = this;
        shouldSync = (getIntent().getBooleanExtra("shouldSync", false));

        // When the intent asked for it, the sync starts 300 ms after onCreate rather than during
        // it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shouldSync == true) {
                    readySync();
                }
            }
        }, 300);

        // First data load. onResume reloads again only after a pause.
        new retrieveDataInBackground().execute();
    }

    @Override
    protected void onResume() {
        // The flag lives in the PatientManager singleton and is set only by onPause here. Once any
        // pause has set it, every later resume shows the spinner and reloads, because nothing in
        // this class sets it back to false.
        if (PatientManager.getInstance().mainResumeIsAfterPause) {
            displayLoadingCircle();
            new retrieveDataInBackground().execute();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        PatientManager.getInstance().mainResumeIsAfterPause = true;
        super.onPause();
    }

    /**
     * Hides both chart pagers and shows the spinner; hideLoadingCircle undoes this once
     * refreshGraphs has the new data.
     */
    public void displayLoadingCircle() {
        View mainContainer = findViewById(R.id.daysGraph);
        View otherContainer = findViewById(R.id.weeksGraph);
        mainContainer.setVisibility(View.INVISIBLE);
        otherContainer.setVisibility(View.INVISIBLE);
        ProgressBar loadingCircle = (ProgressBar) findViewById(R.id.progressBar1);
        loadingCircle.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the days pager, which the reload rebuilds, in the days mode and removes the spinner.
     * The weeks pager stays hidden, because refreshDayGraphs empties it.
     */
    public void hideLoadingCircle() {
        View mainContainer = findViewById(R.id.daysGraph);
        View otherContainer = findViewById(R.id.weeksGraph);
        mainContainer.setVisibility(View.VISIBLE);
        otherContainer.setVisibility(View.INVISIBLE);
        daysButton.setTypeface(null, Typeface.BOLD);
        weeksButton.setTypeface(null, Typeface.NORMAL);
        ProgressBar loadingCircle = (ProgressBar) findViewById(R.id.progressBar1);
        loadingCircle.setVisibility(View.GONE);
    }

    /**
     * Without an enabled adapter, asks the user to turn Bluetooth on. Otherwise it shows "Ready to
     * Sync!" and starts at most one BLE scan until syncingDone or the sync's timeout resets
     * canSync. It skips the scan while discovery or a scan is already running.
     */
    public void readySync() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null) {
            turnOnBluetoothMessage();
        } else if (!mBluetoothAdapter.isEnabled()) { //Check if bluetooth is enabled
            turnOnBluetoothMessage();
        } else {
            readyToSyncMessage();
            if (canSync == 1) {
                if (!mBluetoothAdapter.isDiscovering()) {
                    canSync = 0;
                    if (!mBTService.isScanningBLE()) {
                        mBTService.startScanningBLE(this, mBluetoothAdapter);
                    }
                }
            }
        }
    }

    /**
     * Same adapter checks and single-scan rule as readySync, but with Bluetooth on it starts the
     * scan without the "Ready to Sync!" banner; refreshGraphs calls it after each reload. A
     * missing or disabled adapter still shows the Bluetooth message.
     */
    public void readySyncWithoutMessage() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null) {
            turnOnBluetoothMessage();
        } else if (!mBluetoothAdapter.isEnabled()) { //Check if bluetooth is enabled
            turnOnBluetoothMessage();
        } else {
            if (canSync == 1) {
                if (!mBluetoothAdapter.isDiscovering()) {
                    canSync = 0;
                    if (!mBTService.isScanningBLE()) {
                        mBTService.startScanningBLE(this, mBluetoothAdapter);
                    }
                }
            }
        }
    }

    /**
     * Puts the screen into its syncing state: the syncing banner, the spinner in place of the
     * charts, and both view buttons disabled until syncingDone or the timeout in checkForErrors.
     */
    public void syncingWithDeviceMessages() {
        displaySyncingMessages();
        displayLoadingCircle();
        disableButtons();
    }

    public void disableButtons() {
        buttonsDisabled = true;
        daysButton.setEnabled(false);
        weeksButton.setEnabled(false);
    }

    public void enableButtons() {
        buttonsDisabled = false;
        daysButton.setEnabled(true);
        weeksButton.setEnabled(true);
    }

    /**
     * Ends a sync: canSync goes back to 1, the data reloads in the background and the buttons
     * return. readySync then starts the next scan and shows "Ready to Sync!". The final hideAlert
     * slides that banner back up and cancels its auto-hide, so the new scan starts without the
     * message staying on screen.
     */
    public void syncingDone() {
        hideAlert();
        canSync = 1;
        new retrieveDataInBackground().execute();
        enableButtons();
        this.readySync();
        hideAlert();
    }

    /**
     * Each message method colors the banner, shows either the one-line or the two-line text view
     * and hides the other, then calls showAlert, which hides the banner again after 2500 ms.
     */
    public void readyToSyncMessage() {
        alert.setBackgroundColor(Color.parseColor("#C040D0"));
        TextView oneLine = (TextView) findViewById(R.id.one_line);
        oneLine.setVisibility(View.VISIBLE);
        TextView twoLines = (TextView) findViewById(R.id.two_line);
        twoLines.setVisibility(View.INVISIBLE);
        oneLine.setText("Ready to Sync!");
        showAlert();
    }

    /**
     * May be called from any thread: the work is posted to the UI thread, where the counter goes
     * up first so the 70-second check is armed with this sync's own number.
     */
    public void syncingWithDevice() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentThread++;
                syncingWithDeviceMessages();
                checkForErrors(currentThread);
            }
        });
    }

    /**
     * A banner already showing is hidden first, so the direct slide below starts from the hidden
     * position.
     */
    public void displaySyncingMessages() {
        if (isDisplayingAlert) {
            hideAlert();
        }
        alert.setBackgroundColor(Color.parseColor("#C040D0"));
        final TextView oneLine = (TextView) findViewById(R.id.one_line);
        oneLine.setVisibility(View.VISIBLE);
        TextView twoLines = (TextView) findViewById(R.id.two_line);
        twoLines.setVisibility(View.INVISIBLE);
        oneLine.setText("Syncing with device...");
        // Slides the banner down directly instead of through showAlert, so no auto-hide is
        // scheduled. It stays down until hideAlert runs from syncingDone or from the timeout.
        alert.animate().translationYBy(alert.getHeight());

        alert.bringToFront();
        View mainView = findViewById(R.id.mainActivityView);
        mainView.invalidate();
        Log.v("DISPLAY", "IM DISPLAYING THE SNYINCG ALERT");
        isDisplayingAlert = true;
        // This Handler is separate from alertHandler, so hideAlert does not cancel it. 2000 ms
        // later the line changes to the parsing message even if the banner has slid away by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                oneLine.setText("Parsing Data. May take up to 1 minute.");
            }
        }, 2000);
        // Runs right after the post. It replaces the device text set above before the next frame,
        // so the banner first shows the server text and then the parsing text.
        oneLine.setText("Syncing with server...");
    }

    /**
     * Example: sync 3 starts and the counter is 3. If syncingDone runs within 70 s,
     * buttonsDisabled is false and the check does nothing. If sync 4 starts first, 3 no longer
     * equals 4 and only sync 4's check may act. Otherwise it resets canSync, swaps the syncing
     * banner for the problem message, reloads the data and re-enables the buttons.
     */
    public void checkForErrors(final Integer thread) {
        // Report a failed sync if this sync is still running after the timeout
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (buttonsDisabled == true && thread.equals(currentThread)) {
                    canSync = 1;
                    hideAlert();
                    problemSyncingWithDeviceMessage();
                    new retrieveDataInBackground().execute();
                    enableButtons();
                }
            }
        }, 70000);
    }

    public void problemSyncingWithDeviceMessage() {
        alert.setBackgroundColor(Color.parseColor("#FFD700"));
        TextView oneLine = (TextView) findViewById(R.id.one_line);
        oneLine.setVisibility(View.INVISIBLE);
        TextView twoLines = (TextView) findViewById(R.id.two_line);
        twoLines.setVisibility(View.VISIBLE);
        twoLines.setText("There was a problem while trying to sync with the device. Please try again.");
        showAlert();
    }

    public void turnOnBluetoothMessage() {
        alert.setBackgroundColor(Color.parseColor("#C040D0"));
        TextView oneLine = (TextView) findViewById(R.id.one_line);
        oneLine.setVisibility(View.INVISIBLE);
        TextView twoLines = (TextView) findViewById(R.id.two_line);
        twoLines.setVisibility(View.VISIBLE);
        twoLines.setText("Please turn on your bluetooth before attempting to sync");
        showAlert();
    }

    /**
     * Shown by the weeks button while activeWeeksOfData is still null.
     */
    public void displayWaitMessage() {
        alert.setBackgroundColor(Color.parseColor("#C040D0"));
        TextView oneLine = (TextView) findViewById(R.id.one_line);
        oneLine.setVisibility(View.VISIBLE);
        TextView twoLines = (TextView) findViewById(R.id.two_line);
        twoLines.setVisibility(View.INVISIBLE);
        oneLine.setText("Loading... Try again in a few seconds.");
        showAlert();
    }

    /**
     * The slide only happens when no alert is showing, so repeated calls never push the alert
     * further down. The delayed hideAlert fires after 2500 ms, unless the alert is hidden before.
     */
    public void showAlert() {

        // Slide the alert in and hide it again after a short delay
        if (!isDisplayingAlert) {
            isDisplayingAlert = true;
            alert.animate().translationYBy(alert.getHeight());

            alert.bringToFront();
            alertHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideAlert();
                }
            }, 2500);
        }
    }

    /**
     * The pending auto-hide is removed before sliding up, so it can neither move the banner up
     * twice nor pull up a banner shown later. The negative relative slide undoes the positive one
     * from the show.
     */
    public void hideAlert() {
        if (isDisplayingAlert) {
            alertHandler.removeCallbacksAndMessages(null);
            alert.animate().translationYBy(-alert.getHeight());

            isDisplayingAlert = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds a single action with id 0, always shown in the bar; onOptionsItemSelected toggles
        // the sliding menu when it is tapped.
        supportInvalidateOptionsMenu();
        menu.add(Menu.NONE, 0, Menu.NONE, "Settings")
                .setIcon(R.drawable.gripper)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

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

    /**
     * Draws white, centred, 50 px text onto a copy of the given drawable. The chart markers use it
     * to carry a goal or progress value in degrees, or a pain level.
     */
    public BitmapDrawable writeOnMarker(int drawable, String message) {
        Resources resources = getResources();
        Drawable mark = resources.getDrawable(drawable);
        Bitmap bitmapOrg = drawableToBitmap(mark);
        // copy returns a new mutable ARGB_8888 bitmap. A Canvas needs a mutable bitmap, and
        // drawableToBitmap may hand back the drawable's own bitmap, which must not be drawn on.
        Bitmap bitmap = bitmapOrg.copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(50);
        paint.setTextAlign(Paint.Align.CENTER);

        Canvas canvas = new Canvas(bitmap);

        // Text is centred on x = width / 2 with its baseline at 4/7 of the height, using integer
        // division: for a 200 x 200 bitmap, x = 100 and y = 800 / 7 = 114.
        canvas.drawText(message, canvas.getWidth() / 2, 4 * canvas.getHeight() / 7, paint);

        return new BitmapDrawable(bitmap);
    }

    /**
     * Same steps as writeOnMarker with dark grey 100 px text and the baseline at 2/3 of the
     * height; the seek bar thumb shows the day count this way.
     */
    public BitmapDrawable writeOnDrawable(int drawableId, String text) {
        Resources resources = getResources();

        Drawable drawable = resources.getDrawable(drawableId);
        Bitmap bitmapOrg = drawableToBitmap(drawable);
        Bitmap bitmap = bitmapOrg.copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#222222"));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(100);
        paint.setTextAlign(Paint.Align.CENTER);

        Canvas canvas = new Canvas(bitmap);

        canvas.drawText(text, canvas.getWidth() / 2, 2 * canvas.getHeight() / 3, paint);
        return new BitmapDrawable(bitmap);
    }

    /**
     * A BitmapDrawable hands back its own bitmap rather than a copy, so both callers copy it
     * before drawing on it.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else {
            // Other drawables are rendered into a fixed-size bitmap
            bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Runs on the retrieveDataInBackground worker thread. Five PatientManager steps run in order,
     * each only if the one before returned true: users, injuries, goals, then uploading events and
     * pain events. The first false sends the user to the login screen with the expiry flag. If all
     * five succeed, refreshGraphs runs, still on this thread, and does its view work on the UI
     * thread.
     */
    public void retrieveData() {
        final PatientManager patientManager = PatientManager.getInstance();
        patientManager.mContext = getApplicationContext();
        if (patientManager.loadUsers()) {
            Log.v("Retrieve Data", "Got Users");
            if (patientManager.loadInjuries()) {
                Log.v("Retrieve Data", "Got Injuries");
                if (patientManager.loadGoals()) {
                    Log.v("Retrieve Data", "Got Goals");
                    if (patientManager.pushEvents()) {
                        Log.v("Retrieve Data", "Pushed Events");
                        if (patientManager.pushPainEvents()) {
                            Log.v("Retrieve Data", "Pushed Pain Events");
                            refreshGraphs();
                        } else {
                            runGoToLoginPageWithExpirationOnUiThread();
                            Log.v("Retrieve Data ERROR", "Did not push pain events");
                        }
                    } else {
                        runGoToLoginPageWithExpirationOnUiThread();
                        Log.v("Retrieve Data ERROR", "Did not push events");
                    }
                } else {
                    runGoToLoginPageWithExpirationOnUiThread();
                    Log.v("Retrieve Data ERROR", "Did not get goals");
                }
            } else {
                runGoToLoginPageWithExpirationOnUiThread();
                Log.v("Retrieve Data ERROR", "Did not get injuries");
            }
        } else {
            runGoToLoginPageWithExpirationOnUiThread();
            Log.v("Retrieve Data ERROR", "Did not get users");
        }
    }

    /**
     * retrieveData runs off the UI thread, so starting the login activity is posted to the UI
     * thread.
     */
    public void runGoToLoginPageWithExpirationOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                goToLoginPageWithExpiration();
            }
        });
    }

    public void goToLoginPageWithExpiration() {
        Intent loginWithExpiration = new Intent(getApplicationContext(), login.class);
        // The login screen receives showExpiredMessage = true.
        loginWithExpiration.putExtra("showExpiredMessage", true);
        startActivity(loginWithExpiration);
    }

    /**
     * Loads the weeks on the caller's thread, then on the UI thread hides the spinner and updates
     * range, slider and completion. Only then are day pages rebuilt, because refreshCompletion
     * sets maxGoal to 180, which the bar heights divide by. Last come the buttons, a silent scan
     * if canSync allows one, and hiding any banner.
     */
    public void refreshGraphs() {
        final PatientManager patientManager = PatientManager.getInstance();
        patientDataWeeks = patientManager.loadPatientDataWeeks();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingCircle();
                refreshROM();
                refreshDaySlider();

                refreshCompletion();
                refreshDayGraphs();

                enableButtons();
                readySyncWithoutMessage();
                hideAlert();
                hideAlert();
            }
        });
    }

    /**
     * Scales by the display density and rounds: at density 3, 45 dp is 135 px; at 2.75 it is
     * 123.75, rounded to 124.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Builds one day_graph page per week whose startDate is not after now, with one column per
     * goal event. Weeks that start in the future are dropped, and patientDataWeeks is replaced by
     * the same filtered list.
     */
    public void refreshDayGraphs() {
        activeWeeksOfData = new ArrayList<WeekOfData>();
        for (WeekOfData weekOfData : patientDataWeeks) {
            if (!weekOfData.startDate.after(new Date())) {
                activeWeeksOfData.add(weekOfData);
            }
        }
        patientDataWeeks = activeWeeksOfData;
        // Size is read only on the first build; every later page uses the cached width and height.
        if (graphViewHeight == null) {
            getGraphViewSize();
        }

        ArrayList<View> dayGraphInflatedViews = new ArrayList<View>();
        for (int i = 0; i < patientDataWeeks.size(); i++ ) {
            painPoints = new ArrayList<ArrayList<Integer>>();
            weekOfData = patientDataWeeks.get(i);

            LayoutInflater dayGraphInflater = getLayoutInflater();
            View dayGraphInflatedView = dayGraphInflater.inflate(R.layout.day_graph, null);
            final RelativeLayout dayGraph = (RelativeLayout) dayGraphInflatedView.findViewById(R.id.day_graph_container);

            TextView weekTitle = (TextView) dayGraph.findViewById(R.id.weekTitle);
            // "Week n" counts from 1 by position in the filtered list, not by any date.
            weekTitle.setText("Week " + (i + 1));
            weekTitle.setGravity(Gravity.CENTER_VERTICAL);
            weekTitle.invalidate();

            ArrayList<ArrayList<Integer>> painCoords = new ArrayList<ArrayList<Integer>>();
            for (int j = 0; j < weekOfData.goalEvents.size(); j++) {
                Resources resources = getResources();
                String subgraphIdString = "daySubgraph" + (j + 1);
                int subgraphId = resources.getIdentifier(subgraphIdString, "id", getPackageName());
                RelativeLayout daySubgraph = (RelativeLayout) dayGraph.findViewById(subgraphId);
                int subgraphWidthInPx = dpToPx(45);
                final LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(subgraphWidthInPx, LinearLayout.LayoutParams.MATCH_PARENT);
                int subGraphWidthTotal = subgraphWidthInPx * 7;
                // Seven 45 dp columns with six equal gaps fill the width. At density 3 and 1080 px
                // wide: columns take 945 px, and (1080 - 945) / 6 = 22 px per gap after integer
                // division.
                int paddingRight = (graphViewWidth - subGraphWidthTotal) / 6;
                // The seventh column needs no gap after it. When the screen is too narrow for a
                // positive gap, every column gets none.
                if (j == 6 || paddingRight < 1) {
                    relativeParams.setMargins(0, 0, 0, 0);
                } else {
                    relativeParams.setMargins(0, 0, paddingRight, 0);
                }
                daySubgraph.setLayoutParams(relativeParams);

                TextView dayTitle = (TextView) daySubgraph.findViewById(R.id.dayTitle);
                Integer today = 0;
                // Column day numbers follow Calendar.DAY_OF_WEEK, 1 = Sunday to 7 = Saturday. Each
                // column advances the week's own startDayOfWeek, wrapping 7 back to 1, so seven
                // columns bring it back to its starting value. today is what the events and pain
                // events below are matched against.
                switch (weekOfData.startDayOfWeek) {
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
                    case 4: dayTitle.setText("Wed.");
                        today = 4;
                        weekOfData.startDayOfWeek++;
                        break;
                    case 5: dayTitle.setText("Thur.");
                        today = 5;
                        weekOfData.startDayOfWeek++;
                        break;
                    case 6: dayTitle.setText("Fri.");
                        today = 6;
                        weekOfData.startDayOfWeek++;
                        break;
                    case 7: dayTitle.setText("Sat.");
                        today = 7;
                        weekOfData.startDayOfWeek = 1;
                        break;
                }

                RelativeLayout subGraphButtons = (RelativeLayout) daySubgraph.findViewById(R.id.subGraphButtons);

                Event dayGoal = weekOfData.goalEvents.get(j);
                final Button goalButton = (Button) subGraphButtons.findViewById(R.id.dayGoal);
                // A goal event without a range removes the goal bar and blanks the day label,
                // leaving the column unlabelled.
                if (dayGoal.range_of_motion != null) {

                    Double goalHeight = Double.valueOf(0);
                    Double percentage = Double.valueOf(0);
                    if (maxGoal != null) {
                        // Height and percentage both use the scale from maxGoal. Example: 90
                        // degrees on a 600 px chart with maxGoal 180 gives 90 * 600 / 180 = 300 px
                        // and 50%.
                        goalHeight = ((dayGoal.range_of_motion * graphViewHeight) / maxGoal);
                        percentage = (dayGoal.range_of_motion / maxGoal) * 100;
                    } else {
                        goalHeight = ((dayGoal.range_of_motion * graphViewHeight) / 150);
                        percentage = (dayGoal.range_of_motion / 150) * 100;
                    }

                    ViewGroup.LayoutParams goalButtonLayoutParams = goalButton.getLayoutParams();
                    goalButtonLayoutParams.height = goalHeight.intValue();

                    final int goalROMFinal = dayGoal.range_of_motion.intValue();

                    final ImageView goalPopupView = new ImageView(getApplicationContext());
                    goalPopupView.setImageBitmap(writeOnMarker(R.drawable.goal_marker, String.valueOf(goalROMFinal) + "°").getBitmap());


                    RelativeLayout.LayoutParams goalPopupLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    goalPopupLayoutParams.addRule(RelativeLayout.ABOVE, subGraphButtons.findViewById(R.id.dayPain).getId());
                    int goalX = ((dpToPx(45) +  paddingRight) * j) + dpToPx(40);
                    int goalY = graphViewHeight - goalHeight.intValue() - dpToPx(15);
                    // Continuing the example: 50% is under 85, so the marker is lifted by
                    // HIGH_GOAL. At density 3, goalY = 600 - 300 - 45 - 150 = 105. A 175 degree
                    // goal is 97.2% and gets only REAL_LOWEST_GOAL.
                    if (percentage < 85) {
                        Log.v("Percent", "Less than 75%");
                        goalY = goalY - dpToPx(HIGH_GOAL);
                    }
                    if (percentage >= 85 && percentage < 90) {
                        goalY = goalY - dpToPx(MID_GOAL);
                    }
                    if (percentage >= 90 && percentage < 95) {
                        goalY = goalY - dpToPx(LOW_GOAL);
                    }
                    if (percentage >= 95 && percentage < 97) {
                        goalY = goalY - dpToPx(LOWEST_GOAL);
                    }
                    if (percentage >= 97) {
                        goalY = goalY - dpToPx(REAL_LOWEST_GOAL);
                    }
                    // goalX - 35 dp puts the marker's left edge 5 dp right of the column's left
                    // edge.
                    goalPopupLayoutParams.setMargins(goalX - dpToPx(35), goalY, 0, 0);
                    goalPopupView.setVisibility(View.INVISIBLE);
                    goalPopupView.setLayoutParams(goalPopupLayoutParams);

                    // The content description tags the marker for findViewsWithText in the click
                    // handlers, and the generated id lets each handler skip its own marker when
                    // hiding the others.
                    goalPopupView.setContentDescription("goalpopup");
                    goalPopupView.setId(View.generateViewId());

                    dayGraph.addView(goalPopupView);

                    goalButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Hides every progress and pain marker and every other goal marker on
                            // this page, then toggles this one, so at most one marker shows at a
                            // time.
                            ArrayList<View> progressPopupViews = new ArrayList<View>();
                            dayGraph.findViewsWithText(progressPopupViews, "progresspopup", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                            for (View mPopupView : progressPopupViews) {
                                mPopupView.setVisibility(View.INVISIBLE);
                            }

                            ArrayList<View> painPopupViews = new ArrayList<View>();
                            dayGraph.findViewsWithText(painPopupViews, "painpopup", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                            for (View mPopupView : painPopupViews) {
                                mPopupView.setVisibility(View.INVISIBLE);
                            }

                            ArrayList<View> goalPopupViews = new ArrayList<View>();
                            dayGraph.findViewsWithText(goalPopupViews, "goalpopup", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                            for (View mPopupView : goalPopupViews) {
                                if (mPopupView.getId() != goalPopupView.getId()) {
                                    mPopupView.setVisibility(View.INVISIBLE);
                                }
                            }


                            if (goalPopupView.getVisibility() == View.VISIBLE) {
                                goalPopupView.setVisibility(View.INVISIBLE);
                            } else {
                                goalPopupView.setVisibility(View.VISIBLE);
                                goalPopupView.bringToFront();
                            }


                        }
                    });


                } else {
                    subGraphButtons.removeView(goalButton);
                    dayTitle.setText("");
                }

                Button progress = (Button) subGraphButtons.findViewById(R.id.dayProgress);
                Double maxProgressROM = Double.valueOf(-1);
                // Best range of motion among the week's events recorded on this column's weekday.
                // The -1 start means no match; events with a range at or below -1 never count.
                for(Event dayProgressEvent : weekOfData.events) {
                    if (getDayOfWeek(dayProgressEvent.timestamp).equals(today)) {
                        if (dayProgressEvent.range_of_motion > maxProgressROM) {
                            maxProgressROM = dayProgressEvent.range_of_motion;
                        }
                    }
                }

                if (maxProgressROM == -1) {
                    subGraphButtons.removeView(progress);
                } else {
                    Double progressHeight = Double.valueOf(0);
                    if (maxGoal != null) {
                        progressHeight = ((maxProgressROM * graphViewHeight) / maxGoal);
                    } else {
                        progressHeight = ((maxProgressROM * graphViewHeight) / 150);
                    }

                    // Bars taller than the chart are capped 15 dp short of the top. Example: 200
                    // degrees on 600 px with maxGoal 180 is 666 px, capped to 600 - 45 = 555 at
                    // density 3, which is 92.5%.
                    if (progressHeight > graphViewHeight) {
                        progressHeight = graphViewHeight.doubleValue() - dpToPx(15);
                    }

                    Double percentage = (progressHeight / graphViewHeight) * 100;

                    ViewGroup.LayoutParams progressButtonLayoutParams = progress.getLayoutParams();
                    progressButtonLayoutParams.height = progressHeight.intValue();

                    final int maxProgressROMFinal = maxProgressROM.intValue();

                    final ImageView progressPopupView = new ImageView(getApplicationContext());
                    progressPopupView.setImageBitmap(writeOnMarker(R.drawable.progress_marker, String.valueOf(maxProgressROMFinal) + "°").getBitmap());
                    RelativeLayout.LayoutParams progressMarkerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    progressMarkerLayoutParams.addRule(RelativeLayout.ABOVE, subGraphButtons.findViewById(R.id.dayPain).getId());

                    int progressX = ((dpToPx(45) + paddingRight) * j) + dpToPx(0);
                    int progressY = graphViewHeight - progressHeight.intValue() - dpToPx(30);
                    // Bars under half the chart height get their marker lifted another 40 dp.
                    if (percentage < 50) {
                        progressY = progressY - dpToPx(40);
                    }

                    progressMarkerLayoutParams.setMargins(progressX - dpToPx(25), progressY, 0, 0);

                    progressPopupView.setLayoutParams(progressMarkerLayoutParams);

                    progressPopupView.setVisibility(View.INVISIBLE);

                    progressPopupView.setContentDescription("progresspopup");
                    progressPopupView.setId(View.generateViewId());

                    dayGraph.addView(progressPopupView);

                    progress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            ArrayList<View> painPopupViews = new ArrayList<View>();
                            dayGraph.findViewsWithText(painPopupViews, "painpopup", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                            for (View mPopupView : painPopupViews) {
                                mPopupView.setVisibility(View.INVISIBLE);
                            }

                            ArrayList<View> goalPopupViews = new ArrayList<View>();
                            dayGraph.findViewsWithText(goalPopupViews, "goalpopup", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                            for (View mPopupView : goalPopupViews) {
                                mPopupView.setVisibility(View.INVISIBLE);
                            }

                            ArrayList<View> progressPopupViews = new ArrayList<View>();
                            dayGraph.findViewsWithText(progressPopupViews, "progresspopup", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                            for (View mPopupView : progressPopupViews) {
                                if (mPopupView.getId() != progressPopupView.getId()) {
                                    mPopupView.setVisibility(View.INVISIBLE);
                                }
                            }


                            if (progressPopupView.getVisibility() == View.VISIBLE) {
                                progressPopupView.setVisibility(View.INVISIBLE);
                            } else {
                                progressPopupView.setVisibility(View.VISIBLE);
                                progressPopupView.bringToFront();
                            }

                        }
                    });
                }

                final Button pain = (Button) subGraphButtons.findViewById(R.id.dayPain);
                Integer painReported = -1;

                // Walks the pain events in list order. On a matching day the last match sets the
                // shown level, and each match is compared with the previous match on the page to
                // decide whether a line joins them.
                for (PainEvent painEvent : weekOfData.painEvents) {

                    if (getDayOfWeek(painEvent.timestamp).equals(today)) {
                        painReported = painEvent.pain;

                        if (lastPainPoint == null) {
                            lastPainPoint = painEvent;
                        }

                        currentPainPoint = painEvent;
                        // Connect pain points reported on consecutive days
                        if (getDayOfWeek(lastPainPoint.timestamp) == getDayOfWeek(currentPainPoint.timestamp) - 1 || getDayOfWeek(lastPainPoint.timestamp) - 6 == getDayOfWeek(currentPainPoint.timestamp)) {
                            ArrayList<Integer> points = new ArrayList<Integer>();
                            points.add(previousDay);
                            points.add(Integer.valueOf(j));
                            painPoints.add(points);
                        }

                        lastPainPoint = painEvent;
                        previousDay = Integer.valueOf(j);
                    }

                }
                ArrayList<Integer> coords = new ArrayList<Integer>();
                // Columns without pain still add a null pair, so painCoords stays indexed by
                // column number for the line drawing below.
                if (painReported == -1) {
                    subGraphButtons.removeView(pain);
                    coords.add(null);
                    coords.add(null);
                    painCoords.add(coords);
                } else {
                    // Integer product, then divided by 10.0 and floored: pain 6 on a 600 px chart
                    // gives (5 * 490) / 10.0 = 245 px from the bottom, and pain 1 sits on the
                    // bottom.
                    int painHeight = Double.valueOf(Math.floor((painReported - 1) * (graphViewHeight - 110) / 10.0)).intValue();


                    RelativeLayout.LayoutParams painLayoutParams = new RelativeLayout.LayoutParams(dpToPx(15), dpToPx(15));
                    painLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    painLayoutParams.setMargins(dpToPx(25), 0, 0, painHeight);
                    pain.setLayoutParams(painLayoutParams);

                    final int painReportedFinal = painReported.intValue();

                    final ImageView painPopupView = new ImageView(getApplicationContext());
                    painPopupView.setImageBitmap(writeOnMarker(R.drawable.pain_marker, String.valueOf(painReportedFinal)).getBitmap());

                    RelativeLayout.LayoutParams painPopupLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    int painXCoords = (((dpToPx(45) + paddingRight) * j) + dpToPx(15));
                    int painYCoords = graphViewHeight - painHeight;
                    painPopupLayoutParams.setMargins(painXCoords - dpToPx(30), painYCoords - dpToPx(82), 0, 0);

                    painPopupView.setLayoutParams(painPopupLayoutParams);

                    painPopupView.setVisibility(View.INVISIBLE);

                    painPopupView.setContentDescription("painpopup");
                    painPopupView.setId(View.generateViewId());

                    dayGraph.addView(painPopupView);

                    pain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            ArrayList<View> goalPopupViews = new ArrayList<View>();
                            dayGraph.findViewsWithText(goalPopupViews, "goalpopup", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                            for (View mPopupView : goalPopupViews) {
                                mPopupView.setVisibility(View.INVISIBLE);
                            }

                            ArrayList<View> progressPopupViews = new ArrayList<View>();
                            dayGraph.findViewsWithText(progressPopupViews, "progresspopup", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                            for (View mPopupView : progressPopupViews) {
                                mPopupView.setVisibility(View.INVISIBLE);
                            }

                            ArrayList<View> painPopupViews = new ArrayList<View>();
                            dayGraph.findViewsWithText(painPopupViews, "painpopup", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                            for (View mPopupView : painPopupViews) {
                                if (mPopupView.getId() != painPopupView.getId()) {
                                    mPopupView.setVisibility(View.INVISIBLE);
                                }
                            }


                            if (painPopupView.getVisibility() == View.VISIBLE) {
                                painPopupView.setVisibility(View.INVISIBLE);
                            } else {
                                painPopupView.setVisibility(View.VISIBLE);
                                painPopupView.bringToFront();
                            }

                        }
                    });
                    // Line endpoint for this dot: 12 dp right of painXCoords and 32 dp above
                    // painYCoords, which is graphViewHeight minus the dot's bottom margin.
                    coords.add(Integer.valueOf(painXCoords + dpToPx(12)));
                    coords.add(Integer.valueOf(painYCoords - dpToPx(32)));
                    painCoords.add(coords);
                }

                // Keeps the pain dot above the goal and progress bars in the same column.
                dayGraph.bringChildToFront(pain);
            }

            ArrayList<ArrayList<Float>> painPointsToDraw = new ArrayList<ArrayList<Float>>();

            // Clears the weeks pager's views while day pages are built; the weeks button builds
            // them again through refreshWeeksGraphs.
            weeksViewPager.removeAllViews();

            // Lines are drawn only when at least one consecutive pair exists. Both ends of each
            // pair are columns with pain, so their coordinates are never null.
            if (painPoints.size() > 0) {
                ImageView drawingImageView = (ImageView) dayGraph.findViewById(R.id.dayDrawView);
                // One transparent bitmap the size of the chart holds every line of this page and
                // is shown in dayDrawView, which is then raised above the columns.
                Bitmap bitmap = Bitmap.createBitmap(graphViewWidth, graphViewHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                drawingImageView.setImageBitmap(bitmap);
                for ( ArrayList<Integer> painCombo : painPoints) {
                    int pain1Int = painCombo.get(0).intValue();
                    int pain2Int = painCombo.get(1).intValue();

                    ArrayList<Float> coordsToDraw = new ArrayList<Float>();

                    ArrayList<Integer> pain1Coords = painCoords.get(pain1Int);
                    float pain1x = pain1Coords.get(0).floatValue();
                    coordsToDraw.add(Float.valueOf(pain1x));
                    float pain1y = pain1Coords.get(1).floatValue();
                    coordsToDraw.add(Float.valueOf(pain1y));

                    ArrayList<Integer> pain2Coords = painCoords.get(pain2Int);
                    float pain2x = pain2Coords.get(0).floatValue();
                    coordsToDraw.add(Float.valueOf(pain2x));
                    float pain2y = pain2Coords.get(1).floatValue();
                    coordsToDraw.add(Float.valueOf(pain2y));

                    painPointsToDraw.add(coordsToDraw);

                    Paint paint = new Paint();
                    paint.setColor(Color.parseColor("#ff6600"));
                    paint.setStrokeWidth(5);

                    int startx = (int) pain1x;
                    int starty = (int) pain1y;
                    int endx = (int) pain2x;
                    int endy = (int) pain2y;

                    canvas.drawLine(startx, starty, endx, endy, paint);
                }
                dayGraph.bringChildToFront(drawingImageView);
            }

            // Tapping the page outside a bar hides every marker on it.
            dayGraph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    ArrayList<View> goalPopupViews = new ArrayList<View>();
                    dayGraph.findViewsWithText(goalPopupViews, "goalpopup", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                    for (View mPopupView : goalPopupViews) {
                        mPopupView.setVisibility(View.INVISIBLE);
                    }

                    ArrayList<View> progressPopupViews = new ArrayList<View>();
                    dayGraph.findViewsWithText(progressPopupViews, "progresspopup", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                    for (View mPopupView : progressPopupViews) {
                        mPopupView.setVisibility(View.INVISIBLE);
                    }

                    ArrayList<View> painPopupViews = new ArrayList<View>();
                    dayGraph.findViewsWithText(painPopupViews, "painpopup", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                    for (View mPopupView : painPopupViews) {
                        mPopupView.setVisibility(View.INVISIBLE);
                    }


                }
            });


            dayGraph.invalidate();
            dayGraph.bringToFront();
            dayGraphInflatedViews.add(dayGraph);
            // Resets the pain-line state so the next week's page starts without a previous pain
            // day.
            previousDay = null;
            lastPainPoint = null;
        }
        // Fewer than four pages are padded up to four with empty pages showing only the swipe
        // text. Example: two weeks give two filler pages.
        if (dayGraphInflatedViews.size() < 4) {
            int numberOfDayGraphs = dayGraphInflatedViews.size();
            for (int k = 0; k < 4 - numberOfDayGraphs; k++) {
                LayoutInflater weekLayoutInflater = getLayoutInflater();
                View weekGraphInflatedView = weekLayoutInflater.inflate(R.layout.day_graph, null);
                RelativeLayout emptyWeekGraph = (RelativeLayout) weekGraphInflatedView.findViewById(R.id.day_graph_container);
                emptyWeekGraph.removeView(emptyWeekGraph.findViewById(R.id.subGraphContainer));
                emptyWeekGraph.removeView(emptyWeekGraph.findViewById(R.id.weekTitle));
                emptyWeekGraph.removeView(emptyWeekGraph.findViewById(R.id.dayDrawView));

                TextView swipeText = (TextView) emptyWeekGraph.findViewById(R.id.swipeText);
                swipeText.setVisibility(View.VISIBLE);

                emptyWeekGraph.invalidate();

                dayGraphInflatedViews.add(weekGraphInflatedView);
            }
        }

        DayGraphAdapter dayGraphAdapter = new DayGraphAdapter(dayGraphInflatedViews);

        PagerAdapter adapter = new InfinitePagerAdapter(dayGraphAdapter);
        daysViewPager.setAdapter(adapter);
        daysViewPager.invalidate();
        // Selects the last page in the list; with four or more weeks that is the newest one.
        daysViewPager.setCurrentItem((dayGraphInflatedViews.size() - 1), true);
        adapter.notifyDataSetChanged();

        // Empties the shared pair list so the next build starts clean.
        painPoints.clear();

    }


    /**
     * Each page shows up to seven weeks, one per column. The page count is size / 7 rounded up.
     * With 10 weeks that is 2 pages: weeks 1 to 7, then 8 to 10.
     */
    public void refreshWeeksGraphs() {
        ArrayList<View> weekGraphInflatedViews = new ArrayList<View>();
        ArrayList<WeekOfData> weekGroup = new ArrayList<WeekOfData>();
        for (int i = 0; i < Math.ceil(activeWeeksOfData.size() / 7.0); i++ ) {

            ArrayList<ArrayList<Integer>> consecutivePainPointsInWeekGroup = new ArrayList<ArrayList<Integer>>();
            weekGroup = new ArrayList<WeekOfData>();
            // Collects weeks i * 7 to i * 7 + 6; indexes past the end of the list are skipped, so
            // the last group may be short.
            for (int k = i * 7; k <
                    (i + 1) * 7; k++) {
                if (k < activeWeeksOfData.size()) {
                    weekGroup.add(activeWeeksOfData.get(k));
                }
            }

            LayoutInflater weekLayoutInflater = getLayoutInflater();
            View weekGraphInflatedView = weekLayoutInflater.inflate(R.layout.day_graph, null);
            final RelativeLayout weekGraph = (RelativeLayout) weekGraphInflatedView.findViewById(R.id.day_graph_container);

            TextView weekTitle = (TextView) weekGraph.findViewById(R.id.weekTitle);
            // Week pages have no single title, because each column is labelled with its own week
            // number.
            weekTitle.setVisibility(View.INVISIBLE);

            ArrayList<ArrayList<Integer>> painCoords = new ArrayList<ArrayList<Integer>>();
            for (int j = 0; j < 7; j++) {
                Resources resources = getResources();
                String subgraphIdString = "daySubgraph" + (j + 1);
                int subgraphId = resources.getIdentifier(subgraphIdString, "id", getPackageName());
                RelativeLayout weekSubgraph = (RelativeLayout) weekGraph.findViewById(subgraphId);

                // Columns past the group's size stay in the layout but are made invisible; a last
                // page of 3 weeks hides columns 4 to 7. Only shown columns add an entry to
                // painCoords.
                if (j >= weekGroup.size()) {
                    weekSubgraph.setVisibility(View.INVISIBLE);
                } else {

                    WeekOfData currentWeek = weekGroup.get(j);

                    int subgraphWidthInPx = dpToPx(45);
                    final LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(subgraphWidthInPx, LinearLayout.LayoutParams.MATCH_PARENT);
                    int subGraphWidthTotal = subgraphWidthInPx * 7;
                    int paddingRight = (graphViewWidth - subGraphWidthTotal) / 6;
                    if (j == 6 || paddingRight < 1) {
                        relativeParams.setMargins(0, 0, 0, 0);
                    } else {
                        relativeParams.setMargins(0, 0, paddingRight, 0);
                    }
                    weekSubgraph.setLayoutParams(relativeParams);

                    TextView dayTitle = (TextView) weekSubgraph.findViewById(R.id.dayTitle);
                    // Week number counts from 1 by position in activeWeeksOfData, matching the
                    // "Week n" titles of the day pages.
                    dayTitle.setText("Wk " + (activeWeeksOfData.indexOf(currentWeek) + 1));

                    RelativeLayout subGraphButtons = (RelativeLayout) weekSubgraph.findViewById(R.id.subGraphButtons);
                    // Highest goal range among the week's goal events, skipping nulls; 0 when
                    // there is none, which gives a zero-height goal bar.
                    Double maxGoalROM = Double.valueOf(0);
                    for (Event dayGoal : currentWeek.goalEvents) {
                        if (dayGoal.range_of_motion != null) {
                            if (dayGoal.range_of_motion > maxGoalROM) {
                                maxGoalROM = dayGoal.range_of_motion;
                            }
                        }
                    }

                    final Button goalButton = (Button) subGraphButtons.findViewById(R.id.dayGoal);
                    Double goalHeight = Double.valueOf(0);
                    Double percentage = Double.valueOf(0);


                    if (maxGoal != null) {
                        goalHeight = ((maxGoalROM * graphViewHeight) / maxGoal);
                        percentage = (maxGoalROM / maxGoal) * 100;
                    } else {
                        goalHeight = ((maxGoalROM * graphViewHeight) / 150);
                        percentage = (maxGoalROM / 150) * 100;
                    }

                    ViewGroup.LayoutParams goalButtonLayoutParams = goalButton.getLayoutParams();
                    goalButtonLayoutParams.height = goalHeight.intValue();

                    final int goalROMFinal = maxGoalROM.intValue();

                    final ImageView goalPopupView = new ImageView(getApplicationContext());
                    goalPopupView.setImageBitmap(writeOnMarker(R.drawable.goal_marker, String.valueOf(goalROMFinal) + "°").getBitmap());

                    RelativeLayout.LayoutParams goalPopupLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    goalPopupLayoutParams.addRule(RelativeLayout.ABOVE, subGraphButtons.findViewById(R.id.dayPain).getId());
                    int goalX = ((dpToPx(45) + paddingRight) * j) + dpToPx(40);
                    int goalY = graphViewHeight - goalHeight.intValue() - dpToPx(15);
                    // Same bands as the day pages, except that at 97% or above both of the last
                    // two branches apply, lifting the marker by 20 + 8 = 28 dp.
                    if (percentage < 85) {
                        Log.v("Percent", "Less than 75%");
                        goalY = goalY - dpToPx(HIGH_GOAL);
                    }
                    if (percentage >= 85 && percentage < 90) {
                        goalY = goalY - dpToPx(MID_GOAL);
                    }
                    if (percentage >= 90 && percentage < 95) {
                        goalY = goalY - dpToPx(LOW_GOAL);
                    }
                    if (percentage >= 95) {
                        goalY = goalY - dpToPx(LOWEST_GOAL);
                    }
                    if (percentage >= 97) {
                        goalY = goalY - dpToPx(REAL_LOWEST_GOAL);
                    }
                    goalPopupLayoutParams.setMargins(goalX - dpToPx(35), goalY, 0, 0);

                    goalPopupView.setVisibility(View.INVISIBLE);

                    goalPopupView.setLayoutParams(goalPopupLayoutParams);

                    weekGraph.addView(goalPopupView);

                    // Week markers have no content description, so the clicks here only toggle
                    // their own marker and do not hide the others.
                    goalButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            Log.v("Goal ROM: ", String.valueOf(goalROMFinal));
                            if (goalPopupView.getVisibility() == View.VISIBLE) {
                                goalPopupView.setVisibility(View.INVISIBLE);
                            } else {
                                goalPopupView.setVisibility(View.VISIBLE);
                                goalPopupView.bringToFront();
                            }

                        }
                    });


                    Button progress = (Button) subGraphButtons.findViewById(R.id.dayProgress);
                    Double maxProgressROM = Double.valueOf(-1);
                    // Best range over all of the week's events, regardless of day; -1 remains when
                    // the week has none, and the bar is removed.
                    for (Event progressEvent : currentWeek.events) {
                        if (progressEvent.range_of_motion > maxProgressROM) {
                            maxProgressROM = progressEvent.range_of_motion;
                        }
                    }

                    if (maxProgressROM == -1) {
                        subGraphButtons.removeView(progress);
                    } else {
                        Double progressHeight = Double.valueOf(0);
                        if (maxGoal != null) {
                            progressHeight = ((maxProgressROM * graphViewHeight) / maxGoal);
                        } else {
                            progressHeight = ((maxProgressROM * graphViewHeight) / 150);
                        }

                        if (progressHeight > graphViewHeight) {
                            progressHeight = graphViewHeight.doubleValue() - dpToPx(15);
                        }

                        percentage = (progressHeight / graphViewHeight) * 100;

                        ViewGroup.LayoutParams progressButtonLayoutParams = progress.getLayoutParams();
                        progressButtonLayoutParams.height = progressHeight.intValue();

                        final int maxProgressROMFinal = maxProgressROM.intValue();

                        final ImageView progressPopupView = new ImageView(getApplicationContext());
                        progressPopupView.setImageBitmap(writeOnMarker(R.drawable.progress_marker, String.valueOf(maxProgressROMFinal) + "°").getBitmap());
                        RelativeLayout.LayoutParams progressMarkerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        int progressX = j * (dpToPx(45) + paddingRight);
                        int progressY = graphViewHeight - progressHeight.intValue() - dpToPx(30);
                        if (percentage < 50) {
                            progressY = progressY - dpToPx(40);
                        }

                        progressMarkerLayoutParams.setMargins(progressX - dpToPx(25), progressY, 0, 0);

                        progressPopupView.setLayoutParams(progressMarkerLayoutParams);

                        progressPopupView.setVisibility(View.INVISIBLE);

                        weekGraph.addView(progressPopupView);

                        progress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                Log.v("Progress ROM: ", String.valueOf(maxProgressROMFinal));
                                if (progressPopupView.getVisibility() == View.VISIBLE) {
                                    progressPopupView.setVisibility(View.INVISIBLE);
                                } else {
                                    progressPopupView.setVisibility(View.VISIBLE);
                                    progressPopupView.bringToFront();
                                }

                            }
                        });
                    }


                    final Button pain = (Button) subGraphButtons.findViewById(R.id.dayPain);

                    // The highest pain level reported in the week is shown, while a day column
                    // shows the last report for that day.
                    Integer maxPainReported = -1;
                    for (PainEvent painEvent : currentWeek.painEvents) {
                        if (painEvent.pain > maxPainReported) {
                            maxPainReported = painEvent.pain;
                        }

                    }

                    // Connect pain points of consecutive weeks within this group
                    if (maxPainReported != -1) {
                        // Links weeks that follow each other directly, storing positions on this
                        // page by subtracting i * 7. Example: weeks at indexes 8 and 9, both with
                        // pain, on page i = 1 give the pair (1, 2). A week without pain between
                        // them breaks the line.
                        int currentWeekIndex = patientDataWeeks.indexOf(currentWeek);
                        if (previousWeekIndex == null) {
                            previousWeekIndex = currentWeekIndex;
                        }
                        if ((currentWeekIndex - 1) == previousWeekIndex) {
                            ArrayList<Integer> consecutivePainPointsInWeeks = new ArrayList<Integer>();
                            consecutivePainPointsInWeeks.add((previousWeekIndex - (i * 7)));
                            consecutivePainPointsInWeeks.add(currentWeekIndex - (i * 7));
                            consecutivePainPointsInWeekGroup.add(consecutivePainPointsInWeeks);
                        }
                        previousWeekIndex = currentWeekIndex;
                    }

                    ArrayList<Integer> coords = new ArrayList<Integer>();
                    if (maxPainReported == -1) {
                        subGraphButtons.removeView(pain);
                        coords.add(null);
                        coords.add(null);
                        painCoords.add(coords);
                    } else {
                        // Same pain height formula as the day pages: level 1 on the bottom, each
                        // further level (graphViewHeight - 110) / 10 px higher.
                        int painHeight = Double.valueOf(Math.floor((maxPainReported - 1) * (graphViewHeight - 110) / 10.0)).intValue();

                        RelativeLayout.LayoutParams painLayoutParams = new RelativeLayout.LayoutParams(dpToPx(15), dpToPx(15));
                        painLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        painLayoutParams.setMargins(dpToPx(25), 0, 0, painHeight);
                        pain.setLayoutParams(painLayoutParams);

                        final int painReportedFinal = maxPainReported.intValue();

                        final ImageView painPopupView = new ImageView(getApplicationContext());
                        painPopupView.setImageBitmap(writeOnMarker(R.drawable.pain_marker, String.valueOf(painReportedFinal)).getBitmap());

                        RelativeLayout.LayoutParams painPopupLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int painXCoords = (((dpToPx(45) + paddingRight) * j) + dpToPx(5));
                        int painYCoords = graphViewHeight - painHeight;
                        painPopupLayoutParams.setMargins(painXCoords - dpToPx(30), painYCoords - dpToPx(86), 0, 0);

                        painPopupView.setLayoutParams(painPopupLayoutParams);

                        painPopupView.setVisibility(View.INVISIBLE);

                        weekGraph.addView(painPopupView);

                        pain.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                Log.v("Pain: ", String.valueOf(painReportedFinal));
                                if (painPopupView.getVisibility() == View.VISIBLE) {
                                    painPopupView.setVisibility(View.INVISIBLE);
                                } else {
                                    painPopupView.setVisibility(View.VISIBLE);
                                    painPopupView.bringToFront();
                                }

                            }
                        });

                        coords.add(Integer.valueOf(painXCoords + dpToPx(12)));
                        coords.add(Integer.valueOf(painYCoords - dpToPx(32)));
                        painCoords.add(coords);
                    }
                }


                weekGraph.bringChildToFront(weekSubgraph);
            }

            // Empties the days pager while week pages are built; this is why the days button
            // rebuilds the day pages when switching back.
            daysViewPager.removeAllViews();

            if (consecutivePainPointsInWeekGroup.size() > 0) {
                ImageView drawingImageView = (ImageView) weekGraph.findViewById(R.id.dayDrawView);
                Bitmap bitmap = Bitmap.createBitmap(graphViewWidth, graphViewHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                drawingImageView.setImageBitmap(bitmap);
                for ( ArrayList<Integer> painCombo : consecutivePainPointsInWeekGroup) {
                    int pain1Int = painCombo.get(0).intValue();
                    int pain2Int = painCombo.get(1).intValue();

                    ArrayList<Float> coordsToDraw = new ArrayList<Float>();

                    ArrayList<Integer> pain1Coords = painCoords.get(pain1Int);
                    float pain1x = pain1Coords.get(0).floatValue();
                    coordsToDraw.add(Float.valueOf(pain1x));
                    float pain1y = pain1Coords.get(1).floatValue();
                    coordsToDraw.add(Float.valueOf(pain1y));

                    ArrayList<Integer> pain2Coords = painCoords.get(pain2Int);
                    float pain2x = pain2Coords.get(0).floatValue();
                    coordsToDraw.add(Float.valueOf(pain2x));
                    float pain2y = pain2Coords.get(1).floatValue();
                    coordsToDraw.add(Float.valueOf(pain2y));

                    Paint paint = new Paint();
                    paint.setColor(Color.parseColor("#ff6600"));
                    paint.setStrokeWidth(5);

                    int startx = (int) pain1x;
                    int starty = (int) pain1y;
                    int endx = (int) pain2x;
                    int endy = (int) pain2y;

                    canvas.drawLine(startx, starty, endx, endy, paint);
                }
                weekGraph.bringChildToFront(drawingImageView);
            }


            weekGraph.invalidate();
            weekGraphInflatedViews.add(weekGraph);
            previousDay = null;
            lastPainPoint = null;
            previousWeekIndex = null;
        }

        int numberOfFakeGraphs = 1;

        // Pads to four pages with empty swipe-text pages, as the day pages do.
        if (weekGraphInflatedViews.size() < 4) {
            int numberOfWeekGraphs = weekGraphInflatedViews.size();
            for (int k = 0; k < 4 - numberOfWeekGraphs; k++) {
                numberOfFakeGraphs++;
                LayoutInflater weekLayoutInflater = getLayoutInflater();
                View weekGraphInflatedView = weekLayoutInflater.inflate(R.layout.day_graph, null);
                RelativeLayout emptyWeekGraph = (RelativeLayout) weekGraphInflatedView.findViewById(R.id.day_graph_container);
                emptyWeekGraph.removeView(emptyWeekGraph.findViewById(R.id.subGraphContainer));
                emptyWeekGraph.removeView(emptyWeekGraph.findViewById(R.id.weekTitle));
                emptyWeekGraph.removeView(emptyWeekGraph.findViewById(R.id.dayDrawView));

                TextView swipeText = (TextView) emptyWeekGraph.findViewById(R.id.swipeText);
                swipeText.setVisibility(View.VISIBLE);

                weekGraphInflatedViews.add(weekGraphInflatedView);
            }
        }

        DayGraphAdapter weekGraphAdapter = new DayGraphAdapter(weekGraphInflatedViews);

        PagerAdapter adapter = new InfinitePagerAdapter(weekGraphAdapter);

        weeksViewPager.setAdapter(adapter);
    }


    /**
     * Slider range is the goal's duration in days. Days past it are clamped: a 42-day goal started
     * 50 days ago shows 42 of 42, and the thumb image carries the same number.
     */
    public void refreshDaySlider() {
        PatientManager patientManager = PatientManager.getInstance();
        patientManager.mContext = getApplicationContext();
        Goal goal = patientManager.currentGoal;
        Integer daysIntoGoal = patientManager.getDaysSinceGoalStarted();
        Integer goalDuration = goal.duration;
        if (daysIntoGoal > goalDuration) {
            daysIntoGoal = goalDuration;
        }
        daysSeekBar.setMax(goalDuration);
        daysSeekBar.setProgress(daysIntoGoal);
        daysSeekBar.setThumb(writeOnDrawable(R.drawable.thumb_small, String.valueOf(daysIntoGoal)));

        TextView seekBarMax = (TextView) findViewById(R.id.seekBarMax);
        seekBarMax.setText(String.valueOf(goalDuration));
    }


    /**
     * Completion is the last recorded range as a percentage of the goal measurement, capped at
     * 100. Example: 90 of 120 gives 75% Complete. A zero measurement gives Infinity, which the cap
     * turns into 100, and 0 / 0 gives NaN, whose intValue is 0. It also fixes maxGoal at 180 for
     * the chart scale.
     */
    public void refreshCompletion() {
        PatientManager patientManager = PatientManager.getInstance();
        Integer lastROM = patientManager.getLastROMValue();
        Log.v("lastROM", String.valueOf(patientManager.getLastROMValue()));
        Goal goal = patientManager.currentGoal;
        Integer romMax = goal.measurement;
        maxGoal = 180;
        completionBar.setMax(100);
        Double progress = ((lastROM.doubleValue() / romMax.doubleValue()) * 100);
        if (progress > 100) {
            progress = Double.valueOf(100);
        }
        completionBar.setProgress(progress.intValue());
        TextView completionBarTitle = (TextView) findViewById(R.id.completionBarTitle);
        completionBarTitle.setText(String.valueOf(progress.intValue()) + "% Complete");
    }


    /**
     * -1 from PatientManager means no event for the current goal. Otherwise the text is highestROM
     * + 1, added as numbers before the string: 89 shows "90°".
     */
    public void refreshROM() {
        PatientManager patientManager = PatientManager.getInstance();
        Integer highestROM = patientManager.loadHighestEventForCurrentGoal();
        if (highestROM == -1) {
            maxROMText.setText("N/A");
        } else {
            maxROMText.setText(highestROM + 1 + "°");
        }

    }


    /**
     * Reads the days pager's current size in pixels; refreshDayGraphs calls it only while
     * graphViewHeight is null.
     */
    public void getGraphViewSize() {
        graphViewWidth = graphView.getWidth();
        graphViewHeight = graphView.getHeight();
    }

    /**
     * Weekday in the default time zone, 1 = Sunday to 7 = Saturday, compared with the day column
     * numbers.
     */
    public Integer getDayOfWeek(Date date) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        return Integer.valueOf(cal.get(Calendar.DAY_OF_WEEK));

    }


    /**
     * Runs retrieveData on an AsyncTask worker thread; retrieveData and refreshGraphs post their
     * UI work back to the UI thread themselves.
     */
    private class retrieveDataInBackground extends AsyncTask {

        protected Object doInBackground(Object... arg0) {
            retrieveData();
            return null;
        }
    }

    /**
     * Checks the shared BTDone flag over and over until it turns true, then posts a reload 1500 ms
     * later.
     */
    private class checkIfBTDone extends AsyncTask {

        protected Object doInBackground(Object... arg0) {
            PatientManager patientManager = PatientManager.getInstance();
            // Wait until the Bluetooth transfer has finished
            while (!patientManager.BTDone) {

            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new retrieveDataInBackground().execute();
                }
            }, 1500);
            return null;
        }
    }
}
