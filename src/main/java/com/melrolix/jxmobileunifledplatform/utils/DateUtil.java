/*
 * Formats a millisecond epoch timestamp given as text; null, empty or the literal text "null" give
 * an empty string.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static String formatDate(String date) {
        if (date == null || date.isEmpty() || date.equals("null")) {
            return "";
        }
        // Input that is not a whole number throws NumberFormatException.
        Date date2 = new Date(Long.valueOf(date));
        SimpleDateFormat sdf = new SimpleDateFormat("");
        String dateTime = sdf.format(date2);
        return dateTime;
    }
}
