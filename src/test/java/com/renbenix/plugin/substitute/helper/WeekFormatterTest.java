package com.renbenix.plugin.substitute.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeekFormatterTest {

    @Test
    public void daysInWeekOrder() {
        assertEquals("周一、周三", WeekFormatter.format("1,3,"));
        assertEquals("周二、周五、周日", WeekFormatter.format("7,5,2,"));
        assertEquals("周六", WeekFormatter.formatWeeks("6,"));
    }

    @Test
    public void noDayIsNoRepeat() {
        assertEquals("不重复", WeekFormatter.format(""));
        assertEquals("不重复", WeekFormatter.format(","));
        assertEquals("不重复", WeekFormatter.formatWeeks(""));
    }
}
