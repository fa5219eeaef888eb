// In-memory state of the stand-in FMC back end (see FmcServer): the seed plus everything received.
package fmcserver;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;

public class Data {
    public static class User {
        public String userId, loginId, userName, password, phone, email, post, department,
                defaultLang, employeeType, pwdEnforced = "0", pwdLevel = "0";
        public int taskTotal;
    }

    public static class Group {
        public String id, name, isWorkgroup, grantAllProj;
        public List<String> members = new ArrayList<>(), projects = new ArrayList<>();
    }

    public static class Picture { public String path, color; public int width, height; }

    public static class Session { public String token, userId, loginTime; }

    public static class Blob {
        public final String contentType; public final byte[] bytes;
        public Blob(String contentType, byte[] bytes) { this.contentType = contentType; this.bytes = bytes; }
    }

    public static class Upload { public String id, name, type, suffix, url, thumburl, userId; }

    public Map<String, String> settings = new LinkedHashMap<>();
    public List<Map<String, String>> agreement = new ArrayList<>();
    public Map<String, List<Map<String, String>>> dictionaries = new LinkedHashMap<>();
    public List<User> users = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();
    public List<Map<String, String>> projects = new ArrayList<>(), devices = new ArrayList<>(),
            locations = new ArrayList<>();
    public Map<String, String> version = new LinkedHashMap<>();
    public List<Picture> pictures = new ArrayList<>();
    public boolean messageVerify = true;

    public Map<String, Session> tokens = new LinkedHashMap<>();
    public Map<String, Blob> blobs = new LinkedHashMap<>();
    public Map<String, Upload> uploads = new LinkedHashMap<>();
    public Map<String, List<String>> owners = new LinkedHashMap<>();
    public List<Map<String, Object>> logins = new ArrayList<>(), gps = new ArrayList<>(),
            feedback = new ArrayList<>(), uploadLogs = new ArrayList<>(), loginHistory = new ArrayList<>(),
            operationLogs = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(700000);

    public String nextId() { return String.valueOf(ids.incrementAndGet()); }

    public User user(String loginIdOrUserId) {
        for (User u : users) if (loginIdOrUserId != null && (loginIdOrUserId.equals(u.loginId) || loginIdOrUserId.equals(u.userId))) return u;
        return null;
    }

    public synchronized Session newSession(User u) {
        Session s = new Session();
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.userId = u.userId;
        s.loginTime = now();
        tokens.put(s.token, s);
        return s;
    }

    public static String ownerKey(String object, String id, String type) { return object + "/" + id + "/" + type; }

    public Set<String> projectsOf(User u) {
        Set<String> r = new LinkedHashSet<>();
        for (Group g : groups) if (g.members.contains(u.userId)) r.addAll(projectsOf(g));
        return r;
    }

    public List<String> projectsOf(Group g) {
        if (!"1".equals(g.grantAllProj)) return g.projects;
        List<String> all = new ArrayList<>();
        for (Map<String, String> p : projects) all.add(p.get("id"));
        return all;
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
}
