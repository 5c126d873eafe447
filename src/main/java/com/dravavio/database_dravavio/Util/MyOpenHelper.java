/*
 * Extends greenDAO's generated OpenHelper so that, when the stored schema version is older than
 * the code's, the ChatAdDaoEntity table is handed to MigrationHelper to migrate its structure.
 */
package com.dravavio.database_dravavio.Util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dravavio.database_dravavio.db.ChatAdDaoEntityDao;
import com.dravavio.database_dravavio.db.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class MyOpenHelper extends DaoMaster.OpenHelper {
    public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Called while the database is opened, with oldVersion as stored in the file and newVersion as
     * the version the code expects; only ChatAdDaoEntityDao is passed on for migration.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("version", oldVersion+"---先前和更新之后的版本---"+newVersion);
        // 升级时迁移表结构
        MigrationHelper.getInstance().migrate(db, ChatAdDaoEntityDao.class);
    }
}
