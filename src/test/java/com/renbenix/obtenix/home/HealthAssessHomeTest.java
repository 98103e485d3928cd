package com.renbenix.obtenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.obtenix.qmsdk.mqtt.MqttUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.device.Board;
import stubs.device.Device;
import stubs.server.StubServer;
import testing.Health;
import testing.Home;

/** Assessment: the life-style and the TCM questionnaires submitted, their results and history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Board.BoardDevice.class)
public class HealthAssessHomeTest {
    /** Questions per section: life-style (营养 运动 睡眠 行为 心理), TCM (平和质 … 特禀质, 湿热质 for a woman). */
    private static final int[] LIFE = {4, 5, 3, 5, 3}, TCM = {8, 8, 7, 8, 8, 6, 7, 7, 7};

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    @Test
    public void bothQuestionnairesSubmittedWithResultsAndHistory() {
        Device d = assess();
        for (int s = 0; s < LIFE.length; s++) {
            for (int q = 0; q < LIFE[s]; q++) answer(d, s, q, 1);
        }
        d.run("tap btn_commit");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_results_title").equals("生活方式评估报告"), 10000));
        assertTrue(Home.text(d, "tv_assess_number").matches("问卷编号:LW\\d{6}"));
        assertTrue(Home.text(d, "tv_results").startsWith("随眠状态得分:"));
        String lifeDate = Home.text(d, "tv_assess_date").substring("时间:".length());
        d.run("tap btn_history_assess");
        assertTrue(d.waitUntil(() -> Home.text(d, "history_questionnaire_list#0/tv_date").equals(lifeDate), 10000));
        assertEquals("生活方式", Home.text(d, "history_questionnaire_list#0/tv_type"));

        d.run("tap btn_create");
        d.run("tap ll_assess_chinese_medicine");
        for (int s = TCM.length - 1; s >= 0; s--) { // from the last section up
            for (int q = 0; q < TCM[s]; q++) answer(d, s, q, s == 0 && (q == 0 || q == 5) ? 5 : 1);
        }
        d.run("tap btn_commit");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_results_title").equals("中医体制评估报告"), 10000));
        String results = Home.text(d, "tv_results");
        assertTrue(results, results.startsWith("平和质:是（100分）;气虚质:否（0分）;"));
        d.run("tap btn_history_assess");
        assertTrue(d.waitUntil(() -> Home.text(d, "history_questionnaire_list#0/tv_result").equals(results), 10000));
        assertEquals("中医体质", Home.text(d, "history_questionnaire_list#0/tv_type"));
    }

    @Test
    public void tcmWithASectionLeftOpenGivesItsMessage() {
        Device d = assess();
        d.run("tap ll_assess_chinese_medicine");
        for (int s = 0; s < TCM.length - 1; s++) {
            for (int q = 0; q < TCM[s]; q++) answer(d, s, q, 1);
        }
        d.run("tap btn_commit");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_showmsg").equals("您的问卷没有填写完整~"), 10000));
        d.passTime(1000);
        assertFalse(d.has("ll_results_assess"));
    }

    @Test
    public void eachLifeStyleAnswerStaysOnItsQuestion() {
        Device d = assess();
        for (int s = 0; s < LIFE.length; s++) {
            for (int q = 0; q < LIFE[s]; q++) answer(d, s, q, (s + q) % 3 + 1);
        }
        for (int s = 0; s < LIFE.length; s++) {
            for (int q = 0; q < LIFE[s]; q++) {
                RadioButton chosen = (RadioButton) d.find("my_list_view#" + s + "/optio_list#" + q + "/rb_" + ((s + q) % 3 + 1));
                assertTrue("section " + s + ", question " + q, chosen.isChecked());
            }
        }
    }

    /** The seed device's assessment (更多 → 健康评估). */
    private static Device assess() {
        Device d = Health.seed();
        d.run("tap iv_more");
        d.run("tap tv_assess");
        assertTrue(d.waitUntil(() -> d.has("my_list_view#0/optio_list#0"), 10000));
        return d;
    }

    /** Option n of question q in section s. */
    private static void answer(Device d, int s, int q, int n) {
        d.tap(d.find("my_list_view#" + s + "/optio_list#" + q + "/rb_" + n));
    }
}
