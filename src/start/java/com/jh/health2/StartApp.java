package com.jh.health2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.jh.health2.network.ConfigUtil;
import com.jh.health2.stubs.MedicineBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * Starts the app the way its host runs it here (README: the start command): the backend stand-in
 * on 127.0.0.1, the app pointed at it, MainActivity launched under Robolectric, and what the first
 * screen shows printed. Not a test: Surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MedicineBackend backend = MedicineBackend.start();
        System.setProperty(ConfigUtil.HTTP_URL_PROPERTY, backend.baseUrl());
        System.out.println("backend stand-in: " + backend.baseUrl());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.web_filechooser);
        ShadowWebView page = shadowOf(webView);
        System.out.println("MainActivity started: " + activity.getTitle());
        System.out.println("splash (rlBg): " + visibility(activity.findViewById(R.id.rlBg)));
        System.out.println("WebView loads: " + page.getLastLoadedUrl());
        System.out.println("JS interface WebViewJavascriptBridge: "
                + page.getJavascriptInterface("WebViewJavascriptBridge").getClass().getSimpleName());
        System.out.println("sent to the page: " + page.getLastEvaluatedJavascript());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("after 2 s, splash (rlBg): " + visibility(activity.findViewById(R.id.rlBg)));
        backend.stop();
    }

    private static String visibility(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
