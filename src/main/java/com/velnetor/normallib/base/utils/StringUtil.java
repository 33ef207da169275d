package com.velnetor.normallib.base.utils;

import java.math.BigDecimal;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Digits only, e.g. a count. */
    public static boolean isNumber(String s) {
        // ASCII digits only: no sign, decimal point or spaces.
        return !isEmpty(s) && s.matches("[0-9]+");
    }

    /** The money with 2 decimals, e.g. 200 gives "200.00". */
    public static String formatMoney(double money) {
        // Half up at two places: 0.125 gives "0.13".
        return new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
