package com.renbenix.obtenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubs.device.Board;
import stubs.device.Device;
import stubs.server.StubServer;
import testing.Health;

/** Vital signs on page 3: each kind by day, and blood pressure by week and month, on the chart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Board.BoardDevice.class)
public class VitalSignsHomeTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void eachKindByDayAndBloodPressureByWeekAndMonth() {
        Device d = Health.seed();
        d.run("item my_view_pager 3");
        assertTrue(d.waitUntil(() -> lines(d).equals(List.of(List.of(138f, 128f), List.of(86f, 80f))), 10000));
        d.run("tap rb_blood_sugar");
        assertTrue(d.waitUntil(() -> lines(d).equals(List.of(List.of(6.2f, 8.4f))), 10000));
        d.run("tap rb_blood_oxygen");
        assertTrue(d.waitUntil(() -> lines(d).equals(List.of(List.of(97f, 94f))), 10000));
        d.run("tap rb_weight");
        assertTrue(d.waitUntil(() -> lines(d).equals(List.of(List.of(66f))), 10000));

        // the seed's blood pressure readings, days before today
        LocalDate today = LocalDate.now();
        List<LocalDate> days = new ArrayList<>();
        for (int n : new int[]{0, 0, 1, 3, 8}) days.add(today.minusDays(n));
        long week = days.stream().filter(x -> !x.isBefore(today.with(DayOfWeek.MONDAY))).count();
        long month = days.stream().filter(x -> x.getMonth() == today.getMonth()).count();
        d.run("tap rb_blood_pressure");
        d.run("tap rb_week");
        assertTrue(d.waitUntil(() -> lines(d).size() == 2 && lines(d).get(0).size() == week, 10000));
        d.run("tap rb_month");
        assertTrue(d.waitUntil(() -> lines(d).size() == 2 && lines(d).get(0).size() == month, 10000));
    }

    /** The chart's lines, each as its points' values. */
    private static List<List<Float>> lines(Device d) {
        LineChart chart = (LineChart) d.find("lineChart");
        List<List<Float>> out = new ArrayList<>();
        if (chart.getLineData() == null) return out;
        for (LineDataSet set : chart.getLineData().getDataSets()) {
            List<Float> ys = new ArrayList<>();
            for (Entry e : set.getValues()) ys.add(e.getY());
            out.add(ys);
        }
        return out;
    }
}
