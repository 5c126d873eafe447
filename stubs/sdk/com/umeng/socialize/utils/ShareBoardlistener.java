/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize.utils): the share board's tap listener; media
 * is null for a custom button.
 */
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    void onclick(SnsPlatform platform, SHARE_MEDIA media);
}
