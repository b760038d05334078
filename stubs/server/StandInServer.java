/*
 * Stand-in for the app's web APIs (NOT the real service). Local testing only.
 *
 * Run:  java stubs/server/StandInServer.java [port] [dataDir]
 *   port    default 8089; 0 picks a free port (the real one is printed)
 *   dataDir default "stubs/server" (relative to the current directory); holds
 *           known_bad.txt     known-bad sha256 hashes, one per line, '#' comments
 *           analyst_codes.txt analyst link codes, one per line, '#' comments
 * Both files are re-read on every request that needs them, so tests can append to them while the
 * server runs. Everything else (devices, tokens, uploaded APKs, reports) lives in memory
 * and is lost on exit. Binds to 127.0.0.1 only and prints
 * "stand-in server listening on http://127.0.0.1:<port>" when ready.
 *
 * Two APIs share the port:
 *  A. current app (Retrofit): POST /devices/ registers; every other /devices/<name>/ and /apks/*
 *     call needs Auth-Device-Identifier (the device_id sent at registration, or the issued "id")
 *     and Auth-Sdk-Key (the sdk_client_key sent at registration): missing -> 401, no match -> 403.
 *  B. earlier SDK (OkHttp): X-SDK-TOKEN on /register_device, then "Authorization: Token <token>".
 *     POST /devices (no slash) is the SDK's create call; POST /devices/ is A's registration.
 * /apks/* accepts either credential set. POST /upload/{sha256} needs none (the app's uploader
 * sends no auth headers to the upload URL). Errors answer {"detail": "..."}.
 * Judgement: a hash is "detected" when listed in known_bad.txt; check_hashes puts a hash in
 * non_stored only when it is neither held nor known-bad (the app writes 'D' then 'N', so a hash in
 * both lists would lose its detection); install_apk accepts a held or known-bad hash, else 404.
 * Plain JDK 17, no libraries; a tiny JSON reader/writer is included below.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;

public class StandInServer {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    static final SecureRandom RNG = new SecureRandom();
    static final Object LOCK = new Object();

    static Path dataDir;
    static String base;

    /** A device registered through the current API (POST /devices/). */
    static final class Device {
        String id, deviceId, sdkKey, createdAt;
        final Set<String> apps = new LinkedHashSet<>();      // hashes the device reported as installed
        final Set<String> notified = new HashSet<>();        // known-bad hashes already sent in notifications
        final Map<String, Map<String, Object>> falsePositives = new LinkedHashMap<>();
    }

    /** An SDK token (from /register_device or an analyst link). */
    record Token(String value, String androidId) { }

    /** An uploaded APK. */
    record Apk(byte[] bytes, String filename, String uploadedAt) { }

    static final Map<String, Device> devicesById = new HashMap<>();       // issued id -> device
    static final Map<String, Device> devicesByDeviceId = new HashMap<>(); // device_id sent -> device
    static final Map<String, Token> tokens = new HashMap<>();
    static final Map<String, Map<String, Object>> sdkDevices = new HashMap<>(); // android_id -> record
    static final Map<String, Apk> apks = new HashMap<>();
    static long locationSeq = 0, reportSeq = 0;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        dataDir = Path.of(args.length > 1 ? args[1] : "stubs/server").toAbsolutePath().normalize();
        if (!Files.isRegularFile(dataDir.resolve("known_bad.txt"))) {
            System.err.println("warning: " + dataDir.resolve("known_bad.txt") + " not found; no hash is known-bad");
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.out.println("stand-in server listening on " + base);
        System.out.flush();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** Thrown to end a request with a status and a JSON error body. */
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg, null, false, false); this.code = code; }
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            route(ex, ex.getRequestBody().readAllBytes());
        } catch (Fail f) {
            send(ex, f.code, obj("detail", f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, obj("detail", "internal error: " + e));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, Object json) throws IOException {
        sendRaw(ex, code, "application/json; charset=utf-8", Json.write(json));
    }

    static void sendRaw(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String now() { return OffsetDateTime.now(ZoneOffset.UTC).format(ISO); }

    static String randomHex(int n) { byte[] b = new byte[n]; RNG.nextBytes(b); return HexFormat.of().formatHex(b); }

    static boolean isSha(String s) { return s != null && s.matches("[0-9a-fA-F]{64}"); }

    static Object parseJson(byte[] body) {
        try {
            return Json.parse(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new Fail(400, "malformed JSON: " + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> jsonObject(byte[] body) {
        Object o = parseJson(body);
        if (!(o instanceof Map)) throw new Fail(400, "expected a JSON object");
        return (Map<String, Object>) o;
    }

    static String str(Map<String, Object> m, String key, boolean required) {
        Object v = m.get(key);
        if (v == null || (v instanceof String s && s.isEmpty())) {
            if (required) throw new Fail(400, "field '" + key + "' is required");
            return null;
        }
        if (!(v instanceof String)) throw new Fail(400, "field '" + key + "' must be a string");
        return (String) v;
    }

    static String shaField(Map<String, Object> m, String key) {
        String h = str(m, key, true);
        if (!isSha(h)) throw new Fail(400, "field '" + key + "' must be a sha256 hex string");
        return h.toLowerCase(Locale.ROOT);
    }

    /** A JSON array of sha256 strings, lower-cased, duplicates dropped. */
    static List<String> shaList(Object o, String what) {
        if (!(o instanceof List<?> list)) throw new Fail(400, what + " must be a JSON array of sha256 strings");
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (Object e : list) {
            if (!(e instanceof String s) || !isSha(s)) throw new Fail(400, what + " holds a value that is not a sha256: " + e);
            out.add(s.toLowerCase(Locale.ROOT));
        }
        return new ArrayList<>(out);
    }

    /** Non-comment, non-empty lines of a data file (missing file = empty). */
    static List<String> readList(String name) {
        Path p = dataDir.resolve(name);
        List<String> out = new ArrayList<>();
        try {
            if (!Files.isRegularFile(p)) return out;
            for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
                int hash = line.indexOf('#');
                String s = (hash >= 0 ? line.substring(0, hash) : line).trim();
                if (!s.isEmpty()) out.add(s);
            }
        } catch (IOException e) {
            throw new Fail(500, "cannot read " + p + ": " + e.getMessage());
        }
        return out;
    }

    static Set<String> knownBad() {
        Set<String> s = new HashSet<>();
        for (String h : readList("known_bad.txt")) if (isSha(h)) s.add(h.toLowerCase(Locale.ROOT));
        return s;
    }

    // ---------------------------------------------------------------- authentication

    /** API A: both Auth-* headers must name one registered device. */
    static Device deviceAuth(HttpExchange ex) {
        String id = ex.getRequestHeaders().getFirst("Auth-Device-Identifier");
        String key = ex.getRequestHeaders().getFirst("Auth-Sdk-Key");
        if (id == null || id.isEmpty() || key == null || key.isEmpty())
            throw new Fail(401, "Auth-Device-Identifier and Auth-Sdk-Key headers are required");
        Device d = devicesByDeviceId.get(id);
        if (d == null) d = devicesById.get(id);
        if (d == null) throw new Fail(403, "unknown device identifier");
        if (!d.sdkKey.equals(key)) throw new Fail(403, "Auth-Sdk-Key does not match the device");
        return d;
    }

    /** API B: "Authorization: Token <token>" of an issued token. */
    static Token tokenAuth(HttpExchange ex) {
        String a = ex.getRequestHeaders().getFirst("Authorization");
        if (a == null || !a.startsWith("Token ")) throw new Fail(401, "Authorization: Token <token> is required");
        Token t = tokens.get(a.substring(6).trim());
        if (t == null) throw new Fail(401, "invalid token");
        return t;
    }

    /** /apks/*: either credential set. */
    static void anyAuth(HttpExchange ex) {
        var h = ex.getRequestHeaders();
        if (h.containsKey("Auth-Device-Identifier") || h.containsKey("Auth-Sdk-Key")) deviceAuth(ex);
        else tokenAuth(ex);
    }

    /** SDK /devices/{android_id}/...: the device record must exist and the token must belong to it. */
    static Map<String, Object> sdkDevice(HttpExchange ex, String androidId) {
        Token t = tokenAuth(ex);
        Map<String, Object> rec = sdkDevices.get(androidId);
        if (rec == null) throw new Fail(404, "no device with android_id " + androidId);
        if (t.androidId() != null && !t.androidId().equals(androidId)) throw new Fail(403, "token belongs to another device");
        return rec;
    }

    // ---------------------------------------------------------------- routing

    static void route(HttpExchange ex, byte[] body) throws Exception {
        String m = ex.getRequestMethod();
        String p = ex.getRequestURI().getPath();
        String[] s = Arrays.stream(p.split("/")).filter(x -> !x.isEmpty()).toArray(String[]::new);
        synchronized (LOCK) {
            if (p.equals("/ip")) { need(m, "GET"); sendRaw(ex, 200, "text/plain; charset=utf-8", ex.getRemoteAddress().getAddress().getHostAddress()); return; }
            // ---- API A: /devices/<name>/ (trailing slash) ----
            if (p.equals("/devices/")) { need(m, "POST"); registerDevice(ex, body); return; }
            if (s.length == 2 && s[0].equals("devices") && p.endsWith("/")) {
                switch (s[1]) {
                    case "check_hashes" -> { need(m, "POST"); checkHashes(ex, body); return; }
                    case "install_apk" -> { need(m, "POST"); installApk(ex, body); return; }
                    case "uninstall_apk" -> { need(m, "POST"); uninstallApk(ex, body); return; }
                    case "notifications" -> { need(m, "GET"); notifications(ex); return; }
                    case "register_location" -> { need(m, "POST"); registerLocation(ex, body); return; }
                    case "report_false_positive" -> { need(m, "POST"); reportFalsePositive(ex, body); return; }
                    default -> { }
                }
            }
            // ---- API B: /devices and /devices/{android_id}[/...] (no trailing slash) ----
            if (p.equals("/devices")) { need(m, "POST"); sdkCreateDevice(ex, body); return; }
            if (s.length == 2 && s[0].equals("devices")) { need(m, "PUT"); sdkUpdateDevice(ex, s[1], body); return; }
            if (s.length == 3 && s[0].equals("devices") && s[2].equals("update_registration_id")) { need(m, "PATCH"); sdkUpdateGcm(ex, s[1], body); return; }
            if (s.length == 3 && s[0].equals("devices") && s[2].equals("sources")) { need(m, "POST"); sdkSources(ex, s[1], body); return; }
            // ---- shared: APKs and upload ----
            if (s.length == 3 && s[0].equals("apks") && s[2].equals("get_upload_url")) { need(m, "GET"); uploadUrl(ex, s[1]); return; }
            if (s.length == 2 && s[0].equals("apks")) { need(m, "GET"); apkInfo(ex, s[1]); return; }
            if (s.length == 2 && s[0].equals("upload")) { need(m, "POST"); upload(ex, s[1], body); return; }
            // ---- API B: the rest ----
            if (p.equals("/register_device")) { need(m, "POST"); sdkRegister(ex, body); return; }
            if (s.length == 3 && s[0].equals("device_link") && s[2].equals("activate")) { need(m, "GET"); sdkLink(ex, s[1]); return; }
            if (p.equals("/check_apks/") || p.equals("/check_apks")) { need(m, "POST"); sdkCheckApks(ex, body); return; }
            if (p.equals("/check_stored_apks") || p.equals("/check_stored_apks/")) { need(m, "POST"); sdkCheckStored(ex, body); return; }
        }
        throw new Fail(404, "no route for " + m + " " + p);
    }

    static void need(String method, String expected) {
        if (!method.equals(expected)) throw new Fail(405, "method " + method + " not allowed, use " + expected);
    }

    // ---------------------------------------------------------------- API A handlers

    static void registerDevice(HttpExchange ex, byte[] body) throws IOException {
        Map<String, Object> report = jsonObject(body);
        String deviceId = str(report, "device_id", true);
        String key = str(report, "sdk_client_key", true);
        Device d = devicesByDeviceId.get(deviceId);
        int code = 200;
        if (d == null) {
            d = new Device();
            d.deviceId = deviceId;
            d.id = UUID.randomUUID().toString();
            d.createdAt = now();
            devicesByDeviceId.put(deviceId, d);
            devicesById.put(d.id, d);
            code = 201;
        }
        d.sdkKey = key; // re-registration replaces the key
        Map<String, Object> out = new LinkedHashMap<>(report);
        out.put("id", d.id);
        out.put("url", base);
        out.put("created_at", d.createdAt);
        send(ex, code, out);
    }

    static void checkHashes(HttpExchange ex, byte[] body) throws IOException {
        Device d = deviceAuth(ex);
        List<String> hashes = shaList(jsonObject(body).get("hashes"), "'hashes'");
        Set<String> bad = knownBad();
        List<String> detected = new ArrayList<>(), nonStored = new ArrayList<>();
        for (String h : hashes) {
            if (bad.contains(h)) detected.add(h);            // judged: no sample needed
            else if (!apks.containsKey(h)) nonStored.add(h); // unknown: ask for the APK
        }
        d.apps.clear();                                      // the list is the device's full app set
        d.apps.addAll(hashes);
        send(ex, 200, obj("detected", detected, "non_stored", nonStored));
    }

    static void installApk(HttpExchange ex, byte[] body) throws IOException {
        Device d = deviceAuth(ex);
        String h = shaField(jsonObject(body), "hash");
        if (!apks.containsKey(h) && !knownBad().contains(h))
            throw new Fail(404, "APK " + h + " is not stored; upload it first");
        d.apps.add(h);
        send(ex, 201, obj("hash", h));
    }

    static void uninstallApk(HttpExchange ex, byte[] body) throws IOException {
        Device d = deviceAuth(ex);
        String h = shaField(jsonObject(body), "hash");
        if (!d.apps.remove(h)) throw new Fail(404, "hash " + h + " is not installed on this device");
        d.notified.remove(h);
        send(ex, 200, obj("hash", h));
    }

    static void notifications(HttpExchange ex) throws IOException {
        Device d = deviceAuth(ex);
        Set<String> bad = knownBad();
        List<String> out = new ArrayList<>();
        for (String h : d.apps) {
            if (bad.contains(h) && !d.notified.contains(h) && !d.falsePositives.containsKey(h)) out.add(h);
        }
        d.notified.addAll(out);
        send(ex, 200, obj("hashes", out));
    }

    static void registerLocation(HttpExchange ex, byte[] body) throws IOException {
        deviceAuth(ex);
        Map<String, Object> loc = jsonObject(body);
        String source = str(loc, "location_source", true);
        switch (source) {
            case "ip_address" -> str(loc, "ip_address", true);
            case "gps_fine", "gps_coarse" -> {
                for (String k : new String[]{"latitude", "longitude"}) {
                    try { Double.parseDouble(String.valueOf(str(loc, k, true))); }
                    catch (NumberFormatException e) { throw new Fail(400, "field '" + k + "' must be a number"); }
                }
            }
            default -> throw new Fail(400, "location_source must be ip_address, gps_fine or gps_coarse");
        }
        Map<String, Object> out = new LinkedHashMap<>(loc);
        out.put("id", String.valueOf(++locationSeq));
        out.put("created_at", now());
        send(ex, 201, out);
    }

    static void reportFalsePositive(HttpExchange ex, byte[] body) throws IOException {
        Device d = deviceAuth(ex);
        Map<String, Object> in = jsonObject(body);
        String h = shaField(in, "hash");
        Object r = in.get("reason");
        if (!(r instanceof String reason)) throw new Fail(400, "field 'reason' is required");
        if (reason.length() > 512) reason = reason.substring(0, 512);
        boolean again = d.falsePositives.containsKey(h);
        Map<String, Object> out = obj("id", String.valueOf(++reportSeq), "hash", h, "reason", reason, "created_at", now());
        d.falsePositives.put(h, out);
        send(ex, again ? 200 : 201, out);
    }

    // ---------------------------------------------------------------- shared: APKs

    static void uploadUrl(HttpExchange ex, String sha) throws IOException {
        anyAuth(ex);
        if (!isSha(sha)) throw new Fail(400, "not a sha256: " + sha);
        sha = sha.toLowerCase(Locale.ROOT);
        if (apks.containsKey(sha)) throw new Fail(409, "APK already uploaded");
        send(ex, 200, obj("upload_url", base + "/upload/" + sha));
    }

    static void apkInfo(HttpExchange ex, String sha) throws IOException {
        anyAuth(ex);
        if (!isSha(sha)) throw new Fail(404, "not found");
        sha = sha.toLowerCase(Locale.ROOT);
        Apk a = apks.get(sha);
        boolean bad = knownBad().contains(sha);
        if (a == null && !bad) throw new Fail(404, "not found");
        send(ex, 200, obj("app", a != null && !a.filename().isEmpty() ? a.filename() : "unknown",
                "package_name", "unknown",
                "sha256", sha, "size", a != null ? a.bytes().length : 0,
                "analyzed", true, "trusted", false, "detected", bad));
    }

    static void upload(HttpExchange ex, String sha, byte[] body) throws Exception {
        if (!isSha(sha)) throw new Fail(400, "not a sha256: " + sha);
        sha = sha.toLowerCase(Locale.ROOT);
        if (apks.containsKey(sha)) throw new Fail(409, "APK already uploaded");
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, Part> parts = Multipart.parse(body, ct);
        Part file = parts.get("file");
        if (file == null || file.filename == null) throw new Fail(400, "multipart part 'file' is required");
        String got = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(file.data));
        if (!got.equals(sha)) throw new Fail(400, "sha256 of the upload is " + got + ", not " + sha);
        Apk a = new Apk(file.data, file.filename, now());
        apks.put(sha, a);
        send(ex, 201, obj("sha256", sha, "size", a.bytes().length, "filename", a.filename(), "created_at", a.uploadedAt()));
    }

    // ---------------------------------------------------------------- API B handlers

    static Token newToken(String androidId) {
        Token t = new Token(randomHex(20), androidId);
        tokens.put(t.value(), t);
        return t;
    }

    static void sdkRegister(HttpExchange ex, byte[] body) throws IOException {
        String sdk = ex.getRequestHeaders().getFirst("X-SDK-TOKEN");
        if (sdk == null || sdk.isEmpty()) throw new Fail(401, "X-SDK-TOKEN header is required");
        String androidId = str(jsonObject(body), "android_id", true);
        Token t = newToken(androidId);
        send(ex, 200, obj("token", t.value(), "device_exists", sdkDevices.containsKey(androidId)));
    }

    static void sdkCreateDevice(HttpExchange ex, byte[] body) throws IOException {
        Token t = tokenAuth(ex);
        Map<String, Object> in = jsonObject(body);
        String androidId = str(in, "android_id", true);
        str(in, "model", true); // a device record needs its model
        if (t.androidId() != null && !t.androidId().equals(androidId)) throw new Fail(403, "token belongs to another android_id");
        Map<String, Object> rec = sdkDevices.get(androidId);
        boolean created = rec == null;
        if (created) {
            rec = obj("android_id", androidId, "created_at", now());
            sdkDevices.put(androidId, rec);
        }
        rec.put("model", in.get("model"));
        rec.put("manufactured", in.get("manufactured"));
        rec.put("user_identify", ex.getRequestHeaders().getFirst("User-Identify"));
        send(ex, created ? 201 : 200, rec);
    }

    static void sdkLink(HttpExchange ex, String code) throws IOException {
        if (!readList("analyst_codes.txt").contains(code)) throw new Fail(404, "unknown link code");
        String a = ex.getRequestHeaders().getFirst("Authorization");
        Token old = a != null && a.startsWith("Token ") ? tokens.get(a.substring(6).trim()) : null;
        Token t = newToken(old != null ? old.androidId() : null); // keeps the caller's device, if known
        send(ex, 200, obj("token", t.value()));
    }

    static void sdkCheckApks(HttpExchange ex, byte[] body) throws IOException {
        tokenAuth(ex);
        Set<String> bad = knownBad();
        List<String> out = new ArrayList<>();
        for (String h : shaList(parseJson(body), "body")) if (bad.contains(h)) out.add(h);
        send(ex, 200, out);
    }

    static void sdkCheckStored(HttpExchange ex, byte[] body) throws IOException {
        tokenAuth(ex);
        List<Object> out = new ArrayList<>();
        for (String h : shaList(parseJson(body), "body")) out.add(obj("sha256", h, "stored", apks.containsKey(h)));
        send(ex, 200, out);
    }

    static void sdkUpdateDevice(HttpExchange ex, String androidId, byte[] body) throws IOException {
        Map<String, Object> rec = sdkDevice(ex, androidId);
        Map<String, Object> in = jsonObject(body);
        if (in.containsKey("android_id") && !androidId.equals(in.get("android_id"))) throw new Fail(400, "android_id differs from the path");
        if (in.containsKey("apks")) rec.put("apks", shaList(in.get("apks"), "'apks'"));
        if (in.containsKey("model")) rec.put("model", in.get("model"));
        if (in.containsKey("manufactured")) rec.put("manufactured", in.get("manufactured"));
        rec.put("updated_at", now());
        send(ex, 200, rec);
    }

    static void sdkUpdateGcm(HttpExchange ex, String androidId, byte[] body) throws IOException {
        Map<String, Object> rec = sdkDevice(ex, androidId);
        rec.put("registration_id", str(jsonObject(body), "registration_id", true));
        send(ex, 200, obj("android_id", androidId, "registration_id", rec.get("registration_id")));
    }

    @SuppressWarnings("unchecked")
    static void sdkSources(HttpExchange ex, String androidId, byte[] body) throws IOException {
        Map<String, Object> rec = sdkDevice(ex, androidId);
        if (!(jsonObject(body).get("sources") instanceof List<?> list)) throw new Fail(400, "'sources' must be an array");
        Map<String, Object> sources = (Map<String, Object>) rec.computeIfAbsent("sources", k -> new LinkedHashMap<>());
        int n = 0;
        for (Object o : list) {
            if (!(o instanceof Map<?, ?> e) || !isSha(String.valueOf(e.get("apk"))) || !(e.get("apk_source") instanceof String src))
                throw new Fail(400, "each source needs 'apk' (sha256) and 'apk_source' (string)");
            sources.put(((String) e.get("apk")).toLowerCase(Locale.ROOT), src);
            n++;
        }
        send(ex, 200, obj("android_id", androidId, "stored", n));
    }

    // ---------------------------------------------------------------- multipart/form-data

    static final class Part {
        String name, filename; byte[] data;
    }

    static final class Multipart {
        static Map<String, Part> parse(byte[] body, String contentType) {
            if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data"))
                throw new Fail(400, "Content-Type must be multipart/form-data");
            String boundary = param(contentType, "boundary");
            if (boundary == null) throw new Fail(400, "multipart boundary missing");
            byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            Map<String, Part> parts = new LinkedHashMap<>();
            int i = indexOf(body, dash, 0);
            if (i < 0) throw new Fail(400, "multipart boundary not found in body");
            i += dash.length;
            while (true) {
                if (i + 1 < body.length && body[i] == '-' && body[i + 1] == '-') break; // closing delimiter
                if (i + 1 >= body.length || body[i] != '\r' || body[i + 1] != '\n') throw new Fail(400, "malformed multipart body");
                i += 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), i);
                if (headEnd < 0) throw new Fail(400, "malformed multipart part headers");
                String head = new String(body, i, headEnd - i, StandardCharsets.UTF_8);
                int end = indexOf(body, next, headEnd + 4);
                if (end < 0) throw new Fail(400, "unterminated multipart part");
                Part part = new Part();
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                        part.name = param(line, "name");
                        part.filename = param(line, "filename");
                    }
                }
                part.data = Arrays.copyOfRange(body, headEnd + 4, end);
                if (part.name != null) parts.putIfAbsent(part.name, part);
                i = end + next.length;
            }
            return parts;
        }

        /** Value of ;key=value or ;key="value" in a header (case-insensitive key). */
        static String param(String header, String key) {
            for (String piece : header.split(";")) {
                String t = piece.trim();
                int eq = t.indexOf('=');
                if (eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(key)) {
                    String v = t.substring(eq + 1).trim();
                    if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1).replace("\\\"", "\"");
                    return v;
                }
            }
            return null;
        }

        static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                if (hay[i] != needle[0]) continue;
                for (int j = 1; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    // ---------------------------------------------------------------- tiny JSON reader/writer

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        /** Objects -> LinkedHashMap, arrays -> ArrayList, numbers -> Long or Double. */
        static Object parse(String text) {
            Json j = new Json(text);
            j.ws(); Object v = j.value(); j.ws();
            if (j.i != text.length()) throw j.err("trailing characters");
            return v;
        }

        private RuntimeException err(String msg) { return new IllegalArgumentException(msg + " at offset " + i); }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private Object value() {
            if (i >= s.length()) throw err("unexpected end");
            char c = s.charAt(i);
            switch (c) {
                case '{': {
                    i++; ws();
                    Map<String, Object> m = new LinkedHashMap<>();
                    if (peek('}')) return m;
                    do {
                        ws();
                        if (i >= s.length() || s.charAt(i) != '"') throw err("expected a key");
                        String k = string();
                        ws(); expect(':'); ws();
                        m.put(k, value());
                        ws();
                    } while (peek(','));
                    expect('}');
                    return m;
                }
                case '[': {
                    i++; ws();
                    List<Object> l = new ArrayList<>();
                    if (peek(']')) return l;
                    do { ws(); l.add(value()); ws(); } while (peek(','));
                    expect(']');
                    return l;
                }
                case '"': return string();
                case 't': word("true"); return Boolean.TRUE;
                case 'f': word("false"); return Boolean.FALSE;
                case 'n': word("null"); return null;
                default: return number();
            }
        }

        private boolean peek(char c) { return i < s.length() && s.charAt(i) == c && ++i > 0; }

        private void expect(char c) { if (!peek(c)) throw err("expected '" + c + "'"); }

        private void word(String w) { if (!s.startsWith(w, i)) throw err("unexpected token"); i += w.length(); }

        private Object number() {
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw err("unexpected character");
            try {
                return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
            } catch (NumberFormatException e) { throw err("bad number"); }
        }

        private String string() {
            i++; // opening quote
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw err("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                if (i >= s.length()) throw err("bad escape");
                char e = s.charAt(i++);
                int k = "ntrbf".indexOf(e);
                if (k >= 0) b.append("\n\t\r\b\f".charAt(k));
                else if (e != 'u') b.append(e); // \" \\ \/
                else {
                    if (i + 4 > s.length()) throw err("bad \\u escape");
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                }
            }
        }

        static String write(Object v) { StringBuilder b = new StringBuilder(); write(v, b); return b.toString(); }

        private static void write(Object v, StringBuilder b) {
            if (v == null) b.append("null");
            else if (v instanceof String str) quote(str, b);
            else if (v instanceof Boolean || v instanceof Long || v instanceof Integer) b.append(v);
            else if (v instanceof Number n) {
                double d = n.doubleValue();
                b.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
            } else if (v instanceof Map<?, ?> m) {
                String sep = "{";
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    b.append(sep);
                    sep = ",";
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append(m.isEmpty() ? "{}" : "}");
            } else if (v instanceof Collection<?> c) {
                String sep = "[";
                for (Object o : c) { b.append(sep); sep = ","; write(o, b); }
                b.append(c.isEmpty() ? "[]" : "]");
            } else quote(v.toString(), b);
        }

        private static void quote(String str, StringBuilder b) {
            b.append('"');
            for (int k = 0; k < str.length(); k++) {
                char c = str.charAt(k);
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
