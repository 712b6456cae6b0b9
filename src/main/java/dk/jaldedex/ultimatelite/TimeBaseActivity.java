package dk.jaldedex.ultimatelite;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The timing screen that TimeActivity and TimeEditActivity share: a running clock with the
 * current location, the record of the entry being keyed, and the keypad, whose buttons call
 * onKeypadClick with their tag (0-9, x or ok).
 */
public abstract class TimeBaseActivity extends BaseActivity {
    protected EventInfo mEventInfo;
    protected AppDatabase mDb;
    protected TimeEntry mTimeEntry;
    protected TimingLocation mLocation;
    protected boolean isColorMode = false;
    protected boolean isTimeSync = false;

    protected View mTimeContainerView;
    protected TextView mClockView;
    protected TextView mLocationView;
    protected View mRecordContainerView;
    protected TextView mRecordBibView;
    protected TextView mRecordLocationView;
    protected TextView mRecordDateView;
    protected TextView mRecordTimeView;
    private View mKeypadView;
    private Button mOkButton;

    private final Handler mHandler = new Handler();
    private final Runnable mClockTick = new Runnable() {
        @Override
        public void run() {
            mClockView.setText(new SimpleDateFormat("HH:mm:ss").format(now()));
            mHandler.postDelayed(this, 1000);
        }
    };

    public abstract void onKeypadClick(View view);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);
        setSupportActionBar(findViewById(R.id.toolbar));

        mTimeContainerView = findViewById(R.id.time_container);
        mClockView = findViewById(R.id.clock);
        mLocationView = findViewById(R.id.time_location);
        mRecordContainerView = findViewById(R.id.record_container);
        mRecordBibView = findViewById(R.id.record_bib);
        mRecordLocationView = findViewById(R.id.record_location);
        mRecordDateView = findViewById(R.id.record_date);
        mRecordTimeView = findViewById(R.id.record_time);
        mKeypadView = findViewById(R.id.keypad);
        mOkButton = findViewById(R.id.ok_button);

        mEventInfo = getIntent().getParcelableExtra("extra_event_info");
        // Without event info there is no login and no database to open.
        if (mEventInfo == null) {
            finish();
            return;
        }
        mDb = AppDatabase.getAppDatabase(getApplicationContext(), mEventInfo.getLoginInfo().getEvent());
        setLocation(mEventInfo.getLocations().get(0));
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSettings();
        mHandler.post(mClockTick);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mClockTick);
    }

    /**
     * Reads the settings again, so a change takes effect on the next entry.
     */
    protected void loadSettings() {
        SharedPreferences prefs = App.getSharedPreferences();
        isColorMode = prefs.getBoolean("pref_color_mode", false);
        isTimeSync = prefs.getBoolean("pref_time_sync", false);
        // Mirrors every keypad row, so ok and x come under the left thumb.
        mKeypadView.setLayoutDirection(prefs.getBoolean("pref_left_hand_mode", false)
                ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Network time when time sync is on, else the device clock.
     */
    protected Date now() {
        return isTimeSync ? App.getTrueTime() : new Date();
    }

    /**
     * Lets the user pick one of the event's locations for this and the following entries.
     */
    public void onLocationClick(View view) {
        final List<TimingLocation> locations = mEventInfo.getLocations();
        String[] titles = new String[locations.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = locations.get(i).getLocationTitle();
        }
        new AlertDialog.Builder(this)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setLocation(locations.get(which));
                    }
                })
                .show();
    }

    private void setLocation(TimingLocation location) {
        mLocation = location;
        mLocationView.setText(location.getLocationTitle());
        if (mTimeEntry != null) {
            mTimeEntry.setLocation(location);
            mRecordLocationView.setText(location.getLocationTitle());
        }
    }

    protected void updateBib(String bib) {
        mTimeEntry.setBib(bib);
        mRecordBibView.setText(bib);
    }

    protected void enableOkButton(boolean enabled) {
        mOkButton.setEnabled(enabled);
    }
}
