/*
 * Two string helpers: one pulls the last run of digits out of text, and the other wraps characters
 * of a keyword in HTML font tags for highlighting.
 */
package com.renberia.app.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHelper {
    /**
     * Each match is a run of one or more digits and the loop keeps the last, so "ab12c345" gives
     * 345 and text without digits gives 0. A run too large for int makes parseInt throw
     * NumberFormatException.
     */
    public static int extractLastNumber(String input) {
        Pattern pattern = Pattern.compile("[0-9]\\d*");
        Matcher matcher = pattern.matcher(input);

        int num = 0;
        while (matcher.find()) {
            num = Integer.parseInt(matcher.group());
        }
        return num;
    }

    // 对关键词高亮
    public static String highlightMatches(String match, String origin, String color) {
        StringBuilder sb = new StringBuilder();
        StringBuffer st = new StringBuffer();
        char[] matchArray = match.toCharArray();
        // An empty keyword returns origin unchanged, without building a pattern.
        if (matchArray.length == 0) {
            return origin;
        }
        sb.append("[");
        for (char single : matchArray) {
            sb.append(String.format("\\u%04x", (int) single) + "*");
        }
        sb.append("]");

        Pattern patt = Pattern.compile(sb.toString());
        Matcher mat = patt.matcher(origin);
        while (mat.find()) {
            // quoteReplacement keeps $ and backslashes in the color or the matched text from being
            // read as group references.
            mat.appendReplacement(st, Matcher.quoteReplacement("<font color='" + color + "'>" + mat.group() + "</font>"));
        }
        mat.appendTail(st);
        return st.toString();
    }
}
