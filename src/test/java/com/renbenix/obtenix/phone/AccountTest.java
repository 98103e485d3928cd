package com.renbenix.obtenix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtenix.qmsdk.mqtt.MqttUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.device.Device;
import stubs.server.StubServer;
import testing.Family;
import testing.Home;
import testing.Peer;
import testing.Phone;

/** Register, log in, reset and change the password, log out and exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    /** 体验一下 → a code by SMS; a wrong code and passwords that differ get their messages; then logged in. */
    @Test
    public void registerWithTheSmsCodeLogsIn() {
        Device d = Device.launch();
        assertTrue(d.waitUntil(() -> d.has("tv_first_use_test"), 20000));
        d.run("wait 600");
        d.run("tap tv_first_use_test");
        String tel = Family.number();
        d.run("type et_newregit_tel " + tel);
        d.run("tap tv_newregist_getverifycode");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_newregist_getverifycode").contains("秒"), 10000));
        String code = StubServer.sms(tel);
        d.run("type et_newregit_setpwd abc123");
        d.run("type et_newregit_confirmpwd abc124");
        d.run("type et_newregit_verifycode " + (code.equals("000000") ? "111111" : "000000"));
        d.run("tap tv_newregist_finish");
        assertTrue(d.has("\"验证码错误\""));
        d.run("type et_newregit_verifycode " + code);
        d.run("tap tv_newregist_finish");
        assertTrue(d.has("\"两次输入的密码不一致\""));
        d.run("type et_newregit_confirmpwd abc123");
        d.run("tap tv_newregist_finish");
        assertTrue(d.waitUntil(() -> d.has("civ_master_contact_myphoto"), 20000));
        Peer.phone(tel, "abc123").close();
    }

    /** A wrong password gets the code's message; the right one opens the contacts home. */
    @Test
    public void wrongPasswordIsToldThenLogin() {
        Device d = Device.launch();
        assertTrue(d.waitUntil(() -> d.has("tv_first_use_startnow"), 20000));
        d.run("wait 600");
        d.run("tap tv_first_use_startnow");
        d.run("type et_login_tel " + Phone.TEL);
        d.run("type et_login_passwd 654321");
        d.run("tap tv_login_confirm");
        assertTrue(d.waitUntil(() -> d.has("\"账号或密码错误\""), 10000));
        assertTrue(d.has("tv_login_confirm"));
        d.run("type et_login_passwd " + Phone.PWD);
        d.run("tap tv_login_confirm");
        assertTrue(d.waitUntil(() -> d.has("civ_master_contact_myphoto"), 20000));
    }

    /** Login → reset with the SMS code (a wrong one is told), then logged in with the new password. */
    @Test
    public void resetPasswordThenLoggedInWithTheNewOne() {
        Family f = Family.create();
        Device d = Device.launch();
        assertTrue(d.waitUntil(() -> d.has("tv_first_use_startnow"), 20000));
        d.run("wait 600");
        d.run("tap tv_first_use_startnow");
        d.run("wait 400");
        d.run("tap tv_login_resetpwd");
        d.run("type et_resetpwd_tel " + f.tel);
        d.run("tap tv_resetpwd_getverifycode");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_resetpwd_getverifycode").contains("秒"), 10000));
        String code = StubServer.sms(f.tel);
        d.run("type et_resetpwd_setpwd new999");
        d.run("type et_resetpwd_verifycode " + (code.equals("000000") ? "111111" : "000000"));
        d.run("tap tv_resetpwd_finish");
        assertTrue(d.has("\"验证码错误\""));
        d.run("type et_resetpwd_verifycode " + code);
        d.run("tap tv_resetpwd_finish");
        assertTrue(d.waitUntil(() -> d.has("civ_master_contact_myphoto"), 20000));
        Peer.phone(f.tel, "new999").close();
    }

    /** Settings → My info → change password; a wrong old one is told; the new one logs in. */
    @Test
    public void changePasswordInMyInfo() {
        Family f = Family.create();
        Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
        d.run("tap civ_master_contact_myphoto");
        d.run("wait 400");
        d.run("tap rl_mastersetting_myinfo");
        d.run("wait 400");
        d.run("tap rl_repassword");
        d.run("type et_old_pwd 000000");
        d.run("type et_new_pwd pw2222");
        d.run("type et_ensure_pwd pw2223");
        d.run("tap tv_modifypwd_save");
        assertTrue(d.has("\"两次输入的密码不一致\""));
        d.run("type et_ensure_pwd pw2222");
        d.run("tap tv_modifypwd_save");
        assertTrue(d.waitUntil(() -> d.has("\"修改密码失败\""), 10000));
        d.run("type et_old_pwd " + Family.PWD);
        d.run("tap tv_modifypwd_save");
        assertTrue(d.waitUntil(() -> d.has("\"修改密码成功\"") && d.has("rl_repassword"), 10000));
        Peer.phone(f.tel, "pw2222").close();
    }

    /** Settings → 退出 → 退出登录 goes back to Login; logged in again, 立即退出 ends the app. */
    @Test
    public void logoutToLoginThenExit() {
        Device d = Phone.seed();
        d.run("tap civ_master_contact_myphoto");
        d.run("tap tv_master_exit");
        d.run("tap \"退出登录\"");
        assertTrue(d.waitUntil(() -> d.has("tv_login_confirm"), 10000));
        assertEquals(Phone.TEL, Home.text(d, "et_login_tel"));
        d.run("type et_login_passwd " + Phone.PWD);
        d.run("tap tv_login_confirm");
        assertTrue(d.waitUntil(() -> d.has("civ_master_contact_myphoto"), 20000));
        d.run("wait 400");
        d.run("tap civ_master_contact_myphoto");
        d.run("tap tv_master_exit");
        d.run("tap \"立即退出\"");
        assertTrue(d.waitUntil(d::exited, 10000));
    }
}
