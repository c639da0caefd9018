package com.jh.health2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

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

import java.lang.reflect.Field;
import java.time.Duration;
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
        // FileProvider keeps the roots of the first test's app, whose directories are gone, in a static map.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        backend = MedicineBackend.start();
        System.setProperty(ConfigUtil.HTTP_URL_PROPERTY, backend.baseUrl());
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
