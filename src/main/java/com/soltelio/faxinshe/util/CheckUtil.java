/*
 * Format checks on precompiled patterns; each returns false for null and needs the whole string to
 * match. isInt accepts only ASCII digits with no sign, so "-1" fails. isIntOrFloat also allows one
 * dot with digits on both sides, so "1.5" passes while ".5" and "1." fail.
 */
package com.soltelio.faxinshe.util;

import java.util.regex.Pattern;

public class CheckUtil {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern INT = Pattern.compile("^\\d+$");
    private static final Pattern INT_OR_FLOAT = Pattern.compile("^\\d+(\\.\\d+)?$");

    /** A mainland mobile number: 11 digits starting with 13-19. */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isInt(String s) {
        return s != null && INT.matcher(s).matches();
    }

    public static boolean isIntOrFloat(String s) {
        return s != null && INT_OR_FLOAT.matcher(s).matches();
    }
}
