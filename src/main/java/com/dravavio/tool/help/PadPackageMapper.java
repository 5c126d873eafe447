/*
 * Maps a phone channel identifier to a tablet one: when DeviceUtils.isTablet() is true, each of
 * five fixed identifiers is swapped for its paired value, and any other input comes back
 * unchanged.
 */
package com.dravavio.tool.help;

import com.dravavio.tool.utils.DeviceUtils;

/**
 * 手机渠道标识到平板渠道标识的映射
 */
public class PadPackageMapper {
    public static String toPadPackage(String phonePackage) {
        // 平板设备上替换为对应的pad渠道标识
        if (DeviceUtils.isTablet()) {
            // A switch on a null String throws NullPointerException, so on tablets the argument
            // must not be null.
            switch (phonePackage) {
                case "xiaomiad-phone-mobileapp-test":
                    return "xiaowutongyongpad-pad-sdk-test";
                case "jy-xiaomi-phone-mobileapp-pro":
                    return "xiaowuxiaomipad-pad-sdk-pro";
                case "jy-huawei-phone-mobileapp-pro":
                    return "xiaowuhuaweipad-pad-sdk-pro";
                case "jy-oppo-phone-mobileapp-pro":
                    return "xiaowuoppopad-pad-sdk-pro";
                case "vivo-phone-mobileapp-pro":
                    return "xiaowuvivopad-pad-sdk-pro";
            }
        }
        return phonePackage;
    }
}
