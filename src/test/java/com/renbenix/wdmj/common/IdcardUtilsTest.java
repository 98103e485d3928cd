package com.renbenix.wdmj.common;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class IdcardUtilsTest {

    private static String yearsAgo(int years, int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    @Test
    public void birthFromEighteenAndFifteenDigits() {
        assertEquals("19490101", IdcardUtils.getBirthByIdCard("11010519490101123X"));
        assertEquals("19800715", IdcardUtils.getBirthByIdCard("110105800715123"));
        assertEquals("", IdcardUtils.getBirthByIdCard(null));
        assertEquals("", IdcardUtils.getBirthByIdCard("1234"));
    }

    @Test
    public void ageCountsOnlyPassedBirthdays() {
        assertEquals(70, IdcardUtils.getAgeByBirthDay(yearsAgo(70, 0)));
        assertEquals(69, IdcardUtils.getAgeByBirthDay(yearsAgo(70, 1)));
        assertEquals(70, IdcardUtils.getAgeByBirthDay(yearsAgo(70, -1)));
    }

    @Test
    public void unreadableBirthGivesZero() {
        assertEquals(0, IdcardUtils.getAgeByBirthDay(""));
        assertEquals(0, IdcardUtils.getAgeByBirthDay(null));
        assertEquals(0, IdcardUtils.getAgeByBirthDay(IdcardUtils.getBirthByIdCard("abc")));
    }
}
