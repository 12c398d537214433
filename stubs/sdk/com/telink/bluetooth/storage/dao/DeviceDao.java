// Stand-in for the vendor's BLE-mesh SDK greenDAO class DeviceDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import com.telink.bluetooth.storage.entity.Device;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DeviceDao extends TextDao<Device> {

    public static final String TABLENAME = "DEVICE";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property MacAddress = new Property(1, String.class, "macAddress", false, "MAC_ADDRESS");
    }

    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected Device newEntity() {
        return new Device();
    }
}
