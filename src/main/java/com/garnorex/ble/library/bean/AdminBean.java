package com.garnorex.ble.library.bean;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;

/**
 * Owner of a place as written into the place document ("adminBean"): the logged-in user's email
 * and nickname.
 */
public class AdminBean {
    private String emailAddress;
    private String username;

    /**
     * Filled from the stored login values on every call. emailAddress holds the value stored under
     * LOGIN_USERNAME.
     */
    public static AdminBean getAdminBean() {
        AdminBean adminBean = new AdminBean();
        adminBean.emailAddress = SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME);
        adminBean.username = SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME);
        return adminBean;
    }
}
