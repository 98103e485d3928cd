// Stand-in for the backend's message and file routes: /app/user/pushmsg keeps a MsgInfo for its receiver,
// /app/user/pullmsg hands over and drains the caller's; uploads (multipart, part "file") are kept in memory and
// served back at the url they answer ("http://" + image_server_ip + url).
package stubs.server;

import static stubs.server.Backend.lng;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Backend.Call;
import stubs.server.Backend.Reply;

final class MessageRoutes {
    static final String UPLOADS = "/files/upload/";
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private final Backend b;
    /** Receiver uid -> messages not pulled yet. */
    private final Map<Long, JsonArray> inbox = new HashMap<>();
    private int uploads;

    private MessageRoutes(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        MessageRoutes m = new MessageRoutes(b);
        b.messages = m;
        b.user("/app/user/pushmsg", m::push);
        b.user("/app/user/pullmsg", m::pull);
        b.user("/app/user/uploadportrait", c -> m.upload(c, true));
        b.user("/app/user/uploadfile", c -> m.upload(c, false));
    }

    /** pushinfo MsgInfo: kept for receiver_uid, sender_uid = the caller. 11 = no such receiver. */
    private Reply push(Call c) {
        JsonObject msg = c.obj("pushinfo");
        long to = lng(msg, "receiver_uid");
        if (!b.users.containsKey(to)) return Reply.code(11);
        msg.addProperty("sender_uid", c.uid());
        inbox.computeIfAbsent(to, k -> new JsonArray()).add(msg);
        return Reply.ok();
    }

    /** The server's own message (sender 0) to a user, kept for pullmsg and told with notice 1024. */
    void deliver(long to, int msgType, String content) {
        JsonObject msg = new JsonObject();
        msg.addProperty("msg_type", msgType);
        msg.addProperty("msg_content", content);
        msg.addProperty("receiver_uid", to);
        msg.addProperty("sender_uid", 0);
        msg.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        synchronized (b) {
            inbox.computeIfAbsent(to, k -> new JsonArray()).add(msg);
        }
        b.notice(to, 1024, null);
    }

    /** -> [MsgInfo] for the caller, oldest first; they are gone from the server after. */
    private Reply pull(Call c) {
        JsonArray msgs = inbox.remove(c.uid());
        return Reply.ok(msgs != null ? msgs : new JsonArray());
    }

    /**
     * The multipart part "file" -> {url}: a portrait as /files/upload/N.jpg (it becomes the caller's user_photo), a
     * file as /files/upload/N/its name.
     */
    private Reply upload(Call c, boolean portrait) {
        String type = c.contentType == null ? "" : c.contentType;
        int at = type.indexOf("boundary=");
        if (at < 0) return Reply.code(11);
        String delimiter = "--" + type.substring(at + "boundary=".length()).replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so string positions are byte positions
        String text = new String(c.body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"file\"");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : text.indexOf("\r\n" + delimiter, start + 4);
        if (end < 0) return Reply.code(11);
        Matcher name = FILENAME.matcher(text.substring(part, start));
        String fileName = name.find() && !name.group(1).isEmpty()
                ? new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : "file";
        String url = UPLOADS + (++uploads) + (portrait ? ".jpg" : "/" + fileName);
        b.files.put(url, Arrays.copyOfRange(c.body, start + 4, end));
        if (portrait) b.users.get(c.uid()).addProperty("user_photo", url);
        return Reply.ok(Backend.with("url", url));
    }
}
