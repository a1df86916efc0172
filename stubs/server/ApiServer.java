// Stand-in for the app's API server (RetrofitHelper.ROOT, which cannot be reached here): a small
// HTTP server on 127.0.0.1 that answers the endpoints the app calls, storing what is posted and
// answering from it. The app is pointed at it with the system property "api.root".
// Run alone: java -cp target/classes server.ApiServer [port]
package server;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApiServer extends StandInServer {
    private final Map<String, Map<String, String>> mPushTokens = Collections.synchronizedMap(new LinkedHashMap<>());

    private ApiServer(int port) throws IOException {
        super(port);
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    /** The registered push tokens by installation uid. */
    public Map<String, Map<String, String>> getPushTokens() {
        synchronized (mPushTokens) {
            return new LinkedHashMap<>(mPushTokens);
        }
    }

    @Override
    protected void handle(HttpExchange exchange, String path, String body) throws IOException {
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

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("API stand-in listening on " + server.getUrl());
    }
}
