package dk.jaldedex.ultimatelite;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

/**
 * Logs in to the event with the given credentials and, when the login is accepted, reads the
 * event info with the token it gave. A refused login gives an EventInfo with an empty title and
 * the refusal's LoginInfo; no answer or an unreadable one gives null.
 */
public class EventInfoLoader extends AsyncTaskLoader<EventInfo> {
    private static final String URL_FORMAT = "%s?eventid=%s&username=%s&method=%s%s&checksum=0";

    private final LoginCredentials mLoginCredentials;

    public EventInfoLoader(Context context, LoginCredentials loginCredentials) {
        super(context);
        mLoginCredentials = loginCredentials;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public EventInfo loadInBackground() {
        try {
            LoginXMLHandler loginHandler = new LoginXMLHandler(mLoginCredentials);
            parse(requestUrl("login", "&pin=" + encode(mLoginCredentials.getPin())), loginHandler);
            LoginInfo loginInfo = loginHandler.getLoginInfo();
            if (!loginInfo.getStatus().equalsIgnoreCase("OK")) {
                return new EventInfo(loginInfo);
            }

            EventInfoXMLHandler eventHandler = new EventInfoXMLHandler(loginInfo);
            parse(requestUrl("eventinfo", "&token=" + encode(loginInfo.getToken())), eventHandler);
            return eventHandler.getEventInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String requestUrl(String method, String parameters) throws Exception {
        return String.format(Locale.US, URL_FORMAT,
                App.getServerUrl("https://secure.timing.example/api/apptiming.php"),
                encode(mLoginCredentials.getEvent()),
                encode(mLoginCredentials.getUser()),
                method, parameters);
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Fails on any answer but HTTP 200 and on XML that does not parse.
     */
    private static void parse(String url, DefaultHandler handler) throws Exception {
        // The PIN and token are masked so they do not end up in the log.
        Log.d("DEBUG", "Request: " + url.replaceAll("(token|pin)=[^&]*", "$1=***"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(15000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + connection.getResponseCode());
        }
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Without namespace awareness the handlers' localName stays empty.
        factory.setNamespaceAware(true);
        try (InputStream in = connection.getInputStream()) {
            factory.newSAXParser().parse(in, handler);
        }
    }
}
