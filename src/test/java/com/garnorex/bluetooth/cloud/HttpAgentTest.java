package com.garnorex.bluetooth.cloud;

import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.bluetooth.AppTest;

import org.apache.http.Header;
import org.junit.Test;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** HttpAgent against the running cloud stand-in. */
public class HttpAgentTest extends AppTest {

    /** Keeps what a request answered: the success payload or the error code. */
    private static class Answer<T> implements HttpAgent.ResultCallback<T>, Callable<Boolean> {
        T result;
        int errorCode;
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
        assertEquals(String.valueOf(cloud.userId("rae@mail.test")), login.result.get("user_id"));
        assertFalse(login.result.get("access_token").isEmpty());
    }

    @Test
    public void wrongPasswordGives4001007() {
        cloud.register("sam@mail.test", "Sam", "sam12345");
        Answer<Map<String, String>> login = new Answer<>();
        HttpAgent.Instance().login("sam@mail.test", "wrong123", login);
        waitFor(login);
        assertEquals(4001007, login.errorCode);
    }
}
