// Stand-in for the vendor's BLE-mesh SDK greenDAO class FollowTheSunDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import com.telink.bluetooth.storage.entity.FollowTheSun;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class FollowTheSunDao extends TextDao<FollowTheSun> {

    public static final String TABLENAME = "FOLLOW_THE_SUN";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
    }

    public FollowTheSunDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected FollowTheSun newEntity() {
        return new FollowTheSun();
    }
}
