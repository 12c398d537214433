/*
 * Drives HttpAgent's user and home requests end to end, with users registered either through the
 * agent or directly through cloud, and checks what each request answers. Every request gets its
 * own Answer, which is passed to waitFor before its result or error code is read. The third test
 * sets BaseApplication's access token for one user and then for the other, so the owner's requests
 * and the member's requests run in a fixed order.
 */
package com.garnorex.bluetooth.cloud;

import com.garnorex.ble.library.BaseApplication;
import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.bluetooth.AppTest;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** HttpAgent against the running cloud stand-in. */
public class HttpAgentTest extends AppTest {

    /** Keeps what a request answered: the success payload or the error code. */
    private static class Answer<T> implements HttpAgent.ResultCallback<T>, Callable<Boolean> {
        /**
         * Set only by onSuccess, so it stays null after an error.
         */
        T result;
        /**
         * Stays 0 unless onError runs, which is why the asserts treat 0 as a request that did not
         * fail.
         */
        int errorCode;
        /**
         * Set by both callbacks, so call() turns true on either outcome.
         */
        boolean answered;

        @Override
        public void onSuccess(int code, T result) {
            this.result = result;
            answered = true;
        }

        @Override
        public void onError(Header[] headers, HttpAgent.Error error) {
            errorCode = error.getCode();
            answered = true;
        }

        @Override
        public Boolean call() {
            return answered;
        }
    }

    @Test
    public void registerThenLogIn() {
        Answer<String> registered = new Answer<>();
        HttpAgent.Instance().registerUserByMail("rae@mail.test", "Rae", "rae12345", registered);
        waitFor(registered);
        assertEquals(0, registered.errorCode);
        Answer<Map<String, String>> login = new Answer<>();
        HttpAgent.Instance().login("rae@mail.test", "rae12345", login);
        waitFor(login);
        // The login map holds user_id as a string, so the cloud's numeric id is turned into text
        // before comparing.
        assertEquals(String.valueOf(cloud.userId("rae@mail.test")), login.result.get("user_id"));
        assertFalse(login.result.get("access_token").isEmpty());
    }

    @Test
    public void wrongPasswordGives4001007() {
        // Registered directly through cloud, so only the login goes through HttpAgent.
        cloud.register("sam@mail.test", "Sam", "sam12345");
        Answer<Map<String, String>> login = new Answer<>();
        HttpAgent.Instance().login("sam@mail.test", "wrong123", login);
        waitFor(login);
        assertEquals(4001007, login.errorCode);
    }

    @Test
    public void aHomesPropertySetByItsOwnerIsReadByTheUserWhoAcceptedItsQrShare() throws Exception {
        String[] users = {"own@mail.test", "joins@mail.test"};
        Answer<String> home = new Answer<>(), property = new Answer<>(), share = new Answer<>(), accept = new Answer<>(),
                read = new Answer<>();
        for (String user : users) cloud.register(user, "user", "pass1234");
        Answer<Map<String, String>> owner = new Answer<>();
        HttpAgent.Instance().login(users[0], "pass1234", owner);
        waitFor(owner);
        // The owner's token goes on BaseApplication before the home, property and share requests
        // are made.
        BaseApplication.getApp().setAccessToken(owner.result.get("access_token"));
        HttpAgent.Instance().addSubscribeDevice(owner.result.get("user_id"), "QrMesh01", "123456", "Home", home);
        waitFor(home);
        // The add answer is a JSON string; its device_id feeds the property, share and read
        // requests.
        int deviceId = new JSONObject(home.result).getInt("device_id");
        HttpAgent.Instance().setDeviceProperty(String.valueOf(deviceId), Collections.<String, Object>singletonMap("placeName", "Flat"), property);
        waitFor(property);
        // Shares by qrcode with an empty second argument; the answer's invite_code is what the
        // second user accepts.
        HttpAgent.Instance().shareDevice("qrcode", "", deviceId, share);
        waitFor(share);

        Answer<Map<String, String>> member = new Answer<>();
        HttpAgent.Instance().login(users[1], "pass1234", member);
        waitFor(member);
        // With the member's token set, the accept and the read run as the second user.
        BaseApplication.getApp().setAccessToken(member.result.get("access_token"));
        HttpAgent.Instance().acceptShare(new JSONObject(share.result).getString("invite_code"), accept);
        waitFor(accept);
        assertEquals(0, accept.errorCode);
        HttpAgent.Instance().getDeviceProperty(String.valueOf(deviceId), read);
        waitFor(read);
        // Reading Flat as the member shows that the owner's property is visible once the share is
        // accepted.
        assertEquals("Flat", new JSONObject(read.result).getString("placeName"));
    }
}
