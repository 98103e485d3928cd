package com.renbenix.wdmj.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Birth date and age from a Chinese resident ID number.
 */
public class IdcardUtils {

    /**
     * "yyyyMMdd" from an 18-digit number (digits 7-14) or a 15-digit one (digits 7-12, year 19xx);
     * "" for null or any other length.
     */
    public static String getBirthByIdCard(String idCard) {
        if (idCard == null) return "";
        idCard = idCard.trim();
        if (idCard.length() == 18) {
            return idCard.substring(6, 14);
        } else if (idCard.length() == 15) {
            return "19" + idCard.substring(6, 12);
        }
        return "";
    }

    /**
     * Full years from a "yyyyMMdd" birth date to today; 0 when the date does not parse.
     */
    public static int getAgeByBirthDay(String birthDay) {
        Date birth;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setLenient(false);
            birth = format.parse(birthDay);
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar born = Calendar.getInstance();
        born.setTime(birth);
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // not yet had this year's birthday
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age < 0 ? 0 : age;
    }
}
