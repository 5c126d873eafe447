package com.dravavio.qiwusession;

/**
 * Auto-generated class.
 */
public final class R {

    private R() {
    }

    public static final class string {

        private string() {
        }

        public static final int ActionDeclare = 0x7f110000;

    }

}
