// Stand-in for the app's own server (its PHP endpoints can't be had here). It listens on
// 127.0.0.1 at the port given first and serves, from the data files given after it:
//   GET update_bans3.php: the areas file, a JSON array, as it stands;
//   GET update_jurisdiction.php?device=D: a JSON array of {id, name, flag}, one per "id,name" line
//       of the jurisdictions file, flag "1" where device D allowed notifications for it, else "0";
//   GET notifications.php?device=D&AllowNotification=y|n&id=J: records D's choice for J, then
//       answers with D's array as above.
// Run: java -cp target/classes stubserver.StubServer PORT stubs/data/areas.json stubs/data/jurisdictions.csv
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        final byte[] areas = Files.readAllBytes(Paths.get(args[1]));
        final List<String> jurisdictions = Files.readAllLines(Paths.get(args[2]), StandardCharsets.UTF_8);
        // device -> ids of the jurisdictions it allowed notifications for
        final Map<String, Set<String>> allowed = new ConcurrentHashMap<>();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/update_bans3.php", exchange -> send(exchange, areas));
        server.createContext("/update_jurisdiction.php", exchange ->
                send(exchange, flags(jurisdictions, allowed, query(exchange).get("device"))));
        server.createContext("/notifications.php", exchange -> {
            Map<String, String> query = query(exchange);
            Set<String> ids = allowed.computeIfAbsent(String.valueOf(query.get("device")), d -> ConcurrentHashMap.newKeySet());
            if ("y".equals(query.get("AllowNotification"))) {
                ids.add(query.get("id"));
            } else {
                ids.remove(query.get("id"));
            }
            send(exchange, flags(jurisdictions, allowed, query.get("device")));
        });
        server.start();
        System.out.println("Stub server at http://127.0.0.1:" + port + "/");
    }

    private static byte[] flags(List<String> jurisdictions, Map<String, Set<String>> allowed, String device) {
        Set<String> ids = allowed.getOrDefault(String.valueOf(device), Set.of());
        StringBuilder json = new StringBuilder("[");
        for (String line : jurisdictions) {
            String[] row = line.split(",", 2);
            if (row.length < 2) {
                continue;
            }
            json.append(json.length() > 1 ? "," : "")
                    .append("{\"id\":\"").append(escape(row[0].trim()))
                    .append("\",\"name\":\"").append(escape(row[1].trim()))
                    .append("\",\"flag\":\"").append(ids.contains(row[0].trim()) ? "1" : "0").append("\"}");
        }
        return json.append("]").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
