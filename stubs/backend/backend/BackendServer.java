// Stand-in for the app's backend server (not available here): albums, courses, banners, prices, orders, users, redeem codes, history.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Answers the app's calls from backend-data.json and its own state (users, orders, redeem codes, history).
 * Error answers carry a 4xx status and {"code", "msg"}.
 */
public final class BackendServer {
    private static final long DAY = 86_400_000L;
    private static final Gson GSON = new Gson();
    private static HttpServer server;
    private static String base;
    private static JsonObject db;
    private static final Map<String, String> usersByCode = new HashMap<>();
    private static final Map<String, JsonObject> users = new HashMap<>();
    private static final List<JsonObject> orders = new ArrayList<>();
    private static final Map<String, JsonObject> codes = new HashMap<>();
    private static final Map<String, JsonElement> history = new HashMap<>();

    private BackendServer() {}

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        Thread.currentThread().join();
    }

    /** Starts the server on 127.0.0.1:port; does nothing while it runs. */
    public static synchronized void start(int port) {
        if (server != null) return;
        try {
            if (db == null) load();
            base = "http://127.0.0.1:" + port + "/";
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/", BackendServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (IOException e) {
            throw new IllegalStateException("backend cannot start on port " + port, e);
        }
    }

    private static void load() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement c : db.getAsJsonArray("redeemCodes")) {
            JsonObject code = c.getAsJsonObject();
            code.addProperty("expiresAt", LocalDate.parse(code.get("expires").getAsString())
                    .plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
            codes.put(code.get("code").getAsString(), code);
        }
    }

    /** Test hook: the service stops answering (calls fail to connect) until start is called again. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Test hook: a redeem code worth the given VIP days, valid until used. */
    public static synchronized void addRedeemCode(String code, long days) {
        JsonObject c = new JsonObject();
        c.addProperty("code", code);
        c.addProperty("days", days);
        c.addProperty("expiresAt", Long.MAX_VALUE);
        codes.put(code, c);
    }

    /** Test hook (billing answers unpaid otherwise): pays the user's open orders, extending VIP or album validity. */
    public static synchronized void markOrdersPaid(String userId) {
        JsonObject user = users.get(userId);
        for (JsonObject o : orders) {
            if (!o.get("userId").getAsString().equals(userId) || o.get("paid").getAsBoolean()) continue;
            o.addProperty("paid", true);
            long days = o.get("days").getAsLong();
            if (o.has("albumId")) {
                String key = "album:" + o.get("albumId").getAsString();
                user.addProperty(key, extend(user.has(key) ? user.get(key).getAsLong() : 0, days));
            } else {
                user.addProperty("userValidityTime", extend(user.get("userValidityTime").getAsLong(), days));
            }
        }
    }

    private static long extend(long until, long days) {
        return Math.max(until, System.currentTimeMillis()) + days * DAY;
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        try {
            Map<String, String> p = params(ex);
            synchronized (BackendServer.class) {
                body = route(ex.getRequestURI().getPath(), p);
            }
            if (body instanceof byte[]) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                send(ex, 200, (byte[]) body);
                return;
            }
            if (body instanceof Failure) {
                status = ((Failure) body).status;
                body = ((Failure) body).json;
            }
        } catch (RuntimeException e) {
            status = 400;
            body = error(400, "bad request: " + e.getMessage()).json;
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, status, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Object route(String path, Map<String, String> p) throws IOException {
        switch (path) {
            case "/album/list": return answer(albums(p.get("appId"), p.get("userId"), false));
            case "/album/bought": return answer(albums(null, p.get("userId"), true));
            case "/album/byVideoUrl": {
                String url = p.get("url");
                for (JsonElement a : db.getAsJsonArray("albums"))
                    for (JsonElement c : courses(a.getAsJsonObject()))
                        if (url.equals(c.getAsJsonObject().get("courseVideoUrl").getAsString()))
                            return answer(album(a.getAsJsonObject(), p.get("userId")));
                return error(404, "no album for " + url);
            }
            case "/course/list": {
                JsonObject a = findAlbum(p.get("albumId"));
                if (a == null) return error(404, "no album " + p.get("albumId"));
                JsonObject list = new JsonObject();
                list.add("data", courses(a));
                JsonObject r = answer(null);
                r.add("dataList", list);
                return r;
            }
            case "/course/dayFree": return answer(dailyCourse());
            case "/banner/list": return answer(banners());
            case "/history/save": {
                user(p.get("userId"));
                history.put(p.get("userId"), JsonParser.parseString(p.get("json")));
                return answer(history.get(p.get("userId")).getAsJsonArray().size());
            }
            case "/user/wxLogin": return wxLogin(p.get("code"));
            case "/user/info": {
                JsonObject u = users.get(p.get("userId"));
                return u == null ? error(404, "no such user") : answer(userInfo(u));
            }
            case "/vip/redeem": return redeem(p.get("userId"), p.get("code"));
            case "/price/vip": return answer(prices(db.getAsJsonArray("vipPrices")));
            case "/price/album": {
                JsonObject a = findAlbum(p.get("albumId"));
                return a == null ? error(404, "no album " + p.get("albumId")) : answer(prices(a.getAsJsonArray("prices")));
            }
            case "/order/submit": return submitOrder(p);
            case "/app/qrcode": {
                JsonObject d = new JsonObject();
                d.addProperty("wxQrcodeUrl", abs(db.get("qrcode").getAsString()));
                return answer(d);
            }
            default:
                if (path.startsWith("/files/") && path.indexOf("..") < 0) {
                    try (InputStream in = BackendServer.class.getResourceAsStream("/" + path.substring(7))) {
                        if (in != null) return readAll(in);
                    }
                }
                return error(404, "not found: " + path);
        }
    }

    /** The albums of an app (or the user's bought ones), each with the user's isBuy and validity. */
    private static JsonArray albums(String appId, String userId, boolean boughtOnly) {
        if (boughtOnly) user(userId);
        if (appId != null && !appId.equals(db.get("appId").getAsString())) return new JsonArray();
        JsonArray out = new JsonArray();
        for (JsonElement a : db.getAsJsonArray("albums")) {
            JsonObject album = album(a.getAsJsonObject(), userId);
            if (!boughtOnly || album.get("isBuy").getAsBoolean()) out.add(album);
        }
        return out;
    }

    private static JsonObject album(JsonObject a, String userId) {
        JsonObject out = new JsonObject();
        for (String k : new String[]{"caId", "caName", "caSchoolYearId"}) out.add(k, a.get(k));
        JsonArray courses = a.getAsJsonArray("courses");
        int duration = 0;
        for (JsonElement c : courses) duration += c.getAsJsonObject().get("courseDuratio").getAsInt();
        out.addProperty("caNo", db.getAsJsonArray("albums").asList().indexOf(a) + 1);
        out.addProperty("caApplicationId", db.get("appId").getAsString());
        out.addProperty("caTotalNumber", courses.size());
        out.addProperty("caTotalDuration", duration);
        out.addProperty("caCoverImageUrl", abs(a.get("caCoverImageUrl").getAsString()));
        JsonObject u = userId == null ? null : users.get(userId);
        String key = "album:" + a.get("caId").getAsString();
        long until = u != null && u.has(key) ? u.get(key).getAsLong() : 0L;
        out.addProperty("isBuy", until > System.currentTimeMillis());
        out.addProperty("userAlbumValidityTime", until);
        if (u != null) out.addProperty("userId", userId);
        return out;
    }

    private static JsonArray courses(JsonObject a) {
        JsonArray out = new JsonArray();
        int no = 0;
        for (JsonElement e : a.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            String id = c.get("courseId").getAsString();
            c.addProperty("courseNo", ++no);
            c.addProperty("courseCourseAlbumId", a.get("caId").getAsString());
            c.addProperty("courseCourseAlbumName", a.get("caName").getAsString());
            c.addProperty("courseVideoUrl", abs("media/" + id + ".mp4"));
            c.addProperty("originCourseVideoUrl", abs("media/" + id + ".mp4"));
            c.addProperty("courseCoverImageUrl", abs(a.get("caCoverImageUrl").getAsString()));
            out.add(c);
        }
        return out;
    }

    /** Today's free course: the day number modulo the number of courses, over all albums in order. */
    private static JsonObject dailyCourse() {
        JsonArray all = new JsonArray();
        for (JsonElement a : db.getAsJsonArray("albums")) all.addAll(courses(a.getAsJsonObject()));
        JsonObject c = all.get((int) Math.floorMod(LocalDate.now().toEpochDay(), (long) all.size())).getAsJsonObject();
        c.addProperty("free", true);
        return c;
    }

    private static JsonArray banners() {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            if ("EVERYDAY_API".equals(b.get("bannerActionType").getAsString())) {
                JsonObject c = dailyCourse();
                b.addProperty("bannerPackName", c.get("courseName").getAsString());
                b.addProperty("bannerImageUrl", c.get("courseCoverImageUrl").getAsString());
                b.addProperty("bannerActionUrl", c.get("courseVideoUrl").getAsString());
                b.addProperty("bannerOriginVideoUrl", c.get("originCourseVideoUrl").getAsString());
            } else {
                b.addProperty("bannerImageUrl", abs(b.get("bannerImageUrl").getAsString()));
                b.addProperty("bannerActionUrl", abs(b.get("bannerActionUrl").getAsString()));
            }
            out.add(b);
        }
        return out;
    }

    /** WeChat login: the same code gives the same user; a new code makes a new user. */
    private static Object wxLogin(String code) {
        if (code == null || code.isEmpty()) return error(400, "no code");
        String id = usersByCode.get(code);
        if (id == null) {
            id = UUID.nameUUIDFromBytes(("wx:" + code).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            JsonObject u = new JsonObject();
            u.addProperty("userId", id);
            u.addProperty("userNickName", "微信用户" + id.substring(0, 4));
            u.addProperty("userSex", 0);
            u.addProperty("userValidityTime", 0L);
            u.addProperty("userCreateTime", System.currentTimeMillis());
            u.addProperty("convertVip", false);
            users.put(id, u);
            usersByCode.put(code, id);
        }
        JsonObject d = new JsonObject();
        d.add("userDo", userDo(users.get(id)));
        return answer(d);
    }

    private static JsonObject userDo(JsonObject u) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"userId", "userNickName", "userSex", "userValidityTime", "userCreateTime", "convertVip"})
            d.add(k, u.get(k));
        d.addProperty("userApplicationId", db.get("appId").getAsString());
        d.addProperty("userIsDeleted", false);
        return d;
    }

    private static JsonObject userInfo(JsonObject u) {
        JsonObject d = userDo(u);
        d.add("defaultNickName", u.get("userNickName"));
        return d;
    }

    private static Object redeem(String userId, String code) {
        JsonObject u = user(userId);
        JsonObject c = code == null ? null : codes.get(code.trim());
        if (c == null) return error(2404, "兑换码不存在");
        if (c.has("usedBy")) return error(2402, "兑换码已被兑换");
        if (c.get("expiresAt").getAsLong() < System.currentTimeMillis()) return error(2401, "兑换码已过期");
        c.addProperty("usedBy", userId);
        u.addProperty("userValidityTime", extend(u.get("userValidityTime").getAsLong(), c.get("days").getAsLong()));
        u.addProperty("convertVip", true);
        return answer(userInfo(u));
    }

    private static JsonArray prices(JsonArray list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            JsonObject price = new JsonObject();
            for (String k : new String[]{"afpId", "afpPrice", "afpOriginalPrice"}) price.add(k, o.get(k));
            out.add(price);
        }
        return out;
    }

    /** Creates an unpaid order for a VIP or album price and answers WeChat's pay parameters for it. */
    private static Object submitOrder(Map<String, String> p) {
        String userId = p.get("userId"), afpId = p.get("afpId");
        user(userId);
        JsonObject price = null;
        String albumId = null;
        for (JsonElement e : db.getAsJsonArray("vipPrices"))
            if (e.getAsJsonObject().get("afpId").getAsString().equals(afpId)) price = e.getAsJsonObject();
        for (JsonElement a : db.getAsJsonArray("albums"))
            for (JsonElement e : a.getAsJsonObject().getAsJsonArray("prices"))
                if (e.getAsJsonObject().get("afpId").getAsString().equals(afpId)) {
                    price = e.getAsJsonObject();
                    albumId = a.getAsJsonObject().get("caId").getAsString();
                }
        if (price == null) return error(404, "no price " + afpId);
        String amount = p.get("price");
        if (amount != null && Double.parseDouble(amount) != price.get("afpPrice").getAsDouble())
            return error(409, "price changed");
        JsonObject order = new JsonObject();
        String orderId = "wx" + UUID.randomUUID().toString().replace("-", "");
        order.addProperty("orderId", orderId);
        order.addProperty("userId", userId);
        order.addProperty("payMethod", p.get("payMethod"));
        order.addProperty("days", price.get("days").getAsLong());
        if (albumId != null) order.addProperty("albumId", albumId);
        order.addProperty("paid", false);
        orders.add(order);
        JsonObject d = new JsonObject();
        d.add("appid", db.getAsJsonObject("wechat").get("appid"));
        d.add("partnerid", db.getAsJsonObject("wechat").get("partnerid"));
        d.addProperty("prepayid", orderId);
        d.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        JsonObject r = answer(d);
        d.addProperty("sign", sign(d, r.get("timeStamp").getAsString()));
        return r;
    }

    private static String sign(JsonObject d, String timeStamp) {
        String s = "appid=" + d.get("appid").getAsString() + "&noncestr=" + d.get("noncestr").getAsString()
                + "&package=Sign=WXPay&partnerid=" + d.get("partnerid").getAsString()
                + "&prepayid=" + d.get("prepayid").getAsString() + "&timestamp=" + timeStamp;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject findAlbum(String caId) {
        for (JsonElement a : db.getAsJsonArray("albums"))
            if (a.getAsJsonObject().get("caId").getAsString().equals(caId)) return a.getAsJsonObject();
        return null;
    }

    private static JsonObject user(String userId) {
        JsonObject u = users.get(userId);
        if (u == null) throw new IllegalArgumentException("no such user " + userId);
        return u;
    }

    private static String abs(String url) {
        return url.startsWith("http") || url.startsWith("/") ? url : base + url;
    }

    /** {"data": data, "timeStamp": epoch seconds}. */
    private static JsonObject answer(Object data) {
        JsonObject r = new JsonObject();
        r.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        r.addProperty("timeStamp", System.currentTimeMillis() / 1000);
        return r;
    }

    private static final class Failure {
        final int status;
        final JsonObject json = new JsonObject();

        Failure(int status, int code, String msg) {
            this.status = status;
            json.addProperty("code", code);
            json.addProperty("msg", msg);
        }
    }

    private static Failure error(int code, String msg) {
        return new Failure(code < 1000 ? code : 400, code, msg);
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
