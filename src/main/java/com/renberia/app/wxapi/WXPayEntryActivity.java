package com.renberia.app.wxapi;

import com.renberia.app.base.BaseWXPayActivity;

/**
 * WeChat delivers its pay answer to <package>.wxapi.WXPayEntryActivity; BaseWXPayActivity stores it.
 */
public class WXPayEntryActivity extends BaseWXPayActivity {
}
