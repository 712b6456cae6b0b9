/*
 * Collects event, user and access code, validates them, and runs an EventInfoLoader to connect to
 * the event. On start it prunes stale database files and prefills the fields from saved
 * preferences; if an event is already saved, it attempts login immediately. A successful result,
 * recognised by a non-empty event title, saves the three values, opens TimeActivity with the
 * EventInfo as an extra and finishes this screen. Otherwise the login reason in the result picks
 * the error dialog. The progress dialog shown when the loader is created is dismissed in
 * onLoadFinished for both outcomes.
 */
package dk.jaldedex.ultimatelite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.io.File;
import java.util.Date;

public class LoginActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<EventInfo> {
    private static final String TAG = "LoginActivity";
    /**
     * Age limit for s_ and p_ database files, compared against the time elapsed since each file
     * was last modified.
     */
    private static final long MAX_AGE_DB = 68232704L; // milliseconds

    private static final int LOGIN_USER_ERROR = 100;
    private static final int LOGIN_PIN_ERROR = 101;
    private static final int LOGIN_UNKNOWN_ERROR = 102;

    public static final String PREF_LOGIN_EVENT = "pref_login_event";
    public static final String PREF_LOGIN_USER = "pref_login_user";
    public static final String PREF_LOGIN_PIN = "pref_login_pin";

    private EditText mEventEditText;
    private EditText mUserEditText;
    private EditText mPinEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Runs on every creation, before the automatic login further down can start.
        deleteOldDatabaseFiles();

        Button loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        mEventEditText = findViewById(R.id.edit_event);
        mUserEditText = findViewById(R.id.edit_user);
        mPinEditText = findViewById(R.id.edit_pin);

        // The fields are filled before the empty-event check below, which decides between manual
        // entry and automatic login.
        SharedPreferences sharedPreferences = App.getSharedPreferences();
        mEventEditText.setText(sharedPreferences.getString(PREF_LOGIN_EVENT, ""));
        mUserEditText.setText(sharedPreferences.getString(PREF_LOGIN_USER, ""));
        mPinEditText.setText(sharedPreferences.getString(PREF_LOGIN_PIN, ""));

        if (StringUtils.isNullOrEmpty(mEventEditText.getText().toString())) {
            // Else show the keyboard and focus on event edit text
            mEventEditText.requestFocus();
            showKeyboardAfterDelay(250);
        } else {
            // If event is entered then we are already logged in and will reconnect automatically
            attemptLogin();
        }
    }

    /**
     * Posting to the view defers the keyboard request until after onCreate has returned and the
     * focus request has been handled.
     */
    private void showKeyboardAfterDelay(int delayMillis) {
        mEventEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(mEventEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delayMillis);
    }

    private void hideKeyboard() {
        InputMethodManager keyboard = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(mEventEditText.getWindowToken(), 0);
    }

    /**
     * Checks fields in the order event, user, access code. Only the first empty field gets an
     * error and focus, and no load starts until all three are filled.
     */
    private void attemptLogin() {
        mEventEditText.setError(null);
        mPinEditText.setError(null);

        if (StringUtils.isNullOrEmpty(mEventEditText.getText().toString())) {
            mEventEditText.setError("Please Enter Event ID");
            mEventEditText.requestFocus();
        } else if (StringUtils.isNullOrEmpty(mUserEditText.getText().toString())) {
            mUserEditText.setError("Please Enter User Name");
            mUserEditText.requestFocus();
        } else if (StringUtils.isNullOrEmpty(mPinEditText.getText().toString())) {
            mPinEditText.setError("Please Enter Access Code");
            mPinEditText.requestFocus();
        } else {
            hideKeyboard();
            // Loader id 0 is reused. The first attempt creates it, and later attempts restart it
            // so a fresh load runs with the current field values. The bundle passed is not read by
            // onCreateLoader, which takes the credentials straight from the fields.
            Loader<EventInfo> loader = getSupportLoaderManager().getLoader(0);
            if (loader == null) {
                getSupportLoaderManager().initLoader(0, null, this);
            } else {
                getSupportLoaderManager().restartLoader(0, getIntent().getExtras(), this);
            }
        }
    }

    public void onLoginButtonClick(View view) {
        attemptLogin();
    }

    @NonNull
    @Override
    public Loader<EventInfo> onCreateLoader(int id, @Nullable Bundle args) {
        String event = mEventEditText.getText().toString();
        String user = mUserEditText.getText().toString();
        String pin = mPinEditText.getText().toString();
        // The dialog opened here is closed only in onLoadFinished, after a 250 ms delay.
        showProgressDialog("Connecting Event...");
        return new EventInfoLoader(this, new LoginCredentials(event, user, pin));
    }

    @Override
    public void onLoadFinished(@NonNull Loader<EventInfo> loader, EventInfo data) {
        if (data != null) {
            // A non-empty event title is the success test; the login reason is consulted only when
            // the title is empty.
            if (data.getEventTitle().length() > 0) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(PREF_LOGIN_EVENT, mEventEditText.getText().toString());
                editor.putString(PREF_LOGIN_USER, mUserEditText.getText().toString());
                editor.putString(PREF_LOGIN_PIN, mPinEditText.getText().toString());
                // commit writes synchronously, so the values are stored before this activity
                // finishes.
                editor.commit();

                Intent intent = new Intent(this, TimeActivity.class);
                intent.putExtra("extra_event_info", data);
                startActivity(intent);
                // finish removes the login screen from the back stack, so going back from
                // TimeActivity does not return here.
                finish();
            } else {
                // Reasons are matched ignoring case. Any other value, including the empty default
                // from LoginInfo, gets the generic retry message.
                if (data.getLoginInfo().getReason().equalsIgnoreCase("NOUSER")) {
                    showDialog("Login Error!", "Failed to login, unknown event or user");
                } else if (data.getLoginInfo().getReason().equalsIgnoreCase("INVALIDPIN")) {
                    showDialog("Login Error!", "Failed to login, invalid PIN");
                } else {
                    showDialog("Login Error!", "Failed to login, please try again");
                }
            }
        } else {
            // A null result also gets the generic retry message.
            showDialog("Login Error!", "Failed to login, please try again");
        }
        dismissProgressDialog(250);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<EventInfo> loader) {

    }

    public void deleteOldDatabaseFiles() {
        // Only files directly inside the app's databases directory are examined.
        String dbPath = getApplicationInfo().dataDir + "/databases";
        File dir = new File(dbPath);
        File[] files = dir.listFiles();
        // the databases directory may not exist yet
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith("s_") || file.getName().startsWith("p_")) {
                Log.d(TAG, "DB file: " + file.getName() + " last modified: " + file.lastModified());
                // Age is the current time minus the last-modified time. A file is deleted only
                // when strictly older than MAX_AGE_DB, so one modified exactly MAX_AGE_DB ms ago
                // is kept.
                if (new Date().getTime() - file.lastModified() > MAX_AGE_DB) {
                    Log.d(TAG, "Old DB file: " + file.getName() + " deleted");
                    file.delete();
                }
            }
        }
    }
}
