/*
 * Tests of the wave list opened from the timing screen and of the editor for one wave. They cover
 * showing the starts, sending a new start, and passing the result back through WaveActivity to
 * TimeActivity and on to a later login. They also cover a failed upload, a wave with no start, and
 * picking a date after pressing now. The fields keep the started intents, because receiveResult
 * must be given the very intent each activity was started for.
 */
package dk.jaldedex.ultimatelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WaveTest extends AppTestBase {
    private TimeActivity mTimeActivity;
    private Intent mWavesIntent;
    private Intent mEditIntent;

    private WaveActivity openWaves() {
        mTimeActivity = login();
        shadowOf(mTimeActivity).clickMenuItem(R.id.action_waves);
        // Waves are opened for a result, so the intent is taken from the for-result queue rather
        // than from getNextStartedActivity.
        mWavesIntent = shadowOf(mTimeActivity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(WaveActivity.class, mWavesIntent).setup().get();
    }

    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void theWaveListShowsEachWaveWithItsStart() {
        ListView list = openWaves().findViewById(R.id.list);
        // Two waves in id order, as the server's eventinfo lists them, each with its start time.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Elite", rowText(list, 0, R.id.location));
        assertEquals("09:00:00", rowText(list, 0, R.id.time));
        assertEquals("Fun Run", rowText(list, 1, R.id.location));
        assertEquals("12:30:00", rowText(list, 1, R.id.time));
    }

    private WaveEditActivity openFirstWave(WaveActivity waves) {
        ((ListView) waves.findViewById(R.id.list)).performItemClick(null, 0, 0);
        mEditIntent = shadowOf(waves).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(WaveEditActivity.class, mEditIntent).setup().get();
    }

    private WaveEditActivity editFirstWave(WaveActivity waves) {
        WaveEditActivity edit = openFirstWave(waves);
        // Now sets the start to the current time, and that must make save visible.
        edit.findViewById(R.id.now_button).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.save_button).getVisibility());
        edit.findViewById(R.id.save_button).performClick();
        return edit;
    }

    @Test
    public void savingAWaveStartSendsItAndHandsItBack() {
        WaveActivity waves = openWaves();
        WaveEditActivity edit = editFirstWave(waves);
        waitFor(edit::isFinishing);
        String shown = ((TextView) edit.findViewById(R.id.time)).getText().toString();
        // waveStart gives "yyyy-MM-dd HH:mm:ss.000". substring(10) drops the 10-character date, so
        // "2026-05-02 09:15:42.000" becomes " 09:15:42.000".
        assertEquals(" " + shown + ".000", server.waveStart(1).substring(10));

        Intent result = shadowOf(edit).getResultIntent();
        // Hands the editor's result to the list, whose first row must then show the new time.
        shadowOf(waves).receiveResult(mEditIntent, Activity.RESULT_OK, result);
        assertEquals(shown, rowText(waves.findViewById(R.id.list), 0, R.id.time));
        // Passes the list's result on to TimeActivity. Reopening waves then shows whether
        // TimeActivity kept the new start in the EventInfo it sends.
        shadowOf(mTimeActivity).receiveResult(mWavesIntent, Activity.RESULT_OK, shadowOf(waves).getResultIntent());
        shadowOf(mTimeActivity).clickMenuItem(R.id.action_waves);
        EventInfo eventInfo = shadowOf(mTimeActivity).getNextStartedActivity().getParcelableExtra("extra_event_info");
        assertEquals(shown, eventInfo.getWaveForId(1).getTimeName());

        // A fresh login by another user fetches eventinfo again, and the new start comes from the
        // server, which replaced its wave.1 entry when the start was sent.
        EventInfo fresh = waitForStart(typeLogin("1001", "bo", "5678")).getParcelableExtra("extra_event_info");
        assertEquals(shown, fresh.getWaveForId(1).getTimeName());
    }

    @Test
    public void aWaveStartTheServerDoesNotTakeShowsAnError() throws Exception {
        WaveActivity waves = openWaves();
        // The server is cut off only after the list is open, so only the wave upload fails.
        pointAtNoServer();
        WaveEditActivity edit = editFirstWave(waves);
        waitFor(() -> dialogMessage() != null);
        assertEquals("Failed to upload wave", dialogMessage());
        // After the failure the editor stays open, so the start can be sent again.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aWaveWithNoStartYetOpensForEditing() {
        openWaves();
        EventInfo eventInfo = mWavesIntent.getParcelableExtra("extra_event_info");
        // What EventInfoXMLHandler gives for a wave whose WaveDateTime is empty.
        eventInfo.getWaveForId(1).setWaveDate(null);
        // The changed EventInfo is put back into the intent, and a new WaveActivity is built from
        // it.
        mWavesIntent.putExtra("extra_event_info", eventInfo);
        WaveEditActivity edit = openFirstWave(Robolectric.buildActivity(WaveActivity.class, mWavesIntent).setup().get());
        // With no start, the date shows "-" and the time is empty.
        assertEquals("-", ((TextView) edit.findViewById(R.id.date)).getText().toString());
        assertEquals("", ((TextView) edit.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void aDatePickedAfterNowKeepsTheTimeOfNow() {
        WaveEditActivity edit = openFirstWave(openWaves());
        edit.findViewById(R.id.now_button).performClick();
        String now = ((TextView) edit.findViewById(R.id.time)).getText().toString();
        edit.findViewById(R.id.date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, so Calendar.MAY gives month 05 in the sent date.
        picker.updateDate(2026, Calendar.MAY, 2);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.save_button).performClick();
        waitFor(edit::isFinishing);
        // The picked date is combined with the time of day that now set.
        assertEquals("2026-05-02 " + now + ".000", server.waveStart(1));
    }
}
