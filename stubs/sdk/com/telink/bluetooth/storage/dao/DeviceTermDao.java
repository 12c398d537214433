// Stand-in for the vendor's BLE-mesh SDK greenDAO class DeviceTermDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import com.telink.bluetooth.storage.entity.DeviceTerm;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DeviceTermDao extends TextDao<DeviceTerm> {

    public static final String TABLENAME = "DEVICE_TERM";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property ItemKey = new Property(2, String.class, "itemKey", false, "ITEM_KEY");
    }

    public DeviceTermDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected DeviceTerm newEntity() {
        return new DeviceTerm();
    }
}
