package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Replacement for the Java side of the JS bridge library, which no registry serves; only what the
 * app calls. The app sends the page JSON messages by evaluating onBridgeMessage(message) in it:
 * {"handlerName", "data", "callbackId"} for callHandler, {"responseId", "responseData"} for
 * sendResponse, {"data"} for sendToWeb (the page's default handler). The page calls the app through
 * the interface the app registers (a BaseJavascriptInterface), method(data, callbackId), and
 * answers a callHandler through its response(data, callbackId).
 */
public class BridgeWebView extends WebView {
    private final Map<String, OnBridgeCallback> callbacks = new ConcurrentHashMap<>();
    private final AtomicLong lastCallbackId = new AtomicLong();
    private Gson gson = new Gson();

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Map<String, OnBridgeCallback> getCallbacks() {
        return callbacks;
    }

    public void setGson(Gson gson) {
        this.gson = gson;
    }

    public void callHandler(String handlerName, String data, OnBridgeCallback callback) {
        JsonObject message = new JsonObject();
        message.addProperty("handlerName", handlerName);
        message.addProperty("data", data);
        if (callback != null) {
            String callbackId = "native_" + lastCallbackId.incrementAndGet();
            callbacks.put(callbackId, callback);
            message.addProperty("callbackId", callbackId);
        }
        dispatch(message);
    }

    public void sendResponse(Object data, String callbackId) {
        JsonObject message = new JsonObject();
        message.addProperty("responseId", callbackId);
        message.add("responseData", toJson(data));
        dispatch(message);
    }

    public void sendToWeb(Object data) {
        JsonObject message = new JsonObject();
        message.add("data", toJson(data));
        dispatch(message);
    }

    private JsonElement toJson(Object data) {
        return data instanceof String ? new JsonPrimitive((String) data) : gson.toJsonTree(data);
    }

    /** The page is only reached from the main thread; calls from the page's thread are posted there. */
    private void dispatch(JsonObject message) {
        String script = "onBridgeMessage(" + gson.toJson(message) + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> evaluateJavascript(script, null));
        }
    }

    public abstract static class BaseJavascriptInterface {
        private final Map<String, OnBridgeCallback> callbacks;

        public BaseJavascriptInterface(Map<String, OnBridgeCallback> callbacks) {
            this.callbacks = callbacks;
        }

        /** The page's default handler for what it sends without a method. */
        @JavascriptInterface
        public abstract String send(String data);

        /** The page's answer to callHandler's callbackId. */
        @JavascriptInterface
        public void response(String data, String callbackId) {
            OnBridgeCallback callback = callbacks.remove(callbackId);
            if (callback != null) {
                callback.onCallBack(data);
            }
        }
    }
}
