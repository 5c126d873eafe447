/*
 * Runs generic insert, update, delete and query work for the entity class passed in, mostly
 * through the shared DaoSession looked up by class, with the given DAO used only for insert. The
 * conditions built inside insert, deleteAll(int, int) and queryByQueryBuilderAndId come from
 * ChatAdDaoEntityDao's Uuid and Message properties whatever T is, so those methods fit only tables
 * with such columns. The session is taken when the object is built, so DataBeseManager.init must
 * already have run. Boolean methods return false on any exception.
 */
package com.dravavio.database_dravavio.Util;

import com.dravavio.database_dravavio.db.ChatAdDaoEntityDao;
import com.dravavio.database_dravavio.db.DaoSession;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class CommonDaoUtils<T> {

    private DaoSession mDaoSession;
    private AbstractDao<T, Long> entityDao;
    private Class<T> entityClass;

    public CommonDaoUtils(Class<T> entityClass, AbstractDao<T, Long> entityDao) {
        mDaoSession = DataBeseManager.getDaoSession();
        this.entityClass = entityClass;
        this.entityDao = entityDao;
    }

    /**
     * 表里没有相同 uuid 的记录时插入一条记录
     */
    public void insert(Long uuid, T t) {
        // The insert happens only when no row with this uuid exists; nothing is written
        // when the table already has such a row.
        List<T> tlist = mDaoSession.queryBuilder(entityClass).where(ChatAdDaoEntityDao.Properties.Uuid.eq(uuid)).list();
        // A row already holding this uuid blocks the insert silently, with no return value to tell
        // the caller.
        if (tlist.size() == 0) {
            entityDao.insert(t);
        }
    }

    /**
     * 在一个事务中插入或替换多条记录
     */
    public boolean insertMultiple(final List<T> entities) {
        boolean flag = false;
        try {
            // All the writes share one transaction: if any of them throws, none is kept and the
            // method returns false.
            mDaoSession.runInTx(new Runnable() {
                @Override
                public void run() {
                    for (T entity : entities) {
                        mDaoSession.insertOrReplace(entity);
                    }

                }
            });
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;

    }

    /**
     * 满足条件的记录存在时修改一条记录
     */
    public boolean update(WhereCondition builder,T t) {
        boolean flag = false;
        try {
            List<T> list = mDaoSession.queryBuilder(entityClass).where(builder).list();
            // The condition only checks that some row exists; update then writes t by its own
            // primary key, not the rows that matched. The method returns true even when nothing
            // matched.
            if (list.size() > 0) {
                mDaoSession.update(t);
            }
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;

    }

    /**
     * 按条件删除记录
     */
    public void delete(WhereCondition builder, WhereCondition... builder2) {
        // Exceptions are not caught here; the conditions are joined with AND.
        mDaoSession.queryBuilder(entityClass).where(builder,builder2).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除记录
     */
    public boolean delete(T t) {
        boolean flag = false;
        try {
            mDaoSession.delete(t);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;

    }

    public boolean deleteAll(int group_id, int recod_end) {
        boolean flag = false;
        try {
            // BETWEEN includes both ends, so group_id 3 and recod_end 5 delete rows whose Message
            // is 3, 4 or 5.
            mDaoSession.queryBuilder(entityClass).where(ChatAdDaoEntityDao.Properties.Message.between(group_id, recod_end)).buildDelete().executeDeleteWithoutDetachingEntities();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除当前实体所表示的表中的全部记录
     */
    public boolean deleteAll() {
        boolean flag = false;
        try {
            mDaoSession.deleteAll(entityClass);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;

    }

    /**
     * 查询表里面所有的记录
     */
    public List<T> queryAll() {
        return mDaoSession.loadAll(entityClass);
    }

    /**
     * 根据主键id查询记录
     */
    public T queryById(long key) {
        // greenDAO returns null when no row has this key.
        return mDaoSession.load(entityClass, key);
    }


    /**
     * 使用native sql查询
     */
    public List<T> queryByNativeSql(String sql, String[] selectionArg) {
        // sql is appended to greenDAO's generated select of all columns, so it carries the WHERE
        // part and any later clauses, with each ? bound from selectionArg in order.
        return mDaoSession.queryRaw(entityClass, sql, selectionArg);
    }

    /**
     * 使用条件查询
     */
    public List<T> queryByQueryBuilder(WhereCondition where, WhereCondition... params) {
        return mDaoSession.queryBuilder(entityClass).where(where, params).list();
    }
    public List<T> queryByQueryBuilder(WhereCondition where) {
        return mDaoSession.queryBuilder(entityClass).where(where).list();
    }

    public QueryBuilder<T> queryByQueryBuilderAndId(int group_id, int recod_end) {
        // Uuid values from group_id to recod_end inclusive; the caller runs the returned builder.
        return mDaoSession.queryBuilder(entityClass).where(ChatAdDaoEntityDao.Properties.Uuid.between(group_id, recod_end));
    }
}
