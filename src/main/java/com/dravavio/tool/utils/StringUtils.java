package com.dravavio.tool.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** Null becomes "", other text loses surrounding whitespace. */
    public static String normalize(String s) {
        // trim strips only characters up to U+0020, not other Unicode spaces.
        return s == null ? "" : s.trim();
    }
}
