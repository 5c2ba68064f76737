/*
 * Holds one StepDataDao built from this session's own copy of the master's configuration. The DAO
 * is registered so that session-wide calls on StepData objects reach it.
 */
package com.meldavan.zoulujibuqi.data;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig stepDataDaoConfig;

    private final StepDataDao stepDataDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so the identity scope set next belongs to this session alone; other sessions keep
        // their own caches.
        stepDataDaoConfig = daoConfigMap.get(StepDataDao.class).clone();
        stepDataDaoConfig.initIdentityScope(type);

        stepDataDao = new StepDataDao(stepDataDaoConfig, this);

        registerDao(StepData.class, stepDataDao);
    }

    public StepDataDao getStepDataDao() {
        return stepDataDao;
    }

}
