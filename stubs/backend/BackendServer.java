/*
 * Stand-in for the app's server, written from the app's callers (HttpService, HttpTask and the screens
 * that use them). One HTTPS server on 127.0.0.1 answers two hosts by the Host header:
 *   api.example  the API: form-encoded POSTs, reply {"code":0|1,"message":...,"data":...}
 *   sdk.example  the H5 page (/yfl/, /app/), solid PNG images (/img/...) and APKs (/apk/..., with Range)
 * Users, issued SMS codes, tokens and bind flags live in memory; games come from games.json beside this
 * file. The "sign" field is not checked. The login token arrives in the User-Agent that
 * ToolUtils.getHttpAgent builds ("<--uoAndroidBox--...--token--code--unid-->").
 * Run: java -cp gson.jar:. backend.BackendServer [port] [keystore.p12] [password]
 *   (or -Dbackend.port, -Dbackend.keystore, -Dbackend.password; -Dbackend.games=<games.json>;
 *   -Dbackend.version=<x.y.z> overrides the version offered by sdk/update, read on every request).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Each request goes through handle, which merges query and body form fields into one map, then to
 * api for api.example (a JSON reply map) or sdk for sdk.example (page, images, APKs); unknown
 * paths or hosts get 404 and an exception gets 500. start, stop and api are synchronized on the
 * class; generated bytes sit in a concurrent map. start calls stop first, so every start begins
 * from empty state.
 */
public final class BackendServer {
    private static final String SDK = "https://sdk.example";
    private static final long CODE_TTL_MS = 5 * 60 * 1000L;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class User {
        String id, nickname, mobile, openId;
    }

    private static HttpsServer server;
    private static ExecutorService pool;
    private static JsonObject data;
    private static final Map<Integer, JsonObject> games = new TreeMap<>();
    private static final Map<String, String[]> codes = new HashMap<>();     // mobile -> {code, expiry ms}
    private static final Map<String, User> tokens = new HashMap<>();
    private static final Map<String, User> byMobile = new HashMap<>();
    private static final Map<String, User> byOpenId = new HashMap<>();
    private static int nextUserId = 10001;
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "443"));
        String keystore = args.length > 1 ? args[1] : System.getProperty("backend.keystore", "target/backend.p12");
        String password = args.length > 2 ? args[2] : System.getProperty("backend.password", "changeit");
        start(port, keystore, password);
        System.out.println("backend stand-in listening on https://127.0.0.1:" + port);
    }

    /** Starts with fresh in-memory state and the games from the data file. */
    public static synchronized void start(int port, String keystorePath, String password) throws Exception {
        stop();
        String path = System.getProperty("backend.games", "stubs/backend/games.json");
        try (InputStream in = Files.exists(Paths.get(path)) ? Files.newInputStream(Paths.get(path))
                : BackendServer.class.getResourceAsStream("games.json")) {
            if (in == null) throw new IOException("games data not found: " + path);
            data = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
        for (JsonElement g : data.getAsJsonArray("games")) games.put(g.getAsJsonObject().get("id").getAsInt(), g.getAsJsonObject());

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystorePath)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("backend.host", "127.0.0.1")), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", BackendServer::handle);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
        games.clear();
        codes.clear();
        tokens.clear();
        byMobile.clear();
        byOpenId.clear();
        files.clear();
        nextUserId = 10001;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            // Drops a trailing :port and lowercases, so "API.example:8443" matches api.example; a
            // missing Host header becomes "null" and gets the unknown-host 404.
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new TreeMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            // Body fields go in after the query, so a key sent in both places takes the body
            // value.
            parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            System.out.println(ex.getRequestMethod() + " " + host + path + " " + p);
            if (host.equals("api.example")) {
                Map<String, Object> reply = api(path, p, String.valueOf(ex.getRequestHeaders().getFirst("User-Agent")));
                if (reply == null) send(ex, 404, "text/plain", "no such endpoint".getBytes(UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
            } else if (host.equals("sdk.example")) {
                sdk(ex, path);
            } else {
                send(ex, 404, "text/plain", ("unknown host " + host).getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' or with an empty name is skipped, and a repeated key keeps its
            // last value.
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    // ---------------------------------------------------------------- api.example

    private static synchronized Map<String, Object> api(String path, Map<String, String> p, String agent) {
        switch (path) {
            case "/boot/startup": {
                String first = p.get("is_first");
                if (!"0".equals(first) && !"1".equals(first)) return fail("参数错误：is_first");
                return ok("ok", obj("is_first", Integer.parseInt(first)));
            }
            case "/sdk/update": {
                String online = onlineVersion();
                // Only a strictly newer online version offers the update; an equal or older client
                // gets null data, while a request with no version counts as 0 and is offered it.
                if (compareVersions(online, p.getOrDefault("version", "")) <= 0) return ok("当前已是最新版本", null);
                return ok("发现新版本", obj("version", online, "update_pack", SDK + "/apk/box-" + online + ".apk"));
            }
            case "/share/link": {
                JsonObject s = data.getAsJsonObject("share");
                return ok("ok", shareCard(str(s, "title"), str(s, "content"), SDK + "/yfl/#/home", SDK + "/img/share.png"));
            }
            case "/share/game": {
                JsonObject g = games.get(toInt(p.get("gid")));
                if (g == null) return fail("游戏不存在");
                return ok("ok", shareCard(str(g, "name"), str(g, "intro"),
                        SDK + "/yfl/#/detail?from=share&id=" + g.get("id").getAsInt(), logoUrl(g)));
            }
            case "/game/packname": {
                List<Object> list = new ArrayList<>();
                for (JsonObject g : games.values()) list.add(obj("game_id", g.get("id").getAsInt(), "package", str(g, "package")));
                return ok("ok", list);
            }
            case "/my/gamelove": {
                List<Object> list = new ArrayList<>();
                for (JsonObject g : games.values()) list.add(gameItem(g));
                return ok("ok", obj("adv1", obj("list", list)));
            }
            case "/user/send_code": {
                String mobile = p.getOrDefault("mobile", "");
                if (!mobile.matches("1\\d{10}")) return fail("手机号格式错误");
                String code = String.format("%06d", RANDOM.nextInt(1_000_000));
                codes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_TTL_MS)});
                System.out.println("SMS to " + mobile + ": " + code);
                return ok("验证码已发送", null);
            }
            case "/user/login_by_mobile": {
                String mobile = p.getOrDefault("mobile", "");
                String err = takeCode(mobile, p.get("sms_code"));
                if (err != null) return fail(err);
                User u = byMobile.get(mobile);
                boolean created = u == null;
                // A first login for an unknown mobile creates the account, named from its last
                // four digits, e.g. 13800138000 gives 玩家8000.
                if (created) u = bindMobile(newUser("玩家" + mobile.substring(7)), mobile);
                return login(u, created);
            }
            case "/user/login_by_token": {
                String token = tokenOf(agent, p);
                if (token == null) return fail("登录已失效，请重新登录");
                return ok("登录成功", userData(tokens.get(token), token, false));
            }
            case "/user/onkey_login": {
                String lt = p.getOrDefault("login_token", "");
                // Keeps only the digits after "onekey:" and drops a leading 86 only when 11 digits
                // follow, e.g. "onekey:+86 138-0013-8000" gives 13800138000.
                String mobile = lt.startsWith("onekey:") ? lt.substring(7).replaceAll("\\D", "").replaceFirst("^86(?=\\d{11}$)", "") : "";
                if (!mobile.matches("1\\d{10}")) return fail("一键登录认证失败");
                User u = byMobile.get(mobile);
                boolean created = u == null;
                if (created) u = bindMobile(newUser("玩家" + mobile.substring(7)), mobile);
                return login(u, created);
            }
            case "/user/wechat_login": {
                String openId = openIdOf(p.get("wx_code"));
                if (openId == null) return fail("微信授权失败");
                User u = byOpenId.get(openId);
                boolean created = u == null;
                if (created) {
                    u = newUser("微信用户" + nextUserId);
                    u.openId = openId;
                    byOpenId.put(openId, u);
                }
                return login(u, created);
            }
            case "/user/wechat_bind": {
                String token = tokenOf(agent, p);
                String openId = openIdOf(p.get("wx_code"));
                if (token == null) return fail("登录已失效，请重新登录");
                if (openId == null) return fail("微信授权失败");
                User u = tokens.get(token), other = byOpenId.get(openId);
                // Binding the same WeChat to the same user again is allowed; the user's previous
                // openId entry is removed before the new one is added.
                if (other != null && other != u) return fail("该微信已绑定其他账号");
                if (u.openId != null) byOpenId.remove(u.openId);
                u.openId = openId;
                byOpenId.put(openId, u);
                return ok("绑定成功", null);
            }
            case "/user/mobile_bind": {
                String token = tokenOf(agent, p);
                if (token == null) return fail("登录已失效，请重新登录");
                String mobile = p.getOrDefault("mobile", "");
                if (!mobile.matches("1\\d{10}")) return fail("手机号格式错误");
                User u = tokens.get(token), other = byMobile.get(mobile);
                if (other != null && other != u) return fail("该手机号已绑定其他账号");
                String err = takeCode(mobile, p.get("sms_code"));
                if (err != null) return fail(err);
                bindMobile(u, mobile);
                return ok("绑定成功", null);
            }
            default:
                return null;
        }
    }

    private static String onlineVersion() {
        return System.getProperty("backend.version", str(data, "app_version"));
    }

    /** Numeric comparison of dotted versions: "1.0.10" > "1.0.9"; a missing or non-numeric part counts 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? toInt(x[i]) : 0, i < y.length ? toInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    /** Checks the code issued to this mobile and uses it up; returns the error message or null. */
    private static String takeCode(String mobile, String smsCode) {
        String[] issued = codes.get(mobile);
        // A wrong code leaves the entry for another try, but a matching one is removed even when
        // expired, so an expired code cannot be used again.
        if (issued == null || !issued[0].equals(smsCode)) return "验证码错误";
        codes.remove(mobile);
        if (System.currentTimeMillis() > Long.parseLong(issued[1])) return "验证码已过期，请重新获取";
        return null;
    }

    /** The token the app sends: one of the User-Agent's "--" fields (or a "token" form field). */
    private static String tokenOf(String agent, Map<String, String> p) {
        // Any "--" field of the User-Agent that is a live token counts; the "token" form field is
        // the fallback, and when it is absent the result is null because no token key is null.
        for (String part : agent.split("--")) if (tokens.containsKey(part)) return part;
        return tokens.containsKey(p.get("token")) ? p.get("token") : null;
    }

    /** No WeChat server here: the auth code the WeChat app hands over stands for the WeChat account. */
    private static String openIdOf(String wxCode) {
        return wxCode == null || wxCode.isBlank() ? null : "wx_" + wxCode.trim();
    }

    private static User newUser(String nickname) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.nickname = nickname;
        return u;
    }

    private static User bindMobile(User u, String mobile) {
        if (u.mobile != null) byMobile.remove(u.mobile);
        u.mobile = mobile;
        byMobile.put(mobile, u);
        return u;
    }

    /** Issues a new session token (128 hex characters) for the user. */
    private static Map<String, Object> login(User u, boolean created) {
        byte[] raw = new byte[64];
        RANDOM.nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte b : raw) token.append(String.format("%02x", b));
        tokens.put(token.toString(), u);
        return ok("登录成功", userData(u, token.toString(), created));
    }

    /** The shape HttpService reads with Gson into UserLoadInfo; the nickname goes URL-encoded. */
    private static Map<String, Object> userData(User u, String token, boolean created) {
        return obj("token", token, "float_show", 1, "user_id", u.id,
                "nickname", URLEncoder.encode(u.nickname, UTF_8), "avatar", SDK + "/img/avatar" + u.id + ".png",
                "idcard_info", obj("plat_auth", 0, "play_max_sec", 0, "status", 0), "pay_info", List.of(),
                "bind_status", obj("mobile", u.mobile != null ? 1 : 0, "weixin", u.openId != null ? 1 : 0),
                "is_reg", created ? 1 : 0);
    }

    private static Map<String, Object> shareCard(String title, String content, String url, String pic) {
        return obj("title", title, "game_url", url, "content", content, "pic_url", pic, "type", 2);
    }

    private static List<String> tags(JsonObject g) {
        List<String> tags = new ArrayList<>();
        for (JsonElement t : g.getAsJsonArray("tags")) tags.add(t.getAsString());
        return tags;
    }

    private static Map<String, Object> gameItem(JsonObject g) {
        int id = g.get("id").getAsInt();
        return obj("game_id", id, "game_name", str(g, "name"), "game_logo", logoUrl(g), "show_tags", tags(g),
                "remark", str(g, "intro"), "download_url", SDK + "/apk/game" + id + ".apk");
    }

    private static String logoUrl(JsonObject g) {
        return SDK + "/img/game" + g.get("id").getAsInt() + ".png";
    }

    private static Map<String, Object> ok(String message, Object data) {
        return obj("code", 0, "message", message, "data", data);
    }

    private static Map<String, Object> fail(String message) {
        return obj("code", 1, "message", message, "data", null);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- sdk.example

    private static void sdk(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/yfl/") || path.startsWith("/app/")) {
            send(ex, 200, "text/html; charset=utf-8", page().getBytes(UTF_8));
        } else if (path.matches("/img/(game\\d+|share|avatar\\d+)\\.png")) {
            String name = path.substring(5, path.length() - 4);
            // name is the file stem, e.g. "/img/game3.png" gives "game3"; a game logo takes the
            // game's "logo" colour, the share image the share object's, an avatar a fixed grey,
            // and an unknown game id gives null and a 404.
            JsonObject g = name.startsWith("game") ? games.get(toInt(name.substring(4))) : null;
            String color = g != null ? str(g, "logo") : name.equals("share") ? str(data.getAsJsonObject("share"), "logo")
                    : name.startsWith("avatar") ? "#78909C" : null;
            if (color == null) send(ex, 404, "text/plain", "no such image".getBytes(UTF_8));
            else sendRanged(ex, files.computeIfAbsent(path, k -> png(Color.decode(color))), "image/png");
        } else if (path.matches("/apk/game\\d+\\.apk") && games.containsKey(toInt(path.replaceAll("\\D", "")))) {
            JsonObject g = games.get(toInt(path.replaceAll("\\D", "")));
            sendRanged(ex, files.computeIfAbsent(path, k -> apk(str(g, "package"), "1.0", g.get("apk_kb").getAsInt())),
                    "application/vnd.android.package-archive");
        } else if (path.equals("/apk/box-" + onlineVersion() + ".apk")) {
            sendRanged(ex, files.computeIfAbsent(path, k -> apk("com.sylevik.zcgame.wzzc", onlineVersion(), 64)),
                    "application/vnd.android.package-archive");
        } else if (path.equals("/apk/cut.apk")) {
            // a transfer that breaks off: 4 KB promised, 1 KB sent, then the connection closes
            ex.sendResponseHeaders(200, 4096);
            ex.getResponseBody().write(new byte[1024]);
            ex.close();
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        }
    }

    /** The store page: the games with download and share buttons that call the app's "AndroidObject" bridge. */
    private static String page() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>游戏盒子</title></head><body><ul>");
        for (JsonObject g : games.values()) {
            Map<String, Object> item = gameItem(g);
            html.append("<li><img src=\"").append(item.get("game_logo")).append("\" width=\"48\"> ")
                    .append(item.get("game_name")).append(" ").append(String.join(",", tags(g)))
                    .append(" <button data-g=\"").append(GSON.toJson(item).replace("&", "&amp;").replace("\"", "&quot;"))
                    .append("\" onclick=\"AndroidObject.downloadCreate(this.dataset.g)\">下载</button>")
                    .append(" <button onclick=\"AndroidObject.shareToApp(JSON.stringify({id:").append(item.get("game_id"))
                    .append("}))\">分享</button></li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private static byte[] png(Color color) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A made-up APK (a zip with a manifest line and filler) that is the same on every run for a package. */
    private static byte[] apk(String pkg, String versionName, int kb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry manifest = new ZipEntry("AndroidManifest.xml");
            manifest.setTime(946684800000L);
            zip.putNextEntry(manifest);
            zip.write(("<manifest package=\"" + pkg + "\" versionName=\"" + versionName + "\"/>\n").getBytes(UTF_8));
            ZipEntry dex = new ZipEntry("classes.dex");
            dex.setTime(946684800000L);
            zip.putNextEntry(dex);
            byte[] filler = new byte[kb * 1024];
            new Random(pkg.hashCode() * 31L + versionName.hashCode()).nextBytes(filler);
            zip.write(filler);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Whole body (200) or one "Range: bytes=a-b | a- | -n" slice (206); 416 when it lies outside. */
    private static void sendRanged(HttpExchange ex, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) {
            send(ex, 200, type, body);
            return;
        }
        // For a 1000-byte body: "bytes=100-199" gives 100..199 (206), "bytes=900-" and
        // "bytes=-100" both give 900..999, "bytes=2000-" gives 416; an end past the body is
        // clipped to the last byte.
        String[] ends = range.substring(6).trim().split("-", 2);
        int from, to = body.length - 1;
        try {
            if (ends[0].isEmpty()) {
                from = body.length - Integer.parseInt(ends[1].trim());
            } else {
                from = Integer.parseInt(ends[0].trim());
                if (ends.length > 1 && !ends[1].isBlank()) to = Math.min(to, Integer.parseInt(ends[1].trim()));
            }
        } catch (NumberFormatException e) {
            from = -1;
        }
        if (from < 0 || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        send(ex, 206, type, Arrays.copyOfRange(body, from, to + 1));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        // -1 tells HttpExchange there is no body; a length of 0 would mean a chunked body instead.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
