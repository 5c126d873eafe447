package com.dravavio.actionmanager;

public final class R {

    private R() {}

    public static final class string {
        private string() {}
        public static final int ActionDeclare = 2131820544;
    }
}
