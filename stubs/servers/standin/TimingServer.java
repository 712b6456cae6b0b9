/*
 * Stand-in for an event's timing server: the apptiming.php API over HTTP on a localhost port.
 * It holds the one event of a data file (users with access codes, locations, waves), gives a
 * token at login and checks it on every other call, keeps the times and wave starts it is sent,
 * and prints a line for each change.
 *
 * Start: java stubs/servers/standin/TimingServer.java [port] [event file]
 * (defaults 8080 and stubs/servers/event.properties)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TimingServer {
    private final Properties event = new Properties();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** "bib@location" to the time it was sent, with its colour when one came. */
    private final Map<String, String> times = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TimingServer(int port, Path eventFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(eventFile, StandardCharsets.UTF_8)) {
            event.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/apptiming.php", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The time held for a bib at a location, or null. */
    public String timeOf(String bib, int location) {
        return times.get(bib + "@" + location);
    }

    /** The start held for a wave, as eventinfo gives it. */
    public String waveStart(int wave) {
        return event.getProperty("wave." + wave).split("\\|")[1];
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new TreeMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String method = q.getOrDefault("method", "");
        String user = q.getOrDefault("username", "");
        boolean known = event.getProperty("event.id").equals(q.get("eventid"))
                && event.getProperty("user." + user) != null;
        if (method.equals("login")) {
            if (!known) {
                reply(exchange, 200, "<login><Status>ERROR</Status><Reason>NOUSER</Reason></login>");
            } else if (!event.getProperty("user." + user).equals(q.get("pin"))) {
                reply(exchange, 200, "<login><Status>ERROR</Status><Reason>INVALIDPIN</Reason></login>");
            } else {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                reply(exchange, 200, "<login><Status>OK</Status><Name>" + escape(user) + "</Name><Token>" + token + "</Token></login>");
            }
        } else if (!known || !tokens.contains(q.get("token"))) {
            reply(exchange, 403, "<response><status>ERROR</status></response>");
        } else if (method.equals("eventinfo")) {
            reply(exchange, 200, eventInfo());
        } else if ((method.equals("newtime") || method.equals("changetime"))
                && q.containsKey("bib") && q.containsKey("time") && q.containsKey("location")) {
            String key = q.get("bib") + "@" + q.get("location");
            if (q.get("time").startsWith("1970-01-01")) {
                times.remove(key);
                System.out.println(method + ": bib " + q.get("bib") + " at location " + q.get("location") + " removed");
            } else {
                String time = q.get("time") + (q.containsKey("color") ? " " + q.get("color") : "");
                times.put(key, time);
                System.out.println(method + ": bib " + q.get("bib") + " at location " + q.get("location") + ": " + time);
            }
            reply(exchange, 200, "<response><status>OK</status></response>");
        } else if (method.equals("wave") && event.getProperty("wave." + q.get("wave")) != null && q.containsKey("time")) {
            String title = event.getProperty("wave." + q.get("wave")).split("\\|")[0];
            // eventinfo gives whole seconds, as the app reads them.
            String start = q.get("time").substring(0, 19) + ".000";
            event.setProperty("wave." + q.get("wave"), title + "|" + start);
            System.out.println("wave: " + title + " starts " + start);
            reply(exchange, 200, "<response><status>OK</status></response>");
        } else {
            reply(exchange, 400, "<response><status>ERROR</status></response>");
        }
    }

    private String eventInfo() {
        StringBuilder xml = new StringBuilder("<event>");
        for (String field : new String[] {"EventName:name", "EventYear:year", "EventDate:date", "EventEndDate:enddate"}) {
            String[] f = field.split(":");
            xml.append(element(f[0], event.getProperty("event." + f[1])));
        }
        for (Map.Entry<Integer, String> location : numbered("location.").entrySet()) {
            xml.append("<Location>").append(element("LocationID", location.getKey().toString()))
                    .append(element("LocationTitle", location.getValue())).append("</Location>");
        }
        for (Map.Entry<Integer, String> wave : numbered("wave.").entrySet()) {
            String[] titleAndStart = wave.getValue().split("\\|");
            xml.append("<Wave>").append(element("WaveID", wave.getKey().toString()))
                    .append(element("WaveTitle", titleAndStart[0]))
                    .append(element("WaveDateTime", titleAndStart[1])).append("</Wave>");
        }
        return xml.append("</event>").toString();
    }

    private Map<Integer, String> numbered(String prefix) {
        Map<Integer, String> items = new TreeMap<>();
        for (String name : event.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                items.put(Integer.parseInt(name.substring(prefix.length())), event.getProperty(name));
            }
        }
        return items;
    }

    private static String element(String name, String value) {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path eventFile = Path.of(args.length > 1 ? args[1] : "stubs/servers/event.properties");
        TimingServer server = new TimingServer(port, eventFile);
        System.out.println("Timing server stand-in on http://localhost:" + server.getPort() + "/apptiming.php");
    }
}
