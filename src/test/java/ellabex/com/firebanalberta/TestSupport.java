package ellabex.com.firebanalberta;

import ellabex.com.firebanalberta.DB.DatabaseHandler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' server on 127.0.0.1, that the app's base URL points at, and small helpers. The server
 * answers a path with the body served for it, else with status 500, and keeps each request.
 */
public final class TestSupport {

    static final Map<String, String> bodies = new ConcurrentHashMap<>();
    static final List<String> requests = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    /** Starts the server once, pointing the app at it, and forgets earlier bodies and requests. */
    static synchronized void resetServer() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                requests.add(exchange.getRequestURI().toString().substring(1));
                String body = bodies.get(exchange.getRequestURI().getPath().substring(1));
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
            System.setProperty("firebans.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }
        bodies.clear();
        requests.clear();
    }

    /** Runs the main looper in small steps until the supplier gives a value, for 10 s at most. */
    public static <T> T waitFor(Supplier<T> supplier) {
        long end = System.currentTimeMillis() + 10000;
        T value;
        while ((value = supplier.get()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return value;
    }

    /** One area as the server's feed gives it. */
    static String area(String name, String fireban, String restriction, String advisory, String latitude, String longitude) {
        return "{\"name\":\"" + name + "\",\"contact_number\":\"403-555-0100\",\"desc\":\"<b>" + name
                + "</b> notice\",\"startdate\":\"2026-06-01\",\"enddate\":\"2026-09-30\",\"jurisdiction\":\"County\","
                + "\"link\":\"https://example.org/" + name + "\",\"fireban\":\"" + fireban + "\",\"restriction\":\""
                + restriction + "\",\"advisory\":\"" + advisory + "\",\"longitude\":\"" + longitude
                + "\",\"latitude\":\"" + latitude + "\"}";
    }

    /** Stores an area in the app's table, as the feed's area above, updated 2026.01.01. */
    static void store(String name, String fireban, String restriction, String advisory, String latitude, String longitude) {
        new DatabaseHandler(RuntimeEnvironment.getApplication()).insert(name, "403-555-0100", "<b>" + name + "</b> notice",
                "2026-06-01", "2026-09-30", "County", "https://example.org/" + name, fireban, restriction, "", advisory,
                longitude, latitude, "2026.01.01");
    }

    /** The shown TextView under root whose text is the given one, or null. */
    static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
