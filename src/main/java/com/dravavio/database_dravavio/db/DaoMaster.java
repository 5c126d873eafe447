/*
 * Opens the database and hands out sessions. An OpenHelper creates the QiWuAdInform table when the
 * database is first created, and DevOpenHelper rebuilds it on a schema version upgrade. A
 * DaoMaster built on the open database registers ChatAdDaoEntityDao and creates DaoSession objects
 * that share its DAO configuration.
 */
package com.dravavio.database_dravavio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to DatabaseOpenHelper as the database version; raising it after a column change makes
     * DevOpenHelper drop and recreate the table on the next open, losing all stored rows.
     */
    public static final int SCHEMA_VERSION = 7;
 
    public static void createAllTables(Database db, boolean ifNotExists) {
        ChatAdDaoEntityDao.createTable(db, ifNotExists);
    }
    
    public static void dropAllTables(Database db, boolean ifExists) {
        ChatAdDaoEntityDao.dropTable(db, ifExists);
    }
    
    /**
     * Defines no onUpgrade of its own; the behaviour on a version change comes from a subclass
     * such as DevOpenHelper.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
 
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }
 
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }
 
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
     
    public static class DevOpenHelper extends OpenHelper {
 
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }
 
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
        
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with ifExists true so that a missing table does not abort the upgrade, then
            // onCreate builds the current table; earlier rows are not kept.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
 
    public static DaoSession newDevSession(Context context, String name) {
        // Opens a writable database through DevOpenHelper, so a version mismatch wipes the table
        // here; the returned session uses IdentityScopeType.Session.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registering the DAO class adds its config to daoConfigMap, which both newSession methods
        // pass on to each DaoSession.
        registerDaoClass(ChatAdDaoEntityDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
