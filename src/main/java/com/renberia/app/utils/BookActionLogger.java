/*
 * Sends fixed Chinese command phrases to SessionManager2's startNlu, with one static method per
 * action. The item variants append the given name straight after the phrase with no separator, so
 * logItemEventB("X") sends "打开X".
 */
package com.renberia.app.utils;

import com.dravavio.qiwusession.SessionManager2;

public class BookActionLogger {
    public static void logSimpleEvent(){
        SessionManager2.getInstance().startNlu("空行呀");
    }

    /**
     * String concatenation turns a null name into the text "null".
     */
    public static void logItemEventA(String name){
        SessionManager2.getInstance().startNlu( "取消收藏作品" + name);
    }

    public static void logItemEventB(String name){
        SessionManager2.getInstance().startNlu("打开" + name);
    }

    public static void logItemEventC(String name){
        SessionManager2.getInstance().startNlu( "收藏作品" + name);
    }

    public static void logSimpleEventB(){
        SessionManager2.getInstance().startNlu( "开始加载下一页");
    }

    public static void logSimpleEventC(){
        SessionManager2.getInstance().startNlu("重新开始");
    }

    public static void logSimpleEventD(){
        SessionManager2.getInstance().startNlu("推荐作品");
    }

    public static void logSimpleEventE(){
        SessionManager2.getInstance().startNlu("我要上报问题");
    }
}
