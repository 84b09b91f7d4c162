/*
 * Stand-in for the app's backend, which cannot be had here: Constant's api host
 * (http://api.app-backend.example: accounts, bookmarks, VPN nodes, domain lists, statistics),
 * Constant's client-protection host (http://client-protection.example), ip.taobao.com
 * (service/getIpInfo.php) and ip.chinaz.com (getip.aspx).
 *
 * The app reaches it as its HTTP proxy (the JVM's http.proxyHost/http.proxyPort), so each request
 * arrives with its full URL; it is answered by the last segment of its path, in the JSON shape
 * that the app's callers parse: {"code": N, "data": ...}, always with HTTP status 200 (404 for a
 * path it does not know). State lives in memory; VPN nodes, blocked domains and the white list
 * come from backend-data.json. Every request is recorded (form and query fields, and headers as
 * "header:" + lower-case name) for received(name).
 *
 * Settings, read at each request: system property backend.X, else environment variable BACKEND_X:
 * country (the country id that getIpInfo.php answers, CN by default), vpn_limit (how many VPN
 * connections may be open at once, 3 by default), line_choice (true: login grants
 * select_permission, false by default), port (main only, 8099 by default).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each request is handled under the class lock: query fields, then URL-encoded body fields
 * (skipped for multipart bodies), then the first value of each header go into one map, so a later
 * source overrides an earlier one with the same name. That map is recorded and then answered,
 * either with a stored photo or through answer. answer finds the user by the id field and treats
 * the caller as signed in only when the token field equals the token that the latest login issued
 * for that user; logout clears it. Several signed-in cases fall through into their no_login twins
 * after that check. Open proxy tokens count against vpn_limit both for listing nodes and for
 * connecting, and stay open until cancelled or reset. start must run before any request, since
 * answer reads node, blocked and white-list data that only start loads, and reset keeps that data.
 */
public final class BackendServer {

    private static class User {
        String id, username, password, token, name = "", sex = "", photo = "", status = "1";
        JsonArray bars = new JsonArray();
    }

    private static HttpServer sServer;
    private static JsonObject sData;
    private static final SecureRandom sRandom = new SecureRandom();
    private static final Map<String, List<Map<String, String>>> sReceived = new HashMap<>();
    private static final Map<String, User> sUsers = new LinkedHashMap<>();        // by username
    private static final Map<String, long[]> sCaptchas = new HashMap<>();         // email -> code, time
    private static final Map<String, long[]> sConnections = new HashMap<>();      // proxy_token -> node, time
    private static final Map<String, byte[]> sPhotos = new HashMap<>();

    public static void main(String[] args) throws IOException {
        System.setProperty("backend.port", setting("port", "8099"));
        int port = start();
        System.out.println("Backend stand-in on 127.0.0.1:" + port + " (country " + setting("country", "CN")
                + "); use it as the HTTP proxy, e.g. curl -x 127.0.0.1:" + port + " http://api.app-backend.example/app/v1.0/check -d email=a@b.cn");
    }

    /** Starts the server once (port from the port setting, else any free one), points the JVM's http proxy at it; returns its port. */
    public static synchronized int start() throws IOException {
        if (sServer == null) {
            sData = JsonParser.parseReader(new InputStreamReader(
                    BackendServer.class.getResourceAsStream("/backend-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(setting("port", "0"))), 0);
            sServer.createContext("/", BackendServer::handle);
            sServer.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(sServer.getAddress().getPort()));
        }
        return sServer.getAddress().getPort();
    }

    /** The requests received at a path's last segment (or at a host, for a URL without path), oldest first. */
    public static synchronized List<Map<String, String>> received(String name) {
        return new ArrayList<>(sReceived.getOrDefault(name, new ArrayList<>()));
    }

    /** Forgets users, codes, connections, photos and received requests. */
    public static synchronized void reset() {
        sReceived.clear();
        sUsers.clear();
        sCaptchas.clear();
        sConnections.clear();
        sPhotos.clear();
    }

    static String setting(String name, String def) {
        String value = System.getProperty("backend." + name, System.getenv("BACKEND_" + name.toUpperCase()));
        return value == null ? def : value;
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.isEmpty() && uri.getHost() != null) {
            name = uri.getHost();
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new LinkedHashMap<>();
        form(uri.getRawQuery(), fields);
        if (contentType == null || !contentType.startsWith("multipart/")) {
            form(new String(body, StandardCharsets.UTF_8), fields);
        }
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            fields.put("header:" + h.getKey().toLowerCase(), h.getValue().get(0));
        }
        sReceived.computeIfAbsent(name, k -> new ArrayList<>()).add(fields);

        byte[] out;
        int status = 200;
        if (path.contains("/profile_photo/") && sPhotos.containsKey(name)) {
            out = sPhotos.get(name);
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        } else {
            JsonObject reply = answer(name, fields, body, contentType, ex);
            if (reply == null) {
                status = 404;
                reply = code(404);
            }
            System.out.println("backend: " + ex.getRequestMethod() + " " + uri + " -> " + (reply.has("code") ? reply.get("code") : reply));
            out = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        }
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static JsonObject answer(String name, Map<String, String> fields, byte[] body, String contentType, HttpExchange ex) {
        String email = fields.getOrDefault("email", "");
        User user = null;
        for (User u : sUsers.values()) {
            if (u.id.equals(fields.get("id"))) {
                user = u;
            }
        }
        boolean signedIn = user != null && user.token != null && user.token.equals(fields.get("token"));
        int limit = Integer.parseInt(setting("vpn_limit", "3"));
        switch (name) {
            case "check":
                return code(!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? 400 : sUsers.containsKey(email) ? 403 : 200);
            case "captcha":
                if ("resetpassword".equals(fields.get("type")) && !sUsers.containsKey(email)) {
                    return code(404);
                }
                long captcha = 100000 + sRandom.nextInt(900000);
                sCaptchas.put(email, new long[]{captcha, System.currentTimeMillis()});
                System.out.println("backend: captcha for " + email + " (" + fields.get("type") + "): " + captcha);
                return code(200);
            case "register": {
                String username = fields.getOrDefault("username", "");
                if (username.isEmpty() || fields.getOrDefault("password", "").isEmpty()) {
                    return code(400);
                }
                if (sUsers.containsKey(username)) {
                    return code(403);
                }
                User u = new User();
                u.id = String.valueOf(sUsers.size() + 1);
                u.username = username;
                u.password = fields.get("password");
                sUsers.put(username, u);
                return code(200, info(u));
            }
            case "login": {
                User u = sUsers.get(fields.getOrDefault("username", ""));
                if (u == null || !u.password.equals(fields.get("password"))) {
                    return code(401);
                }
                u.token = UUID.randomUUID().toString();
                JsonObject data = new JsonObject();
                data.addProperty("id", u.id);
                data.addProperty("token", u.token);
                data.addProperty("select_permission", Boolean.parseBoolean(setting("line_choice", "false")));
                data.addProperty("proxy_permission", true);
                return code(200, data);
            }
            case "user_info":
                return signedIn ? code(200, info(user)) : code(419);
            case "update_user_info":
                if (!signedIn) {
                    return code(419);
                }
                // the app sends "" for each field it leaves as it is
                user.name = fields.getOrDefault("name", "").isEmpty() ? user.name : fields.get("name");
                user.sex = fields.getOrDefault("sex", "").isEmpty() ? user.sex : fields.get("sex");
                user.photo = fields.getOrDefault("profile_photo", "").isEmpty() ? user.photo : fields.get("profile_photo");
                return code(200, info(user));
            case "upload_profile_photo": {
                byte[] image = filePart(body, contentType);
                if (image == null) {
                    return code(400);
                }
                String file = (sPhotos.size() + 1) + ".jpg";
                sPhotos.put(file, image);
                JsonObject data = new JsonObject();
                data.addProperty("profile_photo_url", "http://" + ex.getRequestURI().getHost() + "/app/v1.0/profile_photo/" + file);
                return code(200, data);
            }
            case "reset_password": {
                long[] sent = sCaptchas.get(email);
                if (sent == null || !String.valueOf(sent[0]).equals(fields.get("captcha")) || !sUsers.containsKey(email)) {
                    return code(401);
                }
                sCaptchas.remove(email);
                if (System.currentTimeMillis() - sent[1] > 10 * 60 * 1000) {
                    return code(405);
                }
                sUsers.get(email).password = fields.getOrDefault("password", "");
                return code(200);
            }
            case "update_password":
                if (!signedIn) {
                    return code(419);
                }
                if (!user.password.equals(fields.get("old_password"))) {
                    return code(401);
                }
                user.password = fields.getOrDefault("new_password", "");
                return code(200);
            case "logout":
                if (!signedIn) {
                    return code(419);
                }
                user.token = null;
                return code(200);
            case "bar_list":
                return signedIn ? code(200, user.bars) : code(419);
            case "update_bar": {
                if (!signedIn) {
                    return code(419);
                }
                JsonArray bars = new JsonArray();
                for (JsonElement bar : JsonParser.parseString(fields.getOrDefault("bar_list", "[]")).getAsJsonArray()) {
                    // an emptied list arrives as one placeholder with icon_image "nil"
                    JsonElement icon = bar.getAsJsonObject().get("icon_image");
                    if (icon == null || !"nil".equals(icon.getAsString())) {
                        bars.add(bar);
                    }
                }
                user.bars = bars;
                return code(200, bars);
            }
            case "user_node_list":
                // a token that is no longer valid; a logged-out caller (no token) gets the list
                if (!signedIn && !fields.getOrDefault("token", "").isEmpty()) {
                    return code(419);
                }
            case "no_login_user_node_list": {
                if (sConnections.size() >= limit) {
                    return code(403);
                }
                JsonArray nodes = new JsonArray();
                boolean free = false;
                for (JsonElement e : sData.getAsJsonArray("nodes")) {
                    JsonObject n = e.getAsJsonObject();
                    JsonObject areas = n.getAsJsonObject("area");
                    JsonElement area = areas.has(fields.get("language")) ? areas.get(fields.get("language")) : areas.get("en");
                    JsonObject node = new JsonObject();
                    node.add("id", n.get("id"));
                    node.add("country", n.get("country"));
                    node.addProperty("area", encrypt(area.getAsString()));
                    node.addProperty("source", encrypt(n.get("source").getAsString()));
                    node.addProperty("ip", encrypt(n.get("ip").getAsString()));
                    node.add("port", n.get("port"));
                    node.add("status", n.get("status"));
                    nodes.add(node);
                    free |= n.get("status").getAsInt() == 0;
                }
                return free ? code(200, nodes) : code(404);
            }
            case "connection_vpn_node":
                if (!signedIn) {
                    return code(419);
                }
            case "no_login_connection_vpn_node": {
                JsonObject node = null;
                for (JsonElement e : sData.getAsJsonArray("nodes")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(fields.get("node_id"))
                            && e.getAsJsonObject().get("status").getAsInt() == 0) {
                        node = e.getAsJsonObject();
                    }
                }
                if (node == null) {
                    return code(404);
                }
                if (sConnections.size() >= limit) {
                    return code(403);
                }
                String proxyToken = UUID.randomUUID().toString();
                sConnections.put(proxyToken, new long[]{node.get("id").getAsLong(), System.currentTimeMillis()});
                JsonObject data = new JsonObject();
                data.addProperty("proxy_token", proxyToken);
                return code(200, data);
            }
            case "cancel_connection":
                if (!signedIn) {
                    return code(419);
                }
            case "no_login_cancel_connection":
                return code(sConnections.remove(fields.getOrDefault("proxy_token", "")) != null ? 200 : 404);
            case "check_duration": {
                if (!signedIn) {
                    return code(419);
                }
                long[] connection = sConnections.get(fields.getOrDefault("proxy_token", ""));
                if (connection == null) {
                    return code(404);
                }
                JsonObject data = new JsonObject();
                data.addProperty("node_id", connection[0]);
                data.addProperty("duration", (System.currentTimeMillis() - connection[1]) / 1000);
                return code(200, data);
            }
            case "domain_list":
            case "getDomains": {
                JsonArray list = new JsonArray();
                for (JsonElement e : sData.getAsJsonArray("blocked")) {
                    JsonObject record = e.getAsJsonObject().deepCopy();
                    record.addProperty("source_url", encrypt(record.get("source_url").getAsString()));
                    record.addProperty("target_url", encrypt(record.get("target_url").getAsString()));
                    list.add(record);
                }
                return code(200, list);
            }
            case "list_web_url": {
                JsonArray urls = sData.getAsJsonObject("white_list").getAsJsonArray(fields.getOrDefault("brand", ""));
                return code(200, urls == null ? new JsonArray() : urls);
            }
            case "getIpInfo.php": {
                String caller = ex.getRemoteAddress().getAddress().getHostAddress();
                JsonObject data = new JsonObject();
                data.addProperty("ip", "myip".equals(fields.get("ip")) || fields.get("ip") == null ? caller : fields.get("ip"));
                // The country id is always the country setting, whatever address is asked about,
                // unlike a real IP lookup service, which answers the country where that address is
                // located.
                data.addProperty("country_id", setting("country", "CN"));
                return code(0, data);
            }
            case "getip.aspx": {
                JsonObject reply = new JsonObject();
                reply.addProperty("ip", ex.getRemoteAddress().getAddress().getHostAddress());
                return reply;
            }
            case "add_device":
            case "version":
            case "getVersion":
            case "log_client_launch":
            case "update_user_online_time":
            case "update_domain_request":
            case "target_domain_info":
            case "www.test.com": // HttpUtil.sendOkHttpRequestvpnTest: a page through the proxy
                // recorded above; nothing else to do
                return code(200);
            default:
                return null;
        }
    }

    private static JsonObject code(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        return reply;
    }

    private static JsonObject code(int code, JsonElement data) {
        JsonObject reply = code(code);
        reply.add("data", data);
        return reply;
    }

    private static JsonObject info(User u) {
        JsonObject info = new JsonObject();
        info.addProperty("id", u.id);
        info.addProperty("username", u.username);
        info.addProperty("profile_photo", u.photo);
        info.addProperty("name", u.name);
        info.addProperty("sex", u.sex);
        info.addProperty("status", u.status);
        return info;
    }

    /** As utils/DecodeUtils decrypts: AES/CBC/NoPadding, zero padded to 16 bytes, Base64. */
    static String encrypt(String text) {
        try {
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("YOUR_AES_IV__16B".getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(Arrays.copyOf(plain, (plain.length + 15) / 16 * 16)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void form(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** The bytes of the first file part of a multipart body, or null. */
    private static byte[] filePart(byte[] body, String contentType) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int file = text.indexOf("filename=");
        int start = text.indexOf("\r\n\r\n", Math.max(file, 0));
        int end = text.indexOf("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9), start);
        return file < 0 || start < 0 || end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
    }
}
