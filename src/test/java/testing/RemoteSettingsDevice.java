package testing;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A home device whose settings a phone reads and changes from afar, scripted over a Peer logged in as the device:
 * it answers the request 1019 with its settings (1020, as the app's SettingRequestProcessor does: timers,
 * switches, name, emergency contacts) and takes a changed setting 1021 as its own, confirming with 1022 (as
 * Notify1021Processor does).
 */
public final class RemoteSettingsDevice implements AutoCloseable {
    public final Peer peer;
    /** The settings now on the device (RemoteEcpNotification without notify_type). */
    public volatile JsonObject setting;
    /** The settings 1021 the device took, each as it came. */
    public final java.util.List<JsonObject> applied = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Thread worker;
    private volatile boolean running = true;

    public RemoteSettingsDevice(Peer peer, String setting) {
        this.peer = peer;
        this.setting = JsonParser.parseString(setting).getAsJsonObject();
        worker = new Thread(this::serve, "remote settings device " + peer.id());
        worker.setDaemon(true);
        worker.start();
    }

    /** The seed device HD0001123456 with these settings. */
    public static RemoteSettingsDevice seed(String setting) {
        return new RemoteSettingsDevice(Peer.device("HD0001123456", "3456"), setting);
    }

    private void serve() {
        int seen = 0;
        while (running) {
            while (seen < peer.inbox.size()) {
                JsonObject n = peer.inbox.get(seen++);
                int type = n.has("notify_type") ? n.get("notify_type").getAsInt() : 0;
                long from = n.has("senderUid") ? n.get("senderUid").getAsLong() : 0;
                if (type == 1019) {
                    JsonObject r = setting.deepCopy();
                    r.addProperty("username", peer.me.get("user_name").getAsString());
                    peer.send(Peer.topicOf(from), 1020, r);
                } else if (type == 1021) {
                    JsonObject s = n.deepCopy();
                    s.remove("notify_type");
                    s.remove("senderUid");
                    setting = s;
                    applied.add(s);
                    peer.send(Peer.topicOf(from), 1022, null);
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void close() {
        running = false;
        worker.interrupt();
        peer.close();
    }
}
