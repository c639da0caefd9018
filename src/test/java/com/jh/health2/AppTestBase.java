package com.jh.health2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.core.app.JobIntentService;
import androidx.core.content.FileProvider;

import com.altania.iwearkit.data.store.HiHealthDataStore;
import com.altania.iwearkit.data.store.SimulatedWearable;
import com.jh.health2.ble.BleBindListActivity;
import com.jh.health2.ble.BleConnectActivity;
import com.jh.health2.myutils.BlueUtils;
import com.jh.health2.myutils.PreferencesUtils;
import com.jh.health2.myutils.RefreshDataUtils;
import com.jh.health2.network.ConfigUtil;
import com.jh.health2.stubs.MedicineBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Each test gets its own backend stand-in (the app pointed at it) and an empty simulated world.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PHONE = "13800000000";
    protected Application app;
    protected MedicineBackend backend;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Libraries keep what they made for an earlier test's app in static maps: FileProvider its
        // roots (directories now gone), JobIntentService its enqueuer (with that app's JobScheduler).
        clearStaticMap(FileProvider.class, "sCache");
        clearStaticMap(JobIntentService.class, "sClassWorkEnqueuer");
        backend = MedicineBackend.start();
        System.setProperty(ConfigUtil.HTTP_URL_PROPERTY, backend.baseUrl());
    }

    private static void clearStaticMap(Class<?> owner, String field) throws Exception {
        Field map = owner.getDeclaredField(field);
        map.setAccessible(true);
        ((Map<?, ?>) map.get(null)).clear();
    }

    @After
    public void stopWorld() {
        HiHealthDataStore.reset();
        backend.stop();
        MainActivity.ins = null;
        BleBindListActivity.ins = null;
        BleConnectActivity.ins = null;
        RefreshDataUtils.lastBeginSyncTime = 0L;
    }

    /** A user the backend knows, logged in as the app stores it. */
    protected MedicineBackend.User login() {
        MedicineBackend.User user = backend.addUser(PHONE);
        PreferencesUtils.savePhone(app, PHONE);
        PreferencesUtils.saveToken(app, "Bearer " + user.token);
        return user;
    }

    /** A device in range; stored as the app's bound device with the given state unless state is null. */
    protected SimulatedWearable device(String name, String mac, String sn, boolean connected, Integer state) {
        SimulatedWearable device = new SimulatedWearable(name, mac, sn);
        device.bound = connected;
        device.connected = connected;
        HiHealthDataStore.addDevice(device);
        if (state != null) {
            BlueUtils.addEq(app, mac, name, state);
        }
        return device;
    }

    protected SimulatedWearable watch(boolean connected, Integer state) {
        return device("HUAWEI WATCH H9D20-1A2B", "AA:BB:CC:00:00:01", "SNWATCH001", connected, state);
    }

    protected SimulatedWearable band(boolean connected, Integer state) {
        return device("HUAWEI Band HA580-3C4D", "AA:BB:CC:00:00:02", "SNBAND002", connected, state);
    }

    /** Another app that handles the action, as a camera or clock app would. */
    protected void installAppFor(String action) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.handler";
        handler.activityInfo.name = "Handler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), handler);
    }

    protected MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Plays the page: calls method(data, callbackId) on the registered interface from another thread. */
    protected static String call(MainActivity activity, String method, String data) throws Exception {
        Object bridge = shadowOf(activity.mLJWebView).getJavascriptInterface("WebViewJavascriptBridge");
        String callbackId = "page_" + method;
        Exception[] failure = new Exception[1];
        Thread pageThread = new Thread(() -> {
            try {
                bridge.getClass().getMethod(method, String.class, String.class).invoke(bridge, data, callbackId);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        pageThread.start();
        pageThread.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        idleFor(0);
        return callbackId;
    }

    /** The user grants every permission the activity asked for last. */
    protected void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** Runs the main looper until the condition holds, for at most 10 s of real time. */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting: " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
