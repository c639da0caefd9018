/*
 * Tests MainActivity: start-up with and without a user, its web page's chrome client and web
 * client, the back key, and the refresh done on resume and stop. The tests call the
 * WebChromeClient and WebViewClient hooks taken from the ShadowWebView directly. They answer
 * permission and activity results through the shadow activity or onRequestPermissionsResult, then
 * check loaded URLs, evaluated JavaScript, started intents, toasts and panel visibility.
 */
package com.jh.health2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.altania.iwearkit.data.store.SimulatedWearable;
import com.jh.health2.js.MainJavascriptInterface;
import com.jh.health2.mynotifi.NotificationUtils;
import com.jh.health2.myutils.BlueUtils;
import com.jh.health2.myutils.DrugUtils;
import com.jh.health2.myutils.PreferencesUtils;
import com.jh.health2.network.ConfigUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Start, the file chooser, the back key, URL handling, resume and stop. */
public class StartTest extends AppTestBase {

    @Test
    public void startShowsSplashLoadsThePageAndLogsOutWithoutAUser() {
        // The stored watch record starts at state 0, and starting with no user is expected to
        // reset it to -1.
        SimulatedWearable watch = watch(true, 0);
        MainActivity activity = startMain();

        assertEquals(-1, (int) BlueUtils.getEq(app).get(0).state);
        View splash = activity.findViewById(R.id.rlBg);
        assertEquals(View.VISIBLE, splash.getVisibility());
        ShadowWebView page = shadowOf(activity.mLJWebView);
        assertEquals(ConfigUtil.getWebUrl(), page.getLastLoadedUrl());
        assertTrue(page.getJavascriptInterface("WebViewJavascriptBridge") instanceof MainJavascriptInterface);
        // Start-up sends a hello message through the JavaScript bridge, and the activity's
        // executor must still be running.
        assertEquals("onBridgeMessage({\"data\":\"hello\"})", page.getLastEvaluatedJavascript());
        assertFalse(activity.executor.isShutdown());
        await("native logout disconnects the bound watch", () -> !watch.connected);

        // The splash screen hides after 2 seconds of looper time.
        idleFor(2000);
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void startWithAUserConnectsTheLastConnectedDevice() {
        login();
        SimulatedWearable band = band(false, 0);
        SimulatedWearable watch = watch(false, 0);
        // Both devices are bound, and the watch is saved as the last connected one. Only the watch
        // must connect, and it is stored second, so its record is at index 1.
        band.bound = watch.bound = true;
        PreferencesUtils.saveCurrentConEq(app, watch.name);

        startMain();
        await("the watch connects", () -> watch.connected && BlueUtils.getEq(app).get(1).state == 0);
        assertFalse(band.connected);
    }

    @Test
    public void fileChooserAsksForPermissionsThenHandsThePickedImageToThePage() {
        MainActivity activity = startMain();
        // A camera app is installed so that the capture intent resolves and can be added to the
        // chooser.
        installAppFor(MediaStore.ACTION_IMAGE_CAPTURE);
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        ShadowWebView page = shadowOf(activity.mLJWebView);

        // The file chooser parameters are null. The first request shows the permission panel and
        // asks for the camera and media-image permissions.
        page.getWebChromeClient().onShowFileChooser(activity.mLJWebView, picked::set, null);
        View panel = activity.findViewById(R.id.premissionRl);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(
                Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)));
        grantRequestedPermissions(activity);
        assertEquals(View.GONE, panel.getVisibility());

        // The chooser wraps an ACTION_PICK gallery intent, with a camera intent as its initial
        // intent. That camera intent carries an output URI from the app's file provider.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent takePicture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri cameraFile = takePicture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.jh.health2.fileprovider", cameraFile.getAuthority());
        Uri gallery = Uri.parse("content://media/external/images/media/7");
        // A result that carries data hands the gallery URI to the page's callback.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(gallery));
        assertArrayEquals(new Uri[]{gallery}, picked.get());

        page.getWebChromeClient().onShowFileChooser(activity.mLJWebView, picked::set, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri secondCameraFile = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0])
                .getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A result with null data hands over the camera file created for that request, which is a
        // fresh URI on each opening.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{secondCameraFile}, picked.get());

        // A camera app that saved the photo may still answer an intent without data.
        page.getWebChromeClient().onShowFileChooser(activity.mLJWebView, picked::set, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri thirdCameraFile = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0])
                .getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{thirdCameraFile}, picked.get());
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheCameraAndMicrophone() {
        MainActivity activity = startMain();
        // The app's own page URL and an outside origin each ask for video and audio capture. The
        // own page gets both resources granted, and the outside origin is denied.
        for (String origin : new String[]{ConfigUtil.getWebUrl(), "https://www.example.org/"}) {
            List<String> answers = new ArrayList<>();
            shadowOf(activity.mLJWebView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
                public void grant(String[] resources) { answers.add("grant " + resources.length); }
                public void deny() { answers.add("deny"); }
            });
            assertEquals(origin.contains("example.org") ? "[deny]" : "[grant 2]", answers.toString());
        }
    }

    @Test
    public void refusedFileChooserPermissionsToastAndHideThePanel() {
        MainActivity activity = startMain();
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(activity.mLJWebView).getWebChromeClient().onShowFileChooser(activity.mLJWebView, answers::add, null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every requested permission is answered as denied.
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);

        assertEquals("权限被拒绝，某些功能可能无法使用", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.premissionRl).getVisibility());
        // A refusal shows a toast, hides the panel, and answers the page's callback once with
        // null. No chooser may then be started.
        assertEquals(Collections.singletonList(null), answers);
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertFalse(Intent.ACTION_CHOOSER.equals(started.intent.getAction()));
        }
    }

    @Test
    public void backGoesBackInThePageThenNeedsTwoPressesToLeave() {
        MainActivity activity = startMain();
        ShadowWebView page = shadowOf(activity.mLJWebView);
        // While the page can go back, the back key navigates back inside the page.
        page.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());

        page.setCanGoBack(false);
        // With no page history, the first press only shows the "press again to exit" toast, and a
        // second press finishes the activity.
        activity.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appLinksLeaveTheWebViewAndAMainFrameErrorShowsTheErrorPage() {
        MainActivity activity = startMain();
        WebViewClient client = shadowOf(activity.mLJWebView).getWebViewClient();
        // Non-http schemes are handled outside the WebView: the client returns true and starts an
        // ACTION_VIEW intent with the same link.
        for (String link : new String[]{"weixin://dl/business/?t=abc", "market://details?id=com.example"}) {
            assertTrue(client.shouldOverrideUrlLoading(activity.mLJWebView, request(link)));
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(link, opened.getDataString());
        }
        // Ordinary https links are loaded in the WebView itself.
        for (String link : new String[]{"https://wxaurl.cn/abc", "https://www.example.org/news"}) {
            client.shouldOverrideUrlLoading(activity.mLJWebView, request(link));
            assertEquals(link, shadowOf(activity.mLJWebView).getLastLoadedUrl());
        }
        String download = "https://downloads.example/download/app", mini = "https://mp.example/miniprogram?id=1";
        // These three https links are also handed out as ACTION_VIEW intents while activity
        // checking is off.
        for (String link : new String[]{download, "https://link.example/s/app", mini}) {
            assertTrue(client.shouldOverrideUrlLoading(activity.mLJWebView, request(link)));
            assertEquals(link, shadowOf(app).getNextStartedActivity().getDataString());
        }
        // No app takes the browsable link; a browser takes the download address.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, https);
        // The link.example address is still claimed by the client, but the intent started carries
        // the download address instead.
        assertTrue(client.shouldOverrideUrlLoading(activity.mLJWebView, request("https://link.example/s/app")));
        assertEquals(download, shadowOf(app).getNextStartedActivity().getDataString());
        // The mini-program link is claimed, yet nothing is started, and the WebView keeps its last
        // loaded page.
        assertTrue(client.shouldOverrideUrlLoading(activity.mLJWebView, request(mini)));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals("https://www.example.org/news", shadowOf(activity.mLJWebView).getLastLoadedUrl());

        // A host-lookup error on the main frame of the app's page replaces the page with the
        // bundled error page.
        client.onReceivedError(activity.mLJWebView, request(ConfigUtil.getWebUrl()), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertEquals("file:///android_asset/error.html", shadowOf(activity.mLJWebView).getLastLoadedUrl());
    }

    @Test
    public void resumeAndStopRefreshTheDrugListAndLaterResumesReconnect() {
        login();
        // A task and a stored watch record are set up before the screen starts, and a phone
        // notification is shown so that clearing it can be seen.
        backend.addTask(PHONE, "t1", "08:00", 0, "{\"drugName\":\"阿司匹林\"}");
        BlueUtils.addEq(app, "AA:BB:CC:00:00:01", "HUAWEI WATCH H9D20-1A2B", 0);
        NotificationUtils.showNotification(app, "用药提醒", "请按时服药");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup fetches the drug list with its one task and clears all phone notifications.
        await("the drug list", () -> DrugUtils.getDrugList(app).size() == 1);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        SimulatedWearable watch = watch(false, null);
        // The simulated watch is added only after start-up, so its connection shows that the later
        // resume is what reconnects.
        controller.pause().resume();
        idleFor(1500);
        await("the later resume reconnects", () -> watch.connected);

        // A second task is added before stopping, and onStop must refresh the list to 2 entries.
        backend.addTask(PHONE, "t2", "20:00", 0, "{\"drugName\":\"维生素C\"}");
        controller.pause().stop();
        await("onStop refreshes the list", () -> DrugUtils.getDrugList(app).size() == 2);
    }

    /**
     * Stub request for the given URL: main frame, user gesture, GET and no headers. Being for the
     * main frame is what lets onReceivedError switch to the error page.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
