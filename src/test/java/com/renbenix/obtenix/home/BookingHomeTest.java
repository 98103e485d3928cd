package com.renbenix.obtenix.home;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;

import stubs.device.Board;
import stubs.device.Device;
import stubs.server.StubServer;
import testing.Health;
import testing.Home;

/**
 * Booking: hospital, department, doctor, the first free forenoon and confirmation give a number; the
 * record calendar then marks that day (next month's days after the arrow).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Board.BoardDevice.class)
public class BookingHomeTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void bookedStepByStepThenMarkedOnTheCalendar() {
        Device d = Health.seed();
        d.run("tap iv_more");
        d.run("tap tv_registration");
        assertTrue(d.waitUntil(() -> d.has("hospitalList#0"), 10000));
        d.run("item hospitalList 0");
        assertTrue(d.waitUntil(() -> d.has("\"心血管内科\""), 10000));
        d.run("tap \"心血管内科\"");
        assertTrue(d.waitUntil(() -> d.has("\"李建国 | 主任医师\""), 10000));
        d.run("tap \"李建国 | 主任医师\"");
        assertTrue(d.waitUntil(() -> d.has("choose_time_list/tv_week"), 10000));
        ViewGroup days = (ViewGroup) ((ViewGroup) d.find("choose_time_list")).getChildAt(0);
        for (int i = 0; i < days.getChildCount() && !d.has("ll_affirm_info"); i++) {
            View forenoon = days.getChildAt(i).findViewById(com.yyzzt.R.id.img_forenoon);
            if (forenoon.getVisibility() == View.VISIBLE) d.tap(forenoon);
        }
        assertTrue(Home.text(d, "tv_affirm_info_doctor").equals("医生:李建国"));
        String day = Home.text(d, "tv_affirm_info_date").replaceAll("时间:(\\d\\d/\\d\\d) 上午", "$1");
        d.run("tap btn_commit");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_info_phone").matches("您的号码:A\\d{8}"), 10000));

        d.run("tap btn_confirm");
        d.run("tap iv_more");
        d.run("tap tv_record");
        MonthDay booked = MonthDay.parse(day, DateTimeFormatter.ofPattern("MM/dd"));
        if (booked.getMonth() != LocalDate.now().getMonth()) d.run("tap iv_month_bottom");
        assertTrue(d.waitUntil(() -> d.has("\"" + booked.getDayOfMonth() + "\n已预约\""), 10000));
    }
}
