// Stand-in for the vendor's IoT SDK class DataPoint (not served by any registry): the tree uses it only as a type.
package io.xlink.wifi.sdk.bean;

/**
 * One data point of a device; the tree only passes these around in lists.
 */
public class DataPoint {
}
