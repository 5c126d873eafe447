/*
 * Holds one process-wide greenDAO session in a static field. init opens the named database through
 * MyOpenHelper and creates the session, and getDaoSession returns it, which is null until init has
 * run. Calling init again replaces both the helper and the session.
 */
package com.dravavio.database_dravavio.Util;

import android.content.Context;
import android.util.Log;

import com.dravavio.database_dravavio.db.DaoMaster;
import com.dravavio.database_dravavio.db.DaoSession;

public class DataBeseManager {
    private static MyOpenHelper helper;
    public static DaoSession daoSession;
    public static DataBeseManager instance;

    public static DaoSession getDaoSession(){
       return daoSession;
    }

    public static DataBeseManager getInstance(){
        if(instance == null) {
            instance = new DataBeseManager();
        }
        return instance;
    }

    public static void init (Context context,String dbName){
        Log.d("数据库","初始化");
        helper = new MyOpenHelper(context, dbName, null);
        Log.d("数据库","创建 helper"+helper.getDatabaseName());
        // Opening the writable database runs schema creation on a new file, or
        // MyOpenHelper.onUpgrade when the stored version is older.
        DaoMaster dao = new DaoMaster(helper.getWritableDatabase());
        daoSession = dao.newSession();
        Log.d("数据库","创建 daoSession"+daoSession.getChatAdDaoEntityDao());
    }
}
