/*
 * Maps ChatAdDaoEntity objects to rows of the QiWuAdInform SQLite table for greenDAO's
 * AbstractDao, with the Long id as primary key. Each of the 24 fields has one fixed position
 * shared by every method: Properties ordinal n, cursor column offset+n in the readers, and
 * statement parameter n+1 in the binders. A column that is added or moved must therefore be
 * changed together in Properties, createTable, both bindValues methods, both readEntity methods
 * and the entity constructor. Writes go through bindValues and reads through readEntity or
 * readKey, and after an insert updateKeyAfterInsert copies the new row id into the entity.
 */
package com.dravavio.database_dravavio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dravavio.database_dravavio.bean.ChatAdDaoEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "QiWuAdInform".
*/
public class ChatAdDaoEntityDao extends AbstractDao<ChatAdDaoEntity, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable, which repeat it as a literal
     * instead of reading this constant.
     */
    public static final String TABLENAME = "QiWuAdInform";

    /**
     * Properties of entity ChatAdDaoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, entity field name, primary-key flag and column name;
         * only Id is marked as the key, and its column is _id rather than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property AdType = new Property(2, String.class, "adType", false, "AD_TYPE");
        /**
         * The column is spelled AD_APPID, while localAdAppId's is LOCAL_AD_APP_ID; createTable
         * uses the same spellings, so both must change together.
         */
        public final static Property AdAPPId = new Property(3, String.class, "adAPPId", false, "AD_APPID");
        public final static Property LocalAdAppId = new Property(4, String.class, "localAdAppId", false, "LOCAL_AD_APP_ID");
        public final static Property ThirdAdID = new Property(5, String.class, "thirdAdID", false, "THIRD_AD_ID");
        public final static Property AdPlatform = new Property(6, String.class, "adPlatform", false, "AD_PLATFORM");
        public final static Property CreateTime = new Property(7, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property EndTime = new Property(8, Long.class, "endTime", false, "END_TIME");
        public final static Property Error = new Property(9, String.class, "error", false, "ERROR");
        public final static Property Code = new Property(10, String.class, "code", false, "CODE");
        public final static Property Message = new Property(11, String.class, "message", false, "MESSAGE");
        public final static Property Ecpm = new Property(12, String.class, "ecpm", false, "ECPM");
        public final static Property Ad_title = new Property(13, String.class, "ad_title", false, "AD_TITLE");
        public final static Property Ad_desc = new Property(14, String.class, "ad_desc", false, "AD_DESC");
        public final static Property Ad_content_type = new Property(15, String.class, "ad_content_type", false, "AD_CONTENT_TYPE");
        public final static Property Ad_video_duration = new Property(16, String.class, "ad_video_duration", false, "AD_VIDEO_DURATION");
        public final static Property TestString = new Property(17, String.class, "testString", false, "TEST_STRING");
        /**
         * The six flag properties use int.class, matching the entity's primitive fields and the
         * NOT NULL columns.
         */
        public final static Property IsContains = new Property(18, int.class, "isContains", false, "IS_CONTAINS");
        public final static Property IsLoad = new Property(19, int.class, "isLoad", false, "IS_LOAD");
        public final static Property IsRender = new Property(20, int.class, "isRender", false, "IS_RENDER");
        public final static Property IsExposure = new Property(21, int.class, "isExposure", false, "IS_EXPOSURE");
        public final static Property IsClick = new Property(22, int.class, "isClick", false, "IS_CLICK");
        public final static Property IsPutDown = new Property(23, int.class, "isPutDown", false, "IS_PUT_DOWN");
    }


    public ChatAdDaoEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ChatAdDaoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table; DaoMaster's onCreate passes false, so there SQLite raises an error
        // if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id means inserting a NULL id yields a fresh row id that is never
        // reused after deletes; the flag columns are NOT NULL, which the binders satisfy by always
        // binding them.
        db.execSQL("CREATE TABLE " + constraint + "\"QiWuAdInform\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UUID\" TEXT," + // 1: uuid
                "\"AD_TYPE\" TEXT," + // 2: adType
                "\"AD_APPID\" TEXT," + // 3: adAPPId
                "\"LOCAL_AD_APP_ID\" TEXT," + // 4: localAdAppId
                "\"THIRD_AD_ID\" TEXT," + // 5: thirdAdID
                "\"AD_PLATFORM\" TEXT," + // 6: adPlatform
                "\"CREATE_TIME\" INTEGER," + // 7: createTime
                "\"END_TIME\" INTEGER," + // 8: endTime
                "\"ERROR\" TEXT," + // 9: error
                "\"CODE\" TEXT," + // 10: code
                "\"MESSAGE\" TEXT," + // 11: message
                "\"ECPM\" TEXT," + // 12: ecpm
                "\"AD_TITLE\" TEXT," + // 13: ad_title
                "\"AD_DESC\" TEXT," + // 14: ad_desc
                "\"AD_CONTENT_TYPE\" TEXT," + // 15: ad_content_type
                "\"AD_VIDEO_DURATION\" TEXT," + // 16: ad_video_duration
                "\"TEST_STRING\" TEXT," + // 17: testString
                "\"IS_CONTAINS\" INTEGER NOT NULL ," + // 18: isContains
                "\"IS_LOAD\" INTEGER NOT NULL ," + // 19: isLoad
                "\"IS_RENDER\" INTEGER NOT NULL ," + // 20: isRender
                "\"IS_EXPOSURE\" INTEGER NOT NULL ," + // 21: isExposure
                "\"IS_CLICK\" INTEGER NOT NULL ," + // 22: isClick
                "\"IS_PUT_DOWN\" INTEGER NOT NULL );"); // 23: isPutDown
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error; DaoMaster's upgrade
        // path passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QiWuAdInform\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, ChatAdDaoEntity entity) {
        // Resets parameters left over from an earlier use of this statement; each null field below
        // is then simply skipped, so its parameter stays NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        // Parameter positions are 1-based: property ordinal 0 (id) binds to parameter 1. A null id
        // leaves _id NULL, so the database assigns one on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String adType = entity.getAdType();
        if (adType != null) {
            stmt.bindString(3, adType);
        }
 
        String adAPPId = entity.getAdAPPId();
        if (adAPPId != null) {
            stmt.bindString(4, adAPPId);
        }
 
        String localAdAppId = entity.getLocalAdAppId();
        if (localAdAppId != null) {
            stmt.bindString(5, localAdAppId);
        }
 
        String thirdAdID = entity.getThirdAdID();
        if (thirdAdID != null) {
            stmt.bindString(6, thirdAdID);
        }
 
        String adPlatform = entity.getAdPlatform();
        if (adPlatform != null) {
            stmt.bindString(7, adPlatform);
        }
 
        // Times are bound as longs into INTEGER columns; a null time is stored as NULL.
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(8, createTime);
        }
 
        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(9, endTime);
        }
 
        String error = entity.getError();
        if (error != null) {
            stmt.bindString(10, error);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(11, code);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(12, message);
        }
 
        String ecpm = entity.getEcpm();
        if (ecpm != null) {
            stmt.bindString(13, ecpm);
        }
 
        String ad_title = entity.getAd_title();
        if (ad_title != null) {
            stmt.bindString(14, ad_title);
        }
 
        String ad_desc = entity.getAd_desc();
        if (ad_desc != null) {
            stmt.bindString(15, ad_desc);
        }
 
        String ad_content_type = entity.getAd_content_type();
        if (ad_content_type != null) {
            stmt.bindString(16, ad_content_type);
        }
 
        String ad_video_duration = entity.getAd_video_duration();
        if (ad_video_duration != null) {
            stmt.bindString(17, ad_video_duration);
        }
 
        String testString = entity.getTestString();
        if (testString != null) {
            stmt.bindString(18, testString);
        }
        // Primitive ints cannot be null, so these six are bound unconditionally, which keeps the
        // NOT NULL columns satisfied; isContains, ordinal 18, goes to parameter 19, and isPutDown,
        // ordinal 23, to parameter 24.
        stmt.bindLong(19, entity.getIsContains());
        stmt.bindLong(20, entity.getIsLoad());
        stmt.bindLong(21, entity.getIsRender());
        stmt.bindLong(22, entity.getIsExposure());
        stmt.bindLong(23, entity.getIsClick());
        stmt.bindLong(24, entity.getIsPutDown());
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, ChatAdDaoEntity entity) {
        // Performs the same binding as the DatabaseStatement version above, but for Android's
        // SQLiteStatement type; both must keep identical positions and null handling, or rows
        // written through the two paths would differ.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String adType = entity.getAdType();
        if (adType != null) {
            stmt.bindString(3, adType);
        }
 
        String adAPPId = entity.getAdAPPId();
        if (adAPPId != null) {
            stmt.bindString(4, adAPPId);
        }
 
        String localAdAppId = entity.getLocalAdAppId();
        if (localAdAppId != null) {
            stmt.bindString(5, localAdAppId);
        }
 
        String thirdAdID = entity.getThirdAdID();
        if (thirdAdID != null) {
            stmt.bindString(6, thirdAdID);
        }
 
        String adPlatform = entity.getAdPlatform();
        if (adPlatform != null) {
            stmt.bindString(7, adPlatform);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(8, createTime);
        }
 
        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(9, endTime);
        }
 
        String error = entity.getError();
        if (error != null) {
            stmt.bindString(10, error);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(11, code);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(12, message);
        }
 
        String ecpm = entity.getEcpm();
        if (ecpm != null) {
            stmt.bindString(13, ecpm);
        }
 
        String ad_title = entity.getAd_title();
        if (ad_title != null) {
            stmt.bindString(14, ad_title);
        }
 
        String ad_desc = entity.getAd_desc();
        if (ad_desc != null) {
            stmt.bindString(15, ad_desc);
        }
 
        String ad_content_type = entity.getAd_content_type();
        if (ad_content_type != null) {
            stmt.bindString(16, ad_content_type);
        }
 
        String ad_video_duration = entity.getAd_video_duration();
        if (ad_video_duration != null) {
            stmt.bindString(17, ad_video_duration);
        }
 
        String testString = entity.getTestString();
        if (testString != null) {
            stmt.bindString(18, testString);
        }
        // Same fixed mapping as above: the parameter index is the property ordinal plus one.
        stmt.bindLong(19, entity.getIsContains());
        stmt.bindLong(20, entity.getIsLoad());
        stmt.bindLong(21, entity.getIsRender());
        stmt.bindLong(22, entity.getIsExposure());
        stmt.bindLong(23, entity.getIsClick());
        stmt.bindLong(24, entity.getIsPutDown());
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ChatAdDaoEntity entity) {
        // Returns null for a null entity; for a real entity, a null result means it has no row id
        // yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ChatAdDaoEntity entity) {
        // Reports whether the entity already carries a row id; an entity whose id is null counts
        // as having no key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Returning true tells the base class that instances of this type are mutable, which
        // matches the setter-based readEntity below.
        return true;
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset; the isNull check makes a NULL _id come
        // back as null instead of leaving the result to getLong.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ChatAdDaoEntity readEntity(Cursor cursor, int offset) {
        // The offset is the index of this entity's first column in the cursor row, so the same
        // code can read a row whose columns start later; with offset 5, uuid comes from column 6
        // and isPutDown from column 28. Nullable columns are checked with isNull first, while the
        // six flag columns are read with getInt directly because the table declares them NOT NULL.
        ChatAdDaoEntity entity = new ChatAdDaoEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // adType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // adAPPId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // localAdAppId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // thirdAdID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // adPlatform
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // createTime
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // endTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // error
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // code
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // message
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // ecpm
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // ad_title
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // ad_desc
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // ad_content_type
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // ad_video_duration
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // testString
            cursor.getInt(offset + 18), // isContains
            cursor.getInt(offset + 19), // isLoad
            cursor.getInt(offset + 20), // isRender
            cursor.getInt(offset + 21), // isExposure
            cursor.getInt(offset + 22), // isClick
            cursor.getInt(offset + 23) // isPutDown
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatAdDaoEntity entity, int offset) {
        // Overwrites every field of the existing instance from the row, including setting id to
        // null when _id is NULL, so no stale value survives from the instance's earlier state.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAdType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAdAPPId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocalAdAppId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setThirdAdID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAdPlatform(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreateTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setEndTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setError(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCode(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMessage(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setEcpm(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAd_title(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAd_desc(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAd_content_type(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAd_video_duration(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setTestString(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // Flags are read without an isNull check, matching their NOT NULL columns.
        entity.setIsContains(cursor.getInt(offset + 18));
        entity.setIsLoad(cursor.getInt(offset + 19));
        entity.setIsRender(cursor.getInt(offset + 20));
        entity.setIsExposure(cursor.getInt(offset + 21));
        entity.setIsClick(cursor.getInt(offset + 22));
        entity.setIsPutDown(cursor.getInt(offset + 23));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(ChatAdDaoEntity entity, long rowId) {
        // rowId is the id SQLite assigned to the inserted row; writing it into the entity makes
        // hasKey true afterwards and lets later updates and deletes find the same row. The long is
        // boxed into the Long return value.
        entity.setId(rowId);
        return rowId;
    }
}
