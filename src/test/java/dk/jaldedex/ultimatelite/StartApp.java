/*
 * Runs the app once as a person would, with no asserts, to show what it does. It starts an NTP
 * server one hour ahead of the device clock next to the timing server, logs in, and prints either
 * the refusal message or every visible text on the timing screen. Each screen it reaches is saved
 * as a 1080 by 1920 PNG under target/.
 */
package dk.jaldedex.ultimatelite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.file.Path;

import standin.NtpServer;
import standin.TimingServer;

/**
 * The README's start example, not a test: starts both stand-ins, runs the app from LoginActivity
 * with the settings pointed at them, logs in as a user would, prints what the screen it reaches
 * shows and saves a PNG of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Port 0 picks a free port, and 3600000 ms puts network time one hour ahead, so time taken
        // from the network can be told apart.
        NtpServer ntp = new NtpServer(0, 3600000L);
        App.getSharedPreferences().edit().putString(App.PREF_NTP_SERVER, "localhost:" + ntp.getPort()).commit();
        System.out.println("Timing server stand-in on port " + server.getPort() + ", NTP stand-in on port " + ntp.getPort());

        // System properties such as -Devent=... override the defaults, which are the same login
        // the tests use.
        LoginActivity login = typeLogin(System.getProperty("event", "1001"),
                System.getProperty("user", "anna"), System.getProperty("pin", "1234"));
        // Saved right after the click, before any reply has come.
        save(login, "login");
        // peekNextStartedActivity leaves the intent in place, so waitForStart below can still take
        // it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || dialogMessage() != null);
        if (dialogMessage() != null) {
            System.out.println("Login screen: " + dialogMessage());
            // A dialog has its own window, so its decor view is drawn rather than the activity's.
            save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "login-error");
            return;
        }
        TimeActivity time = Robolectric.buildActivity(TimeActivity.class, waitForStart(login)).setup().get();
        StringBuilder texts = new StringBuilder();
        collectTexts(time.getWindow().getDecorView(), texts);
        System.out.println("Timing screen:" + texts);
        save(time, "time");
        ntp.stop();
    }

    /**
     * Walks the tree depth-first and adds " [text]" for each non-empty TextView. A view that is
     * not VISIBLE is skipped along with all its children. For example, a title and a bib give "
     * [City Marathon] [42]".
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        save(activity.getWindow().getDecorView(), name);
    }

    private static void save(View view, String name) throws Exception {
        // Measures and lays the view out at an exact 1080 by 1920 so that it fills the bitmap of
        // the same size.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        Path file = Path.of("target", "screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file.toFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
