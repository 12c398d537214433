// Stand-in for the vendor's BLE-mesh SDK greenDAO class MeshDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import com.telink.bluetooth.storage.entity.Mesh;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class MeshDao extends TextDao<Mesh> {

    public static final String TABLENAME = "MESH";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
    }

    public MeshDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected Mesh newEntity() {
        return new Mesh();
    }
}
