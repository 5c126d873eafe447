/*
 * Holds one database session for a single entity table: it copies the shared DAO configuration,
 * gives the copy its own identity cache of the requested scope type, builds the entity DAO on that
 * copy, and registers the DAO under the entity class so the session's generic calls can reach it.
 */
package com.dravavio.database_dravavio.db;

import com.dravavio.database_dravavio.bean.ChatAdDaoEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig chatAdDaoEntityDaoConfig;

    private final ChatAdDaoEntityDao chatAdDaoEntityDao;

    public DaoSession(Database db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up below private to this session; the map needs an
        // entry for ChatAdDaoEntityDao, or get returns null and clone throws.
        chatAdDaoEntityDaoConfig = daoConfigMap.get(ChatAdDaoEntityDao.class).clone();
        chatAdDaoEntityDaoConfig.initIdentityScope(identityScopeType);

        chatAdDaoEntityDao = new ChatAdDaoEntityDao(chatAdDaoEntityDaoConfig, this);

        registerDao(ChatAdDaoEntity.class, chatAdDaoEntityDao);
    }
    
    public void clear() {
        chatAdDaoEntityDaoConfig.clearIdentityScope();
    }

    public ChatAdDaoEntityDao getChatAdDaoEntityDao() {
        return chatAdDaoEntityDao;
    }

}
