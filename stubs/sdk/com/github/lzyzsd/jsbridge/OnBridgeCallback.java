package com.github.lzyzsd.jsbridge;

/**
 * Replacement for the JS bridge library's callback (the library is served by no registry): the
 * page's answer to a call the app made.
 */
public interface OnBridgeCallback {
    void onCallBack(String data);
}
