// Stand-in for the app's API server (RetrofitHelper.ROOT, which cannot be reached here), also
// standing for the media host and the map service's geocoder: a small HTTP server on 127.0.0.1
// that answers the endpoints the app calls from the records it holds (load: users, restaurants,
// places, ... as JSON arrays by kind), changing them as the app posts. The app is pointed at it
// with the system properties "api.root", "media.root" and "gmap.root".
// Run alone: java -cp target/classes server.ApiServer [port]
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves every request from one synchronized handler that picks a branch by path and method and
 * reads or changes records kept as JSON arrays by kind in one object. A signed-in user is known
 * only from a "sessionid=user-" cookie naming their id, which the Facebook login sets. Most
 * answers wrap their result in a "success" object, and lists are cut into pages of twenty. A media
 * id must first be made by POST /api/media/ before a picture can be posted to it and then fetched.
 */
public class ApiServer extends StandInServer {
    /** How far from a known place a location may be for the geocoder to name its city. */
    private static final double GEOCODE_RADIUS_KM = 30;
    private static final int PAGE_SIZE = 20;
    private final Map<String, Map<String, String>> mPushTokens = Collections.synchronizedMap(new LinkedHashMap<>());
    private final JsonObject mData = new JsonObject();
    private final Map<String, byte[]> mMedia = new HashMap<>();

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

    /** Adds the records of each kind in data (a JSON object of arrays) to those held. */
    public synchronized void load(JsonObject data) {
        for (Map.Entry<String, JsonElement> kind : data.entrySet()) {
            records(kind.getKey()).addAll(kind.getValue().getAsJsonArray().deepCopy());
        }
    }

    /** A copy of the records of one kind as they stand now. */
    public synchronized JsonArray getRecords(String kind) {
        return records(kind).deepCopy();
    }

    /** Every kind's records as JSON, by kind. */
    public synchronized Map<String, String> snapshot() {
        Map<String, String> kinds = new java.util.TreeMap<>();
        for (Map.Entry<String, JsonElement> kind : mData.entrySet()) {
            kinds.put(kind.getKey(), kind.getValue().toString());
        }
        return kinds;
    }

    private JsonArray records(String kind) {
        if (!mData.has(kind)) {
            mData.add(kind, new JsonArray());
        }
        return mData.getAsJsonArray(kind);
    }

    /** The first record of the kind whose fields have the values given (field, value, ...). */
    private JsonObject find(String kind, String... fieldsAndValues) {
        for (JsonElement record : records(kind)) {
            boolean match = true;
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                JsonElement v = record.getAsJsonObject().get(fieldsAndValues[i]);
                match &= v != null && !v.isJsonNull() && v.getAsString().equals(fieldsAndValues[i + 1]);
            }
            if (match) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    @Override
    protected synchronized void handle(HttpExchange exchange, String path, String body) throws IOException {
        String method = exchange.getRequestMethod();
        try {
            if (path.equals("/api/settings/regist_push_token/") && method.equals("POST")) {
                registerPushToken(exchange, body);
            } else if (path.equals("/api/user/fb_login/") && method.equals("POST")) {
                fbLogin(exchange, JsonParser.parseString(body).getAsJsonObject());
            } else if (path.equals("/api/media/") && method.equals("POST")) {
                String mediaId = "media/" + (mMedia.size() + 1);
                mMedia.put(mediaId, null);
                JsonObject response = new JsonObject();
                response.addProperty("url", getUrl() + "/" + mediaId);
                respondSuccess(exchange, response);
            } else if (path.startsWith("/media/")) {
                media(exchange, path.substring(1), method, (byte[]) exchange.getAttribute("bytes"));
            } else if (path.equals("/api/checkin/") && method.equals("POST")) {
                checkIn(exchange, JsonParser.parseString(body).getAsJsonObject());
            } else if (path.equals("/api/user/search/") && method.equals("GET")) {
                JsonArray found = new JsonArray();
                String q = query(exchange).getOrDefault("q", "").toLowerCase();
                for (JsonElement user : records("users")) {
                    if (user.getAsJsonObject().get("display_name").getAsString().toLowerCase().contains(q)) {
                        found.add(user);
                    }
                }
                respondPage(exchange, users(found, sessionUser(exchange)));
            } else if (path.equals("/api/blog/search/") && method.equals("GET")) {
                searchBlogs(exchange, query(exchange));
            } else if (path.startsWith("/maps/api/place/") && method.equals("GET")) {
                places(exchange, path.substring("/maps/api/place/".length()), query(exchange));
            } else if (path.matches("/api/blog/[^/]+/.*")) {
                blog(exchange, method, path.split("/")[3], path.substring(path.indexOf('/', 10) + 1), body);
            } else if (path.matches("/api/collection/[^/]+/blogs/") && method.equals("GET")) {
                collectionBlogs(exchange, path.split("/")[3]);
            } else if (path.matches("/api/collection/[^/]+/blogs/.*")) {
                collect(exchange, method, path.split("/")[3], path.split("/").length > 5 ? path.split("/")[5] : null, body);
            } else if (path.matches("/api/collection/[^/]+/")) {
                editCollection(exchange, method, path.split("/")[3], body);
            } else if (path.matches("/api/restaurant/[^/]+/checkins/") && method.equals("GET")) {
                JsonArray found = new JsonArray();
                for (JsonElement checkIn : records("checkins")) {
                    if (path.split("/")[3].equals(checkIn.getAsJsonObject().get("restaurant_id").getAsString())) {
                        found.add(expand(checkIn.getAsJsonObject(), sessionUser(exchange)));
                    }
                }
                respondPage(exchange, found);
            } else if (path.matches("/api/user/[^/]+/.*")) {
                user(exchange, method, path.split("/")[3], path.substring(path.indexOf('/', 10) + 1), body);
            } else if (path.equals("/maps/api/geocode/json") && method.equals("GET")) {
                geocode(exchange, query(exchange));
            } else {
                respond(exchange, 404, "{\"success\": false}");
            }
        } catch (JsonSyntaxException | IllegalStateException | NullPointerException | NumberFormatException e) {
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

    private static void respondSuccess(HttpExchange exchange, JsonElement response) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("response", response);
        respond(exchange, 200, answer.toString());
    }

    /** The signed-in user of the request's session ("user-" and the user's id), or null. */
    private JsonObject sessionUser(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
            if (cookie.trim().startsWith("sessionid=user-")) {
                return find("users", "id", cookie.trim().substring("sessionid=user-".length()));
            }
        }
        return null;
    }

    /** Signs in the user whose Facebook id is given, starting a session for them. */
    private void fbLogin(HttpExchange exchange, JsonObject params) throws IOException {
        JsonObject user = find("users", "fb_id", params.get("fb_id").getAsString());
        if (user == null || !params.has("access_token")) {
            respond(exchange, 200, "{\"success\": false}");
            return;
        }
        // the session names its user, so that it outlives this run of the stand-in (--state)
        exchange.getResponseHeaders().add("Set-Cookie", "sessionid=user-" + user.get("id").getAsString() + "; Path=/");
        respondSuccess(exchange, user(user, user));
    }

    /** A picture posted to a media id made by /api/media/ is kept, and served at its url. */
    private void media(HttpExchange exchange, String mediaId, String method, byte[] bytes) throws IOException {
        if (method.equals("POST") && mMedia.containsKey(mediaId) && bytes.length > 0) {
            mMedia.put(mediaId, bytes);
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.addProperty("url", getUrl() + "/" + mediaId);
            respond(exchange, 200, answer.toString());
        } else if (method.equals("GET") && mMedia.get(mediaId) != null) {
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, mMedia.get(mediaId).length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(mMedia.get(mediaId));
            }
        } else {
            respond(exchange, 404, "{\"success\": false}");
        }
    }

    /** Keeps a check-in at a known restaurant, by the session's user when one is signed in. */
    private void checkIn(HttpExchange exchange, JsonObject params) throws IOException {
        JsonObject restaurant = find("restaurants", "id", params.get("restaurant_id").getAsString());
        if (restaurant == null) {
            respond(exchange, 200, "{\"success\": false}");
            return;
        }
        JsonObject checkIn = new JsonObject();
        checkIn.addProperty("id", "c" + (records("checkins").size() + 1));
        checkIn.addProperty("status", 1);
        checkIn.addProperty("updated", System.currentTimeMillis() / 1000);
        checkIn.add("restaurant_id", restaurant.get("id"));
        JsonObject user = sessionUser(exchange);
        checkIn.add("user_id", user == null ? null : user.get("id"));
        for (String field : new String[] {"message", "photo", "ref_blog_id"}) {
            checkIn.add(field, params.get(field));
        }
        records("checkins").add(checkIn);
        respond(exchange, 200, "{\"success\": true}");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> args = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            args.put(kv[0], java.net.URLDecoder.decode(kv.length > 1 ? kv[1] : "", java.nio.charset.StandardCharsets.UTF_8));
        }
        return args;
    }

    /** Answers the page of rows that the request's "page" names (from 1), PAGE_SIZE a page. */
    private static void respondPage(HttpExchange exchange, JsonArray rows) throws IOException {
        int page = Integer.parseInt(query(exchange).getOrDefault("page", "1"));
        JsonArray answer = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            answer.add(rows.get(i));
        }
        respondSuccess(exchange, answer);
    }

    private boolean follows(String followerId, String followeeId) {
        for (JsonElement follow : records("follows")) {
            JsonObject f = follow.getAsJsonObject();
            if (f.get("follower").getAsString().equals(followerId) && f.get("followee").getAsString().equals(followeeId)) {
                return true;
            }
        }
        return false;
    }

    private int count(String kind, String field, String value) {
        int n = 0;
        for (JsonElement record : records(kind)) {
            JsonElement v = record.getAsJsonObject().get(field);
            n += v != null && v.getAsString().equals(value) ? 1 : 0;
        }
        return n;
    }

    /** A user as the app sees them: with their counts, and whether the viewer follows them. */
    private JsonObject user(JsonObject record, JsonObject viewer) {
        JsonObject user = record.deepCopy();
        String id = user.get("id").getAsString();
        user.remove("fb_id");
        user.addProperty("follower_cnt", count("follows", "followee", id));
        user.addProperty("following_cnt", count("follows", "follower", id));
        user.addProperty("post_cnt", count("blogs", "user_id", id));
        user.addProperty("is_following", viewer != null && follows(viewer.get("id").getAsString(), id));
        return user;
    }

    private JsonArray users(JsonArray records, JsonObject viewer) {
        JsonArray users = new JsonArray();
        for (JsonElement record : records) {
            users.add(user(record.getAsJsonObject(), viewer));
        }
        return users;
    }

    /** /api/user/ID/...: the user, their edit, followers, following, blogs, collections, follow. */
    private void user(HttpExchange exchange, String method, String id, String what, String body) throws IOException {
        JsonObject record = find("users", "id", id);
        JsonObject viewer = sessionUser(exchange);
        if (record == null) {
            respond(exchange, 200, "{\"success\": false}");
        } else if (what.isEmpty() && method.equals("GET")) {
            respondSuccess(exchange, user(record, viewer));
        } else if (what.isEmpty() && method.equals("POST")) {
            if (viewer != record) {
                respond(exchange, 200, "{\"success\": false}");
                return;
            }
            JsonObject params = JsonParser.parseString(body).getAsJsonObject();
            if (params.has("name")) {
                record.add("display_name", params.get("name"));
            }
            if (params.has("cover_url")) {
                record.add("cover_url", params.get("cover_url"));
            }
            respondSuccess(exchange, user(record, viewer));
        } else if (what.equals("followers/") || what.equals("following/")) {
            boolean followers = what.equals("followers/");
            JsonArray found = new JsonArray();
            for (JsonElement follow : records("follows")) {
                JsonObject f = follow.getAsJsonObject();
                if (f.get(followers ? "followee" : "follower").getAsString().equals(id)) {
                    found.add(find("users", "id", f.get(followers ? "follower" : "followee").getAsString()));
                }
            }
            respondPage(exchange, users(found, viewer));
        } else if (what.equals("blogs/")) {
            JsonArray found = new JsonArray();
            for (JsonElement blog : records("blogs")) {
                if (id.equals(blog.getAsJsonObject().get("user_id").getAsString())) {
                    found.add(expand(blog.getAsJsonObject(), viewer));
                }
            }
            respondPage(exchange, found);
        } else if (what.equals("collections/")) {
            JsonArray found = new JsonArray();
            for (JsonElement c : records("collections")) {
                JsonObject collection = c.getAsJsonObject();
                if (id.equals(collection.get("user_id").getAsString())) {
                    JsonObject answer = collection.deepCopy();
                    answer.addProperty("blog_cnt", collection.has("blog_ids") ? collection.getAsJsonArray("blog_ids").size() : 0);
                    found.add(answer);
                }
            }
            respondPage(exchange, found);
        } else if (what.equals("follow/") && viewer != null && viewer != record) {
            String viewerId = viewer.get("id").getAsString();
            boolean following = follows(viewerId, id);
            if (method.equals("POST") && !following) {
                JsonObject follow = new JsonObject();
                follow.addProperty("follower", viewerId);
                follow.addProperty("followee", id);
                records("follows").add(follow);
            } else if (method.equals("DELETE") && following) {
                records("follows").remove(find("follows", "follower", viewerId, "followee", id));
            }
            respond(exchange, 200, "{\"success\": true}");
        } else {
            respond(exchange, 200, "{\"success\": false}");
        }
    }

    /**
     * A record as the app sees it: its user_id and restaurant_id given as the user and restaurant
     * themselves.
     */
    private JsonObject expand(JsonObject record, JsonObject viewer) {
        JsonObject answer = record.deepCopy();
        JsonElement userId = record.get("user_id");
        if (userId != null && !userId.isJsonNull() && find("users", "id", userId.getAsString()) != null) {
            answer.add("user", user(find("users", "id", userId.getAsString()), viewer));
        }
        JsonElement restaurantId = record.get("restaurant_id");
        if (restaurantId != null && !restaurantId.isJsonNull()) {
            answer.add("restaurant", find("restaurants", "id", restaurantId.getAsString()));
        }
        return answer;
    }

    /** Keeps a record of the kind with the fields given (field, value, ...) and returns it. */
    private JsonObject keep(String kind, String... fieldsAndValues) {
        JsonObject record = new JsonObject();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            record.addProperty(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        records(kind).add(record);
        return record;
    }

    /** /api/blog/ID/...: the post, its recommendation, comments, restaurant report and reading events. */
    private void blog(HttpExchange exchange, String method, String id, String what, String body) throws IOException {
        JsonObject blog = find("blogs", "id", id);
        JsonObject viewer = sessionUser(exchange);
        String viewerId = viewer == null ? null : viewer.get("id").getAsString();
        JsonObject params = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (blog == null) {
            respond(exchange, 200, "{\"success\": false}");
        } else if (what.isEmpty() && method.equals("GET")) {
            respondSuccess(exchange, expand(blog, viewer));
        } else if (what.equals("comments/") && method.equals("GET")) {
            JsonArray found = new JsonArray();
            for (JsonElement comment : records("comments")) {
                if (id.equals(comment.getAsJsonObject().get("blog_id").getAsString())) {
                    found.add(expand(comment.getAsJsonObject(), viewer));
                }
            }
            respondPage(exchange, found);
        } else if (what.equals("track/") && method.equals("POST")) {
            keep("events", "blog_id", id, "action", params.get("action").getAsString(),
                    "tracking_id", params.has("tracking_id") ? params.get("tracking_id").getAsString() : null);
            respond(exchange, 200, "{\"success\": true}");
        } else if (viewerId == null) {
            respond(exchange, 200, "{\"success\": false}");
        } else if (what.equals("comments/") && method.equals("POST")) {
            JsonObject comment = keep("comments", "id", "m" + (records("comments").size() + 1), "blog_id", id,
                    "user_id", viewerId, "message", params.get("message").getAsString());
            comment.addProperty("created", System.currentTimeMillis() / 1000);
            respondSuccess(exchange, expand(comment, viewer));
        } else if (what.equals("recommend/")) {
            records("recommends").remove(find("recommends", "user_id", viewerId, "blog_id", id));
            if (method.equals("POST")) {
                keep("recommends", "user_id", viewerId, "blog_id", id);
            }
            respond(exchange, 200, "{\"success\": true}");
        } else if (what.equals("report/") && method.equals("POST")) {
            keep("reports", "blog_id", id, "user_id", viewerId, "type", params.get("type").getAsString(),
                    "message", params.get("message").getAsString());
            respond(exchange, 200, "{\"success\": true}");
        } else {
            respond(exchange, 200, "{\"success\": false}");
        }
    }

    /**
     * A collection's posts, in the order they were added (sort 0) or nearest first to "latlng"
     * (sort 1), by their restaurants.
     */
    private void collectionBlogs(HttpExchange exchange, String id) throws IOException {
        JsonObject collection = find("collections", "id", id);
        if (collection == null) {
            respond(exchange, 200, "{\"success\": false}");
            return;
        }
        java.util.List<JsonObject> blogs = new java.util.ArrayList<>();
        for (JsonElement blogId : collection.has("blog_ids") ? collection.getAsJsonArray("blog_ids") : new JsonArray()) {
            JsonObject blog = find("blogs", "id", blogId.getAsString());
            if (blog != null) {
                blogs.add(expand(blog, sessionUser(exchange)));
            }
        }
        Map<String, String> args = query(exchange);
        if ("1".equals(args.get("sort")) && args.get("latlng") != null) {
            double lat = Double.parseDouble(args.get("latlng").split(",")[0]);
            double lng = Double.parseDouble(args.get("latlng").split(",")[1]);
            blogs.sort(java.util.Comparator.comparingDouble(blog -> !blog.has("restaurant") ? Double.MAX_VALUE
                    : distanceKm(lat, lng, blog.getAsJsonObject("restaurant").get("lat").getAsDouble(),
                    blog.getAsJsonObject("restaurant").get("lng").getAsDouble())));
        }
        JsonArray rows = new JsonArray();
        blogs.forEach(rows::add);
        respondPage(exchange, rows);
    }

    /** /api/collection/ID/: one's own collection renamed, its cover reset, or deleted. */
    private void editCollection(HttpExchange exchange, String method, String id, String body) throws IOException {
        JsonObject collection = find("collections", "id", id);
        JsonObject viewer = sessionUser(exchange);
        if (collection == null || viewer == null || !viewer.get("id").equals(collection.get("user_id"))) {
            respond(exchange, 200, "{\"success\": false}");
        } else if (method.equals("DELETE")) {
            records("collections").remove(collection);
            respond(exchange, 200, "{\"success\": true}");
        } else {
            for (Map.Entry<String, JsonElement> field : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                if (field.getKey().equals("title") || field.getKey().equals("cover_url")) {
                    collection.add(field.getKey(), field.getValue());
                }
            }
            respondSuccess(exchange, collection);
        }
    }

    /** /api/collection/ID/blogs/[BLOG/]: a blog put into, or taken out of, one's own collection. */
    private void collect(HttpExchange exchange, String method, String id, String blogId, String body) throws IOException {
        JsonObject collection = find("collections", "id", id);
        JsonObject viewer = sessionUser(exchange);
        if (collection == null || viewer == null || !viewer.get("id").equals(collection.get("user_id"))) {
            respond(exchange, 200, "{\"success\": false}");
            return;
        }
        if (!collection.has("blog_ids")) {
            collection.add("blog_ids", new JsonArray());
        }
        JsonArray blogs = collection.getAsJsonArray("blog_ids");
        if (method.equals("POST")) {
            JsonElement blog = JsonParser.parseString(body).getAsJsonObject().get("blog_id");
            if (!blogs.contains(blog)) {
                blogs.add(blog);
            }
        } else if (method.equals("DELETE") && blogId != null) {
            blogs.remove(new com.google.gson.JsonPrimitive(blogId));
        }
        respond(exchange, 200, "{\"success\": true}");
    }

    /** The place record whose name contains the text, or null. */
    private JsonObject placeNamed(String text) {
        for (JsonElement place : records("places")) {
            if (place.getAsJsonObject().get("name").getAsString().toLowerCase().contains(text.toLowerCase())) {
                return place.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Posts whose title or restaurant matches "q" (all for none), in a "city", or around a "place"
     * (a known place's name) or "latlng" within "range" km (10 by default); nearest first for sort 1.
     */
    private void searchBlogs(HttpExchange exchange, Map<String, String> args) throws IOException {
        String q = args.getOrDefault("q", "").toLowerCase();
        double[] center = null;
        if (args.containsKey("place")) {
            JsonObject place = placeNamed(args.get("place"));
            center = place == null ? new double[] {Double.NaN, Double.NaN}
                    : new double[] {place.get("lat").getAsDouble(), place.get("lng").getAsDouble()};
        } else if (args.containsKey("latlng")) {
            String[] latLng = args.get("latlng").split(",");
            center = new double[] {Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])};
        }
        double range = Double.parseDouble(args.getOrDefault("range", "10"));
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        Map<JsonObject, Double> distance = new HashMap<>();
        for (JsonElement record : records("blogs")) {
            JsonObject blog = expand(record.getAsJsonObject(), sessionUser(exchange));
            JsonObject restaurant = blog.getAsJsonObject("restaurant");
            String text = (blog.get("title").getAsString() + " " + (restaurant == null ? "" : restaurant.get("name").getAsString())).toLowerCase();
            if (!text.contains(q) || (args.containsKey("city") && (restaurant == null || !restaurant.has("city")
                    || !args.get("city").equals(restaurant.get("city").getAsString())))) {
                continue;
            }
            if (center != null) {
                double km = restaurant == null ? Double.NaN
                        : distanceKm(center[0], center[1], restaurant.get("lat").getAsDouble(), restaurant.get("lng").getAsDouble());
                if (!(km <= range)) {
                    continue;
                }
                distance.put(blog, km);
            }
            found.add(blog);
        }
        if ("1".equals(args.get("sort")) && center != null) {
            found.sort(java.util.Comparator.comparingDouble(distance::get));
        }
        JsonArray rows = new JsonArray();
        found.forEach(rows::add);
        respondPage(exchange, rows);
    }

    /** A place record as the map service's place search answers it. */
    private static JsonObject placeResult(JsonObject place) {
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        // The place id answered here is the place's own name, whereas the real Places service
        // gives an opaque id that is not the name; details/json looks places up by that name in
        // turn.
        result.addProperty("place_id", place.get("name").getAsString());
        result.add("name", place.get("name"));
        result.addProperty("vicinity", place.has("address") ? place.get("address").getAsString() : place.get("city").getAsString());
        result.add("geometry", geometry);
        return result;
    }

    /**
     * The map service's place search, from the place records (a place's id is its name):
     * autocomplete ("input"), details ("placeid"), and text or nearby search ("query" or "keyword"
     * around "location" within "radius" metres, nearest first).
     */
    private void places(HttpExchange exchange, String what, Map<String, String> args) throws IOException {
        JsonObject answer = new JsonObject();
        if (what.equals("details/json")) {
            JsonObject place = find("places", "name", args.getOrDefault("placeid", ""));
            answer.add("result", place == null ? null : placeResult(place));
            answer.addProperty("status", place == null ? "NOT_FOUND" : "OK");
            respond(exchange, 200, answer.toString());
            return;
        }
        // No API key is read or checked here, while the real Places service refuses a request that
        // has none.
        String text = args.getOrDefault("input", args.getOrDefault("query", args.getOrDefault("keyword", ""))).toLowerCase();
        String[] latLng = args.getOrDefault("location", "0,0").split(",");
        // With no "radius", the search reaches 50,000 km and so covers every place, whereas the
        // real Nearby Search needs a radius or rankby=distance and otherwise rejects the request.
        double radiusKm = Double.parseDouble(args.getOrDefault("radius", "50000000")) / 1000;
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement record : records("places")) {
            JsonObject place = record.getAsJsonObject();
            double km = distanceKm(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]), place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
            // Autocomplete here ignores "location" and "radius" and only matches the text inside
            // the name, whereas the real service also matches on address and other terms.
            if (place.get("name").getAsString().toLowerCase().contains(text) && (what.startsWith("autocomplete") || km <= radiusKm)) {
                place.addProperty("_km", km);
                found.add(place);
            }
        }
        // Every kind of search, text search included, is ordered nearest first from "location"
        // (0,0 when it is not given), whereas the real text search ranks by relevance.
        found.sort(java.util.Comparator.comparingDouble(place -> place.get("_km").getAsDouble()));
        JsonArray results = new JsonArray();
        for (JsonObject place : found) {
            place.remove("_km");
            if (what.startsWith("autocomplete")) {
                JsonObject prediction = new JsonObject();
                prediction.addProperty("description", place.get("name").getAsString() + ", " + place.get("city").getAsString());
                prediction.add("place_id", place.get("name"));
                results.add(prediction);
            } else {
                results.add(placeResult(place));
            }
        }
        answer.add(what.startsWith("autocomplete") ? "predictions" : "results", results);
        answer.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        respond(exchange, 200, answer.toString());
    }

    /** Names the city of the nearest known place, as the map service's reverse geocoder does. */
    private void geocode(HttpExchange exchange, Map<String, String> args) throws IOException {
        String[] latLng = args.get("latlng").split(",");
        double lat = Double.parseDouble(latLng[0]);
        double lng = Double.parseDouble(latLng[1]);
        JsonObject nearest = null;
        // Only a place within 30 km of the point is found, so any other point gets ZERO_RESULTS,
        // while the real reverse geocoder names an address almost anywhere.
        double nearestKm = GEOCODE_RADIUS_KM;
        for (JsonElement place : records("places")) {
            JsonObject p = place.getAsJsonObject();
            double km = distanceKm(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
            if (km <= nearestKm) {
                nearest = p;
                nearestKm = km;
            }
        }
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        // The answer holds at most one result, with a single address component for the city,
        // whereas the real geocoder gives several results, each with many components.
        if (nearest != null) {
            JsonObject city = new JsonObject();
            city.addProperty("long_name", nearest.get("city").getAsString());
            JsonArray types = new JsonArray();
            types.add("administrative_area_level_1");
            types.add("political");
            city.add("types", types);
            JsonArray components = new JsonArray();
            components.add(city);
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", nearest.get("name").getAsString() + ", " + nearest.get("city").getAsString());
            result.add("address_components", components);
            results.add(result);
        }
        answer.add("results", results);
        answer.addProperty("status", nearest != null ? "OK" : "ZERO_RESULTS");
        respond(exchange, 200, answer.toString());
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        if (args.length > 1) {
            server.load(JsonParser.parseString(java.nio.file.Files.readString(java.nio.file.Path.of(args[1]))).getAsJsonObject());
        }
        System.out.println("API stand-in listening on " + server.getUrl());
    }
}
