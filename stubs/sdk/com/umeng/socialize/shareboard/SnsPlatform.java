/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize.shareboard): SnsPlatform, the board entry that
 * was tapped; mKeyword is a custom button's keyword, or the target's name.
 */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    public String mKeyword;
}
