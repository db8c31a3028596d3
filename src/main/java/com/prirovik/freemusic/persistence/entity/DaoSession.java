/*
 * Builds one DAO per table for a session from the configs DaoMaster registered. Each DAO gets its
 * own copy of the config with the requested identity scope, and both DAOs are registered by entity
 * class so generic session calls can find them.
 */
package com.prirovik.freemusic.persistence.entity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig playListsDaoConfig;
    private final DaoConfig videosDaoConfig;

    private final PlayListsEntityDao playListsEntityDao;
    private final VideosEntityDao videosEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from the shared config and from other
        // sessions.
        playListsDaoConfig = daoConfigMap.get(PlayListsEntityDao.class).clone();
        playListsDaoConfig.initIdentityScope(type);

        videosDaoConfig = daoConfigMap.get(VideosEntityDao.class).clone();
        videosDaoConfig.initIdentityScope(type);

        playListsEntityDao = new PlayListsEntityDao(playListsDaoConfig, this);
        videosEntityDao = new VideosEntityDao(videosDaoConfig, this);

        // Lets session-level insert, load and delete calls find the right DAO from the entity's
        // class.
        registerDao(PlayListEntity.class, playListsEntityDao);
        registerDao(VideoEntity.class, videosEntityDao);
    }

    public PlayListsEntityDao getPlayListsEntityDao() {
        return playListsEntityDao;
    }

    public VideosEntityDao getVideosEntityDao() {
        return videosEntityDao;
    }

}
