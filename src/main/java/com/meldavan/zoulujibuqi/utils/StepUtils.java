/*
 * Formats numbers to two decimals with the China locale, including centimetre distances shown as
 * kilometres.
 */
package com.meldavan.zoulujibuqi.utils;

import java.util.Locale;

public class StepUtils {

    /**
     * 距离（厘米，StepData.distance）转公里，两位小数
     */
    public static String getDistanceKm(double distance) {
        // e.g. 123456 cm / 100000 = 1.23456 km, shown as "1.23".
        return getDoulbNumberFomate(distance / 100000);
    }

    public static String getDoulbNumberFomate(double number) {
        return String.format(Locale.CHINA, "%.2f", number);
    }
}
