/*
 * Gives access to the ChatAdDaoEntity table through a lazily created singleton that holds the
 * greenDAO DAO in a static field. getInstance must first run after DataBeseManager.init, because
 * it fetches the DAO from the static session. Writes made through addOne and update stamp endTime
 * with the current time. Most delete and update methods catch exceptions and report them as false,
 * while queries let exceptions propagate, and queryById and queryByLike return an unexecuted
 * QueryBuilder.
 */
package com.dravavio.database_dravavio.Util;

import android.util.Log;

import com.dravavio.database_dravavio.bean.ChatAdDaoEntity;
import com.dravavio.database_dravavio.db.ChatAdDaoEntityDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class AdDataBaseAction {
    private static ChatAdDaoEntityDao adDaoEntityDao;
    public static AdDataBaseAction instance;

    /**
     * The null check and assignment are not synchronized, and instance is set before the DAO
     * lookup, so if that lookup throws, later calls get an instance with no DAO.
     */
    public static AdDataBaseAction getInstance(){
        if (instance == null){
            instance = new AdDataBaseAction();
            adDaoEntityDao = DataBeseManager.getDaoSession().getChatAdDaoEntityDao();
        }
        return instance;
    }

    /**
     * 插入 or replace一条数据
     */
    public void addOne(ChatAdDaoEntity entity) {
        // endTime always records the time of this write, whatever value the caller set.
        entity.setEndTime(System.currentTimeMillis());
        // Replaces any row that has the same primary key, inside its own transaction.
        adDaoEntityDao.insertOrReplaceInTx(entity);
    }


    /**
     * 删除全部
     */
    public boolean deleteAll(){
        try{
            adDaoEntityDao.deleteAll();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    /**
     * 1根据UUID删除
     */
    public boolean deleteByUUID(String UUID){
        try {
            // unique() throws when more than one row has this uuid, and the catch turns that into
            // false; when no row matches, the method still returns true.
            ChatAdDaoEntity entity = adDaoEntityDao.queryBuilder().where(ChatAdDaoEntityDao.Properties.Uuid.eq(UUID)).build().unique();
            if(entity!=null){
                adDaoEntityDao.deleteInTx(entity);
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 2删除，根据条件
     */
    public boolean deleteConstraint(WhereCondition queryBuilder){
        try{
            // The delete runs as SQL, so matching entities already loaded stay in greenDAO's
            // identity scope.
            adDaoEntityDao.queryBuilder().where(queryBuilder).buildDelete().executeDeleteWithoutDetachingEntities();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 2删除+，根据多个条件
     */
    public boolean deleteConstraint(WhereCondition queryBuilder, WhereCondition... conditions){
        try{
            // greenDAO joins the first condition and the extra conditions with AND.
            adDaoEntityDao.queryBuilder().where(queryBuilder,conditions).buildDelete().executeDeleteWithoutDetachingEntities();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 3删除单个实体
     */
    public boolean deleteOnly(ChatAdDaoEntity entity){
        try{
            adDaoEntityDao.delete(entity);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 查询全部
     */
    public List<ChatAdDaoEntity> queryAll(){
        return adDaoEntityDao.loadAll();
    }

    /**
     * 1根据uuid查询, 返回 QueryBuilder
     */
    public QueryBuilder<ChatAdDaoEntity> queryById(String UUID) {
        // Nothing runs yet; the caller finishes the query, e.g. with list() or unique().
        return adDaoEntityDao.queryBuilder().where(ChatAdDaoEntityDao.Properties.Uuid.eq(UUID));
    }

    /**
     * 1查询like，根据id
     */
    public QueryBuilder<ChatAdDaoEntity> queryByLike(String id){
        // id goes straight into SQL LIKE, so the caller supplies any wildcards, e.g. "%ab%".
        return adDaoEntityDao.queryBuilder().where(ChatAdDaoEntityDao.Properties.Uuid.like(id));
    }

    /**
     * 2带条件，根据条件查询
     */
    public List<ChatAdDaoEntity> queryByQueryBuilder(WhereCondition queryBuilder){
        return adDaoEntityDao.queryBuilder().where(queryBuilder).list();
    }

    /**
     * 2带条件+，根据多个条件查询
     */
    public List<ChatAdDaoEntity> queryByQueryBuilder(WhereCondition queryBuilder, WhereCondition... conditions){
        return adDaoEntityDao.queryBuilder().where(queryBuilder,conditions).list();
    }
    /**
     * 更新：调用updateInTx
     */
    public boolean update(ChatAdDaoEntity entity) {
        try {
            // As in addOne, the write also sets endTime to now.
            entity.setEndTime(System.currentTimeMillis());
            adDaoEntityDao.updateInTx(entity);
            Log.e("TAG", "update: inside");
            return  true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public void updateById(String id, int isPutDown) {
        // Unlike update, this neither stamps endTime nor catches exceptions, and unique() throws
        // if the uuid matches several rows.
        ChatAdDaoEntity entity = adDaoEntityDao.queryBuilder().where(ChatAdDaoEntityDao.Properties.Uuid.eq(id)).build().unique();
        if (entity!=null){
            entity.setIsPutDown(isPutDown);
            adDaoEntityDao.updateInTx(entity);
        }
    }

    public void updateConstraint(WhereCondition queryBuilder) {
        // The matched entity is written back unchanged, so the only effect is a rewrite of its
        // current values.
        ChatAdDaoEntity entity = adDaoEntityDao.queryBuilder().where(queryBuilder).build().unique();
        if (entity!=null){
            adDaoEntityDao.updateInTx(entity);
        }
    }



}
