package com.renbenix.plugin.substitute.fragment2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.common.IceServer;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.ui.LogoActivity;
import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;
import com.renbenix.plugin.substitute.helper.AudioPathHelper;
import com.renbenix.plugin.substitute.view.SwitchView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.Tea;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.device.Device;
import stubs.device.Web;
import stubs.server.StubServer;
import testing.Home;
import testing.Peer;
import testing.Phone;

/** Settings (phone): avatar, video quality, orientation, feedback, About, the ICE server, web pages, invite code, speaker, app update, album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Web.class)
public class MasterSettingTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    @Before
    @After
    public void seedXml() {
        StubServer.setVersionXml(null);
        StubServer.setVersionXmlMissing(false);
    }

    /** The seed user logged in, on Settings (the avatar on the contacts home). */
    private static Device settings() {
        Device d = Phone.seed();
        go(d, "tap civ_master_contact_myphoto");
        return d;
    }

    /** A command that switches screens: the switcher takes the next switch 0.5 s later only. */
    private static void go(Device d, String command) {
        d.run(command);
        d.passTime(400);
    }

    private static boolean shows(Device d, String message) {
        return d.waitUntil(() -> Home.text(d, "tv_showmsg").equals(message), 10000);
    }

    private static int middle(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff;
    }

    private static boolean near(int rgb, int other) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((rgb >> shift & 0xff) - (other >> shift & 0xff)) > 8) return false;
        }
        return true;
    }

    private static int shownColour(Device d, String id) {
        return middle(((BitmapDrawable) ((ImageView) d.find(id)).getDrawable()).getBitmap());
    }

    @Test
    public void avatarPickedIsCroppedUploadedAndShown() throws Exception {
        Path picture = Files.createTempFile("avatar", ".png");
        Bitmap red = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffc0392b);
        try (FileOutputStream out = new FileOutputStream(picture.toFile())) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Device d = settings();
        d.run("tap civ_mastersetting_myphoto");
        d.run("item select_dialog_listview 0");
        d.run("photo " + picture);
        d.run("crop");
        assertTrue(shows(d, "头像上传成功"));
        assertTrue(near(0xc0392b, shownColour(d, "civ_mastersetting_myphoto")));

        // on the server: the user's photo, as everyone gets it
        String url = HostInterfaceManager.getHostApplicationItf().get_me().getUser_photo();
        byte[] served;
        try (InputStream in = new URL(Peer.SERVER + url).openStream()) {
            served = in.readAllBytes();
        }
        Bitmap uploaded = BitmapFactory.decodeByteArray(served, 0, served.length);
        assertEquals(320, uploaded.getWidth());
        assertTrue(near(0xc0392b, middle(uploaded)));
        try (Peer home = Peer.device(Home.SEED, "3456")) {
            JsonObject me = home.call("/app/relation/getfriend", null, null).getAsJsonObject().getAsJsonArray("friendlst").get(0).getAsJsonObject();
            assertEquals(url, me.get("user_photo").getAsString());
        }
        go(d, "back");
        assertTrue(d.waitUntil(() -> near(0xc0392b, shownColour(d, "civ_master_contact_myphoto")), 10000));
    }

    @Test
    public void videoQualityChosenIsKept() {
        Device d = settings();
        go(d, "tap rl_mastersetting_saveflow");
        d.run("tap rl_vedio_high");
        go(d, "back");
        go(d, "tap rl_mastersetting_saveflow");
        assertTrue(d.has("iv_vedio_high"));
        assertFalse(d.has("iv_vedio_standard") || d.has("iv_vedio_fluency"));
        assertEquals("4", PreferenceUtil.getInstance().getString("vedioModel", ""));
    }

    @Test
    public void landscapeRestartsTheAppInIt() {
        Device d = settings();
        go(d, "tap rl_subsetting_screen");
        d.run("tap tv_ok");
        d.run("tap \"确定\"");
        assertTrue(shows(d, "屏幕方向没有改变"));

        d.run("tap rl_screen_landscape");
        d.run("tap tv_ok");
        int starts = d.started.size();
        d.run("tap \"确定\"");
        assertTrue(d.waitUntil(() -> d.top() instanceof SafeDLProxyActivity && d.has("civ_master_contact_myphoto"), 20000));
        Intent restart = d.started.get(starts);
        assertEquals(LogoActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, d.top().getRequestedOrientation());
        d.passTime(600);
        go(d, "tap civ_master_contact_myphoto");
        assertEquals("横屏", Home.text(d, "tv_subsetting_screen"));
    }

    @Test
    public void feedbackIsSent() {
        Device d = settings();
        go(d, "tap rl_master_setting_comment");
        d.run("tap tv_comment_send");
        assertTrue(shows(d, "请输入您的意见"));
        d.run("type et_comment_text 很好用");
        d.run("tap tv_comment_send");
        assertTrue(shows(d, "提交成功"));
        assertTrue(d.has("tv_mastersetting_myname"));
    }

    /** Feedback longer than the 100-character limit is cut back to its first 100; the screen stays. */
    @Test
    public void feedbackOverTheLimitIsCut() {
        Device d = settings();
        go(d, "tap rl_master_setting_comment");
        String hundred = "1234567890".repeat(10);
        d.run("type et_comment_text " + hundred + "abcde");
        assertEquals(hundred, Home.text(d, "et_comment_text"));
        assertEquals("100/100", Home.text(d, "tv_number"));
    }

    @Test
    public void aboutShowsPlatformAndPluginVersionsAndTheAgreement() throws Exception {
        Device d = settings();
        go(d, "tap tv_mastersetting_aboutus");
        assertEquals("版本：1.2.80424a", Home.text(d, "tv_aboutus_version_platform"));
        int plugin = d.app.getPackageManager().getPackageInfo(d.app.getPackageName(), 0).versionCode;
        assertEquals("版本：" + plugin, Home.text(d, "tv_aboutus_version_plugin"));
        go(d, "tap tv_aboutus_agree");
        assertTrue(Home.text(d, "tv_agreement_title").startsWith("想家宝软件许可及服务协议"));
    }

    @Test
    public void threeTapsOnAboutSetTheIceServer() {
        Device d = settings();
        go(d, "tap tv_mastersetting_aboutus");
        d.run("tap click_view");
        d.run("tap click_view");
        go(d, "tap click_view");
        d.run("tap btn_ok");
        assertTrue(shows(d, "请输入URI!"));
        d.run("type ed_uri 127.0.0.1:3478");
        d.run("type ed_name relay");
        d.run("type ed_pwd secret");
        go(d, "tap btn_ok");
        assertTrue(d.has("tv_aboutus_version_plugin"));
        IceServer ice = (IceServer) MyApplication.application.getGlobalMap().get("IceServer");
        assertEquals("turn:127.0.0.1:3478", ice.getUri());
        assertEquals("relay", Tea.decrypt(ice.getUsername()));
        assertEquals("secret", Tea.decrypt(ice.getPassword()));
    }

    @Test
    public void webPageIsLoaded() {
        Device d = settings();
        go(d, "tap tv_mastersetting_help");
        WebView web = (WebView) d.find("webview");
        assertTrue(d.waitUntil(() -> "常见问题".equals(web.getTitle()), 10000));
        assertEquals(d.app.getString(com.yyzzt.R.string.str_url_que), web.getUrl());
        assertFalse(d.has("progress"));
        go(d, "tap iv_back");
        assertTrue(d.has("tv_mastersetting_myname"));
    }

    @Test
    public void inviteCodeIsShownAndOpensTheShop() {
        Device d = settings();
        go(d, "tap rl_mastersetting_invitecode");
        // the id 10001 plus the code of the number's last digit '1' (49)
        assertEquals("10050", Home.text(d, "tv_master_invitecode_content_title"));
        go(d, "tap tv_master_invitecode_go");
        assertEquals("http://shop.example/appmenu/ph_buy.htm", ((WebView) d.find("webview")).getUrl());
        // not on this machine: the page fails, the waiting dialog goes
        assertTrue(d.waitUntil(() -> !d.has("progress"), 10000));
    }

    @Test
    public void speakerSwitchIsKept() {
        Device d = settings();
        go(d, "tap rl_master_setting_advanced_setup");
        d.run("tap sv_using_external");
        assertTrue(PreferenceUtil.getInstance().getBoolean("SpeakerphoneOn", false));
        go(d, "back");
        go(d, "tap rl_master_setting_advanced_setup");
        assertEquals(4, ((SwitchView) d.find("sv_using_external")).getState());
    }

    @Test
    public void newerAppFromSettingsIsDownloadedAndInstalled() throws Exception {
        Device d = settings();
        StubServer.setVersionXml(StubServer.seedVersionXml().replace("<version>12804240</version>", "<version>12804241</version>"));
        d.run("tap rl_master_setting_checkupdate");
        assertTrue(d.waitUntil(() -> d.has("button1"), 10000));
        d.run("tap button1");
        assertTrue(d.waitUntil(() -> d.outside.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())), 15000));
        Intent install = d.outside.get(d.outside.size() - 1);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(StubServer.dataDir().resolve("files/update/app.apk")),
                Files.readAllBytes(Paths.get(install.getData().getPath())));
    }

    @Test
    public void albumShowsPictureFromFriend() throws Exception {
        Device d = settings();
        Bitmap blue = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        blue.eraseColor(0xff2e86c1);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (Peer home = Peer.device(Home.SEED, "3456")) {
            home.message(10001, 3, home.upload("photo.png", png.toByteArray()));
        }
        // the phone takes the picture into its album as it comes
        File album = new File(AudioPathHelper.getLocalPath("x", true)).getParentFile();
        assertTrue(d.waitUntil(() -> album.listFiles() != null && album.listFiles().length == 1, 15000));
        go(d, "tap rl_mastersetting_album");
        assertEquals(1, ((GridView) d.find("gv_album")).getCount());
        go(d, "item gv_album 0");
        assertTrue(d.waitUntil(() -> d.has("iv_album_big") && near(0x2e86c1, shownColour(d, "iv_album_big")), 10000));
    }
}
