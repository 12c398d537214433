/*
 * Callbacks for checking a group row, or a child row, by position.
 */
package com.garnorex.ble.library.bean;

public interface CheckInterface {
    void CheckGroup(int groupPosition, boolean isChecked);

    boolean  CheckChild(int groupPosition, int childPosition,boolean isChecked);
}
