// Stand-in for the vendor's BLE-mesh SDK greenDAO class SceneTermDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import com.telink.bluetooth.storage.entity.SceneTerm;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class SceneTermDao extends TextDao<SceneTerm> {

    public static final String TABLENAME = "SCENE_TERM";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
    }

    public SceneTermDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected SceneTerm newEntity() {
        return new SceneTerm();
    }
}
