package dk.jaldedex.ultimatelite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.TimingServer;

/**
 * Starts the timing server stand-in, points the app at it, and logs in as a user would.
 */
public abstract class AppTestBase {
    protected TimingServer server;

    @Before
    public void startServer() throws Exception {
        server = new TimingServer(0, Path.of("stubs/servers/event.properties"));
        pointAt(server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Points the app at a timing server on this machine's port. */
    protected static void pointAt(int port) {
        App.getSharedPreferences().edit()
                .putString(App.PREF_SERVER_URL, "http://localhost:" + port + "/apptiming.php").commit();
    }

    /** Points the app at a port where no server answers. */
    protected static void pointAtNoServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            pointAt(socket.getLocalPort());
        }
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Waits for the activity to start another one and gives its intent. */
    protected static Intent waitForStart(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static LoginActivity typeLogin(String event, String user, String pin) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_event)).setText(event);
        ((EditText) login.findViewById(R.id.edit_user)).setText(user);
        ((EditText) login.findViewById(R.id.edit_pin)).setText(pin);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    protected static TimeActivity login() {
        Intent intent = waitForStart(typeLogin("1001", "anna", "1234"));
        return Robolectric.buildActivity(TimeActivity.class, intent).setup().get();
    }

    protected static void press(Activity activity, String... keys) {
        for (String key : keys) {
            activity.findViewById(R.id.keypad).findViewWithTag(key).performClick();
        }
    }

    /** Times a bib at the current location and waits until the upload has ended. */
    protected static TimeEntry timeBib(TimeActivity activity, String bib) {
        press(activity, bib.split(""));
        return confirm(activity, bib);
    }

    /** Presses ok on the keyed bib and waits until the upload has ended. */
    protected static TimeEntry confirm(TimeActivity activity, String bib) {
        press(activity, "ok");
        return waitForEntry(activity, bib, "OK", "ERROR");
    }

    protected static TimeEntry waitForEntry(Activity activity, String bib, String... statuses) {
        TimeEntry[] found = new TimeEntry[1];
        waitFor(() -> {
            found[0] = entry(activity, bib);
            return found[0] != null && List.of(statuses).contains(found[0].getUploadStatus());
        });
        return found[0];
    }

    protected static TimeEntry entry(Activity activity, String bib) {
        for (TimeEntry entry : AppDatabase.getAppDatabase(activity, "1001").timeEntryDao().getAll()) {
            if (entry.getBib().equals(bib)) {
                return entry;
            }
        }
        return null;
    }

    /** The message of the latest dialog that BaseActivity.showDialog showed, or null. */
    protected static String dialogMessage() {
        if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog)) {
            return null;
        }
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Picks an item of the list dialog that a tap on the view opens. */
    protected static void pick(View view, int item) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
