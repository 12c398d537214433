// Stand-in for the vendor's BLE-mesh SDK greenDAO class GroupTermDao (not served by any registry): String-keyed, with the Properties the storage helpers query.
package com.telink.bluetooth.storage.dao;

import com.telink.bluetooth.storage.entity.GroupTerm;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class GroupTermDao extends TextDao<GroupTerm> {

    public static final String TABLENAME = "GROUP_TERM";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property GroupId = new Property(1, String.class, "groupId", false, "GROUP_ID");
        public final static Property ItemKey = new Property(2, String.class, "itemKey", false, "ITEM_KEY");
    }

    public GroupTermDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected GroupTerm newEntity() {
        return new GroupTerm();
    }
}
