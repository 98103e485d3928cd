// Stand-in for the backend's message and file routes: /app/user/pushmsg keeps a MsgInfo for its receiver,
// /app/user/pullmsg hands over and drains the caller's; uploads (multipart, part "file") are kept in memory and
// served back at the url they answer ("http://" + image_server_ip + url).
package stubs.server;

import static stubs.server.Backend.lng;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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

    /** -> [MsgInfo] for the caller, oldest first; they are gone from the server after. */
    private Reply pull(Call c) {
        JsonArray msgs = inbox.remove(c.uid());
        return Reply.ok(msgs != null ? msgs : new JsonArray());
    }

    /** The multipart part "file" -> {url}: a portrait as /files/upload/N.jpg, a file as /files/upload/N/its name. */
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
        return Reply.ok(Backend.with("url", url));
    }
}
