/*
 * Runs the firmware update for one light, found in DeviceMange by the mesh address in the intent.
 * loadFirmware picks the image and version for the light's type, and showDevice puts the light in
 * a one-row UpdateAdapter whose button calls startUpdate. startUpdate registers this activity with
 * the application for the three OTA event types and asks TelinkLightService to start sending.
 * performed then moves the progress bar and, on completion or failure, calls finishUpdate, which
 * unregisters, redraws the row and status text, and reconnects the mesh. isUpdating is set for the
 * length of one transfer.
 */
package com.garnorex.bluetooth.ui.update;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnorex.ble.library.ConstantDeviceType;
import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.PlaceBean;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.service.TelinkLightService;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.adapter.UpdateAdapter;
import com.garnorex.bluetooth.ui.BaseActivity;
import com.garnorex.bluetooth.ui.MainActivity;
import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Firmware update of the light with mesh address "Light_MeshAddress". Its revision is compared with
 * the image the application bundles for its type (DIM or CCT); a newer image is sent through the
 * mesh service, with progress, and the mesh is reconnected afterwards.
 */
public class UpdateBulbsActivity extends BaseActivity implements EventListener<String> {
    /**
     * Each type is both registered in startUpdate and matched in performed, so both sides use
     * these same constants.
     */
    private static final String EVENT_OTA_PROGRESS = "com.telink.bluetooth.light.EVENT_OTA_PROGRESS";
    private static final String EVENT_OTA_COMPLETED = "com.telink.bluetooth.light.EVENT_OTA_COMPLETED";
    private static final String EVENT_OTA_FAILED = "com.telink.bluetooth.light.EVENT_OTA_FAILED";

    private Device device;
    /**
     * Stays null when loadFirmware finds no image for the type; latestVersion then stays 0.
     */
    private byte[] firmware;
    private double latestVersion;
    /**
     * Set by startUpdate and cleared only by finishUpdate.
     */
    private boolean isUpdating;
    private ListView listView;
    private TextView versionText, progressText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_bulbs);
        // Called after setContentView because it looks up the layout's views.
        initWidget();
    }

    @Override
    public void initWidget() {
        ((TextView) findViewById(R.id.title)).setText(R.string.firmware_update);
        findViewById(R.id.back).setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.update_version_tv);
        progressText = (TextView) findViewById(R.id.update_progress_tv);
        progressBar = (ProgressBar) findViewById(R.id.update_progress);
        listView = (ListView) findViewById(R.id.update_bulbs_listView);

        // A missing extra reads as mesh address 0.
        device = DeviceMange.getInstance().getDeviceByMesh(getIntent().getIntExtra("Light_MeshAddress", 0));
        // Must run before showDevice, which reads firmware and latestVersion.
        loadFirmware();
        showDevice();
    }

    /**
     * DIM lights take the bundled DIM image, CCT lights the CCT image; other types have none.
     */
    private void loadFirmware() {
        switch (device.getDeviceType()) {
            case ConstantDeviceType.A60_DIM:
            case ConstantDeviceType.BR30_DIM:
            case ConstantDeviceType.PAR30_DIM:
            case ConstantDeviceType.Gu10_DIM:
            case ConstantDeviceType.DL_DIM:
            case ConstantDeviceType.Panel_DIM:
            case ConstantDeviceType.Ceiling_DIM:
            case ConstantDeviceType.PAR38:
                firmware = MyApplication.getApp().getcLifeFirmware();
                latestVersion = MyApplication.getApp().getcLifeVersion();
                break;
            case ConstantDeviceType.A60_CCT:
            case ConstantDeviceType.BR30_CCT:
            case ConstantDeviceType.Gu10_CCT:
            case ConstantDeviceType.DL_CCT:
            case ConstantDeviceType.Panel_CCT:
            case ConstantDeviceType.Ceiling_CCT:
            case ConstantDeviceType.Lamp_CCT:
                firmware = MyApplication.getApp().getcSleepFirmware();
                latestVersion = MyApplication.getApp().getcSleepVersion();
                break;
            default:
                break;
        }
    }

    /**
     * The revision is read without its "V", as the add-device scan and the place parser read it (a
     * home document may keep it, e.g. "V2.0"). An unreadable revision counts as 99, as in
     * Device.isUpdate, so it is never offered an update.
     */
    private boolean isNewer() {
        // Example: "V1.8" becomes "1.8", which is 1.8. If latestVersion were 2.0 and an image were
        // loaded, the result would be true.
        double current = 99;
        try {
            current = Double.parseDouble(device.firmwareRevision.replace("V", "").replace("v", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no image the result is false, whatever the revision.
        return firmware != null && current < latestVersion;
    }

    /**
     * The row's update button is shown only while a newer image exists.
     */
    private void showDevice() {
        // isNewer is read once, when the adapter is built, so finishUpdate rebuilds the adapter to
        // hide the button once the light is current.
        UpdateAdapter adapter = new UpdateAdapter(this, isNewer());
        adapter.setData(new ArrayList<>(Arrays.asList(device)));
        adapter.setOnRightClickListener(new UpdateAdapter.OnRightClickListener() {
            @Override
            public void onRightClick(View v, int position, Device bulb) {
                startUpdate();
            }
        });
        listView.setAdapter(adapter);
        // Three texts: no image for this type, an update from the current revision to
        // latestVersion, or already current.
        if (firmware == null) {
            versionText.setText(R.string.firmware_no_image);
        } else if (isNewer()) {
            versionText.setText(getString(R.string.firmware_version_info, device.firmwareRevision, String.valueOf(latestVersion)));
        } else {
            versionText.setText(getString(R.string.firmware_is_latest, device.firmwareRevision));
        }
    }

    private void startUpdate() {
        // A second tap while a transfer runs is ignored.
        if (isUpdating) {
            return;
        }
        // Only OFFLINE is refused; a light that is ON or OFF can still be updated.
        if (device.getConnectionStatus() == ConnectionStatus.OFFLINE) {
            XlinkUtils.shortTips(getString(R.string.firmware_device_offline));
            return;
        }
        isUpdating = true;
        // The listeners are added before startOta, so events sent early in the transfer are not
        // missed.
        MyApplication.getApp().addEventListener(EVENT_OTA_PROGRESS, this);
        MyApplication.getApp().addEventListener(EVENT_OTA_COMPLETED, this);
        MyApplication.getApp().addEventListener(EVENT_OTA_FAILED, this);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setText(getString(R.string.firmware_updating, 0));
        TelinkLightService.Instance().startOta(device.getMeshAddress(), firmware);
    }

    @Override
    public void performed(Event<String> event) {
        DeviceInfo info = ((DeviceEvent) event).getArgs();
        // The listeners are registered on the application, so events for other mesh addresses are
        // dropped here.
        if (info.meshAddress != device.getMeshAddress()) {
            return;
        }
        switch (event.getType()) {
            case EVENT_OTA_PROGRESS:
                progressBar.setProgress(info.progress);
                progressText.setText(getString(R.string.firmware_updating, info.progress));
                break;
            case EVENT_OTA_COMPLETED:
                // Stored without the "V", as the add-device scan stores it.
                device.firmwareRevision = info.firmwareRevision.replace("V", "").replace("v", "");
                DeviceMange.getInstance().addDevice(device);
                PlaceBean.Instance().pushPlace();
                finishUpdate(R.string.firmware_update_succ);
                break;
            case EVENT_OTA_FAILED:
                // On failure the stored revision is left as it was, so the row still offers the
                // update.
                finishUpdate(R.string.firmware_update_fail);
                break;
        }
    }

    /**
     * The light restarts after an update, so the mesh connection is set up again.
     */
    private void finishUpdate(int message) {
        isUpdating = false;
        // The listener is removed before the screen is redrawn, so no further OTA event reaches
        // it.
        MyApplication.getApp().removeEventListener(this);
        progressBar.setVisibility(View.GONE);
        progressText.setText(message);
        // Rebuilds the row so isNewer is checked against the revision after the update.
        showDevice();
        // The service goes idle before MainActivity.autoConnect starts a new connection to the
        // mesh.
        TelinkLightService.Instance().idleMode(true);
        MainActivity.autoConnect();
    }

    @Override
    public void onClickListener(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also removed here, so leaving during a transfer stops events from reaching a destroyed
        // screen.
        MyApplication.getApp().removeEventListener(this);
    }
}
