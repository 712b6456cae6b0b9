/*
 * Tests of the time log screen opened from the timing screen's menu. They check the order of
 * entries, resending of times whose upload failed, and editing a time so that the server drops the
 * old bib and location and stores the new one.
 */
package dk.jaldedex.ultimatelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ikovac.timepickerwithseconds.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TimeLogTest extends AppTestBase {

    /**
     * The menu click only asks for the start, so the intent is taken with waitForStart and the
     * activity is built from it.
     */
    private TimeLogActivity openLog(TimeActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_time_log);
        return Robolectric.buildActivity(TimeLogActivity.class, waitForStart(activity)).setup().get();
    }

    /**
     * Reads the bib from a row view made fresh by the adapter, so it does not depend on which rows
     * the ListView has laid out.
     */
    private static String bibAt(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.bib)).getText().toString();
    }

    @Test
    public void resendSendsTheTimesNotMarkedOk() throws Exception {
        TimeActivity activity = login();
        timeBib(activity, "42");
        pointAtNoServer();
        // With no server listening, the upload of bib 7 ends as ERROR. The server is then restored
        // for bib 10.
        assertEquals("ERROR", timeBib(activity, "7").getUploadStatus());
        pointAt(server.getPort());
        timeBib(activity, "10");

        TimeLogActivity log = openLog(activity);
        ListView list = log.findViewById(R.id.list);
        // The expected order puts the failed 7 first, followed by 10 and then 42, the latest OK
        // time ahead of the older one.
        assertEquals("7", bibAt(list, 0));
        assertEquals("10", bibAt(list, 1));
        assertEquals("42", bibAt(list, 2));

        MenuItem retry = ((Toolbar) log.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_retry);
        log.onOptionsItemSelected(retry);
        // The test takes the retry item being enabled again as the end of the resend.
        waitFor(retry::isEnabled);
        assertEquals("OK", entry(log, "7").getUploadStatus());
        // Location 1 is the one in use after login, since no location was picked. The app sends
        // the time URL-encoded with %20 for the space, and the server stores it decoded.
        assertEquals(entry(log, "7").getUrlEncodedDateTime().replace("%20", " "), server.timeOf("7", 1));
    }

    @Test
    public void editingATimeMovesItOnTheServer() {
        TimeActivity activity = login();
        timeBib(activity, "42");
        TimeLogActivity log = openLog(activity);
        ListView list = log.findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        TimeEditActivity edit = Robolectric.buildActivity(TimeEditActivity.class, waitForStart(log)).setup().get();

        // Two deletes clear the two digits of the bib 42 shown in the editor, then 9 is keyed as
        // the new bib.
        press(edit, "x", "x", "9");
        // List item 2 is location 3, which is "Halfway" in the asserts below.
        pick(edit.findViewById(R.id.record_location), 2);
        edit.findViewById(R.id.record_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The test expects the picker's first three children to be the hour, minute and second
        // NumberPickers.
        TimePicker time = (TimePicker) shadowOf(picker).getView();
        ((NumberPicker) time.getChildAt(0)).setValue(12);
        ((NumberPicker) time.getChildAt(1)).setValue(30);
        ((NumberPicker) time.getChildAt(2)).setValue(5);
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12:30:05", ((TextView) edit.findViewById(R.id.record_time)).getText().toString());

        press(edit, "ok");
        waitFor(edit::isFinishing);
        // TimingServer removes a key only for a time starting with 1970-01-01, so the move must
        // have sent such a time for bib 42 at location 1.
        assertNull(server.timeOf("42", 1));
        TimeEntry moved = entry(edit, "9");
        assertEquals("OK", moved.getUploadStatus());
        assertEquals("Halfway", moved.getLocationTitle());
        assertEquals(moved.getUrlEncodedDateTime().replace("%20", " "), server.timeOf("9", 3));
        // The stored time is the date, a space, then the time with a fraction of seconds, hence "
        // 12:30:05.".
        assertTrue(server.timeOf("9", 3).contains(" 12:30:05."));
        assertNull(entry(edit, "42"));
    }
}
