/*
 * Robolectric tests that drive MainActivity through its JavaScript bridge. call invokes a bridge
 * method the way the page would, and sent parses the last script the app evaluated back into a
 * message object. Each test checks the effect on stored preferences, the local test backend,
 * simulated wearables, started activities, dialogs or the next page message. Some tests advance
 * the main looper's clock to reach delayed work.
 */
package com.jh.health2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.AlarmClock;

import androidx.appcompat.app.AlertDialog;

import com.altania.iwearkit.data.store.SimulatedWearable;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.health2.ble.BleBindListActivity;
import com.jh.health2.js.MainJavascriptInterface;
import com.jh.health2.myutils.DrugUtils;
import com.jh.health2.myutils.PreferencesUtils;
import com.jh.health2.myutils.RefreshDataUtils;
import com.jh.health2.mywidget.MyWidget;
import com.jh.health2.network.ConfigUtil;
import com.jh.health2.stubs.MedicineBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The page's calls into the app and the app's calls into the page. */
public class BridgeTest extends AppTestBase {
    /**
     * Device-info JSON whose MAC and serial match watch(). Tests save it as the app's stored
     * device info.
     */
    private static final String EQ_INFO = "{\"DeviceMac\":\"AA:BB:CC:00:00:01\",\"DeviceSn\":\"SNWATCH001\"}";

    /** The last message the app sent the page. */
    private static JsonObject sent(MainActivity activity) {
        String script = shadowOf(activity.mLJWebView).getLastEvaluatedJavascript();
        // Strips the "onBridgeMessage(" prefix and the closing parenthesis. For example,
        // onBridgeMessage({"responseId":"page_x"}) yields {"responseId":"page_x"}.
        return JsonParser.parseString(script.substring("onBridgeMessage(".length(), script.length() - 1)).getAsJsonObject();
    }

    private static void assertAnswered(MainActivity activity, String callbackId) {
        // An answer is a message whose responseId equals the callbackId the test passed in, which
        // call builds as "page_" plus the method name.
        assertEquals(callbackId, sent(activity).get("responseId").getAsString());
    }

    @Test
    public void loginStoresThePhoneUploadsTheClientIdFetchesTheDrugListAndConnects() throws Exception {
        MainActivity activity = startMain();
        MedicineBackend.User user = backend.addUser(PHONE);
        backend.addTask(PHONE, "t1", "08:00", 0, "{\"drugName\":\"阿司匹林\"}");
        PreferencesUtils.saveCid(app, "cid-123");
        SimulatedWearable watch = watch(false, -1);
        // The watch is bound but disconnected, with stored state -1, so any connection has to come
        // from the login flow.
        watch.bound = true;

        // The page passes the phone number as a JSON string, hence the added quotes.
        String callbackId = call(activity, "loginInnerToNative", "\"" + PHONE + "\"");
        assertAnswered(activity, callbackId);
        assertEquals(PHONE, PreferencesUtils.getPhone(app));
        // The client-id upload and the drug fetch finish asynchronously, so await keeps running
        // the main looper until the backend and DrugUtils show their results.
        await("the client id upload", () -> "cid-123".equals(user.cid));
        await("the drug list", () -> DrugUtils.getDrugList(app).size() == 1);
        assertEquals("Bearer " + user.token, PreferencesUtils.getToken(app));
        assertEquals("阿司匹林", DrugUtils.getDrugList(app).get(0).drugName);
        // Changing the drug list must also send an APPWIDGET_UPDATE broadcast aimed at MyWidget.
        await("the widget update", () -> shadowOf(app).getBroadcastIntents().stream().anyMatch(intent ->
                AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                        && MyWidget.class.getName().equals(intent.getComponent().getClassName())));
        await("the bound watch connects", () -> watch.connected);
    }

    @Test
    public void logoutClearsPhoneAndDrugsAndDisconnectsEveryDevice() throws Exception {
        login();
        SimulatedWearable watch = watch(true, 0);
        SimulatedWearable band = band(true, 0);
        MainActivity activity = startMain();
        // A drug list is stored directly so logout has something to clear.
        DrugUtils.saveDrugList(app, java.util.Collections.singletonList(new com.jh.health2.bean.DrugTipBean("阿司匹林")));

        call(activity, "loginOutToNative", "");
        // After logout the phone reads back as the empty string.
        assertEquals("", PreferencesUtils.getPhone(app));
        assertTrue(DrugUtils.getDrugList(app).isEmpty());
        await("both devices disconnect", () -> !watch.connected && !band.connected);
    }

    @Test
    public void bindOpensTheDeviceList() throws Exception {
        MainActivity activity = startMain();
        call(activity, "bindToNative", "");
        assertEquals(BleBindListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshPageReloadsAndReloadStartsOverWithAClearedHistory() throws Exception {
        MainActivity activity = startMain();
        call(activity, "refreshPage", "");
        // refreshPage must reload the current page exactly once.
        assertEquals(1, shadowOf(activity.mLJWebView).getReloadInvocations());

        // Navigating elsewhere first shows that reload goes back to the configured start URL.
        // History is cleared only once that page finishes loading, which the test triggers by
        // calling onPageFinished itself.
        activity.mLJWebView.loadUrl("https://www.example.org/other");
        call(activity, "reload", "");
        assertEquals(ConfigUtil.getWebUrl(), shadowOf(activity.mLJWebView).getLastLoadedUrl());
        assertFalse(shadowOf(activity.mLJWebView).wasClearHistoryCalled());
        shadowOf(activity.mLJWebView).getWebViewClient().onPageFinished(activity.mLJWebView, ConfigUtil.getWebUrl());
        assertTrue(shadowOf(activity.mLJWebView).wasClearHistoryCalled());
    }

    @Test
    public void refreshStartsADataSync() throws Exception {
        MainActivity activity = startMain();
        login();
        watch(true, 0);
        PreferencesUtils.saveEqInfo(app, EQ_INFO);

        call(activity, "refreshToNative", "");
        // With a logged-in user, a connected watch and matching stored device info, the sync ends
        // in an upload under SNWATCH001 and records a start time. stopWorld resets that time to 0
        // for the next test.
        await("the sync uploads", () -> !backend.uploads("SNWATCH001").isEmpty());
        assertTrue(RefreshDataUtils.lastBeginSyncTime > 0);
    }

    @Test
    public void testBleTellsThePageMinusOneAfterOneAndAHalfSecondsAndTakesItsAnswer() throws Exception {
        MainActivity activity = startMain();
        String callbackId = call(activity, "testBle", "");
        // The page's call is answered at once. The state message follows later.
        assertAnswered(activity, callbackId);

        // After 1500 ms of looper time the app sends sendBleState with data "-1" and a callbackId
        // of its own. That callbackId stays in the WebView's callback map until the page responds,
        // and response removes it.
        idleFor(1500);
        JsonObject message = sent(activity);
        assertEquals("sendBleState", message.get("handlerName").getAsString());
        assertEquals("-1", message.get("data").getAsString());
        String nativeCallback = message.get("callbackId").getAsString();
        assertTrue(activity.mLJWebView.getCallbacks().containsKey(nativeCallback));
        ((MainJavascriptInterface) shadowOf(activity.mLJWebView).getJavascriptInterface("WebViewJavascriptBridge"))
                .response("ok", nativeCallback);
        assertFalse(activity.mLJWebView.getCallbacks().containsKey(nativeCallback));
    }

    @Test
    public void deviceInfoIsAnsweredOnlyWhenStored() throws Exception {
        MainActivity activity = startMain();
        String before = shadowOf(activity.mLJWebView).getLastEvaluatedJavascript();
        call(activity, "getEqInfoToNative", "");
        // With no stored device info nothing is sent, so the last evaluated script stays the same.
        assertEquals(before, shadowOf(activity.mLJWebView).getLastEvaluatedJavascript());

        PreferencesUtils.saveEqInfo(app, EQ_INFO);
        String callbackId = call(activity, "getEqInfoToNative", "");
        assertAnswered(activity, callbackId);
        assertEquals(EQ_INFO, sent(activity).get("responseData").getAsString());
    }

    @Test
    public void appVersionIsTheManifestVersionCode() throws Exception {
        MainActivity activity = startMain();
        call(activity, "getAppVersionToNative", "");
        // The answer carries the version code as a string, here "1".
        assertEquals("1", sent(activity).get("responseData").getAsString());
    }

    @Test
    public void repeatingAlarmsGoToTheClockAppOneIntentEach() throws Exception {
        MainActivity activity = startMain();
        installAppFor(AlarmClock.ACTION_SET_ALARM);

        // Two alarms start two activities. The test reads the second alarm first, so
        // getNextStartedActivity returns the most recent one. repeatTime "2,4" becomes EXTRA_DAYS
        // {2, 4}, and SKIP_UI is set.
        call(activity, "createRepeatingAlarmToNative", "[{\"alarmTitle\":\"吃药\",\"hour\":8,\"minute\":30,\"repeatTime\":\"2,4\"},"
                + "{\"alarmTitle\":\"复查\",\"hour\":20,\"minute\":5,\"repeatTime\":\"7\"}]");
        Intent second = shadowOf(activity).getNextStartedActivity();
        assertEquals("复查", second.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        assertArrayEquals(new int[]{7}, second.getIntArrayExtra(AlarmClock.EXTRA_DAYS));
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_ALARM, first.getAction());
        assertEquals("吃药", first.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        assertEquals(8, first.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(30, first.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        assertTrue(first.getBooleanExtra(AlarmClock.EXTRA_SKIP_UI, false));
        assertArrayEquals(new int[]{2, 4}, first.getIntArrayExtra(AlarmClock.EXTRA_DAYS));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Truncated JSON starts no activity and throws nothing back to the page thread.
        call(activity, "createRepeatingAlarmToNative", "[{\"alarmTitle\":");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ageAndSexAreStoredOnlyForSexZeroOrOne() throws Exception {
        MainActivity activity = startMain();
        // "45,0" stores age 45 and sex 0. "60,3" has sex 3, so neither value is overwritten and 45
        // and 0 remain.
        call(activity, "saveAgeSex", "\"45,0\"");
        assertEquals(45, PreferencesUtils.getAge(app));
        assertEquals(0, PreferencesUtils.getSex(app));

        call(activity, "saveAgeSex", "\"60,3\"");
        assertEquals(45, PreferencesUtils.getAge(app));
        assertEquals(0, PreferencesUtils.getSex(app));
    }

    @Test
    public void addWidgetPinsMyWidgetAndShowsTheShortcutTipUntilDeclined() throws Exception {
        MainActivity activity = startMain();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        call(activity, "addWidgeToNative", "");
        // Without pin support the app only shows this toast.
        assertEquals("当前设备不支持添加桌面小组件", ShadowToast.getTextOfLatestToast());

        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        // Once pinning is supported, the request places one MyWidget and shows the shortcut tip.
        // Pressing the tip's negative button declines it, and after that a third call shows no new
        // dialog.
        call(activity, "addWidgeToNative", "");
        assertEquals(1, widgets.getAppWidgetIds(new ComponentName(app, MyWidget.class)).length);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        ((AlertDialog) tip).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);

        call(activity, "addWidgeToNative", "");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nativeCallsReachThePageHandlersAfterTheirDelays() throws Exception {
        MainActivity activity = startMain();
        // The refreshFinish message is due 1000 ms later. At 999 ms the last message still has no
        // handlerName, and one more millisecond delivers it with data "1".
        activity.sendMsgToH5("1", 1000);
        idleFor(999);
        assertFalse(sent(activity).has("handlerName"));
        idleFor(1);
        assertEquals("refreshFinish", sent(activity).get("handlerName").getAsString());
        assertEquals("1", sent(activity).get("data").getAsString());

        // pushEqInfo without stored device info sends nothing, which leaves refreshFinish as the
        // last message. With EQ_INFO saved it sends pushEqInfo carrying that JSON.
        activity.pushEqInfo(500);
        idleFor(500);
        assertEquals("refreshFinish", sent(activity).get("handlerName").getAsString());
        PreferencesUtils.saveEqInfo(app, EQ_INFO);
        activity.pushEqInfo(500);
        idleFor(500);
        assertEquals("pushEqInfo", sent(activity).get("handlerName").getAsString());
        assertEquals(EQ_INFO, sent(activity).get("data").getAsString());

        MainJavascriptInterface bridge = (MainJavascriptInterface) shadowOf(activity.mLJWebView)
                .getJavascriptInterface("WebViewJavascriptBridge");
        // send returns a fixed default string whatever the page passes.
        assertEquals("it is default response", bridge.send("anything"));
    }
}
