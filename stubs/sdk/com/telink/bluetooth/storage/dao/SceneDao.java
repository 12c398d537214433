// Stand-in for the vendor's BLE-mesh SDK greenDAO class SceneDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import com.telink.bluetooth.storage.entity.Scene;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class SceneDao extends TextDao<Scene> {

    public static final String TABLENAME = "SCENE";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
    }

    public SceneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected Scene newEntity() {
        return new Scene();
    }
}
