/*
 * Stand-in for the app's API server (which can't be had here): a small working replacement on
 * 127.0.0.1. It loads users, spots, orders, filters, decline reasons and events from a JSON data
 * file, keeps them in memory, and answers POST /api (form fields, a "method" field) in the envelope
 * {"response": ...} or {"error": {"error_code", "error_msg"}}, always with HTTP 200. GET /img/<any>
 * serves a small generated PNG, so order images load with no outside network.
 *
 * Run: java -cp <out>:<gson.jar> apiserver.ApiServer [data.json] [--port N]
 */
package apiserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiServer {

    /** Status codes the actions set and check; the app treats 0 as new and 1 as accepted. */
    public static final int NEW = 0, ACCEPTED = 1, DECLINED = 2, CANCELLED = 3;

    public static final int ERR_UNKNOWN_METHOD = 1, ERR_EMPTY_LOGIN = 2, ERR_WRONG_LOGIN = 3,
            ERR_VK = 4, ERR_TOKEN = 5, ERR_NO_ORDER = 6, ERR_ORDER_STATE = 7, ERR_REASON = 8,
            ERR_PARAM = 9, ERR_SERVER = 10;

    private static final long TOKEN_TTL_SEC = 7 * 24 * 3600;
    private static final List<String> METHODS = Arrays.asList("auth.login", "auth.vk", "auth.logout",
            "user.getInfo", "push.subscribe", "push.unsubscribe", "events.get", "orders.get",
            "orders.getAdv", "orders.getFilters", "orders.getFiltersAdv", "orders.getDeclineReasons",
            "orders.accept", "orders.decline", "orders.cancel");

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private final SecureRandom mRandom = new SecureRandom();
    private final HttpServer mServer;
    private final String mUrl;
    private final Data mData;
    /** Live tokens -> session; tokens revoked by auth.logout -> user id. */
    private final Map<String, Session> mTokens = new HashMap<>();
    private final Map<String, Long> mRevoked = new HashMap<>();
    private final List<Push> mPushes = new ArrayList<>();

    private static class Session {
        final long user;
        final long expires;

        Session(long user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    private static class Push {
        final long user;
        final String deviceId, registrationId;

        Push(long user, String deviceId, String registrationId) {
            this.user = user;
            this.deviceId = deviceId;
            this.registrationId = registrationId;
        }
    }

    private static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        String file = "stubs/apiserver/data.json";
        int port = Integer.getInteger("ru.evdadex.api_port", 8765);
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port") && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else {
                file = args[i];
            }
        }
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            ApiServer server = start(port, reader);
            System.out.println("API server stand-in on " + server.getUrl() + " (data: " + file + ")");
        }
    }

    /** Binds 127.0.0.1:port (0 picks a free port), loads the data and starts serving. */
    public static ApiServer start(int port, Reader data) throws IOException {
        return new ApiServer(port, data);
    }

    private ApiServer(int port, Reader data) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        try {
            mData = Data.load(mGson, data, mUrl);
        } catch (RuntimeException e) {
            mServer.stop(0);
            throw e;
        }
        mServer.createContext("/api", this::handleApi);
        mServer.createContext("/img/", ex -> send(ex, "image/png", png(ex.getRequestURI().getPath())));
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The base address, e.g. http://127.0.0.1:8765 (the app's "ru.evdadex.api_url"). */
    public String getUrl() {
        return mUrl;
    }

    // ---- State reads for tests ----

    /** Issues a token for the user with this e-mail, as a sign-in would. */
    public synchronized String issueToken(String email) {
        return signIn(userByEmail(email)).get("token").getAsString();
    }

    public synchronized boolean isTokenValid(String token) {
        Session s = mTokens.get(token);
        return s != null && s.expires > now();
    }

    /** Registration ids pushed to the user with this e-mail. */
    public synchronized List<String> getPushRegistrations(String email) {
        long user = userByEmail(email).id;
        return mPushes.stream().filter(p -> p.user == user).map(p -> p.registrationId)
                .collect(Collectors.toList());
    }

    public synchronized int getOrderStatus(long orderId) {
        return order(orderId).status;
    }

    public synchronized String getOrderPublishDt(long orderId) {
        return order(orderId).publishDt;
    }

    public synchronized Integer getOrderRemindBefore(long orderId) {
        return order(orderId).remindBefore;
    }

    /** The decline reason's id, as orders.decline stored it. */
    public synchronized String getOrderDeclineReason(long orderId) {
        return order(orderId).declineReason;
    }

    /** Texts of the user's events, newest first. */
    public synchronized List<String> getEventTexts(String email) {
        return events(userByEmail(email).id).stream().map(e -> e.text).collect(Collectors.toList());
    }

    // ---- HTTP ----

    private void handleApi(HttpExchange ex) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                throw new ApiError(ERR_PARAM, "POST expected");
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer.add("response", call(parseForm(body)));
        } catch (ApiError e) {
            answer.add("error", error(e.code, e.getMessage()));
        } catch (RuntimeException e) {
            answer.add("error", error(ERR_SERVER, "Server error: " + e));
        }
        send(ex, "application/json; charset=utf-8", mGson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error_code", code);
        error.addProperty("error_msg", message);
        return error;
    }

    // ---- Methods ----

    private synchronized JsonElement call(Map<String, String> f) {
        String method = f.getOrDefault("method", "");
        if (!METHODS.contains(method)) {
            throw new ApiError(ERR_UNKNOWN_METHOD, "Unknown method: " + method);
        }
        if (method.equals("auth.login")) return login(f);
        if (method.equals("auth.vk")) return vkLogin(f);
        // The app unsubscribes right after auth.logout with the same token, so a token revoked by
        // logout still names its user here (and only here).
        String token = f.get("access_token");
        Data.User user = method.equals("push.unsubscribe") && mRevoked.containsKey(token)
                ? userById(mRevoked.get(token)) : userByToken(token);
        switch (method) {
            case "auth.logout":
                mTokens.remove(token);
                mRevoked.put(token, user.id);
                JsonObject status = new JsonObject();
                status.addProperty("status", "ok");
                return status;
            case "user.getInfo":
                JsonObject info = new JsonObject();
                info.addProperty("first_name", user.firstName);
                info.addProperty("last_name", user.lastName);
                info.addProperty("email", user.email);
                return info;
            case "push.subscribe":
                String regId = required(f, "registration_id");
                mPushes.removeIf(p -> p.registrationId.equals(regId));
                mPushes.add(new Push(user.id, f.getOrDefault("device_id", ""), regId));
                return new JsonPrimitive(1);
            case "push.unsubscribe":
                String gone = required(f, "registration_id");
                mPushes.removeIf(p -> p.user == user.id && p.registrationId.equals(gone));
                return new JsonPrimitive(1);
            case "events.get":
                JsonArray events = new JsonArray();
                for (Data.Event e : events(user.id)) {
                    JsonObject json = mGson.toJsonTree(e).getAsJsonObject();
                    json.remove("user");
                    events.add(json);
                }
                return events;
            case "orders.get":
                return orders(user, f, false);
            case "orders.getAdv":
                return orders(user, f, true);
            case "orders.getFilters":
                return filters(mData.filters);
            case "orders.getFiltersAdv":
                return filters(mData.filtersAdv);
            case "orders.getDeclineReasons":
                return mGson.toJsonTree(mData.declineReasons);
            default:
                return orderAction(method, user, f);
        }
    }

    private JsonElement login(Map<String, String> f) {
        String login = f.getOrDefault("login", "").trim();
        if (login.isEmpty()) {
            throw new ApiError(ERR_EMPTY_LOGIN, "Login is empty");
        }
        for (Data.User u : mData.users) {
            if (u.email.equalsIgnoreCase(login) && u.password.equals(f.get("password"))) {
                return signIn(u);
            }
        }
        throw new ApiError(ERR_WRONG_LOGIN, "Wrong e-mail or password");
    }

    /** Stands in for VK's own token check: any non-empty VK token for a VK id the data holds. */
    private JsonElement vkLogin(Map<String, String> f) {
        String vkId = f.getOrDefault("vk_user_id", "");
        if (!f.getOrDefault("vk_token", "").isEmpty() && !vkId.isEmpty()) {
            for (Data.User u : mData.users) {
                if (vkId.equals(u.vkId)) return signIn(u);
            }
        }
        throw new ApiError(ERR_VK, "VK sign-in failed");
    }

    /** A fresh random token; "expires" is its expiry in seconds since the epoch. */
    private JsonObject signIn(Data.User user) {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        long expires = now() + TOKEN_TTL_SEC;
        mTokens.put(token.toString(), new Session(user.id, expires));
        JsonObject json = new JsonObject();
        json.addProperty("token", token.toString());
        json.addProperty("expires", String.valueOf(expires));
        return json;
    }

    /** Orders of the user's spots (admin side) or placed by the user (adv), newest id first. */
    private JsonObject orders(Data.User user, Map<String, String> f, boolean adv) {
        String name = f.getOrDefault("status", "");
        Data.Filter filter = (adv ? mData.filtersAdv : mData.filters).stream()
                .filter(x -> x.name.equals(name)).findFirst()
                .orElseThrow(() -> new ApiError(ERR_PARAM, "Unknown status filter: " + name));
        int offset = number(f, "offset", 0);
        int limit = number(f, "limit", Integer.MAX_VALUE);
        List<Data.Order> list = mData.orders.stream()
                .filter(o -> adv ? o.advertiser == user.id : spot(o.spot).owner == user.id)
                .filter(o -> filter.statuses.contains(o.status))
                .sorted(Comparator.comparingLong((Data.Order o) -> o.id).reversed())
                .collect(Collectors.toList());
        JsonArray items = new JsonArray();
        for (int i = offset; i < list.size() && i - offset < limit; i++) {
            items.add(orderJson(list.get(i)));
        }
        JsonObject json = new JsonObject();
        json.addProperty("count", list.size());
        json.add("items", items);
        return json;
    }

    /** orders.accept / decline / cancel on an order of the user's own spot. */
    private JsonElement orderAction(String method, Data.User user, Map<String, String> f) {
        Data.Order order;
        try {
            order = order(Long.parseLong(f.getOrDefault("order_id", "")));
        } catch (NumberFormatException e) {
            order = null;
        }
        if (order == null || spot(order.spot).owner != user.id) {
            throw new ApiError(ERR_NO_ORDER, "Order not found");
        }
        int from = method.equals("orders.cancel") ? ACCEPTED : NEW;
        if (order.status != from) {
            throw new ApiError(ERR_ORDER_STATE, "Order is not in a state for this action");
        }
        String spotName = spot(order.spot).name;
        if (method.equals("orders.accept")) {
            String date = required(f, "publish_date");
            String time = required(f, "publish_time");
            Integer remind = f.containsKey("remind_before") ? number(f, "remind_before", 0) : null;
            order.status = ACCEPTED;
            order.publishDt = date + "T" + time;
            order.remindBefore = remind;
            addEvent(order.advertiser, "Order #" + order.id + " was accepted by " + spotName
                    + ", publication on " + date + " at " + time);
        } else if (method.equals("orders.decline")) {
            String id = required(f, "reason");
            Data.Reason reason = mData.declineReasons.stream().filter(r -> r.id.equals(id)).findFirst()
                    .orElseThrow(() -> new ApiError(ERR_REASON, "Unknown decline reason"));
            order.status = DECLINED;
            order.declineReason = reason.id;
            order.declineReasonText = reason.name;
            order.declineMessage = reason.name;
            addEvent(order.advertiser, "Order #" + order.id + " was declined by " + spotName + ": " + reason.name);
        } else {
            order.status = CANCELLED;
            addEvent(order.advertiser, "Order #" + order.id + " was cancelled by " + spotName);
        }
        return new JsonPrimitive(1);
    }

    // ---- State helpers ----

    private JsonObject orderJson(Data.Order order) {
        JsonObject json = mGson.toJsonTree(order).getAsJsonObject();
        json.remove("advertiser");
        json.remove("remind_before");
        JsonObject spot = mGson.toJsonTree(spot(order.spot)).getAsJsonObject();
        spot.remove("owner");
        json.add("spot", spot);
        json.addProperty("status_name", mData.statuses.get(order.status));
        return json;
    }

    private static JsonArray filters(List<Data.Filter> filters) {
        JsonArray array = new JsonArray();
        for (Data.Filter filter : filters) {
            JsonObject json = new JsonObject();
            json.addProperty("name", filter.name);
            json.addProperty("label", filter.label);
            array.add(json);
        }
        return array;
    }

    private List<Data.Event> events(long user) {
        return mData.events.stream().filter(e -> e.user == user)
                .sorted(Comparator.comparingLong((Data.Event e) -> e.created).thenComparingLong(e -> e.id).reversed())
                .collect(Collectors.toList());
    }

    private void addEvent(long user, String text) {
        Data.Event event = new Data.Event();
        event.id = mData.events.stream().mapToLong(e -> e.id).max().orElse(0) + 1;
        event.user = user;
        event.text = text;
        event.created = now();
        mData.events.add(event);
    }

    private Data.User userByToken(String token) {
        Session s = token == null ? null : mTokens.get(token);
        if (s == null || s.expires <= now()) {
            throw new ApiError(ERR_TOKEN, "Invalid access token");
        }
        return userById(s.user);
    }

    private Data.User userById(long id) {
        return mData.users.stream().filter(u -> u.id == id).findFirst().orElseThrow();
    }

    private Data.User userByEmail(String email) {
        return mData.users.stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No user " + email));
    }

    private Data.Spot spot(long id) {
        return mData.spots.stream().filter(s -> s.id == id).findFirst().orElseThrow();
    }

    private Data.Order order(long id) {
        return mData.orders.stream().filter(o -> o.id == id).findFirst().orElse(null);
    }

    private static String required(Map<String, String> f, String name) {
        String value = f.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(ERR_PARAM, "Parameter " + name + " is missing");
        }
        return value.trim();
    }

    private static int number(Map<String, String> f, String name, int fallback) {
        String value = f.get(name);
        if (value == null || value.isEmpty()) return fallback;
        try {
            int n = Integer.parseInt(value.trim());
            if (n >= 0) return n;
        } catch (NumberFormatException ignored) {
            // reported below
        }
        throw new ApiError(ERR_PARAM, "Parameter " + name + " is not a number");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    // ---- Images ----

    /** A 64x64 striped PNG whose colour follows the path, written with java.util.zip only. */
    static byte[] png(String path) throws IOException {
        int size = 64;
        int rgb = path.hashCode() & 0x7F7F7F;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                int c = ((x + y) / 8) % 2 == 0 ? rgb : rgb + 0x404040;
                raw.write(c >> 16);
                raw.write(c >> 8);
                raw.write(c);
            }
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(packed)) {
            raw.writeTo(out);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB, no interlace
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
