// Stand-in for the app's API server (RetrofitHelper.ROOT, which cannot be reached here): a small
// HTTP server on 127.0.0.1 that answers the endpoints the app calls, storing what is posted and
// answering from it. The app is pointed at it with the system property "api.root".
// Run alone: java -cp target/classes server.ApiServer [port]
package server;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    private final HttpServer mServer;
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, String>> mPushTokens = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile boolean mFailing;

    private ApiServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** While failing, every request is answered with HTTP 500. */
    public void setFailing(boolean failing) {
        mFailing = failing;
    }

    /** Each request received, as "METHOD path body". */
    public List<String> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    /** The registered push tokens by installation uid. */
    public Map<String, Map<String, String>> getPushTokens() {
        synchronized (mPushTokens) {
            return new LinkedHashMap<>(mPushTokens);
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        if (mFailing) {
            respond(exchange, 500, "{\"success\": false}");
            return;
        }
        try {
            if (path.equals("/api/settings/regist_push_token/") && exchange.getRequestMethod().equals("POST")) {
                registerPushToken(exchange, body);
            } else {
                respond(exchange, 404, "{\"success\": false}");
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            respond(exchange, 400, "{\"success\": false}");
        }
    }

    @SuppressWarnings("unchecked")
    private void registerPushToken(HttpExchange exchange, String body) throws IOException {
        Map<String, String> params = new Gson().fromJson(body, Map.class);
        if (params == null || params.get("uid") == null || params.get("push_token") == null) {
            respond(exchange, 400, "{\"success\": false}");
            return;
        }
        mPushTokens.put(params.get("uid"), params);
        respond(exchange, 200, "{\"success\": true}");
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("API stand-in listening on " + server.getUrl());
    }
}
