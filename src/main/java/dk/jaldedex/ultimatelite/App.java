package dk.jaldedex.ultimatelite;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.net.InetAddress;
import java.util.Date;

/**
 * The application. It gives the default shared preferences, the timing server address and the
 * network time to every screen.
 */
public class App extends Application {
    private static final String TAG = "App";

    /**
     * Address of the timing server's apptiming.php. When it is set, every request goes there
     * instead of the address written in the request.
     */
    public static final String PREF_SERVER_URL = "pref_server_url";
    /**
     * NTP server as host or host:port.
     */
    public static final String PREF_NTP_SERVER = "pref_ntp_server";
    private static final String DEFAULT_NTP_SERVER = "pool.ntp.org";

    private static App sInstance;
    private static volatile Long sTimeOffset = null;
    private static boolean sTimeQueryStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(sInstance);
    }

    /**
     * The server address from the settings, else url as it is.
     */
    public static String getServerUrl(String url) {
        return getSharedPreferences().getString(PREF_SERVER_URL, url);
    }

    /**
     * The device clock corrected by the offset from one NTP query. The first call starts the
     * query on a background thread; until it has answered the device clock is given.
     */
    public static Date getTrueTime() {
        synchronized (App.class) {
            if (!sTimeQueryStarted) {
                sTimeQueryStarted = true;
                final String server = getSharedPreferences().getString(PREF_NTP_SERVER, DEFAULT_NTP_SERVER);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        queryTimeOffset(server);
                    }
                }).start();
            }
        }
        Long offset = sTimeOffset;
        return new Date(System.currentTimeMillis() + (offset != null ? offset : 0));
    }

    private static void queryTimeOffset(String server) {
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(10000);
        try {
            String[] hostAndPort = server.split(":");
            int port = hostAndPort.length > 1 ? Integer.parseInt(hostAndPort[1]) : 123;
            TimeInfo info = client.getTime(InetAddress.getByName(hostAndPort[0]), port);
            info.computeDetails();
            sTimeOffset = info.getOffset();
            Log.d(TAG, "NTP offset: " + sTimeOffset + " ms");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.close();
        }
    }
}
