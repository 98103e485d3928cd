// Stand-in for the app's backend behind the /app/... routes: the Result envelope {retCode, data} (data =
// Base64(AES/CBC/PKCS5(JSON)) with the session's key and IV), sessions by the JSESSIONID cookie, and the
// in-memory state loaded from the seed files of the data dir (users.json, relations.json, lists.json,
// iceservers.json). The routes themselves are in the *Routes classes, one per area; notices go out over Broker.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Backend {
    static final Gson gson = new Gson();
    static final String TOPIC_PREFIX = "obtenix/";
    static final String IMAGE_SERVER = StubServer.HOST + ":" + StubServer.HTTP_PORT;
    static final SecureRandom random = new SecureRandom();

    /** A route: the answer to one call. */
    interface Route {
        Reply handle(Call c) throws Exception;
    }

    /** retCode, and with 1 the plain data (null = empty). */
    static final class Reply {
        final int code;
        final String data;

        private Reply(int code, String data) {
            this.code = code;
            this.data = data;
        }

        static Reply ok() {
            return new Reply(1, null);
        }

        /** data = the object as JSON (a JsonElement or any Gson object). */
        static Reply ok(Object o) {
            return new Reply(1, o instanceof JsonElement ? o.toString() : gson.toJson(o));
        }

        /** data = this text as it is. */
        static Reply text(String s) {
            return new Reply(1, s);
        }

        static Reply code(int code) {
            return new Reply(code, null);
        }
    }

    /** One request: its session (null when none), form fields, raw body. */
    static final class Call {
        final Session session;
        final Map<String, String> form;
        final byte[] body;
        final String contentType;

        Call(Session session, Map<String, String> form, byte[] body, String contentType) {
            this.session = session;
            this.form = form;
            this.body = body;
            this.contentType = contentType;
        }

        /** The JSON object sent under this name ({} when absent). */
        JsonObject obj(String name) {
            String s = form.get(name);
            JsonElement e = s == null || s.isEmpty() ? null : JsonParser.parseString(s);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        long uid() {
            return session.uid;
        }
    }

    private static final class Entry {
        final Route route;
        final boolean login;
        final int noSession;

        Entry(Route route, boolean login, int noSession) {
            this.route = route;
            this.login = login;
            this.noSession = noSession;
        }
    }

    private final Map<String, Entry> routes = new HashMap<>();
    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    /** uid -> friend id -> {friend_alias_name, flag}: the rows of each user's contact list. */
    final Map<Long, Map<Long, JsonObject>> relations = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** Uploaded files by the url path they are served at. */
    final Map<String, byte[]> files = new HashMap<>();
    final JsonObject lists;
    final JsonArray iceServers;
    Broker broker;
    MessageRoutes messages;

    Backend(Path dataDir) {
        for (JsonElement u : read(dataDir, "users.json").getAsJsonArray()) {
            users.put(u.getAsJsonObject().get("id").getAsLong(), u.getAsJsonObject());
        }
        for (JsonElement e : read(dataDir, "relations.json").getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            relate(r.get("uid").getAsLong(), r.get("friend_id").getAsLong(), str(r, "friend_alias_name"), r.get("flag").getAsInt());
        }
        lists = read(dataDir, "lists.json").getAsJsonObject();
        iceServers = read(dataDir, "iceservers.json").getAsJsonObject().getAsJsonArray("iceServers");
        AccountRoutes.register(this);
        RelationRoutes.register(this);
        MessageRoutes.register(this);
        MedicationRoutes.register(this);
    }

    private static JsonElement read(Path dir, String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A route for a logged-in session (else 3, or 9 when another login took over). */
    void user(String path, Route r) {
        routes.put(path, new Entry(r, true, 3));
    }

    /** A route that needs a session only (for its key); without one it answers noSession. */
    void open(String path, int noSession, Route r) {
        routes.put(path, new Entry(r, false, noSession));
    }

    boolean has(String path) {
        return routes.containsKey(path);
    }

    synchronized byte[] file(String path) {
        return files.get(path);
    }

    // ---- the envelope ----

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Entry e = routes.get(path);
        byte[] body = StubServer.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? form(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
        Reply r;
        Session s;
        synchronized (this) {
            s = sessions.get(cookie(ex.getRequestHeaders().getFirst("Cookie")));
            try {
                if (s == null && e.noSession != 0) r = Reply.code(e.noSession);
                else if (e.login && s.uid == 0) r = Reply.code(3);
                else if (e.login && s.kicked) r = Reply.code(9);
                else r = e.route.handle(new Call(s, form, body, type));
            } catch (Exception x) {
                x.printStackTrace();
                r = Reply.code(11);
            }
            if (r.code == 1 && "/app/initsession".equals(path)) s = null;
        }
        JsonObject out = new JsonObject();
        out.addProperty("retCode", r.code);
        out.addProperty("data", r.code != 1 || r.data == null ? "" : s == null ? r.data : encrypt(r.data, s));
        StubServer.send(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static String cookie(String header) {
        if (header == null) return null;
        for (String part : header.split(";")) {
            part = part.trim();
            if (part.startsWith("JSESSIONID=")) return part.substring("JSESSIONID=".length());
        }
        return null;
    }

    private static String encrypt(String text, Session s) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(s.key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(s.iv.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("session " + s.id + ": bad key/iv", e);
        }
    }

    synchronized Session newSession(String key, String iv) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder id = new StringBuilder();
        for (byte x : b) id.append(String.format("%02X", x));
        Session s = new Session(id.toString(), key, iv);
        sessions.put(s.id, s);
        return s;
    }

    /** The test hook: the session is gone, as when it expires. */
    synchronized boolean expire(String id) {
        return sessions.remove(id) != null;
    }

    // ---- users ----

    JsonObject find(Predicate<JsonObject> p) {
        for (JsonObject u : users.values()) {
            if (p.test(u)) return u;
        }
        return null;
    }

    JsonObject addUser(JsonObject u) {
        long id = 10001;
        for (long k : users.keySet()) id = Math.max(id, k + 1);
        u.addProperty("id", id);
        users.put(id, u);
        return u;
    }

    static String topic(long uid) {
        return TOPIC_PREFIX + uid;
    }

    /** Online = logged in on a session that has not been taken over. */
    boolean online(long uid) {
        for (Session s : sessions.values()) {
            if (s.uid == uid && !s.kicked) return true;
        }
        return false;
    }

    /** The user as others see them: no password, with topics and online state (2 online, 1 offline). */
    JsonObject profile(long uid) {
        JsonObject p = users.get(uid).deepCopy();
        p.remove("user_pwd");
        p.addProperty("topic_tome", topic(uid));
        p.addProperty("topic_aboutme", topic(uid) + "/aboutme");
        p.addProperty("user_online", online(uid) ? 2 : 1);
        return p;
    }

    /** A row of uid's contact list as FriendInfo. */
    JsonObject friendInfo(long uid, long friendId) {
        JsonObject p = profile(friendId);
        JsonObject row = relations.get(uid).get(friendId);
        p.addProperty("friend_id", friendId);
        p.add("friend_alias_name", row.get("friend_alias_name"));
        p.addProperty("friend_flag", row.get("flag").getAsInt());
        return p;
    }

    // ---- relations ----

    Map<Long, JsonObject> rows(long uid) {
        return relations.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    JsonObject row(long uid, long friendId) {
        return rows(uid).get(friendId);
    }

    void relate(long uid, long friendId, String alias, int flag) {
        JsonObject r = new JsonObject();
        r.addProperty("friend_alias_name", alias);
        r.addProperty("flag", flag);
        rows(uid).put(friendId, r);
    }

    void unrelate(long uid, long friendId) {
        rows(uid).remove(friendId);
    }

    /** The users that have uid in their contact list. */
    List<Long> followers(long uid) {
        List<Long> out = new ArrayList<>();
        for (Map.Entry<Long, Map<Long, JsonObject>> e : relations.entrySet()) {
            if (e.getValue().containsKey(uid)) out.add(e.getKey());
        }
        return out;
    }

    // ---- notices ----

    /** Publishes a server notice {notify_type, senderUid 0, ...fields} to the user's topic_tome. */
    void notice(long uid, int type, JsonObject fields) {
        JsonObject n = fields == null ? new JsonObject() : fields.deepCopy();
        n.addProperty("notify_type", type);
        n.addProperty("senderUid", 0);
        if (broker != null) broker.publish(topic(uid), n.toString());
        else System.out.println("stub server: no broker, notice to " + uid + " dropped: " + n);
    }

    /** Notice 3 {uid, newstatus} to everyone who has uid as a contact. */
    void statusChanged(long uid, int newstatus) {
        JsonObject f = new JsonObject();
        f.addProperty("uid", uid);
        f.addProperty("newstatus", newstatus);
        for (long x : followers(uid)) notice(x, 3, f);
    }

    static JsonObject with(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
        return o;
    }

    // ---- JSON field reading ----

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long lng(JsonObject o, String k) {
        JsonElement e = o.get(k);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    static int num(JsonObject o, String k) {
        return (int) lng(o, k);
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
