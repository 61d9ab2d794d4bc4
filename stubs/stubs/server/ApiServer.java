// Stand-in for the app's servers, which can't be had here: the API on api.example, api-host.example and
// apiserver.example (/index.php?m=api&_table=...&_interface=..., every call in apiModel/*), the ad switch file
// s.adsnavi.com/appconfig/babysong/config_offline.json (AdsUtil.getADSShow), the files its data names (song icons
// and samples, category images, song files) and the Flash player package (DownloadUtil.downLoadFile).
// The app's URLs stay as written: the JVM's http.proxyHost/http.proxyPort name this server, which answers by
// Host and path. Users, logs, tokens and counters live in memory, seeded from seed.txt beside this file
// (path in -Dstubs.seed, default stubs/stubs/server/seed.txt relative to the working dir). JDK only.
// Run alone: javac -d /tmp/apiserver stubs/stubs/server/ApiServer.java && java -cp /tmp/apiserver stubs.server.ApiServer [port]
//            then e.g. curl -x http://localhost:8088 'http://api.example/index.php?m=api&_table=flash_categories&_interface=list&token=...'
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiServer {
    // the account the app sends (PublicInterfaceUtil/InterfaceUtil.INTERFACE_USER_NAME/_PASSWORD)
    private static final String ACCOUNT = "YOUR_INTERFACE_USER_NAME";
    private static final String PASSWORD = "YOUR_INTERFACE_USER_PASSWORD";
    private static final List<String> API_HOSTS = Arrays.asList("api.example", "api-host.example", "apiserver.example");
    private static final String ADS_HOST = "s.adsnavi.com";
    private static final String ADS_PATH = "/appconfig/babysong/config_offline.json";
    // the calls whose app URL carries token=: a missing or unknown token answers err_code 10001
    private static final Set<String> TOKEN_CALLS = new HashSet<String>(Arrays.asList(
            "flash_list_users/insert", "flash_list_users/get_uid", "flash_list_users/get_user_id",
            "flash_list_user_log/insert", "flash_list_user_log/update", "flash_categories/list",
            "search_keyword/list", "user_mipushs/insert"));

    // song lists by code: the field each sorts on, descending
    private static final Map<String, String> LIST_ORDER = Map.of("get_new_list", "time_create",
            "get_play_list", "count_play", "get_good_list", "count_good", "get_download_list", "count_download",
            "get_recommend_list", "order_id");

    private final HttpServer server;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> songs = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> keywords = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> adsOff = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> logs = new ArrayList<Map<String, Object>>();
    private final List<Map<String, String>> miPushes = new ArrayList<Map<String, String>>();
    private final Set<String> tokens = new HashSet<String>();

    /** Starts the server on the loopback interface; port 0 takes a free port. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    private ApiServer(int port) throws IOException {
        loadSeed(System.getProperty("stubs.seed", "stubs/stubs/server/seed.txt"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ApiServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Points this JVM's plain-HTTP proxy at the server, so the app's URLs reach it. */
    public ApiServer useAsProxy() {
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The user_mipushs inserts received so far (their query parameters). */
    public synchronized List<Map<String, String>> getMiPushes() {
        return new ArrayList<Map<String, String>>(miPushes);
    }

    /** Forgets every token handed out, so the next token= call answers 10001. */
    public synchronized void forgetTokens() {
        tokens.clear();
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("ApiServer listening on port " + s.getPort() + " (use it as HTTP proxy)");
    }

    private void loadSeed(String path) throws IOException {
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "C":
                    categories.add(row("id", i(f[1]), "category_name", f[4], "parent_id", i(f[2]), "order_id", i(f[3]),
                            "description", f[5], "image_url", "http://api-host.example/files/cate/" + f[1] + ".png",
                            "time_create", f[6]));
                    break;
                case "S":
                    songs.add(row("id", i(f[1]), "flash_name", f[4], "flash_name_en", f[5], "file_name", f[6],
                            "file_type", 1, "category_id", i(f[2]),
                            "url_icon", "http://api.example/files/icon/" + f[1] + ".png",
                            "url_sample", "http://api.example/files/sample/" + f[1] + ".png",
                            "url_play", "http://api.example/files/swf/" + f[6],
                            "url_download", "http://apiserver.example/files/swf/" + f[6],
                            "description", f[11], "order_id", i(f[3]), "count_play", i(f[7]),
                            "count_download", i(f[8]), "count_good", i(f[9]), "time_create", f[10]));
                    break;
                case "K":
                    keywords.add(row("id", i(f[1]), "keyword", f[2], "key_type", i(f[3]), "search_count", i(f[4]),
                            "create_time", f[5]));
                    break;
                case "A":
                    adsOff.add(row("n", f[1], "v", f[2]));
                    break;
                default:
                    throw new IOException("bad seed line: " + line);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestURI().getHost();
            if (host == null) {
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            }
            host = host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            String json = null;
            byte[] file = null;
            if (API_HOSTS.contains(host) && "/index.php".equals(path)) {
                synchronized (this) {
                    json = api(p, ex);
                }
            } else if (API_HOSTS.contains(host) && path.startsWith("/files/")) {
                synchronized (this) {
                    file = file(path.substring("/files/".length()));
                }
            } else if (ADS_HOST.equals(host) && ADS_PATH.equals(path)) {
                synchronized (this) {
                    json = json(row("ads", adsOff));
                }
            }
            if (json != null) {
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (file != null) {
                // plain bytes: the app reads icons through URL.getContent(), which on the JDK turns image/* into an image source
                send(ex, 200, "application/octet-stream", file);
            } else {
                send(ex, 404, "application/json", json(row("err_code", 404, "err_msg", "not found: " + host + path)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String api(Map<String, String> p, HttpExchange ex) {
        String call = p.get("_table") + "/" + p.get("_interface");
        if (TOKEN_CALLS.contains(call) && !tokens.contains(p.getOrDefault("token", ""))) {
            return err(10001, "token missing or expired");
        }
        Map<String, Object> u = user(p.getOrDefault("user_imei", ""));
        List<Map<String, Object>> inCat = songsIn(intP(p, "subcid", intP(p, "cid", 0)));
        switch (call) {
            case "user/get_token":
                if (!ACCOUNT.equals(p.get("account")) || !PASSWORD.equals(p.get("password"))) {
                    return err(10002, "wrong account or password");
                }
                String token = hex(16);
                tokens.add(token);
                ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + hex(8) + "; path=/");
                return ok(row("token", token));
            case "flash_list_babys/get_new_list":
            case "flash_list_babys/get_play_list":
            case "flash_list_babys/get_good_list":
            case "flash_list_babys/get_download_list":
            case "flash_list_babys/get_recommend_list":
                return ok(page(sorted(inCat, LIST_ORDER.get(p.get("_interface"))), p));
            case "flash_list_babys/get_flash_count_by_cid":
                return ok(list(row("flash_count", inCat.size())));
            case "flash_list_babys/search": {
                String k = p.getOrDefault("keyword", "").trim().toLowerCase();
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> s : inCat) {
                    if (!k.isEmpty() && (str(s, "flash_name").toLowerCase().contains(k) || str(s, "flash_name_en").toLowerCase().contains(k))) {
                        found.add(s);
                    }
                }
                return ok(page(sorted(found, "time_create"), p));
            }
            case "flash_list_babys/get_flash_by_flashid": {
                Map<String, Object> s = find(songs, "id", intP(p, "flash_id", 0));
                return ok(s == null ? list() : list(s));
            }
            case "flash_list_babys/get_myflash":
                return ok(page(myFlash(p), p));
            case "flash_list_user_log/get_myflash_count":
                return ok(list(row("flash_count", myFlash(p).size())));
            case "flash_list_users/insert":
                if (p.getOrDefault("user_imei", "").isEmpty()) {
                    return err(10005, "user_imei missing");
                }
                if (u == null) { // a known IMEI gets its user back, without a second free score
                    u = row("id", users.size() + 1, "user_imei", p.get("user_imei"), "user_name", p.getOrDefault("user_name", ""),
                            "user_phone", p.getOrDefault("user_phone", ""), "user_icon", p.getOrDefault("user_icon", ""),
                            "score", intP(p, "score", 0), "get_free_score_time", "", "time_create", now("yyyy-MM-dd HH:mm:ss"));
                    users.add(u);
                }
                return ok(list(u));
            case "flash_list_users/get_uid":
            case "flash_list_users/get_user_id":
                return ok(u == null ? list() : list(u));
            case "flash_list_users/up_score":
                if (u == null) {
                    return err(10003, "no such user");
                }
                u.put("score", num(u, "score") + intP(p, "score", 0));
                return ok(list(u));
            case "flash_list_users/up_getfree":
                if (u == null) {
                    return err(10003, "no such user");
                }
                u.put("get_free_score_time", now("yyyyMMDD")); // the day as ScoreActivity formats it (DD: day of year)
                return ok(list(u));
            case "flash_list_user_log/insert":
            case "flash_list_user_log/update": {
                int userId = intP(p, "user_id", 0);
                int flashId = intP(p, "flash_id", 0);
                Map<String, Object> s = find(songs, "id", flashId);
                if (find(users, "id", userId) == null || s == null) {
                    return err(10003, "no such user or song");
                }
                Map<String, Object> log = null;
                for (Map<String, Object> l : logs) {
                    if (num(l, "user_id") == userId && num(l, "flash_id") == flashId) {
                        log = l;
                    }
                }
                if (call.endsWith("insert") && log != null) {
                    return err(10004, "log exists");
                }
                if (call.endsWith("update") && log == null) {
                    return err(10003, "no such log");
                }
                if (log == null) {
                    log = row("user_id", userId, "flash_id", flashId, "count_play", 0, "count_download", 0, "count_good", 0,
                            "time_create", now("yyyy-MM-dd HH:mm:ss"));
                    logs.add(log);
                }
                for (String c : new String[]{"count_play", "count_download", "count_good"}) {
                    int v = intP(p, c, num(log, c));
                    s.put(c, num(s, c) + v - num(log, c)); // the song's counter moves by what the log moved
                    log.put(c, v);
                }
                if (!p.getOrDefault("time_create", "").isEmpty()) {
                    log.put("time_create", p.get("time_create"));
                }
                return ok(list(log));
            }
            case "flash_list_user_log/get_song_data_by_userid": {
                List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> l : logs) {
                    if (num(l, "user_id") == intP(p, "user_id", 0)) {
                        r.add(l);
                    }
                }
                return ok(r);
            }
            case "flash_list_user_log/delete_userflash":
                for (Map<String, Object> l : logs) {
                    if (num(l, "user_id") == intP(p, "user_id", 0) && num(l, "flash_id") == intP(p, "flash_id", 0)) {
                        logs.remove(l);
                        return ok(list(l));
                    }
                }
                return err(10003, "no such log");
            case "flash_categories/list": {
                List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> c : categories) {
                    if ((!p.containsKey("cid") || num(c, "parent_id") == intP(p, "cid", 0)) && r.size() < intP(p, "count", Integer.MAX_VALUE)) {
                        r.add(c);
                    }
                }
                return ok(row("items", r));
            }
            case "search_keyword/get_keyword":
            case "search_keyword/list": {
                List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> k : sorted(keywords, "search_count")) {
                    if (!p.containsKey("key_type") || num(k, "key_type") == intP(p, "key_type", 0)) {
                        r.add(k);
                    }
                }
                if (p.containsKey("count")) {
                    r = r.subList(0, Math.min(r.size(), intP(p, "count", r.size())));
                }
                return ok(row("items", page(r, p)));
            }
            case "user_mipushs/insert": {
                Map<String, String> m = new LinkedHashMap<String, String>(p);
                m.keySet().removeAll(Arrays.asList("m", "_table", "_interface", "token"));
                miPushes.add(m);
                return ok(list(row("id", miPushes.size())));
            }
            default:
                return null;
        }
    }

    // songs whose category is root or under it (root 0: all)
    private List<Map<String, Object>> songsIn(int root) {
        Set<Integer> tree = new HashSet<Integer>(Arrays.asList(root));
        for (boolean grew = true; grew; ) {
            grew = false;
            for (Map<String, Object> c : categories) {
                grew |= tree.contains(num(c, "parent_id")) && tree.add(num(c, "id"));
            }
        }
        List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : songs) {
            if (root == 0 || tree.contains(num(s, "category_id"))) {
                r.add(s);
            }
        }
        return r;
    }

    // the songs a user has downloaded (logs with count_download > 0), latest log first
    private List<Map<String, Object>> myFlash(Map<String, String> p) {
        List<Map<String, Object>> inCid = songsIn(intP(p, "cid", 0));
        List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
        for (int n = logs.size() - 1; n >= 0; n--) {
            Map<String, Object> l = logs.get(n);
            Map<String, Object> s = find(inCid, "id", num(l, "flash_id"));
            if (num(l, "user_id") == intP(p, "user_id", 0) && num(l, "count_download") > 0 && s != null) {
                r.add(s);
            }
        }
        return r;
    }

    private byte[] file(String name) throws IOException {
        String[] f = name.split("/");
        // The Flash player package path gets a one-line ASCII text here, not an installable
        // Android package, so code that installs or opens the downloaded file gets something that
        // is not a package.
        if (f.length == 1 && "flashplayer.apk".equals(f[0])) {
            return "stand-in Flash player package\n".getBytes(StandardCharsets.US_ASCII);
        }
        if (f.length != 2) {
            return null;
        }
        // Every song file name found in the songs list gets these same bytes, a movie with no
        // content, rather than that song's own file.
        if ("swf".equals(f[0])) {
            // an empty one-frame SWF: header, zero RECT, 12 fps, 1 frame, ShowFrame, End
            return find(songs, "file_name", f[1]) == null ? null
                    : new byte[]{'F', 'W', 'S', 10, 17, 0, 0, 0, 0, 0, 12, 1, 0, 0x40, 0, 0, 0};
        }
        int id = f[1].matches("\\d{1,9}\\.png") ? i(f[1].substring(0, f[1].length() - 4)) : 0;
        int rgb = 0x808080 | ((id * 0x9E3779B1) >>> 8 & 0x7F7F7F); // a light colour per id
        // Song icons, song samples and category images are generated here as images of a single
        // flat colour, with a size fixed per kind, instead of real pictures.
        if ("icon".equals(f[0]) && find(songs, "id", id) != null) {
            return png(96, 96, rgb);
        }
        if ("sample".equals(f[0]) && find(songs, "id", id) != null) {
            return png(160, 120, rgb);
        }
        if ("cate".equals(f[0]) && find(categories, "id", id) != null) {
            return png(120, 120, rgb);
        }
        return null;
    }

    private static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int n = y * (w * 3 + 1) + 1 + x * 3;
                raw[n] = (byte) (rgb >> 16);
                raw[n + 1] = (byte) (rgb >> 8);
                raw[n + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        addForm(p, ex.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            addForm(p, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void addForm(Map<String, String> p, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String kv : form.split("&")) {
            int eq = kv.indexOf('=');
            p.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String ok(Object data) {
        return json(row("err_code", 0, "err_msg", "ok", "data", data));
    }

    private static String err(int code, String msg) {
        return json(row("err_code", code, "err_msg", msg));
    }

    // JSON by hand; everything outside printable ASCII is \\u-escaped, so any client charset reads it
    private static String json(Object o) {
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                j.add(json(String.valueOf(e.getKey())) + ":" + json(e.getValue()));
            }
            return j.toString();
        }
        if (o instanceof List) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object v : (List<?>) o) {
                j.add(json(v));
            }
            return j.toString();
        }
        if (o instanceof Number) {
            return o.toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(o).toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int n = 0; n < kv.length; n += 2) {
            m.put((String) kv[n], kv[n + 1]);
        }
        return m;
    }

    @SafeVarargs
    private static List<Map<String, Object>> list(Map<String, Object>... rows) {
        return new ArrayList<Map<String, Object>>(Arrays.asList(rows));
    }

    // descending by key, then by id descending
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> sorted(List<Map<String, Object>> l, String key) {
        List<Map<String, Object>> r = new ArrayList<Map<String, Object>>(l);
        r.sort((a, b) -> {
            int c = ((Comparable<Object>) b.get(key)).compareTo(a.get(key));
            return c != 0 ? c : Integer.compare(num(b, "id"), num(a, "id"));
        });
        return r;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> l, Map<String, String> p) {
        int from = Math.min(l.size(), Math.max(0, intP(p, "startnum", 0)));
        int size = Math.max(0, intP(p, "pagesize", l.size()));
        return new ArrayList<Map<String, Object>>(l.subList(from, Math.min(l.size(), from + size)));
    }

    private static Map<String, Object> find(List<Map<String, Object>> l, String key, Object value) {
        for (Map<String, Object> m : l) {
            if (m.get(key).equals(value)) {
                return m;
            }
        }
        return null;
    }

    private Map<String, Object> user(String imei) {
        return imei.isEmpty() ? null : find(users, "user_imei", imei);
    }

    private static int intP(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static int num(Map<String, Object> m, String key) {
        return (Integer) m.get(key);
    }

    private static String str(Map<String, Object> m, String key) {
        return String.valueOf(m.get(key));
    }

    private static int i(String s) {
        return Integer.parseInt(s.trim());
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
