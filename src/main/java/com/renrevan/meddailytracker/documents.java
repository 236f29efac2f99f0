/*
 * Activity that lists the patient's documents and opens the tapped one in the document viewer.
 * onCreate builds a right-side sliding navigation menu whose row positions map to app screens. It
 * then starts a background task that has the shared PatientManager load documents. The task passes
 * the result to patientManagerSetDocuments, which posts reloadData to the UI thread to rebuild the
 * list adapter. The `documents` field, written off the UI thread and read on it, plus the parallel
 * URL list inside reloadData, carry the data between those steps.
 */
package com.renrevan.meddailytracker;

import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renrevan.meddailytracker.Managers.PatientManager;
import com.renrevan.meddailytracker.Managers.SettingsManager;
import com.renrevan.meddailytracker.Models.Document;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class documents extends AppCompatActivity {

    private SlidingMenu mSlidingMenu;
    private ListView mDocumentList;
    private ArrayList<Document> documents;
    private PatientManager mPatientManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);
        setTitle("Documents");

        mDocumentList = (ListView)findViewById(R.id.documentListView);

        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.RIGHT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Integer width = size.x;

        // Uses double division, so nothing is truncated until intValue. For example, width 1080
        // gives 720 and that offset is used. Width 810 gives 540, which is below 600, so the fixed
        // 200 px applies; any width under 900 gets 200.
        Double twoThirdsOfWidth = (width/3.)*2;
        if (twoThirdsOfWidth < 600) {
            mSlidingMenu.setBehindOffset(200);
        } else {
            mSlidingMenu.setBehindOffset(twoThirdsOfWidth.intValue());
        }

        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);

        mSlidingMenu.setMenu(R.layout.nav_menu);

        // Looked up only after setMenu, which has placed the nav_menu layout into the window that
        // findViewById searches.
        ListView navLv = (ListView) findViewById(R.id.navLV);
        String[] navItems = getResources().getStringArray(R.array.nav_items);
        ArrayAdapter<String> navAdapter = new ArrayAdapter<String>(this, R.layout.blue_listitem, R.id.blue_content, navItems);
        navLv.setAdapter(navAdapter);
        navLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of the nav_items string array. Cases 0 and 1 both
                // open mainActivity, with 1 adding shouldSync=true. Case 4 opens a new instance of
                // this same screen, and positions outside 0–8 do nothing.
                switch (position) {
                    case 0:
                        Intent mainActivity = new Intent(documents.this, mainActivity.class);
                        startActivity(mainActivity);
                        break;
                    case 1:
                        Intent mainActivitySync = new Intent(documents.this, mainActivity.class);
                        mainActivitySync.putExtra("shouldSync", true);
                        startActivity(mainActivitySync);
                        break;
                    case 2:
                        Intent reportPainLevel = new Intent(documents.this, reportPainLevel.class);
                        startActivity(reportPainLevel);
                        break;
                    case 3:
                        Intent reportKneeExtension = new Intent(documents.this, reportKneeExtension.class);
                        startActivity(reportKneeExtension);
                        break;
                    case 4:
                        Intent documents = new Intent(documents.this, documents.class);
                        startActivity(documents);
                        break;
                    case 5:
                        Intent goals = new Intent(documents.this, com.renrevan.meddailytracker.goals.class);
                        startActivity(goals);
                        break;
                    case 6:
                        Intent moreInformation = new Intent(documents.this, com.renrevan.meddailytracker.moreInformation.class);
                        startActivity(moreInformation);
                        break;
                    case 7:
                        Intent question = new Intent(documents.this, com.renrevan.meddailytracker.question.class);
                        startActivity(question);
                        break;
                    case 8:
                        Intent login = new Intent(documents.this, com.renrevan.meddailytracker.login.class);
                        // Clears the shared access token before opening login.
                        SettingsManager.getInstance().accessToken = "";
                        startActivity(login);
                        break;
                    default:
                        break;
                }
            }
        });

        // The menu opens at launch, and the showContent posted in onStart shuts it 300 ms later. A
        // later start finds it shut and leaves it so.
        mSlidingMenu.toggle();
        // Document loading runs off the UI thread; its result reaches the list only through
        // patientManagerSetDocuments.
        new Connection().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.supportInvalidateOptionsMenu();
        // Adds a single always-shown item with id 0, which onOptionsItemSelected maps to toggling
        // the sliding menu.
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
        // The Handler is created on the UI thread here, so showContent runs there after 300 ms on
        // every start, not only the first.
        handler.postDelayed(runnable, 300);
        super.onStart();
    }

    /**
     * Runs on the background task's thread, which is why the adapter rebuild is posted with
     * runOnUiThread. When the manager has no list, only a verbose log line is written and the
     * screen keeps whatever list it showed before.
     */
    public void patientManagerSetDocuments() {
        if (mPatientManager.mDocuments == null) {
            Log.v("Patient Manager: ", "mDocuments is null");
        } else {
            documents = mPatientManager.mDocuments;
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadData();
                }
            });
        }
    }

    /**
     * Builds names and URLs in the same order from `documents`, so a row's position indexes its
     * URL. Tapping row 2 opens the third document's url. It must run on the UI thread with
     * `documents` non-null, which patientManagerSetDocuments ensures before posting it. An empty
     * list gives an empty adapter.
     */
    public void reloadData() {

        ArrayList<String> documentNames = new ArrayList<>();
        final ArrayList<String> urlList = new ArrayList<>();
        for (Document document : documents) {
            documentNames.add(document.filename);
            urlList.add(document.url);
        }

        String[] docNamesArray = documentNames.toArray(new String[documentNames.size()]);

        ArrayAdapter<String> docAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, docNamesArray);
        mDocumentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDocument(urlList.get(position));
            }
        });

        mDocumentList.setAdapter(docAdapter);
    }

    /**
     * Passes the URL to the document viewer activity under the extra key pdfURL.
     */
    public void openDocument(String documentURL) {
        Intent documentViewer = new Intent(this, com.renrevan.meddailytracker.documentViewer.class);
        documentViewer.putExtra("pdfURL", documentURL);
        startActivity(documentViewer);
    }

    /**
     * Raw AsyncTask that returns null and has no onPostExecute. All results reach the screen
     * through patientManagerSetDocuments, called from doInBackground after loadDocuments.
     */
    private class Connection extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {

            // Assigns the field first because patientManagerSetDocuments reads mPatientManager and
            // would fail if it were still unset.
            mPatientManager = PatientManager.getInstance();
            mPatientManager.mContext = getApplicationContext();
            mPatientManager.loadDocuments();
            patientManagerSetDocuments();
            return null;
        }
    }
}
