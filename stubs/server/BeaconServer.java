// Stand-in for the beacon report server that com.wellavex's reporters post to (it cannot be
// reached here): on 127.0.0.1, it keeps each complete beacon (/beacon) or Bluetooth-state (/data)
// report and refuses incomplete ones. The app is pointed at it with the system property
// "beacon.server".
// Run alone: java -cp target/classes server.BeaconServer [port]
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BeaconServer extends StandInServer {
    private static final List<String> COMMON = List.of("id", "package", "version");
    private static final List<String> BEACON = List.of("uuid", "major", "minor", "inout");
    private static final List<String> DATA = List.of("mode", "bluetooth");
    private final List<JsonObject> mReports = Collections.synchronizedList(new ArrayList<>());

    private BeaconServer(int port) throws IOException {
        super(port);
    }

    public static BeaconServer start(int port) throws IOException {
        return new BeaconServer(port);
    }

    /** The reports kept, each with "kind" set to "beacon" or "data". */
    public List<JsonObject> getReports() {
        synchronized (mReports) {
            return new ArrayList<>(mReports);
        }
    }

    @Override
    protected void handle(HttpExchange exchange, String path, String body) throws IOException {
        List<String> fields = path.equals("/beacon") ? BEACON : path.equals("/data") ? DATA : null;
        if (fields == null || !exchange.getRequestMethod().equals("POST")) {
            respond(exchange, 404, "{\"success\": false}");
            return;
        }
        try {
            JsonObject report = JsonParser.parseString(body).getAsJsonObject();
            List<String> required = new ArrayList<>(COMMON);
            required.addAll(fields);
            for (String field : required) {
                if (!report.has(field)) {
                    respond(exchange, 400, "{\"success\": false}");
                    return;
                }
            }
            report.addProperty("kind", path.substring(1));
            mReports.add(report);
            respond(exchange, 200, "{\"success\": true}");
        } catch (JsonParseException | IllegalStateException e) {
            respond(exchange, 400, "{\"success\": false}");
        }
    }

    public static void main(String[] args) throws IOException {
        BeaconServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8766);
        System.out.println("Beacon report stand-in listening on " + server.getUrl());
    }
}
