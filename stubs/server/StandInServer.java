// Shared part of the server stand-ins in this folder: an HTTP server on 127.0.0.1 that logs each
// request, can be switched to answer HTTP 500, and hands the rest to its subclass.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class StandInServer {
    private final HttpServer mServer;
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean mFailing;

    protected StandInServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", exchange -> {
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            // a picture's bytes stay whole for the subclass; the log tells only their size
            exchange.setAttribute("bytes", bytes);
            String body = type.startsWith("image/") ? "<" + bytes.length + " bytes " + type + ">"
                    : new String(bytes, StandardCharsets.UTF_8);
            mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            if (mFailing) {
                respond(exchange, 500, "{\"success\": false}");
            } else {
                handle(exchange, exchange.getRequestURI().getPath(), body);
            }
        });
        mServer.start();
    }

    protected abstract void handle(HttpExchange exchange, String path, String body) throws IOException;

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

    public void stop() {
        mServer.stop(0);
    }

    protected static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
