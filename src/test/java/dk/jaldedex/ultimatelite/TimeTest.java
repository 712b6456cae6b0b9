/*
 * Tests of the timing screen. They cover a keyed bib being stored and sent, an upload that fails
 * or is never tried, and the four settings switched on through the menu's settings dialog. By
 * position, these are colour mode (0), save on confirm (1), left-hand keypad (2) and network time
 * sync (3).
 */
package dk.jaldedex.ultimatelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.NtpServer;

@RunWith(RobolectricTestRunner.class)
public class TimeTest extends AppTestBase {

    /**
     * Undoes the %20 of the stored URL-encoded time, so it can be compared with the decoded time
     * the server keeps.
     */
    private static String sentTime(TimeEntry entry) {
        return entry.getUrlEncodedDateTime().replace("%20", " ");
    }

    @Test
    public void aTimedBibIsStoredAndSent() {
        TimeActivity activity = login();
        // List item 1 is location 2, "Finish".
        pick(activity.findViewById(R.id.time_location), 1);
        long before = System.currentTimeMillis();
        press(activity, "4", "2");
        // The time must fall between before and keyed, which shows it is taken while keying and
        // not at ok.
        long keyed = System.currentTimeMillis();
        TimeEntry entry = confirm(activity, "42");

        assertEquals("OK", entry.getUploadStatus());
        assertEquals("Finish", entry.getLocationTitle());
        assertTrue(entry.timeInMilliseconds >= before && entry.timeInMilliseconds <= keyed);
        assertEquals(sentTime(entry), server.timeOf("42", 2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_container).getVisibility());

        assertEquals(sentTime(timeBib(activity, "7")), server.timeOf("7", 2));

        // The delete removes the 3, so ok has no bib to store and the count stays at 2.
        press(activity, "3", "x", "ok");
        assertEquals(2, AppDatabase.getAppDatabase(activity, "1001").timeEntryDao().countTimeEntries());
    }

    @Test
    public void aTimeTheServerDoesNotTakeIsStoredAsErrorOrUnsent() throws Exception {
        TimeActivity activity = login();
        pointAtNoServer();
        assertEquals("ERROR", timeBib(activity, "5").getUploadStatus());

        // With no active network, the entry is stored with an empty upload status, unlike the
        // ERROR it gets when the server cannot be reached.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        press(activity, "6", "ok");
        assertEquals("", waitForEntry(activity, "6", "").getUploadStatus());
    }

    /** Turns a setting on through the settings dialog of the menu. */
    private static void switchOn(TimeActivity activity, int position) {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Clicks the value view of a row made fresh by the adapter, so the click does not need the
        // dialog's list to be laid out. The test relies on that view's click turning the setting
        // on.
        list.getAdapter().getView(position, null, list).findViewById(R.id.settings_value).performClick();
        dialog.dismiss();
    }

    @Test
    public void colourModeColoursTheBibAndSendsTheColour() {
        TimeActivity activity = login();
        switchOn(activity, 0);
        assertTrue(App.getSharedPreferences().getBoolean("pref_color_mode", false));
        press(activity, "8");
        // After one tap on the bib, the entry's colour is green.
        activity.findViewById(R.id.record_bib).performClick();
        TimeEntry entry = confirm(activity, "8");
        assertEquals("green", entry.getColorName());
        // The server keeps the time followed by a space and the colour sent with it.
        assertEquals(sentTime(entry) + " green", server.timeOf("8", 1));
    }

    @Test
    public void saveOnConfirmTakesTheTimeAtOk() throws Exception {
        TimeActivity activity = login();
        switchOn(activity, 1);
        press(activity, "9");
        // The sleep makes the key press and ok fall at different milliseconds, so a time taken at
        // keying would fail the check.
        Thread.sleep(20);
        long beforeOk = System.currentTimeMillis();
        assertTrue(confirm(activity, "9").timeInMilliseconds >= beforeOk);
    }

    @Test
    public void leftHandModeMirrorsTheKeypad() {
        TimeActivity activity = login();
        View ok = activity.findViewById(R.id.ok_button);
        View delete = activity.findViewById(R.id.keypad).findViewWithTag("x");
        // By default ok sits to the right of the delete key. After the switch, a new layout pass
        // is needed before the positions change.
        assertTrue(ok.getLeft() > delete.getLeft());
        switchOn(activity, 2);
        activity.findViewById(R.id.keypad).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ok.getLeft() < delete.getLeft());
    }

    @Test
    public void timeSyncTakesNetworkTime() throws Exception {
        NtpServer ntp = new NtpServer(0, 3600000L);
        try {
            App.getSharedPreferences().edit().putString(App.PREF_NTP_SERVER, "localhost:" + ntp.getPort()).commit();
            TimeActivity activity = login();
            switchOn(activity, 3);
            // Waits until the app's true time runs more than 3590000 ms ahead, that is, until the
            // one-hour NTP offset has been taken in.
            waitFor(() -> App.getTrueTime().getTime() - System.currentTimeMillis() > 3590000L);
            long offset = timeBib(activity, "11").timeInMilliseconds - System.currentTimeMillis();
            // The window of one hour plus or minus 10 seconds allows for time spent running the
            // test.
            assertTrue(offset > 3590000L && offset < 3610000L);
        } finally {
            ntp.stop();
        }
    }
}
