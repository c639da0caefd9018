package com.altania.wear;

/**
 * Stand-in for the wearable SDK's common callback: a result code from ErrorConstants and data.
 */
public interface IBaseCommonCallback {
    void onResponse(int errorCode, Object data);
}
