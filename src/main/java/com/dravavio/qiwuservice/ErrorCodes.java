/*
 * Service result codes as int constants; SmaatoAdRequester.request compares error source codes
 * against 30001, 30003 and 30007 written as literals rather than through these names.
 */
package com.dravavio.qiwuservice;

public class ErrorCodes {
    public static final int CODE_ACCOUNT_KICKED = 30003;
    public static final int CODE_LOGIN_EXPIRED = 30001;
    public static final int CODE_NETWORK_ERROR = 20002;
    public static final int CODE_SERVICE_UNAVAILABLE = 30037;
    public static final int CODE_SIGN_REQUIRED = 30007;
    public static final int CODE_TOKEN_INVALID = 30002;
}
