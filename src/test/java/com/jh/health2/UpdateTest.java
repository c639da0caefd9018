/*
 * Checks the APK update flow against a loopback HttpServer that serves a fixed block of random
 * bytes at /app.apk; the server is started before each test and stopped after it. One test drives
 * MainActivity.apkUpdate through the page and then directly, another calls ApkDownloader with a
 * listener, and the last goes through updateApk's dialog and the install-permission settings
 * screen, checking toasts, progress, the installer intent or the saved bytes.
 */
package com.jh.health2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.jh.health2.myutils.ApkDownloader;
import com.jh.health2.myutils.DownloadListener;
import com.jh.health2.myutils.UpdateDialogHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/** APK download and install, the update dialog and install permission. */
public class UpdateTest extends AppTestBase {
    /**
     * 300 * 1024 = 307,200 bytes, sent in 16 KiB pieces: 18 full ones and a last one of 12,288
     * bytes.
     */
    private final byte[] apk = new byte[300 * 1024];
    private HttpServer files;

    @Before
    public void serveTheApk() throws Exception {
        // A fixed seed gives the same bytes on every run; they are compared byte for byte with the
        // saved file.
        new Random(7).nextBytes(apk);
        // Port 0 lets the system pick a free port, which url() reads back.
        files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/app.apk", exchange -> {
            // The full length is declared up front, and each piece is flushed, so the body arrives
            // in several parts; the progress test expects more than two progress values.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < apk.length; i += 16 * 1024) {
                    out.write(apk, i, Math.min(16 * 1024, apk.length - i));
                    out.flush();
                }
            }
        });
        files.start();
    }

    @After
    public void stopServing() {
        files.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + files.getAddress().getPort() + path;
    }

    private static Intent installIntent() {
        // Takes started activities off the queue until one with ACTION_VIEW is found, dropping the
        // others; null lets await try again.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    /**
     * A second call while the first download runs must only show the already-downloading toast.
     * The installer intent must carry the APK MIME type and a content URI from the app's file
     * provider with read permission granted, and the file it names must hold the served bytes.
     */
    @Test
    public void thePagesApkUpdateDownloadsOnceWithProgressThenOpensTheInstaller() throws Exception {
        MainActivity activity = startMain();
        call(activity, "apkUpdate", url("/app.apk"));
        assertEquals("应用下载中...", ShadowToast.getTextOfLatestToast());
        activity.apkUpdate(url("/app.apk"));
        assertEquals("应用已经在下载中，请勿重复点击", ShadowToast.getTextOfLatestToast());

        // A one-element array lets the await lambda, which can capture only effectively final
        // locals, hand back the intent.
        Intent[] install = new Intent[1];
        await("the installer is opened", () -> (install[0] = installIntent()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        Uri apkUri = install[0].getData();
        assertEquals("content", apkUri.getScheme());
        assertEquals("com.jh.health2.fileprovider", apkUri.getAuthority());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        await("the progress bar is hidden at 100", () -> activity.progressBarApk.getProgress() == 100
                && activity.progressBarApk.getVisibility() == View.GONE);
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkUri.getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    /**
     * Progress must rise strictly, give more than two values and end at 100, and the saved file
     * must be 307,200 bytes; the server has no context for /missing.apk, so it answers 404 and
     * onError is expected.
     */
    @Test
    public void progressRisesInWholePercentsToOneHundredAndAFailedUrlReportsAnError() {
        List<Integer> progress = new CopyOnWriteArrayList<>();
        List<String> outcome = new CopyOnWriteArrayList<>();
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onProgress(int percent) {
                progress.add(percent);
            }

            @Override
            public void onSuccess(File file) {
                outcome.add("saved " + file.length());
            }

            @Override
            public void onError(String error) {
                outcome.add("error");
            }
        };
        ApkDownloader.downloadApk(app, url("/app.apk"), listener);
        await("the download", () -> !outcome.isEmpty());
        assertEquals("saved " + apk.length, outcome.get(0));
        assertTrue(progress.size() > 2);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
        assertEquals(100, (int) progress.get(progress.size() - 1));

        outcome.clear();
        ApkDownloader.downloadApk(app, url("/missing.apk"), listener);
        await("the failure", () -> !outcome.isEmpty());
        assertEquals("error", outcome.get(0));
    }

    /**
     * Without install permission, confirming the dialog opens the unknown-sources settings for
     * this package for a result and already stores APP_DOWNLOAD_URL; a cancelled result shows the
     * not-authorized toast, and a result that arrives once permission is granted starts the
     * download.
     */
    @Test
    public void confirmingTheUpdateAsksForInstallPermissionAndDownloadsOnlyWithIt() {
        MainActivity activity = startMain();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        activity.updateApk();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:com.jh.health2", settings.intent.getDataString());
        assertEquals(UpdateDialogHelper.APP_DOWNLOAD_URL, activity.appDownUrl);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("用户未授权,无法安装应用", ShadowToast.getTextOfLatestToast());

        activity.updateApk();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        settings = shadowOf(activity).getNextStartedActivityForResult();
        // Permission is switched on before RESULT_OK is delivered, so the result handling sees it
        // granted.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals("应用下载中...", ShadowToast.getTextOfLatestToast());
    }
}
