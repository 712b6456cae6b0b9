/*
 * Lets the user change the start date and time of one wave in an event and upload it. The event
 * and wave id arrive in the launching intent, and the activity finishes at once if either cannot
 * be resolved. The date picker, time picker and now button all edit one shared Calendar and the
 * wave, and reveal the save button. Saving sends the wave id and new time to the timing server as
 * a GET request in an AsyncTask. On HTTP 200 the event info is returned to the caller with
 * RESULT_OK; otherwise an error dialog is shown.
 */
package dk.jaldedex.ultimatelite;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ikovac.timepickerwithseconds.MyTimePickerDialog;
import com.ikovac.timepickerwithseconds.TimePicker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WaveEditActivity extends BaseActivity {

	/**
	 * Event from the launching intent; it supplies the login data for the upload and is returned
	 * to the caller on success.
	 */
	private EventInfo mEventInfo = null;
	private Wave mWaveEntry = null;

	/**
	 * Read once in onCreate; picks the clock the now button uses: App.getTrueTime() when true, the
	 * device clock otherwise.
	 */
	private boolean isTimeSync = false;

	private TextView mWaveTitleView = null;
	private TextView mWaveDateView = null;
	private TextView mWaveTimeView = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wave);
        setSupportActionBar(findViewById(R.id.toolbar));

        getSupportActionBar().setTitle(R.string.title_activity_edit_wave);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

		mEventInfo = getIntent().getParcelableExtra("extra_event_info");
		if(mEventInfo == null) {
			finish();
			return;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		isTimeSync = prefs.getBoolean("pref_time_sync", false);

		// A missing extra falls back to 999; if no wave is found for the id, the activity
		// finishes.
		int waveId = getIntent().getIntExtra(Wave.EXTRA_WAVE_ID, 999);
		mWaveEntry = mEventInfo.getWaveForId(waveId);
		if(mWaveEntry == null) {
			finish();
			return;
		}

		configureViews();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onSupportNavigateUp() {
	    onBackPressed();
	    return true;
	}


	private void configureViews() {
		mWaveTitleView = findViewById(R.id.location);
		mWaveDateView = findViewById(R.id.date);
		mWaveTimeView = findViewById(R.id.time);

		mWaveTitleView.setText(mWaveEntry.getWaveTitle());
		mWaveDateView.setText(mWaveEntry.getDateName().toUpperCase());
		mWaveTimeView.setText(mWaveEntry.getTimeName());

		// Both picker listeners and the now button read and write this one Calendar, so each
		// dialog opens on the values last set. A wave with no start yet opens on the current time.
		final Calendar dateTime = Calendar.getInstance();
		if (mWaveEntry.getWaveDate() != null) {
			dateTime.setTime(mWaveEntry.getWaveDate());
		}

// ----- Handle date and time -------------------------------------------------------------------------------------------------------------------------
		final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int dateYear, int dateMonth, int dateDay) {
				// DatePicker months are zero-based like Calendar's, so they pass straight through.
				// The clock fields are carried over: a start of 14:30:05 on 3 May set to 10 June
				// becomes 14:30:05 on 10 June.
				dateTime.set(dateYear, dateMonth, dateDay, dateTime.get(Calendar.HOUR_OF_DAY),  dateTime.get(Calendar.MINUTE), dateTime.get(Calendar.SECOND));
				mWaveEntry.setWaveDate(dateTime.getTime());
				mWaveDateView.setText(mWaveEntry.getDateName().toUpperCase());
				enableSaveButton();
			}
		};

		mWaveDateView .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(WaveEditActivity.this, date, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH),dateTime.get(Calendar.DAY_OF_MONTH)).show();
			}
		});


		MyTimePickerDialog.OnTimeSetListener time = new MyTimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int timeHourOfDay, int timeMinute, int timeSecond) {
				// Mirrors the date listener: the day is kept and only hour, minute and second are
				// replaced.
				dateTime.set(dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH),timeHourOfDay, timeMinute, timeSecond);
				mWaveEntry.setWaveDate(dateTime.getTime());
				mWaveTimeView.setText(mWaveEntry.getTimeName());
				enableSaveButton();
			}
		};

		mWaveTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyTimePickerDialog(WaveEditActivity.this, time, dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.MINUTE),dateTime.get(Calendar.SECOND), true).show();
			}
		});


		findViewById(R.id.now_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sets both the shared Calendar and the wave, so later picker dialogs open on the
				// "now" value.
				Date dateNow = (isTimeSync) ? App.getTrueTime() : Calendar.getInstance().getTime();
				dateTime.setTime(dateNow);
				mWaveEntry.setWaveDate(dateNow);
				mWaveDateView.setText(mWaveEntry.getDateName().toUpperCase());
				mWaveTimeView.setText(mWaveEntry.getTimeName());
				enableSaveButton();
			}
		});

		findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateWave();
			}
		});
	}

	/**
	 * Save stays hidden until some edit has been made; each of the three editors calls this.
	 */
	private void enableSaveButton() {
		findViewById(R.id.save_button).setVisibility(View.VISIBLE);
	}


// ----- Handle waves -------------------------------------------------------------------------------------------------------------------------

	private void updateWave() {
        try {
			// Locale.US keeps the %d wave id in ASCII digits. User and token are Uri-encoded here,
			// while the time string is inserted exactly as getUrlEncodedDateTime returns it.
			String uploadUrl = String.format(Locale.US, "%s?eventid=%s&username=%s&method=wave&wave=%d&time=%s&token=%s&checksum=0",
	                App.getServerUrl("https://secure.onreg.com/onreg2/api/apptiming.php"),
                    mEventInfo.getLoginInfo().getEvent(),
                    Uri.encode(mEventInfo.getLoginInfo().getUser()),
					mWaveEntry.getWaveId(),
					mWaveEntry.getUrlEncodedDateTime(),
                    Uri.encode(mEventInfo.getLoginInfo().getToken()));

            // The progress dialog is shown before the task starts and is dismissed in
            // onPostExecute, whatever the outcome.
            showProgressDialog("Uploading Wave...");
            new UpdateWave().execute(uploadUrl);

        } catch(Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Runs the GET off the main thread and handles the result on it; it reads the activity's
	 * fields directly.
	 */
	private class UpdateWave extends AsyncTask<String, Long, Boolean> {
		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				URL url = new URL(urls[0]);

				// The request URL carries the login token, so only the wave id is logged
				Log.d("DEBUG", "Update wave: " + mWaveEntry.getWaveId());
                final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// Timeouts are in milliseconds: 10 s to read, 15 s to connect.
				connection.setReadTimeout(10000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("GET");
				connection.setDoInput(true);
				connection.setUseCaches(true);

				connection.connect();
				int responseCode = connection.getResponseCode();
				Log.d("DEBUG", "The response is: " + responseCode);

				// Only HTTP 200 counts as success; any other status, even another 2xx, is treated
				// as failure.
				return responseCode == HttpURLConnection.HTTP_OK;

			} catch(Exception e) {
				e.printStackTrace();
			}

			// Reached only when an exception was thrown, such as a timeout or a malformed URL.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissProgressDialog(0);
			if(result != null && result) {
				Log.d("DEBUG", "Update Wave success");
				Intent resultData = new Intent();
				// The event info goes back under the same extra key it arrived with, so the caller
				// can read it the same way.
				resultData.putExtra("extra_event_info", mEventInfo);
				setResult(RESULT_OK,resultData);

				// Leaves the screen only after setResult, so the caller gets RESULT_OK with the
				// data.
				onBackPressed();
			} else {
				Log.d("DEBUG", "Update Wave failed");
				showDialog("Upload Error!", "Failed to upload wave");
			}
		}
	}


}
