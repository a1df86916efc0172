// Stand-in for the tag server TaggingIntent asks (its default address cannot be reached here): on
// 127.0.0.1, POST /v1/getEatTag with the form fields userid and text answers a JSON object with
// the sentence's place ("location"), its food words ("keywords") and the sentence ("rawStr").
// It reads "<food> in|near|at <place>" and "(我)(想|要)在<place>吃|找<food>"; other sentences get
// empty location and keywords. TaggingIntent is pointed at it by its "http" extra.
// Run alone: java -cp target/classes server.TagServer [port]
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagServer extends StandInServer {
    public static final String PATH = "/v1/getEatTag";
    private static final Pattern PLACE_AFTER = Pattern.compile("(?i)(.+?)\\s+(?:in|near|at)\\s+(.+)");
    private static final Pattern PLACE_FIRST = Pattern.compile("我?(?:想|要)?在(.+?)(?:吃|找)(.+)");
    private volatile long mDelayMillis;

    private TagServer(int port) throws IOException {
        super(port);
    }

    public static TagServer start(int port) throws IOException {
        return new TagServer(port);
    }

    /** Each answer waits this long first, as a slow server does. */
    public void setDelay(long millis) {
        mDelayMillis = millis;
    }

    @Override
    protected void handle(HttpExchange exchange, String path, String body) throws IOException {
        if (!path.equals(PATH)) {
            respond(exchange, 404, "{\"success\": false}");
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            form.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String text = form.get("text");
        if (text == null || text.trim().isEmpty()) {
            respond(exchange, 400, "{\"success\": false}");
            return;
        }
        try {
            Thread.sleep(mDelayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        respond(exchange, 200, tag(text.trim()).toString());
    }

    static JsonObject tag(String sentence) {
        String location = "";
        String keywords = "";
        Matcher after = PLACE_AFTER.matcher(sentence);
        Matcher first = PLACE_FIRST.matcher(sentence);
        if (after.matches()) {
            keywords = after.group(1).trim();
            location = after.group(2).trim();
        } else if (first.matches()) {
            location = first.group(1).trim();
            keywords = first.group(2).trim();
        }
        JsonObject tags = new JsonObject();
        tags.addProperty("location", location);
        tags.addProperty("keywords", keywords);
        tags.addProperty("rawStr", sentence);
        return tags;
    }

    public static void main(String[] args) throws IOException {
        TagServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9000);
        System.out.println("Tag stand-in listening on " + server.getUrl() + PATH);
    }
}
