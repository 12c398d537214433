/*
 * Carries a user string and an invite code as public fields.
 */
package com.garnorex.ble.library.bean;

public class QRCodeInviteEntity {
    public String user;
    public String invitecode;
}
