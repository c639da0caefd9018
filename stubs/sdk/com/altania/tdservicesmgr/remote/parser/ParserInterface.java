package com.altania.tdservicesmgr.remote.parser;

import com.altania.tdcommonmodel.datatypes.DeviceInfo;

/**
 * Stand-in for the wearable SDK's reply parser: TdDeviceMgr hands it each device reply of its
 * service.
 */
public interface ParserInterface {
    void getResult(DeviceInfo deviceInfo, byte[] param);
}
