/*
 * Checks each storage helper on a single record: a device term and a group term are found by owner
 * id plus item key, a mesh term is deleted that way and then no longer found under its mesh id,
 * and a product is found by its id alone.
 */
package com.telink.bluetooth.storage;

import com.garnorex.bluetooth.AppTest;
import com.telink.bluetooth.storage.entity.DeviceTerm;
import com.telink.bluetooth.storage.entity.GroupTerm;
import com.telink.bluetooth.storage.entity.MeshTerm;
import com.telink.bluetooth.storage.entity.Product;
import com.telink.bluetooth.storage.helper.DeviceTermDaoHelper;
import com.telink.bluetooth.storage.helper.GroupTermDaoHelper;
import com.telink.bluetooth.storage.helper.MeshTermDaoHelper;
import com.telink.bluetooth.storage.helper.ProductDaoHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The SDK's storage helpers find and delete an owner's terms by the owner's id and the item key. */
public class StorageHelpersTest extends AppTest {

    @Test
    public void termsAreFoundAndDeletedByOwnerIdAndItemKey() {
        DeviceTerm deviceTerm = new DeviceTerm();
        deviceTerm.id = "t1";
        deviceTerm.deviceId = "d1";
        deviceTerm.itemKey = "brightness";
        DeviceTermDaoHelper.getInstance().insert(deviceTerm);
        // findByItemKey gives a list and findUniqueByItemKey the single term for the same pair,
        // here the one with id t1.
        assertEquals(1, DeviceTermDaoHelper.getInstance().findByItemKey("d1", "brightness").size());
        assertEquals("t1", DeviceTermDaoHelper.getInstance().findUniqueByItemKey("d1", "brightness").id);

        MeshTerm meshTerm = new MeshTerm();
        meshTerm.id = "t2";
        meshTerm.meshId = "m1";
        meshTerm.itemKey = "password";
        MeshTermDaoHelper.getInstance().insert(meshTerm);
        assertEquals(1, MeshTermDaoHelper.getInstance().findByItemKey("m1", "password").size());
        MeshTermDaoHelper.getInstance().deleteByItemKey("m1", "password");
        // The deleted term was the only one under m1, so nothing is left for that mesh at all.
        assertEquals(0, MeshTermDaoHelper.getInstance().findByMeshId("m1").size());

        GroupTerm groupTerm = new GroupTerm();
        groupTerm.id = "t3";
        groupTerm.groupId = "g1";
        groupTerm.itemKey = "name";
        GroupTermDaoHelper.getInstance().insert(groupTerm);
        assertEquals(1, GroupTermDaoHelper.getInstance().findByItemKey("g1", "name").size());

        Product product = new Product();
        product.id = "p1";
        ProductDaoHelper.getInstance().insert(product);
        // Only the product's id is set, and hasKey looks it up by that id.
        assertTrue(ProductDaoHelper.getInstance().hasKey("p1"));
    }
}
