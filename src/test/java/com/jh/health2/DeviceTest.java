/*
 * Drives the device screens and the connection code of the app under Robolectric. Each test sets
 * up simulated wearables and stored device records, builds an activity or sends a broadcast, acts
 * on views or callbacks, and then checks views, toasts, stored preferences and the device info the
 * backend received. Background work is waited on with await for conditions and idleFor for delayed
 * steps. Small helpers build list rows, scan results, connect screens and connection broadcasts,
 * and check what was posted, so each test reads as one user flow.
 */
package com.jh.health2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.altania.iwearkit.data.store.HiHealthDataStore;
import com.altania.iwearkit.data.store.SimulatedWearable;
import com.altania.tdservicesmgr.remote.TdBreathePauseManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.health2.bean.BleEq;
import com.jh.health2.ble.BleBindListActivity;
import com.jh.health2.ble.BleConnectActivity;
import com.jh.health2.ble.BleSearchActivity;
import com.jh.health2.ble.BleSelectActivity;
import com.jh.health2.myutils.BlueUtils;
import com.jh.health2.myutils.DialogUtil;
import com.jh.health2.myutils.PreferencesUtils;
import com.jh.health2.myutils.RefreshDataUtils;
import com.jh.health2.myutils.RefreshTimeAndStateUtils;
import com.jh.health2.network.ConfigUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Device list, select, search, connect, the connection broadcast, the breathing-pause switch. */
public class DeviceTest extends AppTestBase {

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    /**
     * A ListView has no child views until it is laid out, so populateItems has the shadow inflate
     * every adapter row before getChildAt is used. Callers call this again after the data changes
     * to get the rows as they are now.
     */
    private static ListView rows(Activity activity) {
        ListView list = activity.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void deviceListShowsEachDeviceSyncsOnPullConnectsOnTapAndUnbindsOnLongPress() throws Exception {
        login();
        // The first stored record is the watch, so list row 0 and getEq index 0 both refer to it
        // throughout this test.
        SimulatedWearable watch = watch(true, 0);
        SimulatedWearable band = band(false, -1);
        // The band is marked bound separately so that it is listed as well, but it starts out not
        // connected.
        band.bound = true;
        // The battery is written into the stored record and saved back before the screen is built,
        // so the first row can show 85 as a percentage.
        List<BleEq> stored = BlueUtils.getEq(app);
        stored.get(0).batteryInfo = "85";
        BlueUtils.refresh(app, stored);
        // Device info holding a serial number is saved here so that unbinding can later be seen to
        // clear it to an empty string.
        PreferencesUtils.saveEqInfo(app, "{\"DeviceSn\":\"SNWATCH001\"}");
        BleBindListActivity activity = Robolectric.buildActivity(BleBindListActivity.class).setup().get();

        ListView list = rows(activity);
        // With two stored devices, the empty-list image must stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ivEmpty).getVisibility());
        assertEquals(watch.name, text(list.getChildAt(0), R.id.tvName).getText().toString());
        assertEquals("电量:85%", text(list.getChildAt(0), R.id.tvPow).getText().toString());
        assertEquals("已连接", text(list.getChildAt(0), R.id.tvConnState).getText().toString());
        assertEquals("连接设备", text(list.getChildAt(1), R.id.tvConnState).getText().toString());

        // SwipeRefreshLayout keeps its refresh listener in a private field with no getter, so
        // reflection reads it and the pull gesture is simulated by calling onRefresh directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh))).onRefresh();
        // 1.5 seconds of looper time lets the refresh post its toast before the toast is read.
        idleFor(1500);
        assertEquals("数据同步中", ShadowToast.getTextOfLatestToast());
        await("a sync starts", () -> RefreshDataUtils.lastBeginSyncTime > 0);

        // Tapping the band row's state label starts a connection. The condition fetches the rows
        // again on each check because the adapter redraws when the state changes.
        list.getChildAt(1).findViewById(R.id.tvConnState).performClick();
        await("the band connects and shows as connected", () -> band.connected
                && "已连接".equals(text(rows(activity).getChildAt(1), R.id.tvConnState).getText().toString()));

        // The rows are fetched again so that the long press targets the watch's current view and
        // not a stale one.
        list = rows(activity);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Unbinding must shrink both the stored list and the adapter from two entries to one, and
        // the one left must be the band.
        await("the watch is unbound", () -> BlueUtils.getEq(app).size() == 1 && rows(activity).getCount() == 1);
        assertFalse(watch.bound);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals(band.name, BlueUtils.getEq(app).get(0).bleName);
        assertEquals("", PreferencesUtils.getEqInfo(app));
        // The unbind also posts a connection value of "0" to the backend.
        await("the disconnected state is posted", () -> posted(ConfigUtil.sycnDataType_Blue_Cnn, "0"));
    }

    @Test
    public void emptyDeviceListShowsTheEmptyImageAddOpensSelectAndCloseFinishes() {
        // With no stored devices and no login, the list starts empty, so the empty image is shown.
        BleBindListActivity activity = Robolectric.buildActivity(BleBindListActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivEmpty).getVisibility());
        activity.findViewById(R.id.btnAdd).performClick();
        assertEquals(BleSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ivClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectOpensTheSearchForTheChosenModel() {
        // Each model option is tried on a fresh select screen. The HD option must pass H9D20 and
        // the SH option HA580 as the search model, and the select screen closes itself.
        for (int option : new int[]{R.id.rlEqHD, R.id.rlEqSH}) {
            BleSelectActivity activity = Robolectric.buildActivity(BleSelectActivity.class).setup().get();
            activity.findViewById(option).performClick();
            Intent search = shadowOf(activity).getNextStartedActivity();
            assertEquals(BleSearchActivity.class.getName(), search.getComponent().getClassName());
            assertEquals(option == R.id.rlEqHD ? "H9D20" : "HA580", search.getStringExtra("bleName"));
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * The constructor arguments are device, scan record, RSSI and timestamp. With a null scan
     * record, the only thing the search can match on is the device name.
     */
    private static ScanResult scanned(String name, String mac) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        return new ScanResult(device, null, -50, 0);
    }

    @Test
    public void searchListsTheTargetModelOnceAndConnectOpensTheConnectScreen() {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // The adapter is enabled, so the search asks for no Bluetooth-enable step, and one
        // matching result is queued on the scanner before the screen starts.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(scanned("HUAWEI WATCH H9D20-1A2B", "AA:BB:CC:00:00:01"));
        Intent intent = new Intent(app, BleSearchActivity.class).putExtra("bleName", "H9D20");
        BleSearchActivity activity = Robolectric.buildActivity(BleSearchActivity.class, intent).setup().get();

        assertEquals("正在搜索HUAWEI H9D20设备", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(R.drawable.hw_hd_sb, shadowOf(((ImageView) activity.findViewById(R.id.ivBack)).getDrawable()).getCreatedFromResId());
        // The permission panel stays visible until the permission request is answered.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premissionRl).getVisibility());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).containsAll(
                Arrays.asList("android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_SCAN")));
        grantRequestedPermissions(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.premissionRl).getVisibility());
        Button search = activity.findViewById(R.id.btnSearch);
        // Once permissions are granted, scanning runs and the button offers to stop it.
        assertEquals("停止扫描", search.getText().toString());

        // The scan callback the activity registered is taken from the shadow scanner so that
        // results can be fed to it directly.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Of these four results, the band does not match the H9D20 model, "Sports H9D20" lacks the
        // prefix the first and last share, and :01 repeats the queued result. Only :01 and :04 are
        // expected, so the list holds 2 entries with :04 second.
        for (ScanResult result : new ScanResult[]{scanned("HUAWEI WATCH H9D20-1A2B", "AA:BB:CC:00:00:01"),
                scanned("HUAWEI Band HA580-3C4D", "AA:BB:CC:00:00:02"), scanned("Sports H9D20", "AA:BB:CC:00:00:03"),
                scanned("HUAWEI WATCH H9D20-5E6F", "AA:BB:CC:00:00:04")}) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        // Zero idle time still runs the list updates that the callback posted to the main looper.
        idleFor(0);
        ListView list = rows(activity);
        assertEquals(2, list.getCount());
        assertEquals("AA:BB:CC:00:00:04", text(list.getChildAt(1), R.id.tvBleMac).getText().toString());

        // Stopping and then restarting the scan asks for permissions again, so they are granted
        // again before the button shows the running state.
        search.performClick();
        assertEquals("开始扫描", search.getText().toString());
        search.performClick();
        grantRequestedPermissions(activity);
        assertEquals("停止扫描", search.getText().toString());
        // After 10 seconds of looper time the scan has stopped by itself, and the button offers to
        // start again.
        idleFor(10_000);
        assertEquals("开始扫描", search.getText().toString());

        // Connecting from row 0 hands that row's name and MAC to the connect screen and closes the
        // search.
        list.getChildAt(0).findViewById(R.id.btnConnect).performClick();
        Intent connect = shadowOf(activity).getNextStartedActivity();
        assertEquals(BleConnectActivity.class.getName(), connect.getComponent().getClassName());
        assertEquals("HUAWEI WATCH H9D20-1A2B", connect.getStringExtra("bleName"));
        assertEquals("AA:BB:CC:00:00:01", connect.getStringExtra("bleMac"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchWithBluetoothRefusedSaysSoAndThePermissionPanelShowsOnlyOnce() {
        // Bluetooth is off, so after the permission grant the search must first ask the user to
        // turn it on.
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        Intent intent = new Intent(app, BleSearchActivity.class).putExtra("bleName", "HA580");
        BleSearchActivity activity = Robolectric.buildActivity(BleSearchActivity.class, intent).setup().get();
        assertEquals("正在搜索HUAWEI HA580设备", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        grantRequestedPermissions(activity);

        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // A cancelled enable request leads to a toast saying the search cannot run.
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        assertEquals("蓝牙未开启,无法搜索设备!", ShadowToast.getTextOfLatestToast());

        // A second search screen with the same intent keeps the permission panel hidden.
        BleSearchActivity again = Robolectric.buildActivity(BleSearchActivity.class, intent).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.premissionRl).getVisibility());
    }

    /**
     * Builds a connect screen for the device's name and the given MAC. The MAC may differ from the
     * device's own, or be null, to test the failure paths.
     */
    private BleConnectActivity connectScreen(SimulatedWearable device, String mac) {
        Intent intent = new Intent(app, BleConnectActivity.class).putExtra("bleName", device.name).putExtra("bleMac", mac);
        return Robolectric.buildActivity(BleConnectActivity.class, intent).setup().get();
    }

    @Test
    public void agreeingConnectsTheWatchStoresItAndResetsItsSyncDates() {
        SimulatedWearable watch = watch(false, null);
        // The step-data sync-time key for this device is set to 123 beforehand, so that the reset
        // to 0 after a successful connection can be seen.
        String stepKey = RefreshTimeAndStateUtils.getRefreshKey(app, RefreshTimeAndStateUtils.REFRESH_TYPE_STEP, watch.name);
        PreferencesUtils.saveSyncTime(app, stepKey, 123L);
        BleConnectActivity activity = connectScreen(watch, watch.mac);

        activity.findViewById(R.id.btnAgree).performClick();
        // Agreeing opens the shared progress dialog, DialogUtil.dlg, which the test reads as
        // static state.
        assertTrue(DialogUtil.dlg.isShowing());
        await("the connection finishes the screen", activity::isFinishing);
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        // The dialog keeps its last message after closing. Here that message is the prompt to act
        // on the watch, which is shown before the screen finishes.
        assertEquals("请在手表上操作...", ((TextView) DialogUtil.dlg.findViewById(R.id.textView1)).getText().toString());
        assertFalse(DialogUtil.dlg.isShowing());
        BleEq stored = BlueUtils.getEq(app).get(0);
        assertEquals(watch.mac, stored.bleMac);
        // A stored state of 0 is what the tests treat as connected.
        assertEquals(0, (int) stored.state);
        assertEquals(0L, (long) PreferencesUtils.getSyncTime(app, stepKey));
    }

    @Test
    public void failedConnectionsShowTheirErrorCodes() {
        SimulatedWearable band = band(false, null);
        // With connectFailState set to 5, the simulated band fails, and the detail text must end
        // with error code 5 and name the device.
        band.connectFailState = 5;
        BleConnectActivity activity = connectScreen(band, band.mac);
        activity.findViewById(R.id.btnAgree).performClick();
        TextView detail = activity.findViewById(R.id.tvFailDetail);
        await("the failure", () -> detail.getVisibility() == View.VISIBLE);
        assertEquals("请重启您的" + band.name + "和手机蓝牙后重试。错误码:5", detail.getText().toString());
        // On failure the dialog last showed the pairing message and is closed.
        assertEquals("配对中...", ((TextView) DialogUtil.dlg.findViewById(R.id.textView1)).getText().toString());
        assertFalse(DialogUtil.dlg.isShowing());

        // A MAC that no simulated device has fails at once with error code 6.
        BleConnectActivity unknown = connectScreen(band, "AA:BB:CC:99:99:99");
        unknown.findViewById(R.id.btnAgree).performClick();
        TextView unknownDetail = unknown.findViewById(R.id.tvFailDetail);
        await("the immediate failure", () -> unknownDetail.getVisibility() == View.VISIBLE);
        assertEquals("连接失败,错误码:6", unknownDetail.getText().toString());

        // With a null MAC, the connect screen rejects the input while being created: it shows a
        // toast and finishes without any tap.
        BleConnectActivity noMac = connectScreen(band, null);
        assertEquals("MAC地址无效", ShadowToast.getTextOfLatestToast());
        assertTrue(noMac.isFinishing());
    }

    /**
     * Sends the data store's connection-state broadcast to this package only, with the state code
     * and device name as extras. In these tests, 2 leads to connected handling and 3 to failure
     * handling.
     */
    private void broadcastState(SimulatedWearable device, int state) {
        app.sendBroadcast(new Intent(HiHealthDataStore.ACTION_CONNECTION_STATE).setPackage(app.getPackageName())
                .putExtra("state", state).putExtra("devName", device.name));
    }

    /**
     * Looks through every device-info post the backend received for one with the given type and
     * value. The value is compared as a string, for example "77" for the battery.
     */
    private boolean posted(int type, String value) {
        return backend.deviceInfo.stream().anyMatch(info ->
                info.get("sycnDataType").getAsInt() == type && info.get("sycnDataValue").getAsString().equals(value));
    }

    @Test
    public void connectedBroadcastSetsTheWatchUpAndStartsASync() {
        login();
        // Logged in, with a bound watch whose stored state starts at -1 and whose battery reads
        // 77.
        SimulatedWearable watch = watch(true, -1);
        watch.battery = 77;
        broadcastState(watch, 2);

        // Starting a sync is the last step of the setup chain, so waiting for it means the earlier
        // steps are done.
        await("the setup chain reaches the sync", () -> RefreshDataUtils.lastBeginSyncTime > 0);
        assertEquals(0, (int) BlueUtils.getEq(app).get(0).state);
        assertEquals(watch.name, PreferencesUtils.getCurrentConEq(app));
        // The stored device info becomes JSON carrying the watch's serial number and an android
        // platformSource.
        JsonObject info = JsonParser.parseString(PreferencesUtils.getEqInfo(app)).getAsJsonObject();
        assertEquals("SNWATCH001", info.get("DeviceSn").getAsString());
        assertEquals("android", info.get("platformSource").getAsString());
        assertEquals("77", BlueUtils.getEq(app).get(0).batteryInfo);
        // The setup chain turns on three health switches on the watch, each set to 1.
        assertEquals(1, (int) watch.switches.get("TRUSleepSwitch"));
        assertEquals(1, (int) watch.switches.get("activeECGSwitch"));
        assertEquals(1, (int) watch.switches.get("stressAutoMeasurementSwitch"));
        // Both the battery value and a connection value of "1" must reach the backend.
        await("battery and connection posted", () -> posted(ConfigUtil.sycnDataType_Blue_quantity, "77")
                && posted(ConfigUtil.sycnDataType_Blue_Cnn, "1"));
    }

    @Test
    public void connectedBroadcastWithoutAUserOnlyStoresTheStateAndTellsThePage() {
        // Without a login, a connected broadcast only updates the stored state and the page.
        SimulatedWearable band = band(true, -1);
        MainActivity activity = startMain();
        broadcastState(band, 2);
        idleFor(1500);
        assertEquals(0, (int) BlueUtils.getEq(app).get(0).state);
        // The page is told the new state through the bridge's sendBleState handler with data "0".
        assertTrue(shadowOf(activity.mLJWebView).getLastEvaluatedJavascript().contains("\"handlerName\":\"sendBleState\",\"data\":\"0\""));
        // No switch is set and nothing is posted when there is no user.
        assertNull(band.switches.get("TRUSleepSwitch"));
        assertTrue(backend.deviceInfo.isEmpty());
    }

    @Test
    public void failedBroadcastMarksTheDeviceDisconnectedAndPostsIt() {
        login();
        SimulatedWearable watch = watch(true, 0);
        PreferencesUtils.saveEqInfo(app, "{\"DeviceSn\":\"SNWATCH001\"}");
        // State 3 marks the stored record -1 and posts a connection value of "0".
        broadcastState(watch, 3);
        await("the disconnected state is posted", () -> posted(ConfigUtil.sycnDataType_Blue_Cnn, "0"));
        assertEquals(-1, (int) BlueUtils.getEq(app).get(0).state);
    }

    @Test
    public void breathPauseSwitchReachesTheDeviceAndItsReplyAnswersTheCallback() {
        SimulatedWearable watch = watch(true, null);
        // -1 serves as the "no reply yet" marker because both 0 and 2 are valid reply codes.
        AtomicInteger result = new AtomicInteger(-1);
        // setEnable 1 turns the watch's sleep breath-pause switch on, and the device answers with
        // code 0.
        TdBreathePauseManager.getInstance().openOrCloseBreathPauseSwitch(watch.mac, watch.mac, "{\"setEnable\":1}",
                (code, data) -> result.set(code));
        await("the device's reply", () -> result.get() != -1);
        assertEquals(0, result.get());
        assertEquals(1, (int) watch.switches.get("sleepBreathePauseSwitch"));

        // setEnable 2 is answered with code 2 before the call returns, so there is no await, and
        // the switch keeps its earlier value of 1.
        TdBreathePauseManager.getInstance().openOrCloseBreathPauseSwitch(watch.mac, watch.mac, "{\"setEnable\":2}",
                (code, data) -> result.set(code));
        assertEquals(2, result.get());
        assertEquals(1, (int) watch.switches.get("sleepBreathePauseSwitch"));
    }
}
