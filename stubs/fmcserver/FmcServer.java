// A stand-in replacement for the FMC back end that the SDK talks to (base_address_url + path),
// written from the SDK's callers: what they send and which response fields they read.
// Data start fresh from /fmcserver/seed.json on every start and live in memory (see Data).
// Run: java fmcserver.FmcServer <port> (0 = any free port); it prints its base address.
package fmcserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.*;

public final class FmcServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Data data;
    private final Map<String, Route> routes = new HashMap<>();

    interface Handler { Object run(Req r) throws Exception; }
    record Route(boolean auth, Handler handler) {}
    record Raw(int code, String type, byte[] body) {}
    record Part(String name, String filename, byte[] bytes) {}
    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException { Fail(String m) { super(m); } }

    static final class Req {
        String method, path, token;
        byte[] body;
        Headers headers;
        final Map<String, String> query = new LinkedHashMap<>(), fields = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();
        Data.Session session;
        Data.User user;
        String param(String k) { return fields.containsKey(k) ? fields.get(k) : query.get(k); }
        int intParam(String k, int def) {
            try { return param(k) == null || param(k).isEmpty() ? def : Integer.parseInt(param(k).trim()); }
            catch (NumberFormatException e) { throw new Fail("bad " + k + ": " + param(k)); }
        }
        String need(String k) { String v = param(k); if (v == null || v.isEmpty()) throw new Fail(k + " is required"); return v; }
    }

    private FmcServer(int port) throws IOException {
        data = loadSeed();
        for (Data.Picture p : data.pictures) data.blobs.put(p.path, new Data.Blob("image/png", png(p)));
        if (data.version.get("apkurl") != null)
            data.blobs.put(data.version.get("apkurl"), new Data.Blob("application/vnd.android.package-archive", apk()));
        routes();
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "fmcserver"); t.setDaemon(true); return t; });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    public static FmcServer start(int port) throws IOException { return new FmcServer(port); }
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }
    public Data data() { return data; }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8090).url());
    }

    private static Data loadSeed() throws IOException {
        InputStream in = FmcServer.class.getResourceAsStream("/fmcserver/seed.json");
        if (in == null) in = Files.newInputStream(Paths.get("stubs/fmcserver/seed.json"));
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { return GSON.fromJson(r, Data.class); }
    }

    private void on(String key, boolean auth, Handler handler) { routes.put(key, new Route(auth, handler)); }

    private void routes() {
        on("POST /uc/login", false, this::login);
        on("GET /uc/user/getUserInfo", true, r -> ok("record", userInfo(r.user)));
        on("GET /uc/mobile/sett", true, r -> {
            Map<String, Object> m = new LinkedHashMap<>(data.settings);
            m.put("loginTime", r.session.loginTime);
            return ok("record", m);
        });
        on("GET /uc/mobile/heartbeat", true, r -> ok(null, null));
        on("GET /uc/wf/task/total", true, r -> ok("record", Map.of("total", r.user.taskTotal)));
        on("GET /logout", true, r -> { data.tokens.remove(r.token); return ok(null, null); });
        on("GET /sys/settings/privacyContent", false, r -> ok("records", data.agreement));
        on("GET /pa/staff/findLastOperateLog", true, r -> {
            String staff = r.need("staffId");
            boolean agreement = "1".equals(r.param("searchType"));
            Map<String, Object> last = null;
            for (Map<String, Object> m : data.operationLogs)
                if (staff.equals(String.valueOf(m.get("staffId"))) && (!agreement || "AGREEMENT".equals(m.get("modifyContent")))) last = m;
            return ok("record", last);
        });
        on("POST /pa/staff/addStaffOperationLog", true, r -> {
            Map<String, Object> m = entry(r);
            if (m.remove("entity") instanceof Map<?, ?> e) e.forEach((k, v) -> m.put((String) k, v));
            if (m.get("staffId") == null) m.put("staffId", r.user.userId);
            data.operationLogs.add(m);
            return ok(null, null);
        });
        on("GET /pa/common/staff/pwdEnforced", true, r -> ok("record", Map.of("pwdEnforced", staff(r).pwdEnforced)));
        on("GET /pa/common/staff/getPwdLevel", true, r -> ok("record", r.user.pwdLevel));
        on("GET /uc/message/verify", false, r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", data.messageVerify ? 200 : 500);
            m.put("message", data.messageVerify ? "success" : "message service is not available");
            return m;
        });
        on("GET /uc/mobile/getNewVersion", true, r -> {
            if (!Objects.equals(r.param("os"), data.version.get("os"))) throw new Fail("no version for os " + r.param("os"));
            return ok("record", data.version);
        });
        on("POST /uc/user/addLoginHistory", true, r -> { data.loginHistory.add(entry(r)); return ok(null, null); });
        on("POST /uc/mobile/modifyPassword", true, r -> {
            if (!r.user.password.equals(r.param("oldPassword"))) throw new Fail("原密码错误");
            r.user.password = r.need("newPassword");
            r.user.pwdEnforced = "0";
            return ok(null, null);
        });
        on("POST /uc/mobile/modifyUserInfo", true, r -> {
            String k = r.need("modifyKey"), v = r.param("modifyValue") == null ? "" : r.param("modifyValue");
            if (k.equals("phone")) r.user.phone = v;
            else if (k.equals("email")) r.user.email = v;
            else throw new Fail("unknown modifyKey " + k);
            return ok(null, null);
        });
        on("GET /uc/user/profilePhoto", true, r -> {
            List<String> ids = data.owners.getOrDefault(Data.ownerKey("PA_STAFF", r.need("id"), "ROLE_APP_ICON"), List.of());
            if (ids.isEmpty()) return ok("record", "");
            Data.Blob b = data.blobs.get(data.uploads.get(ids.get(ids.size() - 1)).url);
            return ok("record", Base64.getEncoder().encodeToString(b.bytes));
        });
        on("POST /file/upload/uploadArray", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Part p : r.files) {
                Data.Upload u = store(r, p);
                out.add(Map.of("id", u.id, "type", u.type, "suffix", u.suffix, "thumburl", u.thumburl, "url", u.url));
            }
            if (out.isEmpty()) throw new Fail("no file received");
            return ok("record", out);
        });
        on("POST /file/upload/uploadVideoFile", true, r -> {
            if (r.files.isEmpty()) throw new Fail("no file received");
            Data.Upload u = store(r, r.files.get(0));
            return ok("record", Map.of("url", u.url, "id", u.id));
        });
        on("POST /file/upload/replaceToStore", true, r -> attach(r, true));
        on("POST /file/upload/commitToStore", true, r -> attach(r, false));
        on("POST /uc/mobile/feedback", true, r -> { r.need("content"); data.feedback.add(entry(r)); return ok(null, null); });
        on("POST /uc/mobile/uploadLogs", true, r -> {
            if (r.files.isEmpty()) throw new Fail("no file received");
            for (Part p : r.files) {
                Map<String, Object> m = entry(r);
                m.put("name", p.filename);
                m.put("size", p.bytes.length);
                m.put("content", new String(p.bytes, StandardCharsets.UTF_8));
                data.uploadLogs.add(m);
            }
            return ok(null, null);
        });
        on("GET /sys/common/dd/list", true, r -> ok("records", data.dictionaries.getOrDefault(r.need("ddtype"), List.of())));
        on("POST /uc/user/changeUserLang", true, r -> {
            Data.User u = r.param("userId") == null ? r.user : data.user(r.param("userId"));
            if (u == null) throw new Fail("unknown user " + r.param("userId"));
            String lang = r.param("lang");
            if (data.dictionaries.getOrDefault("PA_DEFAULT_LANG", List.of()).stream().noneMatch(d -> d.get("code").equals(lang)))
                throw new Fail("unknown language " + lang);
            u.defaultLang = lang;
            return ok(null, null);
        });
        on("GET /pa/common/staffStructure/listByStaffId", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Data.Group g : data.groups)
                if (g.members.contains(r.user.userId))
                    out.add(Map.of("id", g.id, "name", g.name, "isWorkgroup", g.isWorkgroup, "grantAllProj", g.grantAllProj));
            return ok("records", out);
        });
        on("GET /org/authProj/listpage", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Data.Group g : data.groups)
                if (g.id.equals(r.need("staffStructureId")) && g.members.contains(r.user.userId))
                    for (String pid : data.projectsOf(g)) {
                        Map<String, String> pr = data.projects.stream().filter(x -> pid.equals(x.get("id"))).findFirst().orElse(Map.of());
                        out.add(Map.of("projId", pid, "projName", pr.getOrDefault("name", ""), "staffStructureId", g.id));
                    }
            return page(r, out, 100);
        });
        on("GET /asset/h5/getAssetBriefVOListPage", true, r -> {
            String pid = r.need("projId");
            boolean allowed = data.projectsOf(r.user).contains(pid);
            return page(r, data.devices.stream().filter(d -> allowed && pid.equals(d.get("projId"))).toList(), 500);
        });
        on("GET /org/common/location/listPage", true, r -> {
            String pid = r.need("projId"), active = r.param("isActive");
            boolean allowed = data.projectsOf(r.user).contains(pid);
            List<Object> out = new ArrayList<>();
            for (Map<String, String> l : data.locations) {
                if (!allowed || !pid.equals(l.get("projId")) || active != null && !active.equals(l.getOrDefault("isActive", "1"))) continue;
                Map<String, Object> m = new LinkedHashMap<>(l);
                m.put("hasChildren", data.locations.stream().anyMatch(c -> l.get("id").equals(c.get("parentId"))) ? 1 : 0);
                out.add(m);
            }
            return page(r, out, 500);
        });
        on("POST /uc/staff/recordGps", true, r -> { data.gps.add(entry(r)); return ok(null, null); });
        for (String p : List.of("/", "/h5/mytask", "/h5/password")) on("GET " + p, false, this::htmlPage);
    }

    private Object login(Req r) {
        Data.User u = data.user(r.param("username"));
        if (u == null || !u.loginId.equals(r.param("username")) || !u.password.equals(r.param("password")))
            throw new Fail("用户名或密码错误");
        Data.Session s = data.newSession(u);
        Map<String, Object> m = entry(r);
        m.put("userId", u.userId);
        m.put("loginId", u.loginId);
        m.remove("password");
        if (r.param("attachment") != null) m.put("attachment", parseJson(r.param("attachment")));
        data.logins.add(m);
        return ok("record", Map.of("accessToken", s.token, "userId", u.userId));
    }

    private Data.User staff(Req r) {
        Data.User u = r.param("staffId") == null ? r.user : data.user(r.param("staffId"));
        if (u == null) throw new Fail("unknown staff " + r.param("staffId"));
        return u;
    }

    private Object attach(Req r, boolean replace) {
        List<String> ids = new ArrayList<>();
        for (String id : r.need("ids").split(","))
            if (!id.isBlank()) {
                if (!data.uploads.containsKey(id.trim())) throw new Fail("unknown file id " + id);
                ids.add(id.trim());
            }
        String key = Data.ownerKey(r.need("ownerObject"), r.need("ownerId"), r.need("ownerType"));
        List<String> list = data.owners.computeIfAbsent(key, k -> new ArrayList<>());
        if (replace) list.clear();
        list.addAll(ids);
        return ok(null, null);
    }

    private Data.Upload store(Req r, Part p) throws IOException {
        Data.Upload u = new Data.Upload();
        u.id = data.nextId();
        u.name = p.filename;
        u.userId = r.user.userId;
        int dot = p.filename.lastIndexOf('.');
        u.suffix = dot < 0 ? "" : p.filename.substring(dot + 1).toLowerCase();
        u.url = "/file/" + u.id + (u.suffix.isEmpty() ? "" : "." + u.suffix);
        data.blobs.put(u.url, new Data.Blob(contentType(u.url), p.bytes));
        BufferedImage img = null;
        try { img = ImageIO.read(new ByteArrayInputStream(p.bytes)); } catch (Exception ignored) { }
        u.type = img != null ? "1" : contentType(u.url).startsWith("video/") ? "3" : "2";
        u.thumburl = u.url;
        if (img != null) {
            int w = Math.min(160, img.getWidth()), h = Math.max(1, img.getHeight() * w / img.getWidth());
            BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = t.createGraphics();
            g.drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(t, "png", out);
            u.thumburl = "/file/" + u.id + "_th.png";
            data.blobs.put(u.thumburl, new Data.Blob("image/png", out.toByteArray()));
        }
        data.uploads.put(u.id, u);
        return u;
    }

    private Map<String, Object> entry(Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", r.user == null ? null : r.user.userId);
        m.put("time", Data.now());
        m.putAll(r.query);
        m.putAll(r.fields);
        m.remove("accessToken");
        String ct = String.valueOf(r.headers.getFirst("Content-Type"));
        if (r.body.length > 0 && !ct.startsWith("multipart/") && !ct.startsWith("application/x-www-form-urlencoded")) {
            Object b = parseJson(new String(r.body, StandardCharsets.UTF_8));
            if (b instanceof Map<?, ?> mb) mb.forEach((k, v) -> m.put((String) k, v));
            else m.put("body", b);
        }
        return m;
    }

    private static Object parseJson(String s) {
        try { return GSON.fromJson(s, Object.class); } catch (JsonParseException e) { return s; }
    }

    private static Map<String, Object> userInfo(Data.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId); m.put("userName", u.userName); m.put("loginId", u.loginId);
        m.put("defaultLang", u.defaultLang); m.put("phone", u.phone); m.put("email", u.email);
        m.put("employeeType", u.employeeType); m.put("department", u.department); m.put("post", u.post);
        return m;
    }

    private static Map<String, Object> ok(String key, Object value) { return resp("200", "success", key, value); }

    private static Map<String, Object> resp(String status, String message, String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        if (key != null) m.put(key, value);
        return m;
    }

    private static Map<String, Object> page(Req r, List<?> all, int defSize) {
        int num = Math.max(1, r.intParam("pageNum", 1)), size = Math.max(1, r.intParam("pageSize", defSize));
        long from = (long) (num - 1) * size;
        List<?> rows = from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + size));
        Map<String, Object> m = ok("records", rows);
        m.put("total", all.size());
        m.put("pageNum", num);
        m.put("pageSize", size);
        return m;
    }

    private Object htmlPage(Req r) {
        String t = r.query.get("accessToken");
        Data.Session s = t == null ? null : data.tokens.get(t);
        Data.User u = s == null ? null : data.user(s.userId);
        String body = switch (r.path) {
            case "/h5/mytask" -> u == null ? "<p>Not signed in.</p>" : "<p>" + esc(u.userName) + ": " + u.taskTotal + " open tasks</p>";
            case "/h5/password" -> "<p>Reset the password of " + esc(r.query.getOrDefault("userName", "")) + "</p><p>language: " + esc(r.query.getOrDefault("language", "")) + "</p>";
            default -> "<p>" + (u == null ? "Not signed in." : "Welcome, " + esc(u.userName)) + "</p>";
        };
        String title = r.path.equals("/") ? "Home" : r.path.substring(r.path.lastIndexOf('/') + 1);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void serve(HttpExchange ex) throws IOException {
        Raw out;
        try {
            Req r = parse(ex);
            synchronized (data) { out = handle(r); }
        } catch (Exception e) {
            out = new Raw(400, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", out.type());
        ex.sendResponseHeaders(out.code(), out.body().length == 0 ? -1 : out.body().length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out.body()); }
    }

    private Raw handle(Req r) {
        String key = r.path.length() > 1 && r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
        Route route = routes.get(r.method + " " + key);
        if (route == null) {
            Data.Blob b = data.blobs.get(r.path);
            if (b != null && r.method.equals("GET")) return new Raw(200, b.contentType, b.bytes);
            boolean other = routes.keySet().stream().anyMatch(k -> k.endsWith(" " + key));
            return new Raw(other ? 405 : 404, "text/plain", (other ? "method not allowed" : "not found").getBytes());
        }
        r.path = key;
        Object res;
        try {
            if (route.auth()) {
                r.session = r.token == null ? null : data.tokens.get(r.token);
                r.user = r.session == null ? null : data.user(r.session.userId);
                if (r.user == null) return json(resp("401", "token is invalid or expired", null, null));
            }
            res = route.handler().run(r);
        } catch (Fail e) {
            res = resp("500", e.getMessage(), null, null);
        } catch (Exception e) {
            res = resp("500", "server error: " + e, null, null);
        }
        return res instanceof Raw raw ? raw : json(res);
    }

    private static Raw json(Object o) {
        return new Raw(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.headers = ex.getRequestHeaders();
        r.path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        form(ex.getRequestURI().getRawQuery(), r.query);
        r.body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(r.headers.getFirst("Content-Type"));
        if (ct.startsWith("application/x-www-form-urlencoded")) form(new String(r.body, StandardCharsets.ISO_8859_1), r.fields);
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (ct.startsWith("multipart/") && bm.find()) multipart(r, bm.group(1));
        r.token = r.headers.getFirst("accessToken");
        if (r.token == null || r.token.isEmpty()) r.token = r.query.containsKey("accessToken") ? r.query.get("accessToken") : r.fields.get("accessToken");
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(Req r, String boundary) {
        byte[] b = r.body, d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int p = indexOf(b, d, 0);
        while (p >= 0) {
            int s = p + d.length;
            if (s + 1 < b.length && b[s] == '-' && b[s + 1] == '-') break;
            s += 2;
            int next = indexOf(b, d, s), he = indexOf(b, "\r\n\r\n".getBytes(), s);
            if (next < 0 || he < 0 || he > next) break;
            String head = new String(b, s, he - s, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
            Matcher n = NAME.matcher(head), f = FILE.matcher(head);
            String name = n.find() ? n.group(1) : "";
            if (f.find()) r.files.add(new Part(name, f.group(1), content));
            else r.fields.put(name, new String(content, StandardCharsets.UTF_8));
            p = next;
        }
    }

    private static int indexOf(byte[] a, byte[] n, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (a[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        return switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "gif" -> "image/gif";
            case "mp4" -> "video/mp4";
            case "3gp" -> "video/3gpp";
            case "log", "txt" -> "text/plain; charset=utf-8";
            case "apk" -> "application/vnd.android.package-archive";
            default -> "application/octet-stream";
        };
    }

    private static byte[] png(Data.Picture p) throws IOException {
        BufferedImage img = new BufferedImage(p.width, p.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(p.color));
        g.fillRect(0, 0, p.width, p.height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.write(("<!-- stand-in package, version " + data.version.get("versionId") + " -->\n").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }
}
