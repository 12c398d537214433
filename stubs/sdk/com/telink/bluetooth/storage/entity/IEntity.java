// Stand-in for the vendor's BLE-mesh SDK interface IEntity (not served by any registry): the marker the storage helpers bind their entity type to.
package com.telink.bluetooth.storage.entity;

/**
 * Marks a class stored through the storage helpers.
 */
public interface IEntity {
}
