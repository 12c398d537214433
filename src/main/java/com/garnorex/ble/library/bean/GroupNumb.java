/*
 * Fixed table of eight constants, each holding three consecutive int values; GROUP0 starts at
 * 0x8011 and GROUP7 ends at 0x8028.
 */
package com.garnorex.ble.library.bean;

public enum GroupNumb {
    GROUP0(new int[]{0x8011,0x8012,0x8013}),
    GROUP1(new int[]{0x8014,0x8015,0x8016}),
    GROUP2(new int[]{0x8017,0x8018,0x8019}),
    GROUP3(new int[]{0x801a,0x801b,0x801c}),
    GROUP4(new int[]{0x801d,0x801e,0x801f}),
    GROUP5(new int[]{0x8020,0x8021,0x8022}),
    GROUP6(new int[]{0x8023,0x8024,0x8025}),
    GROUP7(new int[]{0x8026,0x8027,0x8028}),;


    int[] groups;

    GroupNumb(int[] groups) {
        this.groups = groups;
    }

    public int[] getGroups() {
        return groups;
    }

    /**
     * Enum constants are single shared instances, so this replaces the array for every caller.
     */
    public void setGroups(int[] groups) {
        this.groups = groups;
    }
}
