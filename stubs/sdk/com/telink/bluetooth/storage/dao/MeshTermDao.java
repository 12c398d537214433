// Stand-in for the vendor's BLE-mesh SDK greenDAO class MeshTermDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import com.telink.bluetooth.storage.entity.MeshTerm;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class MeshTermDao extends TextDao<MeshTerm> {

    public static final String TABLENAME = "MESH_TERM";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property MeshId = new Property(1, String.class, "meshId", false, "MESH_ID");
        public final static Property ItemKey = new Property(2, String.class, "itemKey", false, "ITEM_KEY");
    }

    public MeshTermDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected MeshTerm newEntity() {
        return new MeshTerm();
    }
}
