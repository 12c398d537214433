/*
 * Runs a home's place document through a full round trip: a cloud account gets a home whose
 * property holds DOCUMENT, the document is fetched through HttpAgent and parsed by PlaceBean into
 * the device, room, scene and place managers, then pushed back and compared member by member. It
 * ends by renaming the home, dropping the singletons as a new process would, and reading the
 * stored place again. answer turns each callback request into a blocking call by running the main
 * looper until a result arrives, and assertContains does the deep comparison.
 */
package com.garnorex.ble.library;

import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.HomeEntity;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.bean.Room;
import com.garnorex.ble.library.bean.Scene;
import com.garnorex.ble.library.bean.SubscribeDevice;
import com.garnorex.ble.library.http.HttpAgent;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.PlaceManage;
import com.garnorex.ble.library.manage.RoomManage;
import com.garnorex.ble.library.manage.SceneManage;
import com.garnorex.ble.library.utils.SharedPreferencesUtil;
import com.garnorex.bluetooth.AppTest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.Header;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** A place document from the cloud parsed into the managers, then pushed back with the same content. */
public class PlaceDocumentTest extends AppTest {
    /**
     * The same address registers the account and appears as the document's adminBean emailAddress,
     * so the parsed owner is the signed-in user.
     */
    private static final String EMAIL = "owner@example.com";
    /**
     * Written with single quotes and turned into JSON by the replace at the end, so no value here
     * may contain an apostrophe. Device 1 belongs to group 32771 through groupsArray, device 4
     * carries three group ids of its own, and scene 1 has two actions.
     */
    private static final String DOCUMENT = ("{'placeName':'Cottage','createDate':'2024-03-01 08:00:00',"
            + "'adminBean':{'emailAddress':'owner@example.com','username':'Owner'},'deviceIdRecord':4,'maxGroupAddress':32771,"
            + "'bulbsArray':[{'deviceAddr':1,'displayName':'Desk','bulbType':3,'icon':'lamp','fengWeiID':'F1','showOnHome':true,"
            + "'senceCount':1,'curVersion':'V2.0','keyArray':[1,2],'remoteAddressList':['4'],'oneGroupList':['32785'],"
            + "'twoGroupList':[],'allGroupList':['32785','32787'],'timerArray':[{'sceneId':1,'timerId':7}]},"
            + "{'deviceAddr':2,'displayName':'Hall','bulbType':18,'icon':'a60','showOnHome':false,'curVersion':'V2.1','timerArray':[]},"
            + "{'deviceAddr':4,'displayName':'Remote','bulbType':241,'icon':'remote','remoteGroupOneID':32785,"
            + "'remoteGroupTwoID':32786,'remoteGroupThreeID':32787}],"
            + "'sceneArray':[{'sceneId':1,'name':'Evening','hm_hours':19,'hm_minutes':30,'isTimer':true,'state':true,'cycle':62,"
            + "'iconName':'moon','showOnHomeScreen':true,'actionArray':["
            + "{'bulb':{'deviceAddr':1,'timerArray':[{'sceneId':1,'timerId':7}]},'bright':0.5,'bulbIsOn':true,'color':'#FF8000'},"
            + "{'bulb':{'deviceAddr':2},'bright':1.0,'bulbIsOn':false,'color':'#00FF7F'}]}],"
            + "'groupsArray':[{'groupId':32771,'displayName':'Living','iconName':'tv','showOnHomeScreen':true,"
            + "'bulbsArray':[{'deviceAddr':1},{'deviceAddr':2}]}]}").replace('\'', '"');

    @Test
    public void parsesThePlaceIntoTheManagersAndPushesItBackUnchanged() throws Exception {
        // The cloud side is prepared directly: an account, a home bound to mesh meshA, and
        // DOCUMENT stored as that home's property under the id that addHome returns.
        cloud.register(EMAIL, "Owner", "secret1");
        final int deviceId = cloud.addHome(EMAIL, HttpAgent.PRODUCT_ID, "meshA", "123456");
        cloud.call(EMAIL, "PUT", "/v2/device/" + deviceId + "/property", DOCUMENT);

        // signed in as LoginActivity leaves it, then the home's document read as MainActivity does
        final Map<String, String> login = answer(callback -> HttpAgent.Instance().login(EMAIL, "secret1", callback));
        // The requests below run without the login screen, so the session values it would keep are
        // written here, before any of them is made.
        SharedPreferencesUtil.keepShared("access_token", login.get("access_token"));
        SharedPreferencesUtil.keepShared(Constant.LOGIN_USERNAME, EMAIL);
        SharedPreferencesUtil.keepShared(Constant.LOGIN_USER_NICK_NAME, "Owner");
        List<SubscribeDevice> homes = answer(callback ->
                HttpAgent.Instance().getSubscribeList(Integer.parseInt(login.get("user_id")), callback));
        String document = answer(callback -> HttpAgent.Instance().getDeviceProperty(String.valueOf(deviceId), callback));
        AtomicBoolean parsed = new AtomicBoolean();
        // The listener is set before parsing starts because the parse may finish later; waitFor
        // then drives the main looper until the listener has fired.
        PlaceBean.Instance().setParserFinishListener(meshName -> parsed.set(true));
        // The account has only the one home added above, so index 0 is that home.
        PlaceBean.Instance().parserDeviceProperty(homes.get(0), document);
        waitFor(parsed::get);

        DeviceMange devices = DeviceMange.getInstance();
        // Two bulbs and the remote, at deviceAddr 1, 2 and 4.
        assertEquals(3, devices.getAllDevices().size());
        Device desk = devices.getDeviceByMesh(1);
        // Desk's group id comes from its membership in group 32771, and its timer for scene 1
        // carries timerId 7 as alarmId.
        assertEquals(Arrays.asList("Desk", 3, 32771, 7), Arrays.asList(desk.getName(), desk.getDeviceType(),
                desk.getGroupId(), desk.getScene_time().get(1).alarmId));
        // The remote's remoteGroupOneID, TwoID and ThreeID become its group map in that order.
        assertArrayEquals(new int[]{32785, 32786, 32787}, devices.getDeviceByMesh(4).getGroupMap());
        Room room = RoomManage.getInstance().getRoomById(32771);
        assertEquals(Arrays.asList("Living", "tv", Arrays.asList(1, 2)), Arrays.asList(room.name, room.icon.getName(), room.deviceListId));
        Scene scene = SceneManage.getInstance().getSceneById(1);
        // Scene 1 as parsed: cycle 62 kept as a byte, two actions, the first with bright 0.5 read
        // as 50 and color #FF8000 read as the opaque 0xFFFF8000.
        assertEquals(Arrays.asList("Evening", 19, 30, (byte) 62, 2, 50, 0xFFFF8000), Arrays.asList(scene.getName(),
                scene.getHour(), scene.getMinute(), scene.getWorkDay(), scene.getDeviceIdList().size(),
                scene.getDeviceIdList().get(0).getBrightness(), scene.getDeviceIdList().get(0).getColor()));
        HomeEntity home = PlaceManage.getPlaceManage().getPlaces().get(0);
        assertEquals(Arrays.asList("meshA", "123456", EMAIL, deviceId), Arrays.asList(home.getMeshName(),
                home.getMeshPassword(), home.getOwner(), home.getDeviceId()));
        // Parsing also selects the home: its mesh name and device id are stored, and Constant.name
        // is set to the mesh name.
        assertEquals(Arrays.asList("meshA", "" + deviceId, "meshA"), Arrays.asList(SharedPreferencesUtil.queryValue(
                Constant.SELECTED_HOME), SharedPreferencesUtil.queryValue(Constant.DEVICE_ID), Constant.name));

        PlaceBean.Instance().pushPlace();
        // The push is asynchronous; it counts as done once the cloud's stored property no longer
        // equals the text put there at the start.
        waitFor(() -> !DOCUMENT.equals(cloud.property(deviceId)));
        JsonObject pushed = JsonParser.parseString(cloud.property(deviceId)).getAsJsonObject();
        // Every member of the original document must come back with the same value; members the
        // push adds, such as lastUseDate, are allowed.
        assertContains("", JsonParser.parseString(DOCUMENT), pushed);
        assertEquals(SharedPreferencesUtil.queryValue(Constant.RECENT_UPDATE_TIME), pushed.get("lastUseDate").getAsString());

        // the home renamed as OtherFamilyFragment does it (on a copy), then read again by a new process
        HomeEntity renamed = new Gson().fromJson(new Gson().toJson(home), HomeEntity.class);
        renamed.setNickName("Cabin");
        // renamed is a Gson round-trip copy, so the new nickname reaches PlaceManage only through
        // updatePlace.
        PlaceManage.getPlaceManage().updatePlace(renamed);
        // Dropping the singletons forces the next read to come from stored data, so the assertions
        // below show that the rename was kept.
        newProcess();
        home = PlaceManage.getPlaceManage().getPlaces().get(0);
        assertEquals(Arrays.asList("Cabin", "Owner", "meshA", deviceId), Arrays.asList(home.getNickName(),
                home.getOwnerNickName(), home.getMeshName(), home.getDeviceId()));
    }

    /** Every member of expected is in actual with the same value; arrays have the same length. */
    private static void assertContains(String path, JsonElement expected, JsonElement actual) {
        // fail throws, so the checks below never see a null actual; the message names the path,
        // e.g. .bulbsArray[2].icon.
        if (actual == null) fail(path + " missing");
        if (expected.isJsonObject()) {
            // Walks only expected's members, so extra members in actual pass; the path grows by
            // .key for each level.
            for (Entry<String, JsonElement> member : expected.getAsJsonObject().entrySet()) {
                assertContains(path + "." + member.getKey(), member.getValue(), actual.getAsJsonObject().get(member.getKey()));
            }
        } else if (expected.isJsonArray()) {
            // Arrays must match in length, then are compared element by element with the path
            // growing by [i].
            assertEquals(path + " size", expected.getAsJsonArray().size(), actual.getAsJsonArray().size());
            for (int i = 0; i < expected.getAsJsonArray().size(); i++) {
                assertContains(path + "[" + i + "]", expected.getAsJsonArray().get(i), actual.getAsJsonArray().get(i));
            }
        } else {
            // Primitives and JSON null are compared with JsonElement equality, with the path as
            // the failure message.
            assertEquals(path, expected, actual);
        }
    }

    /** The answer of a cloud request made through HttpAgent. */
    @SuppressWarnings("unchecked")
    private static <T> T answer(Consumer<HttpAgent.ResultCallback<T>> request) {
        // A one-element array, because the anonymous callback can only write into an effectively
        // final variable.
        final Object[] result = new Object[1];
        request.accept(new HttpAgent.ResultCallback<T>() {
            @Override
            public void onSuccess(int code, T response) {
                result[0] = response;
            }

            @Override
            public void onError(Header[] headers, HttpAgent.Error error) {
                // Kept as a value so that answer itself throws it after the wait, carrying the
                // cloud's error code and message.
                result[0] = new AssertionError(error.getCode() + " " + error.getMsg());
            }
        });
        // Runs the main looper until either callback has filled the slot, failing after 10 s.
        waitFor(() -> result[0] != null);
        // An error answer becomes a test failure here instead of a returned value.
        if (result[0] instanceof AssertionError) throw (AssertionError) result[0];
        return (T) result[0];
    }
}
