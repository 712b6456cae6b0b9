/*
 * Robolectric tests of LoginActivity against the local TimingServer that AppTestBase starts before
 * each test. They cover a login that opens the timing screen and is remembered, a field left
 * empty, refused logins, and the removal of old database files when the login screen starts. The
 * expected titles and counts must match the event file the server loads.
 */
package dk.jaldedex.ultimatelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void loginOpensTheEventAndTheNextStartLogsInByItself() {
        // typeLogin only clicks the button. waitForStart then idles the main looper until the
        // server's reply has led to the start of the next activity.
        Intent intent = waitForStart(typeLogin("1001", "anna", "1234"));
        assertEquals(TimeActivity.class.getName(), intent.getComponent().getClassName());
        EventInfo eventInfo = intent.getParcelableExtra("extra_event_info");
        assertEquals("City Marathon", eventInfo.getEventTitle());
        // The title and the three locations come from the eventinfo reply, which the server builds
        // from its event file.
        assertEquals(3, eventInfo.getLocations().size());

        TimeActivity time = Robolectric.buildActivity(TimeActivity.class, intent).setup().get();
        assertEquals("City Marathon", time.getSupportActionBar().getTitle());

        // This second LoginActivity is given no input. The user field is filled and TimeActivity
        // starts by itself, which shows that the first login was kept in shared preferences.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("anna", ((EditText) again.findViewById(R.id.edit_user)).getText().toString());
        assertEquals(TimeActivity.class.getName(), waitForStart(again).getComponent().getClassName());
    }

    @Test
    public void anEmptyFieldGetsItsErrorAndNothingIsSent() {
        LoginActivity login = typeLogin("1001", "", "1234");
        assertEquals("Please Enter User Name", ((EditText) login.findViewById(R.id.edit_user)).getError().toString());
        // The test treats loader 0 as the login request, so a null loader means the request never
        // started.
        assertNull(login.getSupportLoaderManager().getLoader(0));
    }

    @Test
    public void aRefusedLoginShowsItsReason() throws Exception {
        // A user that is not in the event file gives the server's NOUSER reply, and a wrong PIN
        // for a known user gives INVALIDPIN. With no server at all, the generic message is shown.
        assertEquals("Failed to login, unknown event or user", refusal("1001", "nobody", "1234"));
        assertEquals("Failed to login, invalid PIN", refusal("1001", "anna", "0000"));
        pointAtNoServer();
        assertEquals("Failed to login, please try again", refusal("1001", "anna", "1234"));
        // None of the three failures leaves a stored event behind.
        assertFalse(App.getSharedPreferences().contains(LoginActivity.PREF_LOGIN_EVENT));
    }

    private String refusal(String event, String user, String pin) {
        // Clears the latest dialog, so that dialogMessage cannot return the message from the
        // previous refusal before this login's reply arrives.
        ShadowDialog.reset();
        LoginActivity login = typeLogin(event, user, pin);
        waitFor(() -> dialogMessage() != null);
        // A refused login must not start any activity.
        assertNull(shadowOf(login).getNextStartedActivity());
        return dialogMessage();
    }

    @Test
    public void oldDatabaseFilesAreDeletedAtStart() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "databases");
        dir.mkdirs();
        File old = new File(dir, "s_1000");
        File fresh = new File(dir, "s_1001");
        File other = new File(dir, "other");
        for (File file : new File[] {old, fresh, other}) {
            assertTrue(file.createNewFile());
        }
        // Makes the file two days old. The "other" file gets the same age, so the test shows that
        // age alone does not cause deletion: the name matters too.
        old.setLastModified(System.currentTimeMillis() - 2L * 24 * 3600 * 1000);
        other.setLastModified(old.lastModified());

        Robolectric.buildActivity(LoginActivity.class).setup();
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        assertTrue(other.exists());
    }
}
