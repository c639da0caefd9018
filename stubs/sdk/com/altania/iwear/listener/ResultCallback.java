package com.altania.iwear.listener;

/**
 * Stand-in for the wearable SDK's result callback (the SDK is not served by any registry). The
 * simulated SDK calls it on its own background thread, as the real one would.
 */
public interface ResultCallback {
    void onResult(int code, Object data);
}
