/*
 * Asset directory names for the wakeup engine, giving baidu/wakeup; prepareAssets has an empty
 * body.
 */
package com.dravavio.baiduaction;

import java.io.File;

public class BaiduPaths {
   public static final String ASSET_DIR = "baidu";
   public static final String WAKEUP_ASSET_DIR = ASSET_DIR + File.separator + "wakeup";

   public static void prepareAssets() {
   }
}
