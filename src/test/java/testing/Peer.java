package testing;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The other user of a two-user job, scripted: it logs in to the stub server over HTTP as the app does
 * (/app/initsession with its AES key and IV, the form field envelope, the session cookie, the AES data of the
 * reply), joins the broker over MQTT on its own topic_tome and speaks the app's peer protocol: it answers the
 * presence probe 1012 with 1013 as the app's FriendRelationProcessor does and a call heartbeat 1015 with its own,
 * keeps every notice it gets, and sends
 * notices, messages and call signalling (2001) of its own.
 * Also runs by hand beside ./run.sh: {@code java -cp <test class path> testing.Peer device HD0001123456 3456},
 * then commands on standard input (see main).
 */
public final class Peer implements AutoCloseable {
    public static final String SERVER = "http://127.0.0.1:28057";
    public static final String BROKER = "tcp://127.0.0.1:1883";
    private static final SecureRandom random = new SecureRandom();

    private final String key = token(), iv = token();
    private String session;
    private MqttClient mqtt;
    /** The login reply (UserInfo). */
    public JsonObject me;
    /** Every notice that came on topic_tome, oldest first. */
    public final List<JsonObject> inbox = new CopyOnWriteArrayList<>();
    /** Whether a 1012 probe is answered with 1013 (a user that is on). */
    public volatile boolean answerProbes = true;

    private Peer() {
    }

    /** A home device (user_type 2) logged in by its serial number. */
    public static Peer device(String serial, String pwd) {
        JsonObject li = new JsonObject();
        li.addProperty("user_type", 2);
        li.addProperty("device_serial_num", serial);
        return login(li, pwd);
    }

    /** A new home device: registered by its serial number (/app/register, user_type 2), then logged in. */
    public static Peer newDevice(String serial, String pwd) {
        Peer p = new Peer();
        p.initSession();
        JsonObject ri = new JsonObject();
        ri.addProperty("user_type", 2);
        ri.addProperty("device_serial_num", serial);
        ri.addProperty("user_pwd", pwd);
        p.call("/app/register", "userinfo", ri);
        return device(serial, pwd);
    }

    /** A phone user (user_type 1) logged in by number. */
    public static Peer phone(String tel, String pwd) {
        JsonObject li = new JsonObject();
        li.addProperty("user_type", 1);
        li.addProperty("user_tel", tel);
        return login(li, pwd);
    }

    /** A service staff member (user_type 6) logged in by number, as the staff app does. */
    public static Peer staff(String tel, String pwd) {
        JsonObject li = new JsonObject();
        li.addProperty("user_type", 6);
        li.addProperty("user_tel", tel);
        return login(li, pwd);
    }

    /** A new phone user (user_type 1): registered with the verification code the server gives, then logged in. */
    public static Peer newPhone(String tel, String pwd) {
        Peer r = new Peer();
        JsonObject info = new JsonObject();
        info.addProperty("key", r.key);
        info.addProperty("iv", r.iv);
        r.session = r.post("/app/initsession", "sessioninfo", info, false).getAsString();
        JsonObject num = new JsonObject();
        num.addProperty("phonenum", tel);
        num.addProperty("type", "1");
        String code = r.call("/app/verify", "phonenum", num).getAsJsonObject().get("code").getAsString();
        JsonObject ri = new JsonObject();
        ri.addProperty("device_serial_num", tel);
        ri.addProperty("vericode", code);
        ri.addProperty("user_pwd", pwd);
        ri.addProperty("user_type", 1);
        r.call("/app/register", "userinfo", ri);
        return phone(tel, pwd);
    }

    private static Peer login(JsonObject li, String pwd) {
        Peer p = new Peer();
        p.initSession();
        li.addProperty("login_type", 1);
        li.addProperty("user_pwd", pwd);
        p.me = p.call("/app/login", "logininfo", li).getAsJsonObject();
        // moquette marks a connection as up only once its CONNACK is written; on a busy machine the SUBSCRIBE that
        // follows the CONNACK can come first, and the broker then drops the connection: a second try is clean.
        for (int tries = 1; ; tries++) {
            try {
                p.mqtt = new MqttClient(BROKER, "peer_" + p.id() + "_" + Long.toHexString(System.nanoTime()), new MemoryPersistence());
                p.mqtt.setCallback(p.callback);
                MqttConnectOptions o = new MqttConnectOptions();
                o.setCleanSession(true);
                p.mqtt.connect(o);
                p.mqtt.subscribe(p.topic(), 1);
                return p;
            } catch (Exception e) {
                if (tries == 3) throw new IllegalStateException("peer: MQTT " + e, e);
            }
        }
    }

    private void initSession() {
        JsonObject info = new JsonObject();
        info.addProperty("key", key);
        info.addProperty("iv", iv);
        session = post("/app/initsession", "sessioninfo", info, false).getAsString();
    }

    public long id() {
        return me.get("id").getAsLong();
    }

    public String topic() {
        return me.get("topic_tome").getAsString();
    }

    public static String topicOf(long uid) {
        return "obtenix/" + uid;
    }

    // ---- HTTP ----

    /** A server call; the reply's data as JSON (JsonNull when empty). A retCode other than 1 throws Refused. */
    public JsonElement call(String path, String jsonName, Object body) {
        return post(path, jsonName, body, true);
    }

    /** The retCode of a server call. */
    public int code(String path, String jsonName, Object body) {
        try {
            call(path, jsonName, body);
            return 1;
        } catch (Refused r) {
            return r.code;
        }
    }

    /** Uploads a file as the app's UpLoadUtil does (/app/user/uploadfile, part "file"); the url it is served at. */
    public String upload(String fileName, byte[] data) {
        String boundary = "----peer" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.writeBytes(data);
        body.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return send("/app/user/uploadfile", "multipart/form-data; boundary=" + boundary, body.toByteArray(), true)
                .getAsJsonObject().get("url").getAsString();
    }

    private JsonElement post(String path, String jsonName, Object body, boolean encrypted) {
        String form = "";
        if (jsonName != null) {
            String json = body instanceof JsonElement ? body.toString() : new com.google.gson.Gson().toJson(body);
            form = jsonName + "=" + URLEncoder.encode(json, StandardCharsets.UTF_8);
        }
        return send(path, "application/x-www-form-urlencoded; charset=UTF-8", form.getBytes(StandardCharsets.UTF_8), encrypted);
    }

    private JsonElement send(String path, String type, byte[] body, boolean encrypted) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            if (session != null) c.setRequestProperty("Cookie", "JSESSIONID=" + session);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            if (c.getResponseCode() != 200) throw new Refused(path, c.getResponseCode());
            JsonObject r;
            try (InputStream in = c.getInputStream()) {
                r = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            int code = r.get("retCode").getAsInt();
            if (code != 1) throw new Refused(path, code);
            String data = r.get("data").getAsString();
            if (data.isEmpty()) return JsonNull.INSTANCE;
            if (!encrypted) return new com.google.gson.JsonPrimitive(data);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            String plain = new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
            try {
                return JsonParser.parseString(plain);
            } catch (RuntimeException e) {
                return new com.google.gson.JsonPrimitive(plain);
            }
        } catch (Refused r) {
            throw r;
        } catch (Exception e) {
            throw new IllegalStateException("peer: " + path + ": " + e, e);
        }
    }

    /** A server call answered with a retCode other than 1 (or an HTTP status other than 200). */
    public static final class Refused extends RuntimeException {
        public final int code;

        Refused(String path, int code) {
            super(path + ": " + code);
            this.code = code;
        }
    }

    // ---- MQTT ----

    /** Publishes the notice (notify_type set, senderUid stamped) to a topic, as the app's C2CMessageUtil does. */
    public void send(String topic, int type, JsonObject notice) {
        JsonObject n = notice == null ? new JsonObject() : notice.deepCopy();
        n.addProperty("notify_type", type);
        n.addProperty("senderUid", id());
        try {
            mqtt.publish(topic, n.toString().getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (Exception e) {
            throw new IllegalStateException("peer: publish " + e, e);
        }
    }

    /** The notices of this type that came, oldest first. */
    public List<JsonObject> got(int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : inbox) {
            if (n.has("notify_type") && n.get("notify_type").getAsInt() == type) out.add(n);
        }
        return out;
    }

    /** The latest notice of this type, or null. */
    public JsonObject last(int type) {
        List<JsonObject> l = got(type);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** The 2001 call signals that came, each as its msg {type, sdp, groupId, ...} with "from" = the sender's uid. */
    public List<JsonObject> signals(String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : got(2001)) {
            JsonObject m = JsonParser.parseString(n.get("msg").getAsString()).getAsJsonObject();
            m.addProperty("from", n.get("senderUid").getAsLong());
            if (type == null || type.equals(m.has("type") ? m.get("type").getAsString() : "")) out.add(m);
        }
        return out;
    }

    private final MqttCallback callback = new MqttCallback() {
        @Override
        public void messageArrived(String topic, MqttMessage message) {
            JsonObject n;
            try {
                n = JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            inbox.add(n);
            if (n.has("notify_type") && n.get("notify_type").getAsInt() == 1012 && answerProbes && n.has("topic_tome")) {
                JsonObject r = new JsonObject();
                r.addProperty("uid", id());
                r.addProperty("topic_tome", topic());
                r.addProperty("topic_aboutme", me.has("topic_aboutme") ? me.get("topic_aboutme").getAsString() : "");
                new Thread(() -> send(n.get("topic_tome").getAsString(), 1013, r)).start();
            }
            if (n.has("notify_type") && n.get("notify_type").getAsInt() == 1015 && n.has("senderUid")) {
                // in a call each side beats every 5 s: answering each beat keeps the call up
                new Thread(() -> send(topicOf(n.get("senderUid").getAsLong()), 1015, null)).start();
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    };

    // ---- what a user does ----

    /** Probes a user for presence (1012), as the app's contact screens do. */
    public void probe(String topic) {
        JsonObject c = new JsonObject();
        c.addProperty("uid", id());
        c.addProperty("topic_tome", topic());
        c.addProperty("topic_aboutme", me.has("topic_aboutme") ? me.get("topic_aboutme").getAsString() : "");
        send(topic, 1012, c);
    }

    /** The bind code a device shows (/app/user/functioncoderequest): it leads others to this user. */
    public String bindCode() {
        JsonObject c = new JsonObject();
        c.addProperty("codeType", 1);
        return call("/app/user/functioncoderequest", "codeinfo", c).getAsJsonObject().get("functionCode").getAsString();
    }

    /** The text of the bind QR code a device shows: BindQRInfo {topic}. */
    public String bindQr() {
        JsonObject q = new JsonObject();
        q.addProperty("topic", topic());
        return q.toString();
    }

    /** This device binds itself to the phone user with that number (/app/user/bindphone): each lists the other. */
    public void bindTo(String tel) {
        JsonObject num = new JsonObject();
        num.addProperty("phonenum", tel);
        num.addProperty("type", me.get("user_type").getAsString());
        call("/app/user/bindphone", "bindinfo", num);
    }

    /**
     * Takes a bind request (1007) as a device's BindRequestHandler does: /app/user/bindphone with the asker's
     * number, then 1009 to the asker's topic.
     */
    public void confirmBind(JsonObject request) {
        JsonObject num = new JsonObject();
        num.addProperty("phonenum", request.get("phoneNum").getAsString());
        num.addProperty("type", me.get("user_type").getAsString());
        call("/app/user/bindphone", "bindinfo", num);
        send(request.get("topic").getAsString(), 1009, null);
    }

    /** A chat message as the app's ConversationMethod sends it: /app/user/pushmsg, then 1024 to the receiver. */
    public void message(long to, int msgType, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("msg_type", msgType);
        m.addProperty("msg_content", content);
        m.addProperty("receiver_uid", to);
        m.addProperty("sender_uid", id());
        m.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        call("/app/user/pushmsg", "pushinfo", m);
        send(topicOf(to), 1024, null);
    }

    /** A picture as the app sends it: uploaded, then a message of type 3 with its url. */
    public void picture(long to, byte[] image) {
        message(to, 3, upload("image.jpg", image));
    }

    /** A voice message as the app sends it: uploaded, then a message of type 2 with VoiceInfo {path, time}. */
    public void voice(long to, byte[] sound, int seconds) {
        JsonObject v = new JsonObject();
        v.addProperty("path", upload(System.currentTimeMillis() + ".aac", sound));
        v.addProperty("time", seconds);
        message(to, 2, v.toString());
    }

    /** Shares a picture as a peer app does (1008 ShareFileNotification {uid, user_type, file_url}): uploaded first. */
    public void sharePicture(long to, byte[] image) {
        JsonObject n = new JsonObject();
        n.addProperty("uid", id());
        n.addProperty("user_type", me.get("user_type").getAsInt());
        n.addProperty("file_url", upload("share.jpg", image));
        send(topicOf(to), 1008, n);
    }

    /**
     * Takes a contact shared with this device (1025 MngFriendNotification {friendInfo}) as the app's
     * C2SMethod.requestAddFriend does: /app/relation/addfriend, then the whole friend list (1028) to the sharer.
     */
    public void takeShare(JsonObject share) {
        JsonObject f = share.getAsJsonObject("friendInfo");
        JsonObject r = new JsonObject();
        r.add("friend_id", f.get("friend_id"));
        if (f.has("friend_alias_name")) r.add("friend_alias_name", f.get("friend_alias_name"));
        call("/app/relation/addfriend", "relationinfo", r);
        JsonObject list = new JsonObject();
        list.add("friendInfoList", call("/app/relation/getfriend", null, null).getAsJsonObject().get("friendlst"));
        send(topicOf(share.get("senderUid").getAsLong()), 1028, list);
    }

    /** A 2001 call signal with the msg {type, ...fields} to the topic; an offer carries the caller's name and topic. */
    public void signal(String topic, String type, JsonObject fields) {
        JsonObject msg = fields == null ? new JsonObject() : fields.deepCopy();
        msg.addProperty("type", type);
        JsonObject n = new JsonObject();
        n.addProperty("msg", msg.toString());
        if (type.equals("offer")) {
            n.addProperty("name", me.has("user_name") ? me.get("user_name").getAsString() : "");
            n.addProperty("topic", topic());
        }
        send(topic, 2001, n);
    }

    /** Calls: an offer with a new group id ("callee,millis+6 digits", as a phone makes it); the group id. */
    public String offer(long callee) {
        String groupId = callee + "," + System.currentTimeMillis() + String.format("%06d", random.nextInt(999999));
        JsonObject f = new JsonObject();
        f.addProperty("sdp", "v=0\r\no=peer " + id() + " 1 IN IP4 127.0.0.1\r\ns=-\r\n");
        f.addProperty("groupId", groupId);
        f.addProperty("orientation", "portrait");
        signal(topicOf(callee), "offer", f);
        candidate(topicOf(callee));
        return groupId;
    }

    /** An ICE candidate of this peer (the app's WebRTC stand-in connects once it has one). */
    public void candidate(String topic) {
        JsonObject c = new JsonObject();
        c.addProperty("label", 0);
        c.addProperty("id", "audio");
        c.addProperty("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 " + (50000 + random.nextInt(10000)) + " typ host generation 0");
        signal(topic, "candidate", c);
    }

    /** Takes a call: the answer to an offer that came (as got from signals("offer")). */
    public void answer(JsonObject offer) {
        JsonObject f = new JsonObject();
        f.addProperty("sdp", "v=0\r\no=peer " + id() + " 2 IN IP4 127.0.0.1\r\ns=-\r\n");
        f.addProperty("groupId", offer.has("groupId") ? offer.get("groupId").getAsString() : "");
        f.addProperty("orientation", "portrait");
        signal(topicOf(offer.get("from").getAsLong()), "answer", f);
        candidate(topicOf(offer.get("from").getAsLong()));
    }

    /** Ends (or refuses) a call with that user. */
    public void bye(long other) {
        signal(topicOf(other), "bye", null);
    }

    @Override
    public void close() {
        try {
            if (mqtt != null && mqtt.isConnected()) mqtt.disconnect();
            if (mqtt != null) mqtt.close();
        } catch (Exception e) {
            // already gone
        }
        try {
            call("/app/logout", null, null);
        } catch (RuntimeException e) {
            // the session is gone
        }
    }

    private static String token() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 16; i++) s.append(abc.charAt(random.nextInt(abc.length())));
        return s.toString();
    }

    /**
     * By hand: {@code testing.Peer device SERIAL PWD}, {@code testing.Peer newdevice SERIAL PWD} (registers it
     * first), {@code testing.Peer phone TEL PWD} or {@code testing.Peer staff TEL PWD}, then one command a
     * line: {@code call PATH NAME JSON} (a server call), {@code send TOPIC TYPE JSON} (a notice), {@code text UID
     * CONTENT} (a chat message), {@code picture UID FILE}, {@code voice UID FILE SECONDS}, {@code code} (the bind code and QR text), {@code bind} (confirms the latest 1007),
     * {@code share UID FILE} (a picture, 1008), {@code take} (adds the contact of the latest 1025),
     * {@code offer UID}, {@code answer} (the latest offer), {@code bye UID},
     * {@code probe TOPIC}, {@code quiet} / {@code loud} (stop / start answering probes), {@code quit}. Every
     * notice that comes is printed.
     */
    public static void main(String[] args) throws Exception {
        Peer p = args[0].equals("device") ? device(args[1], args[2])
                : args[0].equals("newdevice") ? newDevice(args[1], args[2])
                : args[0].equals("staff") ? staff(args[1], args[2]) : phone(args[1], args[2]);
        System.out.println("peer " + p.id() + " on " + p.topic());
        int[] shown = {0};
        Thread printer = new Thread(() -> {
            while (true) {
                while (shown[0] < p.inbox.size()) System.out.println("got: " + p.inbox.get(shown[0]++));
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        printer.setDaemon(true);
        printer.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] a = line.trim().split(" ", 4);
            try {
                switch (a[0]) {
                    case "call": System.out.println(p.call(a[1], a.length > 2 ? a[2] : null, a.length > 3 ? JsonParser.parseString(a[3]) : null)); break;
                    case "send": p.send(a[1], Integer.parseInt(a[2]), a.length > 3 ? JsonParser.parseString(a[3]).getAsJsonObject() : null); break;
                    case "text": p.message(Long.parseLong(a[1]), 1, line.trim().split(" ", 3)[2]); break;
                    case "picture": p.picture(Long.parseLong(a[1]), java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(a[2]))); break;
                    case "voice": p.voice(Long.parseLong(a[1]), java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(a[2])), Integer.parseInt(a[3])); break;
                    case "code": System.out.println("bind code " + p.bindCode() + ", QR " + p.bindQr()); break;
                    case "bind": p.confirmBind(p.last(1007)); break;
                    case "share": p.sharePicture(Long.parseLong(a[1]), java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(a[2]))); break;
                    case "take": p.takeShare(p.last(1025)); break;
                    case "offer": System.out.println("group " + p.offer(Long.parseLong(a[1]))); break;
                    case "answer": {
                        List<JsonObject> offers = p.signals("offer");
                        p.answer(offers.get(offers.size() - 1));
                        break;
                    }
                    case "bye": p.bye(Long.parseLong(a[1])); break;
                    case "probe": p.probe(a[1]); break;
                    case "quiet": p.answerProbes = false; break;
                    case "loud": p.answerProbes = true; break;
                    case "quit": p.close(); System.exit(0); break;
                    case "": break;
                    default: System.out.println("unknown: " + a[0]);
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
            Thread.sleep(300);
        }
        p.close();
        System.exit(0);
    }
}
