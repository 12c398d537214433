// Stand-in for the vendor's BLE-mesh SDK greenDAO class DaoSession (not served by any registry): the session holding the 11 storage DAOs.
package com.telink.bluetooth.storage.dao;

import android.database.sqlite.SQLiteDatabase;

import com.telink.bluetooth.storage.entity.Device;
import com.telink.bluetooth.storage.entity.DeviceTerm;
import com.telink.bluetooth.storage.entity.Group;
import com.telink.bluetooth.storage.entity.GroupTerm;
import com.telink.bluetooth.storage.entity.Mesh;
import com.telink.bluetooth.storage.entity.MeshTerm;
import com.telink.bluetooth.storage.entity.Product;
import com.telink.bluetooth.storage.entity.Profile;
import com.telink.bluetooth.storage.entity.Scene;
import com.telink.bluetooth.storage.entity.SceneTerm;
import com.telink.bluetooth.storage.entity.FollowTheSun;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The storage DAOs on one database, each with a session identity scope (a key loads the same
 * object while the session lives).
 */
public class DaoSession extends AbstractDaoSession {

    private final DeviceDao deviceDao;
    private final DeviceTermDao deviceTermDao;
    private final GroupDao groupDao;
    private final GroupTermDao groupTermDao;
    private final MeshDao meshDao;
    private final MeshTermDao meshTermDao;
    private final ProductDao productDao;
    private final ProfileDao profileDao;
    private final SceneDao sceneDao;
    private final SceneTermDao sceneTermDao;
    private final FollowTheSunDao followTheSunDao;

    /**
     * This constructor takes only the database and fixes the identity scope itself, while
     * greenDAO's generated DaoSession takes the scope type as an argument and clones each DAO's
     * config from a map the DaoMaster builds.
     */
    public DaoSession(SQLiteDatabase db) {
        super(db);
        deviceDao = new DeviceDao(config(db, DeviceDao.class), this);
        registerDao(Device.class, deviceDao);
        deviceTermDao = new DeviceTermDao(config(db, DeviceTermDao.class), this);
        registerDao(DeviceTerm.class, deviceTermDao);
        groupDao = new GroupDao(config(db, GroupDao.class), this);
        registerDao(Group.class, groupDao);
        groupTermDao = new GroupTermDao(config(db, GroupTermDao.class), this);
        registerDao(GroupTerm.class, groupTermDao);
        meshDao = new MeshDao(config(db, MeshDao.class), this);
        registerDao(Mesh.class, meshDao);
        meshTermDao = new MeshTermDao(config(db, MeshTermDao.class), this);
        registerDao(MeshTerm.class, meshTermDao);
        productDao = new ProductDao(config(db, ProductDao.class), this);
        registerDao(Product.class, productDao);
        profileDao = new ProfileDao(config(db, ProfileDao.class), this);
        registerDao(Profile.class, profileDao);
        sceneDao = new SceneDao(config(db, SceneDao.class), this);
        registerDao(Scene.class, sceneDao);
        sceneTermDao = new SceneTermDao(config(db, SceneTermDao.class), this);
        registerDao(SceneTerm.class, sceneTermDao);
        followTheSunDao = new FollowTheSunDao(config(db, FollowTheSunDao.class), this);
        registerDao(FollowTheSun.class, followTheSunDao);
    }

    /**
     * Each DAO gets a fresh DaoConfig with a session identity scope, whatever the caller wants,
     * while greenDAO's generated sessions apply the scope type they were given.
     */
    private static DaoConfig config(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig config = new DaoConfig(db, daoClass);
        config.initIdentityScope(IdentityScopeType.Session);
        return config;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public DeviceTermDao getDeviceTermDao() {
        return deviceTermDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public GroupTermDao getGroupTermDao() {
        return groupTermDao;
    }

    public MeshDao getMeshDao() {
        return meshDao;
    }

    public MeshTermDao getMeshTermDao() {
        return meshTermDao;
    }

    public ProductDao getProductDao() {
        return productDao;
    }

    public ProfileDao getProfileDao() {
        return profileDao;
    }

    public SceneDao getSceneDao() {
        return sceneDao;
    }

    public SceneTermDao getSceneTermDao() {
        return sceneTermDao;
    }

    public FollowTheSunDao getFollowTheSunDao() {
        return followTheSunDao;
    }
}
