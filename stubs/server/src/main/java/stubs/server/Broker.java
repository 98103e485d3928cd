// Stand-in for the MQTT broker at R.string.MASTSERVER_IP: moquette in this process on 127.0.0.1:1883, anonymous,
// in memory (no persistence, no telemetry). The server publishes its own notices through it.
package stubs.server;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

final class Broker {
    static final int PORT = 1883;
    private final Server server = new Server();

    static Broker start() throws IOException {
        Properties p = new Properties();
        p.setProperty("host", StubServer.HOST);
        p.setProperty("port", String.valueOf(PORT));
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("immediate_buffer_flush", "true");
        p.setProperty("netty.mqtt.message_size", String.valueOf(1 << 20));
        Broker b = new Broker();
        b.server.startServer(p);
        return b;
    }

    /**
     * Publishes the text as the server, at QoS 0: moquette 0.17 releases an internally published QoS 1 payload once
     * per subscriber's acknowledgement, so a topic with two subscribers (the same user logged in twice) failed the
     * second release and stopped that session thread, and every client on it, for good.
     */
    void publish(String topic, String text) {
        server.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .retained(false)
                .qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.copiedBuffer(text.getBytes(StandardCharsets.UTF_8)))
                .build(), "stub-server");
    }
}
