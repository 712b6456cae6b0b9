/*
 * Lists the time entries stored in the local database for one event and re-uploads every entry
 * whose upload status is not "OK". onCreate needs an EventInfo extra and opens that event's
 * database, and onResume reloads the list each time the screen comes back, for example after an
 * entry was edited. The retry menu item starts a sequential sync. continueSync finds the next
 * entry that is not uploaded, newTime builds a GET URL and starts UploadTimeRecord, and its
 * onPostExecute stores the result and calls continueSync again from the next index. mSyncIndex
 * links each finished background upload back to its entry, so the uploads run one after another.
 */
package dk.jaldedex.ultimatelite;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An activity representing a list of TimeEntries. This activity
 * presents a list of items which are stored in database.
 * <p/>
 * This activity also has a database sync feature which allow us
 * to re-sync all not uploaded time entries.
 */
public class TimeLogActivity extends BaseActivity {

    private static final int MAX_SYNC_CONNECTIONS = 5;

    /**
     * Replaced by fetchData on every resume; its indices match both the ListView positions and
     * mSyncIndex.
     */
    private List<TimeEntry> mTimes = new ArrayList<>();
    private EventInfo mEventInfo;
    private TimeLogAdapter mAdapter;
    private AppDatabase mDb;
    private ListView mListView;
    private MenuItem mSyncButton;
    /**
     * Index in mTimes of the entry whose upload is in flight; onPostExecute reads it to know which
     * entry to update.
     */
    private int mSyncIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.title_activity_log));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // EventInfo is required
        mEventInfo = getIntent().getParcelableExtra("extra_event_info");
        // Without an event there is no database to open, so the activity closes before mDb or the
        // list is set up.
        if(mEventInfo == null) {
            finish();
            return;
        }

        mListView = findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(TimeLogActivity.this, TimeEditActivity.class);
                // Positions line up with mTimes because the adapter shown in the list is built
                // from that same list in fetchData.
                intent.putExtra("extra_time_entry", mTimes.get(i));
                intent.putExtra("extra_event_info", mEventInfo);
                startActivity(intent);
            }
        });

        // Open the database of this event
        mDb = AppDatabase.getAppDatabase(getApplicationContext(), mEventInfo.getLoginInfo().getEvent());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update our list
        fetchData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_time_log, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_retry) {
            // Must be stored before restartSync, because restartSync and continueSync enable and
            // disable this item.
            mSyncButton = item;

            restartSync();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void fetchData() {
        // Re-reading all entries picks up status changes made elsewhere, and a new adapter is
        // attached so the rows show them.
        mTimes = mDb.timeEntryDao().getAll();

        mAdapter = new TimeLogAdapter(mTimes, getApplicationContext());
        mListView.setAdapter(mAdapter);

        Log.d("DB", "Entries: " + mDb.timeEntryDao().countTimeEntries());
    }

    private void restartSync() {
        // When offline, a dialog is shown and the button keeps its current state.
        if(isConnected()) {
            mSyncButton.setEnabled(false);
            // Every sync pass scans from the first entry.
            mSyncIndex = 0;

            continueSync(0);
        } else {
            showDialog("No Network!", "Please check your internet connection, or try again later.");
        }
    }

    // Uploads the next entry from offset on that is not uploaded yet; re-enables the button when none is left
    private void continueSync(int offset) {
        // Stays true when no entry from offset onward lacks "OK". For statuses [OK, ERROR, OK]
        // from offset 0, index 1 is uploaded and the button is disabled. After that result,
        // continueSync(2) finds only OK, so the button is enabled again.
        boolean allDone = true;
        for (int i=offset; i < mTimes.size(); i++) {
            TimeEntry entry = mTimes.get(i);
            // The comparison ignores case, so "ok" also counts as uploaded; "ERROR" and any other
            // status is retried.
            if(!entry.getUploadStatus().equalsIgnoreCase("OK")) {
                newTime(entry);
                allDone = false;
                // This is set after newTime returns but before onPostExecute can run, since both
                // run on the main thread.
                mSyncIndex = i;
                break;
            }
        }

        // The button is disabled while an upload is chained and enabled once the scan finds
        // nothing left.
        mSyncButton.setEnabled(allDone);
    }

    private void newTime(TimeEntry entry) {
        try {
            // Locale.US keeps the %d location id in ASCII digits. The user and token are
            // URI-encoded, and the date comes already encoded from the entry. The color parameter
            // is added only when the color name is not empty.
            String uploadUrl = String.format(Locale.US, "%s?eventid=%s&username=%s&method=newtime&bib=%s&time=%s&location=%d%s&token=%s&checksum=0",
                    App.getServerUrl("https://registration.example/api/apptiming.php"),
                    mEventInfo.getLoginInfo().getEvent(),
                    Uri.encode(mEventInfo.getLoginInfo().getUser()),
                    entry.getBib(),
                    entry.getUrlEncodedDateTime(),
                    entry.getLocationId(),
                    entry.getColorName().length() > 0 ? "&color=" + entry.getColorName() : "",
                    Uri.encode(mEventInfo.getLoginInfo().getToken()));
            // Returns at once; the outcome arrives later in onPostExecute on the main thread.
            new UploadTimeRecord().execute(uploadUrl);
        } catch (Exception e) {
            e.printStackTrace();
            continueSync(mSyncIndex+1);
        }
    }

    /**
     * Takes the upload URL and returns whether the server reported success; progress values are
     * never published.
     */
    private class UploadTimeRecord extends AsyncTask<String, Long, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            InputStream iStream;
            String response = "";
            try {
                URL url = new URL(params[0]);
                // The regex masks the token value so it does not appear in the log.
                Log.d("DEBUG", "Uploading: " + params[0].replaceAll("token=[^&]*", "token=***"));

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The read timeout is 10 s and the connect timeout is 15 s; a timeout throws and
                // is caught below as a failure.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setUseCaches(true);

                conn.connect();
                int httpResp = conn.getResponseCode();
                Log.d("DEBUG", "HTTP response: " + httpResp);
                // Any status other than 200 counts as a failure; for example, a 500 leads to the
                // status "ERROR".
                if (httpResp != HttpURLConnection.HTTP_OK) {
                    return false;
                }

                iStream = conn.getInputStream();
            } catch (Exception e){
                e.printStackTrace();
                return false;
            }

            try {
                if (iStream != null) {
                    // The reader uses an 8-character buffer, and lines are rejoined with "\n" so
                    // the whole body can be searched.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(iStream), 8);
                    StringBuilder buffer = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        buffer.append(line).append("\n");
                    }
                    iStream.close();
                    response = buffer.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            Log.d("DEBUG", "Upload response: " + response);

            // Success needs a status element of ok somewhere in the body. Lowercasing makes a
            // match ignore case, so <STATUS>OK</STATUS> also passes.
            return  response.toLowerCase().contains("<status>ok</status>");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // mSyncIndex still names the uploaded entry, since only continueSync changes it and
            // that runs below.
            TimeEntry entry = mTimes.get(mSyncIndex);
            // A null result is treated as a failure.
            if(result != null && result) {
                Log.d("DEBUG", "Upload Time Record success");
                entry.setUploadStatus("OK");
            } else {
                Log.d("DEBUG", "Upload Time Record failed");
                entry.setUploadStatus("ERROR");
            }

            // The status is written to the database before the next upload starts, so the result
            // survives even if the chain stops.
            mDb.timeEntryDao().update(entry);
            mAdapter.notifyDataSetChanged();

            // Moving on from the next index means an entry that just failed is not retried in the
            // same pass, so each pass ends.
            continueSync(mSyncIndex+1);
        }

    }
}
