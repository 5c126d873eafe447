/*
 * migrate handles each DAO class in the order given. For each one it reads the existing columns,
 * moves the old table aside under a _TEMP name, calls the DAO's static createTable, then copies
 * the rows across with one INSERT ... SELECT. A table that does not exist yet is simply created,
 * with nothing to copy.
 */
package com.dravavio.database_dravavio.Util;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Schema upgrade that keeps the rows: each DAO's table is renamed aside, created anew in the
 * current shape, refilled from the columns both shapes share (a new NOT NULL number column gets
 * 0), and the old table dropped.
 */
public class MigrationHelper {
    private static final MigrationHelper INSTANCE = new MigrationHelper();

    public static MigrationHelper getInstance() {
        return INSTANCE;
    }

    @SafeVarargs
    public final void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = config.tablename;
            String temp = table + "_TEMP";
            // An empty list means the table could not be read, which is taken to mean it does not
            // exist.
            List<String> oldColumns = columns(db, table);
            // Clears a _TEMP table left behind by an earlier run, so the rename below cannot
            // collide with it.
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
            if (!oldColumns.isEmpty()) {
                // The rename must come before createTable, which is called with ifNotExists true;
                // an old table that was not renamed would be kept as is.
                db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + temp + "\"");
            }
            try {
                daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, true);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no createTable in " + daoClass.getName(), e);
            }
            if (oldColumns.isEmpty()) {
                continue;
            }
            StringBuilder into = new StringBuilder();
            StringBuilder from = new StringBuilder();
            // Example: old columns _id and NAME, and new properties _id, NAME, AGE (int) and NOTE
            // (String), give INSERT INTO "T" ("_id","NAME","AGE") SELECT "_id","NAME",0 FROM
            // "T_TEMP". NOTE is left out and gets the new table's default.
            for (Property p : config.properties) {
                String value;
                if (oldColumns.contains(p.columnName)) {
                    value = "\"" + p.columnName + "\"";
                } else if (p.type.isPrimitive()) {
                    value = "0";
                } else {
                    continue;
                }
                into.append(into.length() > 0 ? "," : "").append('"').append(p.columnName).append('"');
                from.append(from.length() > 0 ? "," : "").append(value);
            }
            db.execSQL("INSERT INTO \"" + table + "\" (" + into + ") SELECT " + from + " FROM \"" + temp + "\"");
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    private static List<String> columns(Database db, String table) {
        // LIMIT 0 returns no rows, only the column names.
        try (Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null)) {
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }
}
