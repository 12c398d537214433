// Stand-in for the vendor's BLE-mesh SDK greenDAO class ProfileDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import com.telink.bluetooth.storage.entity.Profile;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ProfileDao extends TextDao<Profile> {

    public static final String TABLENAME = "PROFILE";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
    }

    public ProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected Profile newEntity() {
        return new Profile();
    }
}
