/*
 * String codes for login outcomes: account login needed, cancellation, and an invalid user token.
 */
package com.dravavio.define;

public class LoginStatus
{
    public static final String NEED_ACCOUNT_LOGIN = "NeedAccountLogin";
    public static final String CANCEL = "Cancel";
    public static final String USER_TOKEN_INVALID_CODE   = "USER_TOKEN_INVALID";
}
