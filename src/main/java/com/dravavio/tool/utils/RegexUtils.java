/*
 * Checks text against a fixed mainland mobile number pattern; null input yields false instead of
 * throwing.
 */
package com.dravavio.tool.utils;

import java.util.regex.Pattern;

public class RegexUtils {

    /** Mainland mobile number: 11 digits starting with 13-19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobileNumber(CharSequence input) {
        return input != null && MOBILE.matcher(input).matches();
    }
}
