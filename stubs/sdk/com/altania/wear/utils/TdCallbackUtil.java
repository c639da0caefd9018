package com.altania.wear.utils;

import com.altania.tdcommonmodel.constants.ErrorConstants;
import com.altania.tdlogsmodel.TdLogUtil;
import com.altania.wear.IBaseCommonCallback;
import com.altania.wear.TdCallbackKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the wearable SDK's callback cache: a request's callback waits under its key until
 * the device's reply answers it.
 */
public class TdCallbackUtil {
    private static final String TAG = "TdCallbackUtil";
    private static final Map<TdCallbackKey, IBaseCommonCallback> SINGLE_CALLBACKS = new ConcurrentHashMap<>();

    public static TdCallbackKey getCallbackKey(String identify, int serviceId, int commandId, String name) {
        return new TdCallbackKey(identify, serviceId, commandId, name);
    }

    /**
     * ERR_PARAM without a callback, ERR_BUSY while another one waits under the key, else SUCCESS.
     */
    public static int cacheSingleCallbackToMap(TdCallbackKey key, IBaseCommonCallback callback) {
        if (callback == null) {
            return ErrorConstants.ERR_PARAM;
        }
        return SINGLE_CALLBACKS.putIfAbsent(key, callback) == null ? ErrorConstants.SUCCESS : ErrorConstants.ERR_BUSY;
    }

    public static void onResponseBaseCommonCallback(int errorCode, IBaseCommonCallback callback) {
        if (callback != null) {
            callback.onResponse(errorCode, null);
        }
    }

    /**
     * Answers the callback waiting under key, removing it when removeCallback is set.
     */
    public static void onResponseBaseCommonCallback(int errorCode, Object data, TdCallbackKey key,
            boolean removeCallback, boolean logResponse) {
        IBaseCommonCallback callback = removeCallback ? SINGLE_CALLBACKS.remove(key) : SINGLE_CALLBACKS.get(key);
        if (logResponse) {
            TdLogUtil.i(TAG, "response", key, errorCode, callback != null);
        }
        if (callback != null) {
            callback.onResponse(errorCode, data);
        }
    }
}
