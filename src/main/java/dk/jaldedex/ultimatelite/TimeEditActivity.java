/*
 * Lets the user change one saved timing entry passed in the launching Intent: bib, location, date
 * and time are edited on a working entry while the original is kept as it arrived. Pressing OK
 * with a network present first sends the original bib and location to the server with a fixed
 * epoch time. Only if that request returns HTTP 200 is the original removed from the local
 * database and the edited values sent. The second request's outcome is written into the edited
 * entry's upload status, the entry is saved locally either way, and the screen then goes back.
 */
package dk.jaldedex.ultimatelite;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.ActionBar;

import com.ikovac.timepickerwithseconds.MyTimePickerDialog;
import com.ikovac.timepickerwithseconds.TimePicker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class TimeEditActivity extends TimeBaseActivity {


    /**
     * Entry as received from the Intent; the reset request and the database delete use its bib,
     * location and color, never the edited values.
     */
    private TimeEntry mOriginalTimeEntry = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mOriginalTimeEntry = getIntent().getParcelableExtra("extra_time_entry");

        // Without the extra there is nothing to edit; the return is needed because finish() does
        // not stop the rest of onCreate, which would otherwise build a working entry from null.
        if (mOriginalTimeEntry == null)
        {
            finish();
            return;
        }

        // Edits go to this working entry built from the original, so the original's values stay
        // available for the reset request.
        mTimeEntry = new TimeEntry(mOriginalTimeEntry);


        updateAndShowRecordView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // OK starts disabled on each resume and is enabled again only by an edit: a keypad key, a
        // location click, or a date or time pick.
        enableOkButton(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves like Back, so it leaves without sending or saving anything.
        onBackPressed();
        return true;
    }

    /**
     * Fills the record views from the working entry and wires the location, date and time views so
     * that each click or picker result enables OK.
     */
    private void updateAndShowRecordView() {
        mRecordContainerView.setVisibility(View.VISIBLE);
        mRecordBibView.setText(mTimeEntry.getBib());
        mRecordLocationView.setText(mTimeEntry.getLocationTitle());
        mRecordDateView.setText(mTimeEntry.getDateName().toUpperCase());
        mRecordTimeView.setText(mTimeEntry.getTimeName());
        mRecordLocationView.setBackgroundColor(getResources().getColor(mTimeEntry.getColorRes()));
        mRecordDateView.setBackgroundColor(getResources().getColor(mTimeEntry.getColorRes()));
        mRecordTimeView.setBackgroundColor(getResources().getColor(mTimeEntry.getColorRes()));
        mRecordTimeView.setBackgroundColor(getResources().getColor(R.color.white));
        mTimeContainerView.setVisibility(View.INVISIBLE);

        mRecordLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLocationClick(v);
                enableOkButton(true);
            }
        });

        // This one Calendar is shared by both pickers and both listeners, so choosing a date keeps
        // the current hour, minute and second, and choosing a time keeps the current date; e.g.
        // 10:15:30 on day 3, after picking day 5, becomes 10:15:30 on day 5.
        final Calendar dateTime = mTimeEntry.getDateTimeCalendar();

        // create an OnDateSetListener
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Month is zero-based in both DatePicker and Calendar, so monthOfYear is passed
                // through unchanged.
                dateTime.set(year, monthOfYear, dayOfMonth, dateTime.get(Calendar.HOUR_OF_DAY),
                        dateTime.get(Calendar.MINUTE), dateTime.get(Calendar.SECOND));
                mTimeEntry.setDateTime(dateTime);
                mRecordDateView.setText(mTimeEntry.getDateName().toUpperCase());
                enableOkButton(true);
            }
        };


        mRecordDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Whenever you want to open the date picker dialog:
                new DatePickerDialog(TimeEditActivity.this, date, dateTime.get(Calendar.YEAR),
                        dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        final MyTimePickerDialog.OnTimeSetListener time = new MyTimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int newHour, int newMinutes, int newSeconds) {
                // Year, month and day are read back from the shared Calendar, so a date picked
                // earlier in the same edit is kept.
                dateTime.set(dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH),
                        dateTime.get(Calendar.DAY_OF_MONTH), newHour, newMinutes, newSeconds);
                mTimeEntry.setDateTime(dateTime);
                mRecordTimeView.setText(mTimeEntry.getTimeName());
                enableOkButton(true);
            }
        };

        mRecordTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Whenever you want to open the time picker dialog:
                new MyTimePickerDialog(TimeEditActivity.this, time,
                        dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.MINUTE), dateTime.get(Calendar.SECOND), true).show();
            }
        });
    }

    @Override
    public void onKeypadClick(View view) {
        // Each keypad key carries its meaning in its tag: "ok" saves, "x" removes the last bib
        // character, and any other tag is appended to the bib.
        String keyTag = view.getTag().toString();
        if (keyTag.equalsIgnoreCase("ok")) {
            // Without a network nothing is sent or stored, and the entry stays as it was. While
            // the save runs, OK stays disabled.
            if (isConnected()) {
                resetRecord();
                enableOkButton(false);
                return;
            } else {
                showDialog("No Network!", "Please check your internet connection, or try again later.");
            }
        } else if (keyTag.equalsIgnoreCase("x")) {
            if (mRecordBibView.getText().length() > 0) {
                // E.g. bib "123" becomes "12"; an empty bib is left as it is.
                updateBib(mRecordBibView.getText().subSequence(0, mRecordBibView.getText().length() - 1).toString());
            }
        } else {
            // E.g. bib "12" and key tag "5" give "125".
            updateBib(mRecordBibView.getText().toString().concat(keyTag));
        }
        // Reached by every branch except a connected OK, including the no-network case, so OK is
        // enabled again.
        enableOkButton(true);
    }

    /**
     * Builds the request for the original entry: its bib, location and, in color mode, its color,
     * with the time fixed to "1970-01-01 00:00:00.000" (the %20 is an already encoded space). Any
     * exception while building it is only printed, and no request starts.
     */
    private void resetRecord() {

        try {
            // User name and token go through Uri.encode, while bib and location are inserted as
            // they are. The color slot follows location directly: location 3 with color name "RED"
            // gives "location=3&color=RED", and outside color mode it is just "location=3".
            String resetUrl = String.format(Locale.US,
                    "%s?eventid=%s&username=%s&method=changetime&bib=%s&time=%s&location=%s%s&token=%s&checksum=0",
                    App.getServerUrl("https://secure.timing.example/api/apptiming.php"),
                    mEventInfo.getLoginInfo().getEvent(),
                    Uri.encode(mEventInfo.getLoginInfo().getUser()),
                    mOriginalTimeEntry.getBib(),
                    "1970-01-01%2000:00:00.000",
                    mOriginalTimeEntry.getLocationId(),
                    isColorMode ? "&color=" + mOriginalTimeEntry.getColorName() : "",
                    Uri.encode(mEventInfo.getLoginInfo().getToken()));

            showProgressDialog("Resetting Time Log...");
            // The request runs off the main thread; the chain continues in
            // ResetTimeRecord.onPostExecute.
            new ResetTimeRecord().execute(resetUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same request shape as resetRecord, but with the edited entry's bib, location, color and
     * URL-encoded date and time; it is started only after a successful reset.
     */
    private void updateRecord() {
        try {
            String uploadUrl = String.format(Locale.US,
                    "%s?eventid=%s&username=%s&method=changetime&bib=%s&time=%s&location=%s%s&token=%s&checksum=0",
                    App.getServerUrl("https://secure.timing.example/api/apptiming.php"),
                    mEventInfo.getLoginInfo().getEvent(),
                    Uri.encode(mEventInfo.getLoginInfo().getUser()),
                    mTimeEntry.getBib(),
                    mTimeEntry.getUrlEncodedDateTime(),
                    mTimeEntry.getLocationId(),
                    isColorMode ? "&color=" + mTimeEntry.getColorName() : "",
                    Uri.encode(mEventInfo.getLoginInfo().getToken()));
            showProgressDialog("Uploading Time Log...");
            new UpdateTimeRecord().execute(uploadUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the reset GET in the background and reports whether the server answered HTTP 200.
     */
    private class ResetTimeRecord extends AsyncTask<String, Long, Boolean> {

        @Override
        protected Boolean doInBackground(String... url) {
            Boolean result = false;
            try {
                URL resetUrl = new URL(url[ 0 ]);
                // the token is masked so it does not end up in the log
                Log.d("DEBUG", "Reset time: " + url[ 0 ].replaceAll("token=[^&]*", "token=***"));
                HttpURLConnection connection = (HttpURLConnection) resetUrl.openConnection();
                // Waits up to 15 s to connect and 10 s per read; a timeout throws and counts as
                // failure.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setUseCaches(true);

                // Starts the query
                connection.connect();
                int response = connection.getResponseCode();
                Log.d("DEBUG", "The response is: " + response);

                // Only HTTP 200 counts as success; any other code, including other 2xx codes,
                // leaves result false.
                switch (response) {
                    case HttpURLConnection.HTTP_OK:
                        result = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

            return result;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissProgressDialog(0);

            // On failure nothing is deleted or uploaded, and the screen stays open with OK enabled
            // for another try.
            if (null != result && result) {
                Log.d("DEBUG", "Reset Time Record success");
                // Delete matches on bib, so the row with the original bib is removed even if the
                // bib was edited; the edited entry is inserted later by UpdateTimeRecord.
                mDb.timeEntryDao().delete(mOriginalTimeEntry);
                // The second request starts only here, so an edited entry is never uploaded unless
                // the reset succeeded.
                updateRecord();
            } else {
                Log.d("DEBUG", "Reset Time Record failed");
                enableOkButton(true);
            }
        }
    }

    /**
     * Sends the edited entry's GET; success again means exactly HTTP 200.
     */
    private class UpdateTimeRecord extends AsyncTask<String, Long, Boolean> {

        @Override
        protected Boolean doInBackground(String... url) {
            Boolean result = false;
            try {
                URL updateUrl = new URL(url[ 0 ]);
                // the token is masked so it does not end up in the log
                Log.d("DEBUG", "Update time: " + url[ 0 ].replaceAll("token=[^&]*", "token=***"));
                HttpURLConnection connection = (HttpURLConnection) updateUrl.openConnection();
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setUseCaches(true);

                // Starts the query
                connection.connect();
                int response = connection.getResponseCode();
                Log.d("DEBUG", "The response is: " + response);

                switch (response) {
                    case HttpURLConnection.HTTP_OK:
                        result = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

            return result;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissProgressDialog(0);

            if (null != result && result) {
                Log.d("DEBUG", "Update Time Record success");
                // The status records whether the upload succeeded, because the entry is saved
                // below in both cases.
                mTimeEntry.setUploadStatus("OK");
            } else {
                Log.d("DEBUG", "Update Time Record failed");
                mTimeEntry.setUploadStatus("ERROR");
            }
            // The original row is already deleted at this point, and the insert replaces any row
            // with the same bib, so one row for the edited entry remains.
            mDb.timeEntryDao().add(mTimeEntry);
            onBackPressed();
        }
    }



}
