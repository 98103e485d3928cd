// Stand-in for the backend's account routes: session init with the AES key exchange, login/logout (presence
// notice 3, take-over 9), registration with verification codes, passwords, profile update (notice 12), the
// probe, binding a device to a phone (notices 5/7), function codes, ICE servers, and the report-only routes.
package stubs.server;

import static stubs.server.Backend.empty;
import static stubs.server.Backend.lng;
import static stubs.server.Backend.num;
import static stubs.server.Backend.str;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.Backend.Call;
import stubs.server.Backend.Reply;

final class AccountRoutes {
    private final Backend b;
    /** Number -> the last code sent to it by SMS (read by tests through /stub/sms). */
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();
    /** Function code -> the user it leads to. */
    private final Map<String, Long> functionCodes = new HashMap<>();

    private AccountRoutes(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        AccountRoutes a = new AccountRoutes(b);
        b.open("/app/initsession", 0, a::initSession);
        b.open("/app/login", 3, a::login);
        b.open("/app/register", 10, a::register);
        b.open("/app/verify", 10, a::verify);
        b.open("/app/user/resetpwdrequest", 10, a::resetRequest);
        b.open("/app/user/resetpwdsubmit", 10, a::resetSubmit);
        b.user("/app/logout", a::logout);
        b.user("/app/testconnect", c -> Reply.ok());
        b.user("/app/user/modifypwdsubmit", a::modifyPwd);
        b.user("/app/user/update", a::update);
        b.user("/app/user/bindphone", a::bindPhone);
        b.user("/app/user/unbindphone", a::unbindPhone);
        b.user("/app/user/functioncoderequest", a::functionCodeRequest);
        b.user("/app/user/functioncodesubmit", a::functionCodeSubmit);
        b.user("/app/user/retrieveiceserver", c -> Reply.ok(Backend.with("iceServers", b.iceServers)));
        // reports the server only takes note of
        b.user("/app/user/comment", c -> logged(c, "comment"));
        b.user("/app/user/sendsms", c -> logged(c, "smsinfo"));
        b.user("/app/user/uploadlocationinfo", c -> logged(c, "locationinfo"));
        b.user("/app/user/uploadwdrecordlist", c -> logged(c, "wdrecordinfo"));
    }

    private static Reply logged(Call c, String name) {
        System.out.println("stub server: user " + c.uid() + " " + name + " " + c.obj(name));
        return Reply.ok();
    }

    /** sessioninfo {key, iv} (16 characters each) -> the new session id, not encrypted. */
    private Reply initSession(Call c) {
        JsonObject info = c.obj("sessioninfo");
        String key = str(info, "key"), iv = str(info, "iv");
        if (key == null || iv == null || key.getBytes(StandardCharsets.UTF_8).length != 16 || iv.getBytes(StandardCharsets.UTF_8).length != 16) return Reply.code(11);
        return Reply.text(b.newSession(key, iv).id);
    }

    /**
     * logininfo: devices (user_type 2, 3) by device_serial_num, everyone else by user_tel and user_type.
     * 4 = no such user, 12 = wrong password; else the UserInfo. Other sessions of the user are taken over.
     */
    private Reply login(Call c) {
        JsonObject li = c.obj("logininfo");
        int type = num(li, "user_type");
        String tel = str(li, "user_tel"), serial = str(li, "device_serial_num"), pwd = str(li, "user_pwd");
        JsonObject u = type == 2 || type == 3
                ? b.find(x -> num(x, "user_type") == type && !empty(serial) && serial.equals(str(x, "device_serial_num")))
                : b.find(x -> num(x, "user_type") == type && !empty(tel) && tel.equals(str(x, "user_tel")));
        if (u == null) return Reply.code(4);
        if (!Objects.equals(pwd, str(u, "user_pwd"))) return Reply.code(12);
        long uid = lng(u, "id");
        boolean wasOnline = b.online(uid);
        for (Session s : b.sessions.values()) {
            if (s.uid == uid && s != c.session) s.kicked = true;
        }
        long before = c.session.uid;
        c.session.uid = uid;
        c.session.kicked = false;
        if (before != 0 && before != uid && !b.online(before)) b.statusChanged(before, 1);
        if (str(li, "client_version") != null) u.addProperty("client_version", str(li, "client_version"));
        if (str(li, "plugin_version") != null) u.addProperty("plugin_version", str(li, "plugin_version"));
        if (!wasOnline) b.statusChanged(uid, 2);
        JsonObject me = b.profile(uid);
        me.addProperty("image_server_ip", Backend.IMAGE_SERVER);
        me.add("iceServers", b.iceServers.deepCopy());
        return Reply.ok(me);
    }

    private Reply logout(Call c) {
        long uid = c.uid();
        c.session.uid = 0;
        if (!b.online(uid)) b.statusChanged(uid, 1);
        return Reply.ok();
    }

    /**
     * userinfo {user_pwd, device_serial_num, user_type, vericode}. Devices (2, 3) register their serial; a phone
     * number (1, 4, 5) needs the code that /app/verify sent to it in this session (else 10; a wrong code 11).
     * 2 = exists.
     */
    private Reply register(Call c) {
        JsonObject ri = c.obj("userinfo");
        int type = num(ri, "user_type");
        String serial = str(ri, "device_serial_num"), pwd = str(ri, "user_pwd");
        if (empty(serial) || empty(pwd)) return Reply.code(11);
        JsonObject u = new JsonObject();
        if (type == 2 || type == 3) {
            if (b.find(x -> num(x, "user_type") == type && serial.equals(str(x, "device_serial_num"))) != null) return Reply.code(2);
            u.addProperty("device_serial_num", serial);
        } else {
            if (!serial.equals(c.session.codeTel) || !"verify".equals(c.session.codeFor)) return Reply.code(10);
            if (!c.session.code.equals(str(ri, "vericode"))) return Reply.code(11);
            if (b.find(x -> num(x, "user_type") == type && serial.equals(str(x, "user_tel"))) != null) return Reply.code(2);
            u.addProperty("user_tel", serial);
            u.addProperty("user_name", serial);
            c.session.codeTel = null;
        }
        u.addProperty("user_pwd", pwd);
        u.addProperty("user_type", type);
        b.addUser(u);
        if (type == 2 || type == 3) u.addProperty("user_name", "设备" + lng(u, "id"));
        return Reply.ok();
    }

    /** phonenum {phonenum, type}: a code for registering that number; 2 = already registered. */
    private Reply verify(Call c) {
        JsonObject p = c.obj("phonenum");
        String tel = str(p, "phonenum");
        int type = phoneType(str(p, "type"));
        if (empty(tel)) return Reply.code(11);
        if (b.find(x -> num(x, "user_type") == type && tel.equals(str(x, "user_tel"))) != null) return Reply.code(2);
        return Reply.ok(Backend.with("code", sendCode(c.session, tel, type, "verify")));
    }

    /** phonenum {phonenum, type}: a code for resetting that user's password; 4 = no such user. */
    private Reply resetRequest(Call c) {
        JsonObject p = c.obj("phonenum");
        String tel = str(p, "phonenum");
        int type = phoneType(str(p, "type"));
        if (empty(tel)) return Reply.code(11);
        if (b.find(x -> num(x, "user_type") == type && tel.equals(str(x, "user_tel"))) == null) return Reply.code(4);
        return Reply.ok(Backend.with("code", sendCode(c.session, tel, type, "reset")));
    }

    /** resetpwdinfo {newUserPwd, userType, vericode}: 10 = no code in this session, 11 = wrong code. */
    private Reply resetSubmit(Call c) {
        JsonObject p = c.obj("resetpwdinfo");
        Session s = c.session;
        if (s.codeTel == null || !"reset".equals(s.codeFor)) return Reply.code(10);
        if (!s.code.equals(str(p, "vericode"))) return Reply.code(11);
        if (empty(str(p, "newUserPwd"))) return Reply.code(11);
        JsonObject u = b.find(x -> num(x, "user_type") == s.codeType && s.codeTel.equals(str(x, "user_tel")));
        if (u == null) return Reply.code(4);
        u.addProperty("user_pwd", str(p, "newUserPwd"));
        s.codeTel = null;
        return Reply.ok();
    }

    private static int phoneType(String type) {
        if ("SDK USER".equals(type)) return 5;
        try {
            return Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** A new 6-digit code kept in the session; it goes to the log, standing for the SMS. */
    private static String sendCode(Session s, String tel, int type, String purpose) {
        String code = String.format("%06d", Backend.random.nextInt(1000000));
        s.codeTel = tel;
        s.codeType = type;
        s.code = code;
        s.codeFor = purpose;
        System.out.println("stub server: SMS to " + tel + ": code " + code);
        SMS.put(tel, code);
        return code;
    }

    /** The control route /stub/sms?tel=: the last code sent to that number ("" when none). */
    static void smsRoute(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String tel = query != null && query.startsWith("tel=") ? URLDecoder.decode(query.substring(4), StandardCharsets.UTF_8) : "";
        StubServer.send(ex, 200, SMS.getOrDefault(tel, "").getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    /** modifypwdinfo {oldUserPwd, newUserPwd}: 11 = the old one is wrong. */
    private Reply modifyPwd(Call c) {
        JsonObject p = c.obj("modifypwdinfo");
        JsonObject u = b.users.get(c.uid());
        if (!Objects.equals(str(p, "oldUserPwd"), str(u, "user_pwd")) || empty(str(p, "newUserPwd"))) return Reply.code(11);
        u.addProperty("user_pwd", str(p, "newUserPwd"));
        return Reply.ok();
    }

    /** userinfo (the user's own UserInfo): name, photo, plugin version, option; a new option goes out as notice 12. */
    private Reply update(Call c) {
        JsonObject p = c.obj("userinfo");
        JsonObject u = b.users.get(c.uid());
        for (String k : new String[]{"user_name", "user_photo", "plugin_version"}) {
            if (str(p, k) != null) u.addProperty(k, str(p, k));
        }
        if (p.has("option") && num(p, "option") != num(u, "option")) {
            u.addProperty("option", num(p, "option"));
            b.notice(c.uid(), 12, Backend.with("option", num(p, "option")));
        }
        return Reply.ok();
    }

    /**
     * bindinfo {uid | phonenum, type}, from a device: the phone user becomes its master (the device takes the
     * phone's number) or, when it has one, a friend; both rows flag 10 (the device's grid shows 10 and 11 only).
     * Notice 5 to the phone user. 11 = no such phone user.
     */
    private Reply bindPhone(Call c) {
        JsonObject p = c.obj("bindinfo");
        long devId = c.uid();
        JsonObject dev = b.users.get(devId);
        long byUid = lng(p, "uid");
        String tel = str(p, "phonenum");
        JsonObject phone = byUid != 0 ? b.users.get(byUid)
                : empty(tel) ? null : b.find(x -> tel.equals(str(x, "user_tel")) && (num(x, "user_type") == 1 || num(x, "user_type") == 4));
        if (phone == null || lng(phone, "id") == devId) return Reply.code(11);
        long phoneId = lng(phone, "id");
        boolean master = empty(str(dev, "user_tel"));
        if (master) dev.addProperty("user_tel", str(phone, "user_tel"));
        b.relate(phoneId, devId, str(dev, "user_name"), 10);
        b.relate(devId, phoneId, str(phone, "user_name"), 10);
        b.notice(phoneId, 5, Backend.with("uid", devId));
        return Reply.ok();
    }

    /** From a device: all its contacts go (notice 7 to each) and its number is cleared. */
    private Reply unbindPhone(Call c) {
        long devId = c.uid();
        for (long f : new ArrayList<>(b.rows(devId).keySet())) {
            b.unrelate(devId, f);
            b.unrelate(f, devId);
            b.notice(f, 7, Backend.with("uid", devId));
        }
        for (long f : b.followers(devId)) {
            b.unrelate(f, devId);
            b.notice(f, 7, Backend.with("uid", devId));
        }
        b.users.get(devId).remove("user_tel");
        return Reply.ok();
    }

    /** codeinfo {codeType} -> {functionCode, codeType}: a new code that leads others to this user. */
    private Reply functionCodeRequest(Call c) {
        long uid = c.uid();
        for (Iterator<Long> i = functionCodes.values().iterator(); i.hasNext(); ) {
            if (i.next() == uid) i.remove();
        }
        String code;
        do {
            code = String.format("%06d", Backend.random.nextInt(1000000));
        } while (functionCodes.containsKey(code));
        functionCodes.put(code, uid);
        JsonObject r = new JsonObject();
        r.addProperty("functionCode", code);
        r.addProperty("codeType", num(c.obj("codeinfo"), "codeType"));
        return Reply.ok(r);
    }

    /** codeinfo {functionCode, ...} -> that user's topic_tome as plain text; 11 = unknown code. */
    private Reply functionCodeSubmit(Call c) {
        Long uid = functionCodes.get(str(c.obj("codeinfo"), "functionCode"));
        return uid == null ? Reply.code(11) : Reply.text(Backend.topic(uid));
    }
}
