// Stand-in for the health cloud of wdmj.net.InterfaceMethodManager, whose four bases (R.string.HEALTH_*_SERVER) all
// lie under /healthcloud/ on this server: the facade's certificate and document routes (HTML whose meta tags
// fullway:keywords and fullway:token carry the JSON, 3DES-encrypted as wdmj.common.FullwayEncrypter decodes it),
// the member-api (clinic booking, doctor interventions, life-style and TCM assessments), the base-api vital-sign
// lists and the portal's tips, dietary advice and consultation offices. In-memory state over the seed files of the
// data dir's health/ folder: residents.json (by health-cloud uuid, with the app user's id), clinic.json,
// knowledge.json; seed times are given as days before today. It also gives the backend its /app/user/getuuid.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class HealthCloudRoutes implements HttpHandler {
    static final String PREFIX = "/healthcloud/";
    private static final String FACADE = PREFIX + "business-facade-health/health/";
    private static final String MEMBER = PREFIX + "member-api/";
    private static final String BASE = PREFIX + "base-api/";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter CHECK = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");

    /** Life-style answer codes 1..45 (three per question, in the app's order) -> score; 0 = smoker. */
    private static final int[] LIFE_SCORE = {30,
            60, 100, 70, 100, 80, 50, 100, 70, 40,      // sleep: hours, bedtime, quality
            100, 80, 60, 100, 70, 40, 100, 70, 40,      // diet: balance, quality, dinners out
            100, 70, 80, 100, 70, 40, 100, 70, 40,      // habits: smoking, passive smoking, drinking
            100, 70, 40, 100, 70, 40, 100, 70, 40,      // mind: mood, social life, contentment
            80, 100, 60, 60, 80, 100, 60, 100, 80};     // exercise: intensity, frequency, duration
    private static final String[][] LIFE_SECTIONS = {
            {"smzt", "smztSmsj", "smztRssk", "smztSmzl", "保证每天 6 到 9 小时睡眠，尽量在 23 点前入睡。"},
            {"ysxg", "ysxgYsph", "ysxgSszl", "ysxgYccs", "饮食注意荤素搭配，少应酬，少吃油腻食物。"},
            {"shxw", "shxwXy", "shxwBdxy", "shxwYjl", "尽量戒烟限酒，远离二手烟。"},
            {"xlzt", "xlztQxzt", "xlztRjjw", "xlztShmz", "保持心情舒畅，多和家人朋友交流。"},
            {"ydxg", "ydxgYdqd", "ydxgYdpd", "ydxgYdsj", "每周运动 3 次以上，每次半小时到一小时，微微出汗为宜。"}};
    /** TCM constitutions by section code 1..9. */
    private static final String[] CONSTITUTIONS = {"平和质", "气虚质", "阳虚质", "阴虚质", "痰湿质", "湿热质", "血瘀质", "气郁质", "特禀质"};

    private final Map<String, JsonObject> residents = new LinkedHashMap<>();
    private final JsonArray hospitals;
    private final JsonObject knowledge;
    /** Schedules made on demand: "doctorCode|date|part" -> id, id -> {doctorCode, date, part, left}. */
    private final Map<String, Integer> scheduleIds = new HashMap<>();
    private final Map<Integer, JsonObject> schedules = new HashMap<>();
    private int orders, reports;

    private HealthCloudRoutes(Path dir) {
        for (JsonElement e : read(dir, "residents.json").getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            residents.put(s(r, "uuid"), r);
            for (JsonElement i : list(r, "interventions"))
                at(i.getAsJsonObject(), "interventionTime", SECOND);
            for (JsonElement a : list(r, "appointments"))
                at(a.getAsJsonObject(), "serviceDate", DAY);
            if (r.has("readings")) {
                for (Map.Entry<String, JsonElement> kind : r.getAsJsonObject("readings").entrySet()) {
                    for (JsonElement reading : kind.getValue().getAsJsonArray())
                        at(reading.getAsJsonObject(), "checkTime", CHECK);
                }
            }
            orders += list(r, "appointments").size();
        }
        hospitals = read(dir, "clinic.json").getAsJsonObject().getAsJsonArray("hospitals");
        knowledge = read(dir, "knowledge.json").getAsJsonObject();
    }

    /** The routes, and the backend's /app/user/getuuid: the session user's {wduuid, customerId} (none: no data). */
    static HttpHandler load(Path dataDir, Backend b) {
        HealthCloudRoutes h = new HealthCloudRoutes(dataDir.resolve("health"));
        b.user("/app/user/getuuid", c -> {
            synchronized (h) {
                for (JsonObject r : h.residents.values()) {
                    if (Backend.lng(r, "userId") != c.uid()) continue;
                    JsonObject ids = Backend.with("wduuid", r.get("uuid"));
                    ids.add("customerId", r.get("customerId"));
                    return Backend.Reply.ok(ids);
                }
            }
            return Backend.Reply.ok();
        });
        return h;
    }

    private static JsonElement read(Path dir, String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Seed {daysAgo, time "HH:mm:ss"} -> key = that moment in the given format. */
    private static void at(JsonObject o, String key, DateTimeFormatter format) {
        if (!o.has("daysAgo")) return;
        String time = o.has("time") ? o.remove("time").getAsString() : "00:00:00";
        LocalDate day = LocalDate.now().minusDays(o.remove("daysAgo").getAsLong());
        o.addProperty(key, LocalDateTime.of(day, java.time.LocalTime.parse(time)).format(format));
    }

    /** The text under key ("" when absent). */
    private static String s(JsonObject o, String key) {
        String v = Backend.str(o, key);
        return v == null ? "" : v;
    }

    /** The array under key, made empty when absent. */
    private static JsonArray list(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private record Answer(int code, String body, String type) {
        static Answer json(JsonElement e) {
            return new Answer(200, e.toString(), "application/json; charset=utf-8");
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = StubServer.readAll(ex.getRequestBody());
            Answer a;
            synchronized (this) {
                a = route(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), body,
                        ex.getRequestHeaders().getFirst("Content-Type"));
            }
            StubServer.send(ex, a.code, a.body.getBytes(StandardCharsets.UTF_8), a.type);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                StubServer.send(ex, 500, new byte[0], "text/plain");
            } catch (IOException ignored) {
                // the reply had begun
            }
        } finally {
            ex.close();
        }
    }

    private Answer route(String path, Map<String, String> query, byte[] body, String contentType) throws Exception {
        if (path.startsWith(FACADE)) {
            String rest = path.substring(FACADE.length());
            int slash = rest.indexOf('/');
            if (slash < 0) return notFound();
            JsonObject r = resident(rest.substring(0, slash));
            String sub = rest.substring(slash);
            JsonObject out;
            if (sub.equals("/certificate")) out = certificate(r, multipart(contentType, body));
            else if (sub.equals("/certificate/status")) out = Backend.with("info", pick(reviewed(r), "status", "msg"));
            else if (sub.equals("/document/report/summary")) out = reportSummary(r);
            else if (sub.startsWith("/document/report/detail/")) out = reportDetail(r, sub.substring("/document/report/detail/".length()));
            else if (sub.equals("/document/diagnosis/summary")) out = Backend.with("result", list(r, "diagnoses"));
            else if (sub.equals("/document/prescription/summary")) out = Backend.with("result", list(r, "prescriptions"));
            else return notFound();
            return html(out.toString());
        }
        if (path.startsWith(BASE) && path.endsWith("/v1_0/list")) {
            String kind = path.substring(BASE.length(), path.length() - "/v1_0/list".length());
            return Answer.json(readings(resident(query.getOrDefault("residentUuid", "")), kind,
                    query.getOrDefault("beginTime", ""), query.getOrDefault("endTime", "")));
        }
        if (path.startsWith(MEMBER)) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JsonObject in = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            switch (path.substring(MEMBER.length())) {
                case "vipClinic/hospital/list": return Answer.json(hospitalList());
                case "vipClinic/department/list": return Answer.json(departmentList(s(in, "hospitalCode")));
                case "vipClinic/doctor/list": return Answer.json(doctorList(s(in, "departmentCode")));
                case "vipClinic/schedule/list": return Answer.json(scheduleList(in));
                case "vipClinic/appointment/create": return createAppointment(in);
                case "vipClinic/appointment/list":
                    return Answer.json(Backend.with("appointRecordList", list(resident(s(in, "memberUuid")), "appointments")));
                case "monitor/intervention/list": return Answer.json(list(resident(s(in, "uuid")), "interventions"));
                case "evaluate/lifeway/create": return Answer.json(lifewayCreate(in));
                case "evaluate/lifeway/list": return Answer.json(list(resident(s(in, "memberUuid")), "lifeway"));
                case "evaluate/constitution/create": return Answer.json(constitutionCreate(in));
                case "evaluate/constitution/list": return Answer.json(list(resident(s(in, "memberUuid")), "constitution"));
                default: return notFound();
            }
        }
        switch (path.substring(PREFIX.length() - 1)) {
            case "/backend/anon/knowledge/healthtips": {
                JsonArray tips = knowledge.getAsJsonArray("tips");
                return Answer.json(Backend.with("summary", tips.get(LocalDate.now().getDayOfYear() % tips.size())));
            }
            case "/backend/anon/knowledge/healthsugest": {
                JsonObject in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject byAge = knowledge.getAsJsonObject("sugest");
                JsonArray texts = byAge.has(s(in, "age")) ? byAge.getAsJsonArray(s(in, "age")) : byAge.getAsJsonArray("default");
                JsonArray sugest = new JsonArray();
                for (JsonElement t : texts) sugest.add(Backend.with("summary", t));
                return Answer.json(Backend.with("sugest", sugest));
            }
            case "/onlinedoc/integ/custConsP/base/office":
                return Answer.json(Backend.with("list", knowledge.getAsJsonArray("offices")));
            default:
                return notFound();
        }
    }

    private static Answer notFound() {
        return new Answer(404, "", "text/plain");
    }

    /** A resident by uuid; an unknown one starts uncertified with no records. */
    private JsonObject resident(String uuid) {
        return residents.computeIfAbsent(uuid, u -> {
            JsonObject r = Backend.with("uuid", u);
            JsonObject cert = Backend.with("status", 0);
            cert.addProperty("msg", "");
            r.add("certificate", cert);
            return r;
        });
    }

    // ---- facade ----

    /** The page the facade answers: the JSON encrypted under a fresh passphrase, both in meta tags. */
    private static Answer html(String json) throws Exception {
        byte[] k = new byte[8];
        Backend.random.nextBytes(k);
        StringBuilder keywords = new StringBuilder();
        for (byte b : k) keywords.append(String.format("%02x", b));
        // as FullwayEncrypter: key = MD5(passphrase) + its first 8 bytes, DESede/CBC/PKCS5, zero IV, Base64
        byte[] md5 = MessageDigest.getInstance("MD5").digest(keywords.toString().getBytes(StandardCharsets.UTF_8));
        byte[] key = Arrays.copyOf(md5, 24);
        System.arraycopy(md5, 0, key, 16, 8);
        Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
        String token = Base64.getEncoder().encodeToString(c.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        String page = "<!DOCTYPE html>\n<html lang=\"zh-cn\"><head>\n<meta charset=\"UTF-8\">\n"
                + "<meta name=\"fullway:keywords\" content=\"" + keywords + "\">\n"
                + "<meta name=\"fullway:token\" content=\"" + token + "\">\n"
                + "<title>健康云</title>\n</head><body></body></html>";
        return new Answer(200, page, "text/html; charset=utf-8");
    }

    /** Name, ID number and photo -> waiting for review (code "223"); else code "400" and why. */
    private static JsonObject certificate(JsonObject r, Map<String, String> form) {
        JsonObject cert = r.getAsJsonObject("certificate");
        JsonObject out = new JsonObject();
        String name = form.getOrDefault("name", ""), id = form.getOrDefault("idCardNum", "");
        if (cert.get("status").getAsInt() == 1) {
            out.addProperty("code", "400");
            out.addProperty("msg", "已通过实名认证");
        } else if (name.isEmpty() || !id.matches("\\d{17}[0-9Xx]") || !form.containsKey("file")) {
            out.addProperty("code", "400");
            out.addProperty("msg", name.isEmpty() ? "请填写姓名" : form.containsKey("file") ? "身份证号格式不正确" : "请上传身份证照片");
        } else {
            cert.addProperty("status", 2);
            cert.addProperty("msg", "资料审核中");
            cert.addProperty("name", name);
            cert.addProperty("idCardNum", id);
            cert.addProperty("submitted", System.currentTimeMillis());
            out.addProperty("code", "223");
            out.addProperty("msg", "提交成功，等待审核");
        }
        return out;
    }

    /**
     * The certificate state; a submission waiting for review takes the seed's next review outcome ("reviews":
     * [{status, msg}], 3 rejected or 1 certified) once "reviewSeconds" have passed since it was sent.
     */
    private static JsonObject reviewed(JsonObject r) {
        JsonObject cert = r.getAsJsonObject("certificate");
        JsonArray reviews = list(r, "reviews");
        if (cert.get("status").getAsInt() == 2 && !reviews.isEmpty() && System.currentTimeMillis()
                - cert.get("submitted").getAsLong() >= 1000L * (r.has("reviewSeconds") ? r.get("reviewSeconds").getAsInt() : 0)) {
            JsonObject outcome = reviews.remove(0).getAsJsonObject();
            cert.add("status", outcome.get("status"));
            cert.add("msg", outcome.get("msg"));
        }
        return cert;
    }

    private static JsonObject reportSummary(JsonObject r) {
        JsonArray result = new JsonArray();
        for (JsonElement e : list(r, "reports")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            row.remove("zb");
            result.add(row);
        }
        return Backend.with("result", result);
    }

    private static JsonObject reportDetail(JsonObject r, String wdid) {
        JsonArray result = new JsonArray();
        for (JsonElement e : list(r, "reports")) {
            if (wdid.equals(s(e.getAsJsonObject(), "wdid")))
                result.add(Backend.with("zb", list(e.getAsJsonObject(), "zb")));
        }
        return Backend.with("result", result);
    }

    /** Form fields of a multipart body; a file part with content counts as its name -> "". */
    private static Map<String, String> multipart(String contentType, byte[] body) {
        Map<String, String> form = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return form;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + contentType.substring(b + "boundary=".length()).replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            int n = headers.indexOf("name=\"");
            if (n < 0) continue;
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            if (headers.contains("filename=")) {
                if (!content.isEmpty()) form.put(name, "");
            } else {
                form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    // ---- base-api ----

    /** The readings of one kind with checkTime (yyyyMMddTHHmmss) in [begin, end], oldest first. */
    private static JsonArray readings(JsonObject r, String kind, String begin, String end) {
        JsonArray out = new JsonArray();
        if (!r.has("readings") || !r.getAsJsonObject("readings").has(kind)) return out;
        r.getAsJsonObject("readings").getAsJsonArray(kind).asList().stream()
                .filter(e -> {
                    String t = s(e.getAsJsonObject(), "checkTime");
                    return (begin.isEmpty() || t.compareTo(begin) >= 0) && (end.isEmpty() || t.compareTo(end) <= 0);
                })
                .sorted((x, y) -> s(x.getAsJsonObject(), "checkTime").compareTo(s(y.getAsJsonObject(), "checkTime")))
                .forEach(out::add);
        return out;
    }

    // ---- member-api: clinic ----

    private JsonArray hospitalList() {
        JsonArray out = new JsonArray();
        for (JsonElement h : hospitals) out.add(pick(h.getAsJsonObject(), "hospitalCode", "hospitalName"));
        return out;
    }

    private JsonArray departmentList(String hospitalCode) {
        JsonArray out = new JsonArray();
        for (JsonElement h : hospitals) {
            if (!hospitalCode.equals(s(h.getAsJsonObject(), "hospitalCode"))) continue;
            for (JsonElement d : list(h.getAsJsonObject(), "departments"))
                out.add(pick(d.getAsJsonObject(), "departmentCode", "departmentName"));
        }
        return out;
    }

    private JsonArray doctorList(String departmentCode) {
        JsonArray out = new JsonArray();
        for (JsonElement h : hospitals) {
            for (JsonElement d : list(h.getAsJsonObject(), "departments")) {
                if (!departmentCode.equals(s(d.getAsJsonObject(), "departmentCode"))) continue;
                for (JsonElement doc : list(d.getAsJsonObject(), "doctors"))
                    out.add(pick(doc.getAsJsonObject(), "doctorCode", "doctorName", "doctorTitle", "servicePrice", "imageUrl"));
            }
        }
        return out;
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) out.add(k, o.get(k));
        return out;
    }

    /** The doctor with its hospital and department: [hospital, department, doctor], or null. */
    private JsonObject[] doctor(String doctorCode) {
        for (JsonElement h : hospitals) {
            for (JsonElement d : list(h.getAsJsonObject(), "departments")) {
                for (JsonElement doc : list(d.getAsJsonObject(), "doctors")) {
                    if (doctorCode.equals(s(doc.getAsJsonObject(), "doctorCode")))
                        return new JsonObject[]{h.getAsJsonObject(), d.getAsJsonObject(), doc.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    /** The doctor's half-days from startDate to endDate (at most 31 days) on its work days (1 Monday .. 7 Sunday). */
    private JsonArray scheduleList(JsonObject in) {
        JsonArray out = new JsonArray();
        JsonObject[] found = doctor(s(in, "doctorCode"));
        if (found == null) return out;
        JsonObject doc = found[2];
        LocalDate day = LocalDate.parse(s(in, "startDate"), DAY), end = LocalDate.parse(s(in, "endDate"), DAY);
        for (int n = 0; !day.isAfter(end) && n < 31; n++, day = day.plusDays(1)) {
            boolean works = false;
            for (JsonElement w : list(doc, "workDays")) works |= w.getAsInt() == day.getDayOfWeek().getValue();
            if (!works) continue;
            for (JsonElement part : list(doc, "parts")) {
                JsonObject s = schedule(s(doc, "doctorCode"), day.format(DAY), part.getAsString(), doc.get("capacity").getAsInt());
                JsonObject row = new JsonObject();
                row.addProperty("reserveDate", s(s, "date"));
                row.addProperty("partCode", s(s, "part"));
                row.addProperty("remianCount", s.get("left").getAsInt());
                row.addProperty("schedulId", s.get("id").getAsInt());
                out.add(row);
            }
        }
        return out;
    }

    private JsonObject schedule(String doctorCode, String date, String part, int capacity) {
        Integer id = scheduleIds.computeIfAbsent(doctorCode + "|" + date + "|" + part, k -> scheduleIds.size() + 1);
        return schedules.computeIfAbsent(id, k -> {
            JsonObject s = Backend.with("id", k);
            s.addProperty("doctorCode", doctorCode);
            s.addProperty("date", date);
            s.addProperty("part", part);
            s.addProperty("left", capacity);
            return s;
        });
    }

    /** One place of a schedule of this doctor and day -> 200 {orderCode}; else 400 {message}. */
    private Answer createAppointment(JsonObject in) {
        JsonObject s = null;
        try {
            s = schedules.get(Integer.parseInt(s(in, "scheduleId")));
        } catch (NumberFormatException ignored) {
            // no such schedule
        }
        String why = null;
        if (s == null || !s(s, "doctorCode").equals(s(in, "doctorCode")) || !s(s, "date").equals(s(in, "serviceDate"))) {
            why = "排班不存在";
        } else if (s.get("left").getAsInt() <= 0) {
            why = "号已约满";
        }
        JsonObject r = resident(s(in, "uuid"));
        if (why == null) {
            for (JsonElement a : list(r, "appointments")) {
                if (s.get("id").getAsInt() == (a.getAsJsonObject().has("scheduleId") ? a.getAsJsonObject().get("scheduleId").getAsInt() : -1))
                    why = "您已预约过该时段";
            }
        }
        if (why != null) return new Answer(400, Backend.with("message", why).toString(), "application/json; charset=utf-8");
        s.addProperty("left", s.get("left").getAsInt() - 1);
        JsonObject[] found = doctor(s(s, "doctorCode"));
        JsonObject a = Backend.with("orderCode", String.format("A%08d", ++orders));
        a.addProperty("scheduleId", s.get("id").getAsInt());
        a.addProperty("serviceDate", s(s, "date"));
        a.addProperty("partCode", s(s, "part"));
        a.addProperty("hospitalName", s(found[0], "hospitalName"));
        a.addProperty("departmentName", s(found[1], "departmentName"));
        a.addProperty("doctorName", s(found[2], "doctorName"));
        list(r, "appointments").add(a);
        return Answer.json(Backend.with("orderCode", s(a, "orderCode")));
    }

    // ---- member-api: assessments ----

    /** Scores each section (the mean of its three answers) and advises on those under 80; kept, newest first. */
    private JsonObject lifewayCreate(JsonObject in) {
        JsonObject report = report("LW");
        StringBuilder recommend = new StringBuilder();
        for (String[] section : LIFE_SECTIONS) {
            int sum = 0;
            for (int i = 1; i <= 3; i++) {
                int code = in.has(section[i]) ? Integer.parseInt(s(in, section[i])) : 0;
                sum += LIFE_SCORE[code >= 0 && code < LIFE_SCORE.length ? code : 0];
            }
            int score = Math.round(sum / 3f);
            report.addProperty(section[0], String.valueOf(score));
            if (score < 80) recommend.append(section[4]);
        }
        report.addProperty("recommend", recommend.length() == 0 ? "各项生活方式良好，请继续保持。" : recommend.toString());
        keepFirst(resident(s(in, "uuid")), "lifeway", report);
        return report;
    }

    /**
     * Each answered constitution: score = (sum - n) / 4n x 100 over its n answers 1..5 (for 平和质 all but the
     * questions 1 and 6 count reversed). 平和质: 是 at 60 or more with every other under 30, 基本是 with every other
     * under 40, else 否; the others: 是 at 40 or more, 倾向是 at 30 to 39, else 否.
     */
    private JsonObject constitutionCreate(JsonObject in) {
        int[] scores = new int[CONSTITUTIONS.length];
        Arrays.fill(scores, -1);
        for (JsonElement e : list(in, "answerList")) {
            JsonObject section = e.getAsJsonObject();
            int code = Integer.parseInt(s(section, "code"));
            if (code < 1 || code > CONSTITUTIONS.length) continue;
            int sum = 0, n = 0;
            for (JsonElement q : list(section, "answerList")) {
                int v = Integer.parseInt(s(q.getAsJsonObject(), "answerCode"));
                String question = s(q.getAsJsonObject(), "questionCode");
                sum += code == 1 && !question.equals("1") && !question.equals("6") ? 6 - v : v;
                n++;
            }
            if (n > 0) scores[code - 1] = Math.round((sum - n) * 100f / (n * 4));
        }
        int maxOther = 0;
        for (int i = 1; i < scores.length; i++) maxOther = Math.max(maxOther, scores[i]);
        JsonArray results = new JsonArray();
        for (int i = 0; i < scores.length; i++) {
            if (scores[i] < 0) continue;
            String verdict;
            if (i == 0) verdict = scores[0] >= 60 && maxOther < 30 ? "是" : scores[0] >= 60 && maxOther < 40 ? "基本是" : "否";
            else verdict = scores[i] >= 40 ? "是" : scores[i] >= 30 ? "倾向是" : "否";
            JsonObject row = Backend.with("constitutionName", CONSTITUTIONS[i]);
            row.addProperty("result", verdict + "（" + scores[i] + "分）");
            results.add(row);
        }
        JsonObject report = report("TCM");
        report.add("resultList", results);
        keepFirst(resident(s(in, "uuid")), "constitution", report);
        return report;
    }

    /** Puts the report before the earlier ones of that list. */
    private static void keepFirst(JsonObject r, String key, JsonObject report) {
        JsonArray reports = new JsonArray();
        reports.add(report);
        reports.addAll(list(r, key));
        r.add(key, reports);
    }

    private JsonObject report(String prefix) {
        JsonObject report = Backend.with("reportCode", String.format("%s%06d", prefix, ++reports));
        report.addProperty("reportDate", LocalDateTime.now().format(SECOND));
        return report;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
