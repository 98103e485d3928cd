package com.obtenix.qmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.entity.MessageBean;
import com.obtenix.qmsdk.listener.Conversation;
import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.obtenix.qmsdk.notification.NotificationService;
import com.obtenix.qmsdk.notification.impl.NewMessageNotificationProc;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.yyzzt.phone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import stubs.device.Device;
import stubs.server.StubServer;

/** The SDK against the stub backend and broker: register + login, wrong password, expired session, a message over MQTT. */
@RunWith(RobolectricTestRunner.class)
public class QMCoreApiServerTest {
    private static final AtomicLong tels = new AtomicLong(System.currentTimeMillis());
    private Device d;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void sdk() {
        d = new Device();
        QMCoreApi.initXJBCore(d.app, "");
        QMCoreApi.initIPAddress(d.app.getString(R.string.MAIN_SERVER), d.app.getString(R.string.MASTSERVER_IP));
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    @Test
    public void registerThenLogin() {
        String tel = newTel();
        register(tel, "pw1234");
        assertEquals(1, await(login(tel, "pw1234")).code);
        UserInfo me = App.getInst().getUserMe();
        assertEquals(tel, me.getUser_tel());
        assertEquals("obtenix/" + me.getId(), me.getTopic_tome());
    }

    @Test
    public void wrongPasswordIs12() {
        String tel = newTel();
        register(tel, "right1");
        assertEquals(12, await(login(tel, "wrong1")).code);
    }

    @Test
    public void expiredSessionIsReloggedAndReplayed() {
        String tel = newTel();
        register(tel, "pw1234");
        assertEquals(1, await(login(tel, "pw1234")).code);
        String old = App.getInst().getSessionid();
        StubServer.expireSession(old);

        Result friends = await(cmd("/app/relation/getfriend"));
        assertEquals(1, friends.code);
        assertTrue(JsonParser.parseString(friends.data).getAsJsonObject().get("friendlst").isJsonArray());
        assertNotEquals(old, App.getInst().getSessionid());
    }

    @Test
    public void pushedMessageReachesReceiverOverMqttAndIsPulled() {
        String telA = newTel(), telB = newTel();
        register(telA, "pwA123");
        register(telB, "pwB123");
        // B's topic is subscribed on the broker, then A sends from the same client
        assertEquals(1, await(login(telB, "pwB123")).code);
        UserInfo b = App.getInst().getUserMe();
        assertTrue(d.waitUntil(() -> MqttUtil.getInst() != null && MqttUtil.getInst().isConnected(), 15000));
        d.passTime(300);
        List<String> arrived = new CopyOnWriteArrayList<>();
        NotificationService.instance().addNotificationProcessor(1024, arrived::add);
        assertEquals(1, await(login(telA, "pwA123")).code);
        long a = App.getInst().getUserMe().getId();

        MessageBean m = new MessageBean();
        m.setUid(b.getId());
        m.setToken(b.getTopic_tome());
        m.setMsg_type(1);
        m.setMsg_content("你好");
        int[] sent = {0};
        QMCoreApi.sendMessage(m, new Conversation.sendMsgListener() {
            public void uploadStart() {
            }

            public void uploadComplete(MsgInfo info) {
                sent[0] = 1;
            }

            public void uploadFailure(int errorCode) {
                sent[0] = errorCode;
            }
        });
        assertTrue(d.waitUntil(() -> sent[0] != 0, 15000));
        assertEquals(1, sent[0]);
        assertTrue(d.waitUntil(() -> !arrived.isEmpty(), 15000));
        JsonObject notice = JsonParser.parseString(arrived.get(0)).getAsJsonObject();
        assertEquals(a, notice.get("senderUid").getAsLong());

        // B again: the app's own 1024 processor pulls B's messages
        assertEquals(1, await(login(telB, "pwB123")).code);
        List<String> pulled = new CopyOnWriteArrayList<>();
        QMCoreApi.registMessageListener(new Conversation.getMsgListener() {
            public void getMessage(String msg) {
                pulled.add(msg);
            }

            public void getMessageError(int errorCode) {
                pulled.add("error " + errorCode);
            }
        });
        new NewMessageNotificationProc().process(arrived.get(0));
        assertTrue(d.waitUntil(() -> !pulled.isEmpty(), 15000));
        JsonArray msgs = JsonParser.parseString(pulled.get(0)).getAsJsonArray();
        assertEquals(1, msgs.size());
        assertEquals("你好", msgs.get(0).getAsJsonObject().get("msg_content").getAsString());
        assertEquals(a, msgs.get(0).getAsJsonObject().get("sender_uid").getAsLong());
        assertEquals("[]", await(cmd("/app/user/pullmsg")).data);
    }

    /** Two texts sent back to back: each send's listener gets its own message, not the later one. */
    @Test
    public void twoTextsEachListenerGetsItsOwnMessage() {
        String telA = newTel(), telB = newTel();
        register(telA, "pwA123");
        register(telB, "pwB123");
        assertEquals(1, await(login(telB, "pwB123")).code);
        UserInfo b = App.getInst().getUserMe();
        assertEquals(1, await(login(telA, "pwA123")).code);
        String[] got = new String[2];
        for (int i = 0; i < 2; i++) {
            final int k = i;
            MessageBean m = new MessageBean();
            m.setUid(b.getId());
            m.setToken(b.getTopic_tome());
            m.setMsg_type(1);
            m.setMsg_content(k == 0 ? "一" : "二");
            QMCoreApi.sendMessage(m, new Conversation.sendMsgListener() {
                public void uploadStart() {
                }

                public void uploadComplete(MsgInfo info) {
                    got[k] = info.getMsg_content();
                }

                public void uploadFailure(int errorCode) {
                    got[k] = "error " + errorCode;
                }
            });
        }
        assertTrue(d.waitUntil(() -> got[0] != null && got[1] != null, 15000));
        assertEquals("一", got[0]);
        assertEquals("二", got[1]);
    }

    // ---- helpers ----

    private static String newTel() {
        return String.format("139%08d", tels.incrementAndGet() % 100000000);
    }

    /** /app/verify, then /app/register with the code, as RegisterFragment does. */
    private void register(String tel, String pwd) {
        Result code = await(callback(r -> HostInterfaceManager.getHostNetItf().get_verifycode(tel, r)));
        assertEquals(1, code.code);
        String c = JsonParser.parseString(code.data).getAsJsonObject().get("code").getAsString();
        assertEquals(1, await(callback(r -> QMCoreApi.registUser(tel, pwd, c, r))).code);
    }

    private static Result login(String tel, String pwd) {
        return callback(r -> QMCoreApi.loginUser(tel, pwd, r));
    }

    private static Result cmd(String path) {
        return callback(r -> HostInterfaceManager.getHostNetItf().c2s_cmd(path, null, null, r));
    }

    private static Result callback(java.util.function.Consumer<Result> call) {
        Result r = new Result();
        call.accept(r);
        return r;
    }

    private Result await(Result r) {
        assertTrue("no answer", d.waitUntil(() -> r.code != 0, 20000));
        return r;
    }

    static final class Result extends ResultCallback {
        volatile int code;
        volatile String data;

        @Override
        public void processMessage(String result) {
            data = result;
            code = 1;
        }

        @Override
        public void onError(int c) {
            code = c;
        }
    }
}
