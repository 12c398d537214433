/*
 * Drives the account screens the way a user would, typing into fields and clicking buttons, and
 * checks both what the screens show and what the cloud and stored preferences hold afterwards.
 * Each test starts from a fresh app, often through signIn, which logs in an account with the one
 * light LIGHT and waits for the mesh. Helpers find screens through next, wait on conditions such
 * as a finished activity, a shown banner tip or a fetched nickname, and read texts from views,
 * dialogs and the last window-level toast. The error-path tests feed tables of inputs with the
 * name of the string resource each one must show.
 */
package com.garnorex.bluetooth.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.ble.library.http.RefreshTokenService;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.PlaceManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.bluetooth.AppTest;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.MainActivity;
import com.garnorex.bluetooth.ui.account.AccountManageActivity;
import com.garnorex.bluetooth.ui.account.ForgetAuthActivity;
import com.garnorex.bluetooth.ui.account.LoginActivity;
import com.garnorex.bluetooth.ui.account.ModifyUserInfoActivity;
import com.garnorex.bluetooth.ui.account.RegisterActivity;
import com.garnorex.bluetooth.ui.account.RegisterSucceed;
import com.garnorex.bluetooth.ui.adddevice.AddDeviceActivity;
import com.garnorex.bluetooth.utils.AESUtil;

import io.xlink.wifi.sdk.XlinkAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs from their screens to their results (log in, start logged in, offline use, register, forgotten
 * password, nickname, password, log out, forced re-login), then the error paths those screens branch on.
 */
public class AccountJobsTest extends AppTest {
    /**
     * A node line for signIn: mac, name, product type, firmware revision and firmware id; as the
     * only node it gets mesh address 1.
     */
    private static final String LIGHT = "02:4D:00:00:01:01 Desk 0x03 V2.0 1003";

    // ---- jobs ----

    @Test
    public void logInOpensTheHomeOnTheMeshAndRemembersThePassword() throws Exception {
        MainActivity main = signIn("ann@mail.test", LIGHT);
        waitFor(nicknameFetched()); // the user info is asked for beside the homes and may answer after them
        assertFalse(main.isFinishing());
        assertEquals("ann@mail.test", SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
        assertEquals(PASSWORD, SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD));
        // After login the cloud connection reports as open.
        assertTrue(XlinkAgent.getInstance().isConnectedOuterNet());
        assertEquals(MESH_NAME, Constant.name);
        assertEquals(MESH_PASSWORD, Constant.password);
        // The app id is the account's user id in the cloud.
        assertEquals(cloud.userId("ann@mail.test"), MyApplication.getApp().getAppid());
        assertEquals("ann", SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME));
        assertEquals(1, DeviceMange.getInstance().getAllDevices().size());
        // The password kept in the User_Info preferences is encrypted: it differs from the plain
        // text, yet AESUtil.decrypt gives the plain text back.
        String remembered = main.getSharedPreferences("User_Info", Context.MODE_PRIVATE).getString("Password", "");
        assertNotEquals(PASSWORD, remembered);
        assertEquals(PASSWORD, AESUtil.decrypt(remembered));
    }

    @Test
    public void startLoggedInOpensTheHomeAndLogsInInTheBackground() {
        signIn("carl@mail.test", LIGHT);
        // The token of the first login; a different value later shows that the background login
        // ran.
        final String token = SharedPreferencesUtil.queryValue("access_token");
        // Clears the services recorded so far, so the next one read below is the one this start
        // causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        LoginActivity login = start(LoginActivity.class);
        // Started while logged in, the login screen finishes at once and hands over to
        // MainActivity.
        assertTrue(login.isFinishing());
        next(login, MainActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !token.equals(SharedPreferencesUtil.queryValue("access_token"));
            }
        });
        // The token refresh service is the service that start asked for.
        assertEquals(RefreshTokenService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void offlineUseOpensTheHomeWithANewLocalMesh() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.login_offline).performClick();
        next(login, MainActivity.class);
        // Offline, the app makes its own mesh: a 12-character name and a six-digit password whose
        // first digit is not zero; it becomes the current mesh and no account is stored.
        assertTrue(SharedPreferencesUtil.queryValue(Constant.MESH_NAME).length() == 12);
        assertTrue(SharedPreferencesUtil.queryValue(Constant.MESH_PASSWORD).matches("[1-9]\\d{5}"));
        assertEquals(SharedPreferencesUtil.queryValue(Constant.MESH_NAME), Constant.name);
        assertEquals("", SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
    }

    @Test
    public void registerCreatesTheAccountAndResendsTheActivationMail() {
        LoginActivity first = start(LoginActivity.class);
        first.findViewById(R.id.add_user_btn).performClick();
        final RegisterActivity register = next(first, RegisterActivity.class);
        type(register, R.id.register_edit_email, "dora@mail.test");
        type(register, R.id.register_edit_user, "Dora");
        type(register, R.id.register_edit_password, "dora123");
        register.findViewById(R.id.register_btn).performClick();
        waitFor(finished(register));
        // Registering finishes the screen once the cloud has sent the activation mail.
        assertTrue(cloud.mails().contains("dora@mail.test: account registered"));
        RegisterSucceed succeed = next(register, RegisterSucceed.class);
        succeed.findViewById(R.id.register_succeed_btn).performClick();
        final LoginActivity login = next(succeed, LoginActivity.class);
        assertEquals("dora@mail.test", text(login, R.id.edit_user));
        // The login screen reached from the success screen asks at once about resending the
        // activation mail; here its cancel button is what leads to the resend, as the mail count
        // below shows.
        Dialog resend = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.resend_password_tip), ((TextView) resend.findViewById(R.id.dialog_title)).getText().toString());
        resend.findViewById(R.id.dialog_cancel_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null); // the progress dialog has none
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.resend_succ_title), text(sent.findViewById(R.id.dialog_title), 0));
        assertEquals(login.getString(R.string.resend_succ_content, "dora@mail.test"), text(sent.findViewById(R.id.dialog_msg), 0));
        // One mail from registering and one from the resend.
        assertEquals(2, Collections.frequency(cloud.mails(), "dora@mail.test: account registered"));
    }

    @Test
    public void forgottenPasswordSendsTheMail() {
        // The account exists in the cloud only; no login happens in this test.
        cloud.register("eve@mail.test", "Eve", PASSWORD);
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.forget_password).performClick();
        final ForgetAuthActivity forget = next(login, ForgetAuthActivity.class);
        type(forget, R.id.edit_email, "eve@mail.test");
        forget.findViewById(R.id.forget_auth_send).performClick();
        // The tips panel appears after the cloud has taken the request, and the address it shows
        // is the one typed.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return forget.findViewById(R.id.forget_auth_tips).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("eve@mail.test", text(forget, R.id.text_email));
        assertTrue(cloud.mails().contains("eve@mail.test: reset password"));
    }

    @Test
    public void changeNicknameIsStoredAndShown() {
        AccountManageActivity account = accountScreen(signIn("finn@mail.test", LIGHT));
        // Row 1 of the account list opens the nickname editor, which reuses the
        // change_password_old field for the new name.
        ModifyUserInfoActivity modify = openRow(account, 1);
        type(modify, R.id.change_password_old, "Finnegan");
        modify.findViewById(R.id.done).performClick();
        waitFor(finished(modify));
        // The user record fetched from the cloud holds the new nickname, and the account list row
        // shows it too.
        assertTrue(cloud.call("finn@mail.test", "GET", "/v2/user/" + cloud.userId("finn@mail.test"), null).contains("\"Finnegan\""));
        assertEquals("Finnegan", rowText(account, 1));
        // Success is reported by the window toast that lastToast reads.
        assertEquals(modify.getString(R.string.change_nm_succ), lastToast());
    }

    @Test
    public void changePasswordLetsTheNewPasswordLogIn() {
        AccountManageActivity account = accountScreen(signIn("gus@mail.test", LIGHT));
        // Row 2 opens the password editor: old password, then the new one twice.
        ModifyUserInfoActivity modify = openRow(account, 2);
        type(modify, R.id.change_password_old, PASSWORD);
        type(modify, R.id.change_password_new1, "newpass9");
        type(modify, R.id.change_password_new2, "newpass9");
        modify.findViewById(R.id.done).performClick();
        waitFor(finished(modify));
        // The stored login password follows the change.
        assertEquals("newpass9", SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD));
        // A login request made with no session shows the cloud accepts the new password.
        assertTrue(cloud.call(null, "POST", "/v2/user_auth", "{\"email\":\"gus@mail.test\",\"password\":\"newpass9\"}")
                .contains("access_token"));
    }

    @Test
    public void logOutClosesEveryScreenAndOpensTheFilledInLoginScreen() {
        MainActivity main = signIn("hal@mail.test", LIGHT);
        AccountManageActivity account = accountScreen(main);
        // Logging out must finish every open screen, clear the stored password, stop the token
        // refresh service and disconnect from the cloud.
        account.findViewById(R.id.account_logout_btn).performClick();
        assertTrue(main.isFinishing());
        assertTrue(account.isFinishing());
        assertEquals("", SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD));
        assertEquals(RefreshTokenService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertFalse(XlinkAgent.getInstance().isConnectedOuterNet());
        // The new login screen is already filled with the e-mail and the password.
        LoginActivity login = next(account, LoginActivity.class);
        assertEquals("hal@mail.test", text(login, R.id.edit_user));
        assertEquals(PASSWORD, text(login, R.id.edit_password));
    }

    @Test
    public void logInAsAnotherAccountAfterLogOutRunsOnTheNewLoginScreenAlone() {
        cloud.register("hugo@mail.test", "Hugo", PASSWORD);
        cloud.addHome("hugo@mail.test", HttpAgent.PRODUCT_ID, MESH_NAME, MESH_PASSWORD);
        // Built through a controller so the finished screen can be destroyed below; the account
        // has an empty home only.
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        type(first.get(), R.id.edit_user, "hugo@mail.test");
        type(first.get(), R.id.edit_password, PASSWORD);
        first.get().findViewById(R.id.login_btn).performClick();
        waitFor(finished(first.get()));
        MainActivity main = next(first.get(), MainActivity.class);
        first.pause().stop().destroy(); // as the system ends a finished screen
        idleFor(200); // the main screen shows its first-run guide
        AccountManageActivity account = accountScreen(main);
        account.findViewById(R.id.account_logout_btn).performClick();
        cloud.register("iris@mail.test", "Iris", PASSWORD);
        // The second account's home uses another mesh name.
        cloud.addHome("iris@mail.test", HttpAgent.PRODUCT_ID, "IrisMesh01", MESH_PASSWORD);
        LoginActivity again = next(account, LoginActivity.class);
        type(again, R.id.edit_user, "iris@mail.test");
        type(again, R.id.edit_password, PASSWORD);
        again.findViewById(R.id.login_btn).performClick();
        waitFor(finished(again));
        next(again, MainActivity.class);
        // The first, destroyed login screen must start nothing when the second account logs in.
        assertNull(shadowOf(first.get()).getNextStartedActivity());
    }

    @Test
    public void expiredTokenAsksForANewLogin() {
        AccountManageActivity account = accountScreen(signIn("ida@mail.test", LIGHT));
        ModifyUserInfoActivity modify = openRow(account, 2);
        // A token the cloud does not know makes the next request fail, which must lead to the
        // need-login dialog.
        MyApplication.getApp().setAccessToken("expired");
        type(modify, R.id.change_password_old, PASSWORD);
        type(modify, R.id.change_password_new1, "newpass9");
        type(modify, R.id.change_password_new2, "newpass9");
        modify.findViewById(R.id.done).performClick();
        confirmNewLogin(modify, R.string.need_login);
    }

    @Test
    public void loginElsewhereAsksForANewLogin() {
        MainActivity main = signIn("jay@mail.test", LIGHT);
        // The cloud ends this account's session; the running app must notice without any user
        // action.
        cloud.kickOut("jay@mail.test");
        confirmNewLogin(main, R.string.where_login);
    }

    // ---- error paths ----

    @Test
    public void loginChecksShowTheirTips() {
        LoginActivity login = start(LoginActivity.class);
        // Each row is e-mail, password and the resource name of the tip; these checks run locally,
        // so the tip is read right after the click. A password of 5 characters is too short and
        // one of 17 too long.
        String[][] cases = {{"", "secret1", "enter_mail"}, {"kim@mail.test", "", "enter_password"},
                {"kim@mail.test", "12345", "password_warn"}, {"kim@mail.test", "12345678901234567", "password_too_long"},
                {"kim.mail.test", "secret1", "enter_correct_mail"}};
        for (String[] c : cases) {
            type(login, R.id.edit_user, c[0]);
            type(login, R.id.edit_password, c[1]);
            login.findViewById(R.id.login_btn).performClick();
            // The resource name is the assertion message, so a failing row names itself.
            assertEquals(c[2], string(login, c[2]), text(login, R.id.login_tips));
        }
    }

    @Test
    public void refusedLoginsShowTheMessageOfTheirCode() {
        cloud.register("lea@mail.test", "Lea", PASSWORD);
        // A wrong password: the cloud's refusal selects the user/password tip, and no password is
        // stored.
        LoginActivity login = logIn("lea@mail.test", "wrong12");
        waitFor(tipShown(login, R.string.user_pw_error));
        assertEquals("", SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD));
        // An unregistered address selects the no-account tip.
        waitFor(tipShown(logIn("nobody@mail.test", PASSWORD), R.string.account_no_re));
        // With the cloud stopped the request cannot connect, giving the network tip; finally
        // restarts it so later tests in the class still have a cloud.
        cloud.stop();
        try {
            waitFor(tipShown(logIn("lea@mail.test", PASSWORD), R.string.internet_error));
        } finally {
            restartCloud();
        }
    }

    @Test
    public void newAccountGetsItsHomeCreatedAndGoesToAddDevices() {
        // An account with no home at all.
        cloud.register("max@mail.test", "Max", PASSWORD);
        final LoginActivity login = logIn("max@mail.test", PASSWORD);
        waitFor(finished(login));
        // With no home, login leads to adding devices instead of the main screen.
        next(login, AddDeviceActivity.class);
        String homes = cloud.homes("max@mail.test");
        // The app creates a cloud home whose mac is the local mesh name and selects it.
        assertTrue(homes, homes.contains("\"mac\":\"" + SharedPreferencesUtil.queryValue(Constant.MESH_NAME) + "\""));
        assertEquals(SharedPreferencesUtil.queryValue(Constant.MESH_NAME), SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME));
        final int deviceId = Integer.parseInt(SharedPreferencesUtil.queryValue(Constant.DEVICE_ID));
        // Then waits for the place document stored under the device id the app kept.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cloud.property(deviceId) != null;
            }
        });
    }

    @Test
    public void homeWithoutPlaceDocumentIsMadeLocallyAndPushed() {
        cloud.register("ned@mail.test", "Ned", PASSWORD);
        // A home with no property: the app builds the place locally from the mesh name, then
        // pushes a document.
        final int deviceId = cloud.addHome("ned@mail.test", HttpAgent.PRODUCT_ID, MESH_NAME, MESH_PASSWORD);
        final LoginActivity login = logIn("ned@mail.test", PASSWORD);
        waitFor(finished(login));
        next(login, MainActivity.class);
        assertEquals(MESH_NAME, PlaceManage.getPlaceManage().getPlaces().get(0).getMeshName());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cloud.property(deviceId) != null;
            }
        });
    }

    @Test
    public void registerChecksAndEmailOfALoggedInAccount() {
        // The account is registered and logged in at the cloud, so registering the same address
        // again must show email_unuse.
        cloud.register("ola@mail.test", "Ola", PASSWORD);
        cloud.call(null, "POST", "/v2/user_auth", "{\"email\":\"ola@mail.test\",\"password\":\"" + PASSWORD + "\"}");
        RegisterActivity register = start(RegisterActivity.class);
        String[][] cases = {{"", "Ola", "ola123", "enter_mail"}, {"ola.mail.test", "Ola", "ola123", "enter_correct_mail"},
                {"ola@mail.test", "", "ola123", "user_hint"}, {"ola@mail.test", "Olaolaolaolaolaol", "ola123", "username_too_long"},
                {"ola@mail.test", "Ola", "", "password_hint"}, {"ola@mail.test", "Ola", "ola12", "password_warn"},
                {"ola@mail.test", "Ola", "ola123", "email_unuse"}};
        for (String[] c : cases) {
            type(register, R.id.register_edit_email, c[0]);
            type(register, R.id.register_edit_user, c[1]);
            type(register, R.id.register_edit_password, c[2]);
            register.findViewById(R.id.register_btn).performClick();
            // Every row waits, since the last one needs the cloud's answer; user names of 17
            // characters and passwords of 5 are refused locally.
            waitFor(tipShown(register, register.getResources().getIdentifier(c[3], "string", register.getPackageName())));
        }
    }

    @Test
    public void forgottenPasswordChecksAndUnknownEmail() {
        ForgetAuthActivity forget = start(ForgetAuthActivity.class);
        // Empty, malformed, then unregistered; only the last reaches the cloud.
        String[][] cases = {{"", "enter_register_email"}, {"pia.mail.test", "error_email"}, {"pia@mail.test", "no_register"}};
        for (String[] c : cases) {
            type(forget, R.id.edit_email, c[0]);
            forget.findViewById(R.id.forget_auth_send).performClick();
            waitFor(tipShown(forget, forget.getResources().getIdentifier(c[1], "string", forget.getPackageName())));
        }
        // None of the cases may reveal the sent-mail panel.
        assertEquals(View.GONE, forget.findViewById(R.id.forget_auth_tips).getVisibility());
    }

    @Test
    public void nicknameAndPasswordChecks() {
        AccountManageActivity account = accountScreen(signIn("quinn@mail.test", LIGHT));
        ModifyUserInfoActivity nickname = openRow(account, 1);
        // A blank nickname counts as empty; 17 characters is too long.
        String[][] nicknames = {{" ", "nickname_isnull"}, {"Quinnquinnquinnqu", "username_too_long"}};
        for (String[] c : nicknames) {
            type(nickname, R.id.change_password_old, c[0]);
            nickname.findViewById(R.id.done).performClick();
            assertEquals(string(nickname, c[1]), lastToast());
        }
        // A valid name finishes the editor right after the click.
        type(nickname, R.id.change_password_old, "quinn");
        nickname.findViewById(R.id.done).performClick();
        assertTrue(nickname.isFinishing());
        ModifyUserInfoActivity password = openRow(account, 2);
        // Each row is old, new, repeat and the expected toast. Local checks cover an empty or
        // blank field, an old password of five characters, unequal repeats and a five-character
        // new one; the last row reaches the cloud with a wrong old password.
        String[][] passwords = {{"", "newpass9", "newpass9", "change_pw_old_t1"}, {PASSWORD, " ", "newpass9", "pw_isnull"},
                {PASSWORD, "newpass9", "", "change_pw_old_t2"}, {"12345", "newpass9", "newpass9", "pw_isless"},
                {PASSWORD, "newpass9", "newpass8", "comform_pw"}, {PASSWORD, "new12", "new12", "pw_isless"},
                {"wrong12", "newpass9", "newpass9", "old_password_error"}};
        for (final String[] c : passwords) {
            type(password, R.id.change_password_old, c[0]);
            type(password, R.id.change_password_new1, c[1]);
            type(password, R.id.change_password_new2, c[2]);
            password.findViewById(R.id.done).performClick();
            final String expected = string(password, c[3]);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return expected.equals(lastToast());
                }
            });
        }
        // None of the rows changed the stored password.
        assertEquals(PASSWORD, SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD));
    }

    // ---- helpers ----

    private static LoginActivity logIn(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edit_user, email);
        type(login, R.id.edit_password, password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** Settings tab, then the account row. */
    private static AccountManageActivity accountScreen(MainActivity main) {
        waitFor(nicknameFetched()); // else a late answer to the login's user-info request overwrites the nickname
        main.findViewById(R.id.tab_setting).performClick();
        idle();
        main.findViewById(R.id.setting_account_layout).performClick();
        return next(main, AccountManageActivity.class);
    }

    private static ModifyUserInfoActivity openRow(AccountManageActivity account, int row) {
        ListView list = (ListView) account.findViewById(R.id.account_info_listview);
        // performItemClick needs the row's view, built here from the adapter as the list would
        // show it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        return next(account, ModifyUserInfoActivity.class);
    }

    private static String rowText(AccountManageActivity account, int row) {
        ListView list = (ListView) account.findViewById(R.id.account_info_listview);
        // The right-hand text of the row's view, built fresh from the adapter so it holds the
        // current data.
        return text(list.getAdapter().getView(row, null, list), R.id.manage_account_right_text);
    }

    /** The need-login dialog is shown over the screen; OK clears the password and opens the login screen. */
    private static void confirmNewLogin(final Activity screen, int titleRes) {
        // Waits until a dialog with this title shows, since the session-ending signal arrives
        // asynchronously.
        final String title = screen.getString(titleRes);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_title) != null
                        && title.equals(text(dialog.findViewById(R.id.dialog_title), 0));
            }
        });
        // Confirming must finish the screen, clear the stored password, disconnect from the cloud
        // and open the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("", SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD));
        assertFalse(XlinkAgent.getInstance().isConnectedOuterNet());
        next(screen, LoginActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the view with the id under the view (id 0: the view itself). */
    private static String text(View view, int id) {
        // id 0 returns the view itself, as used for dialog titles and toast views.
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }

    private static String string(Activity activity, String name) {
        // Looks the string up by resource name, so the case tables can list names instead of ids.
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    /** The login keeps the e-mail as the nickname until the cloud's user info answers with the real one. */
    private static Callable<Boolean> nicknameFetched() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the stored nickname no longer contains an @, that is, once it is no
                // longer the e-mail.
                return !SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME).contains("@");
            }
        };
    }

    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** The top banner of the screen shows the string. */
    private static Callable<Boolean> tipShown(final Activity activity, final int stringRes) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the banner's visibility and its text must match, so an older tip with
                // another text keeps the wait going.
                return activity.findViewById(R.id.toast_layout).getVisibility() == View.VISIBLE
                        && activity.getString(stringRes).equals(text(activity, R.id.login_tips));
            }
        };
    }

    /** The text of the last tip the app showed with XlinkUtils.shortTips (a window of its own). */
    private static String lastToast() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        // Searches from the newest window backwards for the first TextView; null when no such
        // window exists.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i) instanceof TextView) return text(views.get(i), 0);
        }
        return null;
    }

    private static void restartCloud() {
        try {
            // Restarts the same cloud instance that the test stopped.
            cloud.start();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
