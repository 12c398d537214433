/*
 * Tests sharing a home between accounts: QR code and e-mail invitations, accepting or denying
 * them, listing and cancelling members, naming and leaving another person's home, and seeing an
 * owner's later changes. Each test first builds the other accounts' homes and invitations by
 * calling `cloud` directly, then drives the app's screens and checks both what they show and what
 * `cloud` now holds. Helpers in the first group act for other accounts through cloud calls;
 * helpers in the second group open the app's screens and read them. Screen updates arrive
 * asynchronously, so checks poll with `waitFor` instead of asserting at once.
 */
package com.garnorex.bluetooth.homes;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnorex.ble.library.Constant;
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.ble.library.manage.PlaceManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.bluetooth.AppTest;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.MainActivity;
import com.garnorex.bluetooth.ui.places.BleCaptureActivity;
import com.garnorex.bluetooth.ui.places.CreateShareQRCodeActivity;
import com.garnorex.bluetooth.ui.places.ShareToActivity;
import com.garnorex.bluetooth.ui.places.ZoneDetailActivity;
import com.garnorex.bluetooth.ui.places.ZoneShareActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Homes shared between accounts: QR code and e-mail invitations, members, another person's home, cloud pushes. */
public class HomeJobsTest extends AppTest {
    /**
     * Every `signIn` call in these tests is given this light.
     */
    private static final String LAMP = "02:4D:00:00:0E:01 Lamp 0x03 V2.0 1003";
    /**
     * `COTTAGE` and `BARN` are mesh names for other accounts' homes and are compared with
     * `getMeshName`; `OTHER_PASSWORD` is the mesh password `cloud.addHome` receives for those
     * homes.
     */
    private static final String COTTAGE = "Cottage01", BARN = "Barn01", OTHER_PASSWORD = "246810";

    /**
     * Reads back the QR code the app draws and decodes it with ZXing. It then looks up the decoded
     * invite code among the signed-in account's own shares.
     */
    @Test
    public void sharesMyHomeByQrCode() throws Exception {
        signIn("qr@mail.test", LAMP);
        final ImageView image = start(CreateShareQRCodeActivity.class).findViewById(R.id.qrcode_image);
        // The drawable is set after the screen starts, so the bitmap is read only once it exists.
        waitFor(() -> image.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // `RGBLuminanceSource` expects one ARGB int per pixel, row after row. The stride passed to
        // `getPixels` is the bitmap width so that rows are packed with no gap.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        JSONObject invite = new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
        assertEquals("qr@mail.test", invite.getString("user"));
        JSONObject share = share("qr@mail.test", invite.getString("invitecode"));
        assertEquals("qrcode", share.getString("share_mode"));
        assertEquals("pending", share.getString("state"));
    }

    /**
     * Another account makes a QR-mode invitation, which has an empty recipient. The scanned text
     * uses the same JSON shape, `user` plus `invitecode`, that the app's own QR code decodes to in
     * the first test.
     */
    @Test
    public void acceptsASharedHomeByScanningItsQrCode() throws Exception {
        int cottage = home("gran@mail.test", COTTAGE, "Porch");
        String code = invite("gran@mail.test", cottage, "");
        signIn("scan@mail.test", LAMP);
        BleCaptureActivity scanner = scanner();
        scan(scanner, "{\"user\":\"gran@mail.test\",\"invitecode\":\"" + code + "\"}");
        // The acceptance dialog is the one carrying the positive button.
        Dialog accepted = dialogOf(scanner, R.id.dialog_positive_btn);
        assertEquals(scanner.getString(R.string.received_share, "gran@mail.test"), text(accepted, R.id.dialog_msg2));
        accepted.findViewById(R.id.dialog_positive_btn).performClick();
        // Accepting opens the home's detail screen, which labels the home as the other owner's
        // family.
        ZoneDetailActivity detail = next(scanner, ZoneDetailActivity.class);
        assertEquals(COTTAGE, place("gran@mail.test").getMeshName());
        assertEquals(scanner.getString(R.string.other_family, "gran@mail.test"), text(detail, R.id.zone_name));
        // This is a substring check on the JSON text. For example, cottage id 12 would also match
        // a listed id 123.
        assertTrue(cloud.homes("scan@mail.test").contains("\"id\":" + cottage));
    }

    /**
     * Runs three scans on one scanner. A non-invite text only restarts scanning and shows no tip.
     * An already used code shows the cloud's error text and restarts. A code for a home the
     * account already has closes the scanner with `had_share`.
     */
    @Test
    public void scanningRestartsOnANonInviteAndSaysWhenACodeIsUsedOrTheHomeIsMineAlready() throws Exception {
        int cottage = home("pop@mail.test", COTTAGE, "Shed");
        // Both codes are QR-mode invitations to the same cottage.
        String used = invite("pop@mail.test", cottage, ""), second = invite("pop@mail.test", cottage, "");
        cloud.register("first@mail.test", "first", PASSWORD);
        // A different account accepts `used` first, so scanning it later is refused by the cloud.
        cloud.call("first@mail.test", "POST", "/v2/share/device/accept", "{\"invite_code\":\"" + used + "\"}");
        signIn("twice@mail.test", LAMP);
        final BleCaptureActivity scanner = scanner();
        final Camera camera = camera(scanner);
        scan(scanner, "https://example.test/not-an-invite");
        waitFor(() -> camera(scanner) != camera); // the scan starts again, on the camera opened afresh
        assertNull(tip());

        // Each restart replaces the camera object, so the current one is captured again before the
        // next scan is compared against it.
        final Camera again = camera(scanner);
        scan(scanner, "{\"user\":\"pop@mail.test\",\"invitecode\":\"" + used + "\"}");
        waitFor(() -> camera(scanner) != again);
        assertEquals("share is accept", tip()); // the cloud's answer

        // The scanning account accepts a third, fresh invitation directly, so the cottage is
        // already its own. `second` is still unused, and scanning it reaches the "mine already"
        // case rather than a cloud refusal.
        cloud.call("twice@mail.test", "POST", "/v2/share/device/accept",
                "{\"invite_code\":\"" + invite("pop@mail.test", cottage, "") + "\"}");
        scan(scanner, "{\"user\":\"pop@mail.test\",\"invitecode\":\"" + second + "\"}");
        // This case closes the scanner instead of restarting the camera.
        waitFor(scanner::isFinishing);
        assertEquals(scanner.getString(R.string.had_share), tip());
    }

    /**
     * After a successful send, confirming the dialog ends the screen with `RESULT_OK`. The
     * invitation shows up in the recipient's share list with the sender as `from_user` and the
     * state still pending.
     */
    @Test
    public void sharesMyHomeByMail() throws Exception {
        cloud.register("friend@mail.test", "friend", PASSWORD);
        signIn("mailer@mail.test", LAMP);
        ShareToActivity screen = start(ShareToActivity.class);
        send(screen, "friend@mail.test");
        Dialog sent = dialogOf(screen, R.id.dialog_confirm);
        assertEquals(screen.getString(R.string.share_success_tips), text(sent, R.id.dialog_seceond_msg));
        sent.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        JSONArray invitations = new JSONArray(cloud.shares("friend@mail.test"));
        assertEquals(1, invitations.length());
        assertEquals("mailer@mail.test", invitations.getJSONObject(0).getString("from_user"));
        assertEquals("pending", invitations.getJSONObject(0).getString("state"));
    }

    /**
     * Sends each refused address in turn and checks its message. The own address differs from the
     * signed-in one only in letter case and is still refused as the user's own. The confirm button
     * is clicked on each dialog before the next send.
     */
    @Test
    public void sharingByMailChecksTheAddress() throws Exception {
        cloud.register("asked@mail.test", "asked", PASSWORD);
        signIn("checks@mail.test", LAMP);
        // Inviting `asked` beforehand makes the last refused row hit the "already shared" message.
        invite("checks@mail.test", homeOf("checks@mail.test"), "asked@mail.test");
        ShareToActivity screen = start(ShareToActivity.class);
        Object[][] refused = {{"", screen.getString(R.string.enter_share_user)},
                {"not-an-address", screen.getString(R.string.enter_correct_mail)},
                {"Checks@mail.test", screen.getString(R.string.share_tips4)},
                {"asked@mail.test", screen.getString(R.string.had_shared, "asked@mail.test")}};
        for (Object[] address : refused) {
            send(screen, (String) address[0]);
            Dialog dialog = dialogOf(screen, R.id.dialog_confirm);
            assertEquals(address[1], text(dialog, R.id.dialog_seceond_msg));
            dialog.findViewById(R.id.dialog_confirm).performClick();
        }
        // An address with no account shows `share_tips3` as a tip instead of a dialog. The
        // sender's share count stays at the single invitation made before the screen opened, so no
        // refused or unknown address added one.
        send(screen, "nobody@mail.test");
        waitFor(() -> screen.getString(R.string.share_tips3).equals(tip()));
        assertEquals(1, new JSONArray(cloud.shares("checks@mail.test")).length());
    }

    /**
     * Two invitations wait for the signed-in account. The homes screen offers aunt's first, as
     * asserted, and that one is denied. Uncle's is then accepted by opening the screen again.
     */
    @Test
    public void acceptsOrDeniesAnInvitationOnTheHomesScreen() {
        signIn("invited@mail.test", LAMP);
        invite("aunt@mail.test", home("aunt@mail.test", BARN, "Stall"), "invited@mail.test");
        invite("uncle@mail.test", home("uncle@mail.test", COTTAGE, "Porch"), "invited@mail.test");
        ZoneShareActivity homes = start(ZoneShareActivity.class);
        Dialog offer = dialogOf(homes, R.id.dialog_positive_btn);
        assertEquals("aunt@mail.test", text(offer, R.id.dialog_msg1));
        offer.findViewById(R.id.dialog_negative_btn).performClick();
        // This is a substring match on the JSON of aunt's shares, polled until the denial reaches
        // the cloud.
        waitFor(() -> cloud.shares("aunt@mail.test").contains("\"state\":\"deny\""));

        homes = acceptOnHomesScreen("uncle@mail.test");
        // Row 0 is the account's own home from `signIn`, so the accepted home is row 1.
        assertEquals(homes.getString(R.string.other_family, "uncle@mail.test"), rowText(homes, 1, R.id.item_zone_share_name));
        assertFalse(cloud.homes("invited@mail.test").contains(BARN));
    }

    /**
     * The lodger registers without a home and gets one only by accepting the landlord's barn. The
     * test checks that a further invitation is still offered on the homes screen.
     */
    @Test
    public void offersAnInvitationToAnAccountThatOwnsNoHome() {
        cloud.register("lodger@mail.test", "lodger", PASSWORD);
        cloud.call("lodger@mail.test", "POST", "/v2/share/device/accept", "{\"invite_code\":\""
                + invite("landlord@mail.test", home("landlord@mail.test", BARN, "Stall"), "lodger@mail.test") + "\"}");
        logIn("lodger@mail.test"); // the landlord's barn is the only home
        invite("aunt@mail.test", home("aunt@mail.test", COTTAGE, "Porch"), "lodger@mail.test");
        ZoneShareActivity homes = start(ZoneShareActivity.class);
        assertEquals("aunt@mail.test", text(dialogOf(homes, R.id.dialog_positive_btn), R.id.dialog_msg1));
    }

    /**
     * Guest accepts the invitation and later only has one pending. The home row's user count shows
     * "1" although two shares exist.
     */
    @Test
    public void listsMyHomesMembersAndCancelsAShare() throws Exception {
        signIn("host@mail.test", LAMP);
        int home = homeOf("host@mail.test");
        cloud.register("guest@mail.test", "guest", PASSWORD);
        cloud.call("guest@mail.test", "POST", "/v2/share/device/accept",
                "{\"invite_code\":\"" + invite("host@mail.test", home, "guest@mail.test") + "\"}");
        cloud.register("later@mail.test", "later", PASSWORD);
        invite("host@mail.test", home, "later@mail.test");
        final ZoneShareActivity homes = start(ZoneShareActivity.class);
        waitFor(() -> homes.getString(R.string.user_count, "1").equals(rowText(homes, 0, R.id.item_zone_share_users)));
        shadowOf((ListView) homes.findViewById(R.id.zone_share_listView)).performItemClick(0);
        ZoneDetailActivity detail = next(homes, ZoneDetailActivity.class);
        final ListView members = detail.findViewById(R.id.share_listView);
        // Polls because the member list loads after the detail screen opens.
        waitFor(() -> members.getAdapter().getCount() == 3); // guest, later and the "invite" row
        // An accepted member shows `accept_text` and a pending one shows `shared_text`.
        assertEquals("guest@mail.test", rowText(members, 0, R.id.item_share_username));
        assertEquals(detail.getString(R.string.accept_text), rowText(members, 0, R.id.item_share_state));
        assertEquals("later@mail.test", rowText(members, 1, R.id.item_share_username));
        assertEquals(detail.getString(R.string.shared_text), rowText(members, 1, R.id.item_share_state));

        // Clicking a member row opens a dialog with a cancel-share view. Cancelling removes guest
        // from the list and removes the home from guest's cloud list.
        shadowOf(members).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_share_view).performClick();
        waitFor(() -> members.getAdapter().getCount() == 2);
        assertEquals("later@mail.test", rowText(members, 0, R.id.item_share_username));
        assertFalse(cloud.homes("guest@mail.test").contains("\"id\":" + home));
    }

    /**
     * Names the accepted home through the detail screen's edit field, then leaves it. Afterwards
     * the home is gone both from `PlaceManage` and from the account's cloud home list.
     */
    @Test
    public void namesAnotherPersonsHomeAndLeavesIt() {
        signIn("niece@mail.test", LAMP);
        int cottage = home("nan@mail.test", COTTAGE, "Porch");
        invite("nan@mail.test", cottage, "niece@mail.test");
        ZoneShareActivity homes = acceptOnHomesScreen("nan@mail.test");
        shadowOf((ListView) homes.findViewById(R.id.zone_share_listView)).performItemClick(1);
        ZoneDetailActivity detail = next(homes, ZoneDetailActivity.class);
        ((EditText) detail.findViewById(R.id.setting_other_edit)).setText("Granny");
        // The settings tab saves the nickname and closes the detail screen, which is why
        // `isFinishing` holds straight after the click.
        detail.findViewById(R.id.tab_tv_setting).performClick();
        assertTrue(detail.isFinishing());
        assertEquals("Granny", place("nan@mail.test").getNickName());
        // The homes screen is opened afresh so its rows are rebuilt from the stored nickname.
        homes = start(ZoneShareActivity.class);
        assertEquals("Granny", rowText(homes, 1, R.id.item_zone_share_name));

        shadowOf((ListView) homes.findViewById(R.id.zone_share_listView)).performItemClick(1);
        final ZoneDetailActivity leaving = next(homes, ZoneDetailActivity.class);
        leaving.findViewById(R.id.quit_family_btn).performClick();
        Dialog sure = dialogOf(leaving, R.id.dialog_cancel);
        assertEquals(leaving.getString(R.string.sure_unbind, "nan@mail.test"), text(sure, R.id.dialog_seceond_msg));
        sure.findViewById(R.id.dialog_cancel).performClick(); // the button labelled "OK"
        waitFor(leaving::isFinishing);
        assertNull(place("nan@mail.test"));
        assertFalse(cloud.homes("niece@mail.test").contains("\"id\":" + cottage));
    }

    /**
     * The member switches the main screen to the shared cottage. When the owner rewrites the
     * home's document, the shortcut grid follows the change. When the owner cancels the share, the
     * member loses the home and the selected home returns to the member's own `MESH_NAME`.
     */
    @Test
    public void aMemberSeesTheOwnersChangesAndLosesTheHomeWhenTheShareIsCancelled() throws Exception {
        MainActivity main = signIn("member@mail.test", LAMP);
        final int cottage = home("owner@mail.test", COTTAGE, "Porch");
        String code = invite("owner@mail.test", cottage, "member@mail.test");
        acceptOnHomesScreen("owner@mail.test");
        main.findViewById(R.id.title_home).performClick();
        idle();
        // The home chooser is taken from the most recently added window view.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView choices = windows.get(windows.size() - 1).findViewById(R.id.select_home_listView);
        shadowOf(choices).performItemClick(1); // the cottage
        final GridView grid = main.findViewById(R.id.shortcut_gridView);
        // `names` joins the grid's shown names in `List.toString` form, so one light reads
        // "[Porch]".
        waitFor(() -> "[Porch]".equals(names(grid)));

        placeDocument("owner@mail.test", cottage, "Reading lamp"); // as the owner's pushPlace does
        waitFor(() -> "[Reading lamp]".equals(names(grid))); // notification 5
        cloud.call("owner@mail.test", "POST", "/v2/share/device/cancel", "{\"invite_code\":\"" + code + "\"}");
        waitFor(() -> place("owner@mail.test") == null); // notification 3
        assertEquals(MESH_NAME, SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME)); // back to the member's own home
    }

    // ---- the other accounts, through the cloud stand-in ----

    /** Registers owner with a home (mesh name meshName) holding one light, and returns the home's device id. */
    private static int home(String owner, String meshName, String light) {
        cloud.register(owner, owner.substring(0, owner.indexOf('@')), PASSWORD);
        // `addHome` returns the device id that the property, share and assertion calls below all
        // use.
        int home = cloud.addHome(owner, HttpAgent.PRODUCT_ID, meshName, OTHER_PASSWORD);
        placeDocument(owner, home, light);
        return home;
    }

    /**
     * Writes the home's whole property document in one PUT. Its only bulb, at `deviceAddr` 1 with
     * `showOnHome` set, carries the given light name, and the owner is recorded as admin.
     */
    private static void placeDocument(String owner, int home, String light) {
        cloud.call(owner, "PUT", "/v2/device/" + home + "/property", "{\"placeName\":\"Home\",\"lastUseDate\":\""
                + "2024-01-01 10:00:00\",\"adminBean\":{\"emailAddress\":\"" + owner + "\",\"username\":\"" + owner + "\"},"
                + "\"bulbsArray\":[{\"deviceAddr\":1,\"displayName\":\"" + light + "\",\"showOnHome\":true,\"bulbType\":3}]}");
    }

    /** The owner shares the home with to (by e-mail), or by QR code when to is empty; returns the invite code. */
    private static String invite(String owner, int home, String to) {
        try {
            // `user` is the empty string for a QR-mode share. `JSONException` is turned into an
            // `AssertionError`, so callers, lambdas included, need not declare it.
            return new JSONObject(cloud.call(owner, "POST", "/v2/share/device", new JSONObject()
                    .put("share_mode", to.isEmpty() ? "qrcode" : "email").put("user", to).put("device_id", home).toString()))
                    .getString("invite_code");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the id of the first home in the account's cloud list. With an empty list,
     * `getJSONObject(0)` throws, and that surfaces as an `AssertionError`.
     */
    private static int homeOf(String email) {
        try {
            return new JSONArray(cloud.homes(email)).getJSONObject(0).getInt("id");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Searches the account's share list for the invite code and fails the test if no entry has it.
     */
    private static JSONObject share(String email, String inviteCode) throws org.json.JSONException {
        JSONArray shares = new JSONArray(cloud.shares(email));
        for (int i = 0; i < shares.length(); i++) {
            if (shares.getJSONObject(i).getString("invite_code").equals(inviteCode)) return shares.getJSONObject(i);
        }
        throw new AssertionError("no share " + inviteCode);
    }

    // ---- the app ----

    /** Opens the homes screen, accepts the invitation it offers and waits until the owner's home is listed. */
    private static ZoneShareActivity acceptOnHomesScreen(final String owner) {
        final ZoneShareActivity homes = start(ZoneShareActivity.class);
        dialogOf(homes, R.id.dialog_positive_btn).findViewById(R.id.dialog_positive_btn).performClick();
        // A count of 2 means the account's own home plus the accepted one. `place(owner)` being
        // non-null shows the app also stored it in `PlaceManage`.
        waitFor(() -> place(owner) != null && ((ListView) homes.findViewById(R.id.zone_share_listView)).getCount() == 2);
        return homes;
    }

    /**
     * Returns the first stored home whose owner equals the address exactly, or null. Tests use
     * null to prove a home was removed.
     */
    private static HomeEntity place(String owner) {
        for (HomeEntity home : PlaceManage.getPlaceManage().getPlaces()) {
            if (home.getOwner().equals(owner)) return home;
        }
        return null;
    }

    /** The homes screen's scanner, with its preview surface made. */
    private static BleCaptureActivity scanner() {
        ZoneShareActivity homes = start(ZoneShareActivity.class);
        // The homes screen's settings button opens the scanner.
        homes.findViewById(R.id.setting).performClick();
        BleCaptureActivity scanner = next(homes, BleCaptureActivity.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view))
                .getFakeSurfaceHolder();
        // Calls `surfaceCreated` on every registered callback, as if the preview surface had been
        // made. The callback list is copied first so a callback that adds or removes callbacks
        // does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        return scanner;
    }

    private static Camera camera(BleCaptureActivity scanner) {
        // Reads the `CameraManager`'s private `camera` field. Tests compare these references to
        // tell when the camera was reopened.
        return ReflectionHelpers.getField(scanner.getCameraManager(), "camera");
    }

    /** The camera shows a QR code of the text: an NV21 preview frame, luminance plane then a colourless UV plane. */
    private static void scan(BleCaptureActivity scanner, String text) throws Exception {
        Camera camera = camera(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR matrix is encoded at the preview's own size, so each module pixel maps straight
        // onto one luminance byte.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // For a 640 by 480 preview this allocates 460800 bytes: 307200 of luminance, then 153600
        // of chroma. Filling everything with 128 leaves the chroma neutral.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            // A dark module becomes luminance 0 and a light one 255; the chroma half is not
            // touched.
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
        }
        // Delivers the frame through the shadow camera's preview callback, as the camera would.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /**
     * Types the address and presses done, the same way for every address that is tried.
     */
    private static void send(ShareToActivity screen, String address) {
        ((EditText) screen.findViewById(R.id.share_to_edt)).setText(address);
        screen.findViewById(R.id.done).performClick();
    }

    /** The dialog with the view the activity shows last, once it is up. */
    private static Dialog dialogOf(final Activity activity, final int viewId) {
        final Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // A dialog's context wraps the activity, so its base context is compared to pick
                // only this activity's dialogs. The loop does not break, so the last matching
                // dialog in shown order wins.
                if (dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity
                        && dialog.findViewById(viewId) != null) found[0] = dialog;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowText(Activity activity, int row, int id) {
        return rowText((ListView) activity.findViewById(R.id.zone_share_listView), row, id);
    }

    private static String rowText(ListView list, int row, int id) {
        // Builds the row view fresh with a null convert view, so it reads the adapter's current
        // data without any layout pass. A row past the adapter's count is not guarded here.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static String names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView name = grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_device_name);
            // Cells without a name view or with empty text are skipped, so a grid with no named
            // lights gives "[]".
            if (name != null && name.getText().length() > 0) names.add(name.getText().toString());
        }
        return names.toString();
    }

    /** The text of the tip XlinkUtils.shortTips shows (a window of its own), or null. */
    private static String tip() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // Searches from the top window down, so the most recent tip is returned.
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i) instanceof TextView) return ((TextView) windows.get(i)).getText().toString();
        }
        return null;
    }

    /**
     * The boarder owns no home and accepts both of the lender's homes. After picking the first
     * home in the chooser, both shares are cancelled, and the app's home list must become empty.
     */
    @Test
    public void aMemberWhoseHomesAreAllSharedLosesThemAll() throws Exception {
        int cottage = home("lender@mail.test", COTTAGE, "Porch");
        int barn = cloud.addHome("lender@mail.test", HttpAgent.PRODUCT_ID, BARN, OTHER_PASSWORD);
        placeDocument("lender@mail.test", barn, "Stall");
        cloud.register("boarder@mail.test", "boarder", PASSWORD);
        String[] codes = {invite("lender@mail.test", cottage, "boarder@mail.test"), invite("lender@mail.test", barn, "boarder@mail.test")};
        for (String code : codes) {
            cloud.call("boarder@mail.test", "POST", "/v2/share/device/accept", "{\"invite_code\":\"" + code + "\"}");
        }
        // The activity that `logIn` returns leads on to the main screen.
        MainActivity main = next(logIn("boarder@mail.test"), MainActivity.class);
        // Waits until both shared homes have been loaded before the chooser is opened.
        waitFor(() -> PlaceManage.getPlaceManage().getPlaces().size() == 2);
        main.findViewById(R.id.title_home).performClick();
        idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        shadowOf((ListView) windows.get(windows.size() - 1).findViewById(R.id.select_home_listView)).performItemClick(0);
        // Picking row 0 selects the first stored home's mesh name.
        assertEquals(PlaceManage.getPlaceManage().getPlaces().get(0).getMeshName(), SharedPreferencesUtil.queryValue(Constant.SELECTED_HOME));

        for (String code : codes) {
            cloud.call("lender@mail.test", "POST", "/v2/share/device/cancel", "{\"invite_code\":\"" + code + "\"}");
        }
        waitFor(() -> PlaceManage.getPlaceManage().getPlaces().isEmpty()); // notification 3, with no home left to switch to
    }
}
