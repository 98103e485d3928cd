package com.renbenix.wdmj.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void monthBounds() {
        assertEquals("20240201", DateUtils.getMinMonthDate("20240215"));
        assertEquals("20240229", DateUtils.getMaxMonthDate("20240215"));
        assertEquals("20230228", DateUtils.getMaxMonthDate("20230201"));
        assertEquals("20241201", DateUtils.getMinMonthDate("20241231"));
        assertEquals("20241231", DateUtils.getMaxMonthDate("20241231"));
        assertEquals("20250430", DateUtils.getMaxMonthDate("20250401"));
    }

    @Test
    public void weekRunsMondayToSundayAroundToday() throws Exception {
        String today = DateUtils.dateFormat.format(new Date());
        String monday = DateUtils.getCurrentMonday();
        String sunday = DateUtils.getPreviousSunday();

        Calendar c = Calendar.getInstance();
        c.setTime(DateUtils.dateFormat.parse(monday));
        assertEquals(Calendar.MONDAY, c.get(Calendar.DAY_OF_WEEK));
        c.add(Calendar.DAY_OF_MONTH, 6);
        assertEquals(sunday, DateUtils.dateFormat.format(c.getTime()));
        assertTrue(monday.compareTo(today) <= 0);
        assertTrue(today.compareTo(sunday) <= 0);
    }
}
