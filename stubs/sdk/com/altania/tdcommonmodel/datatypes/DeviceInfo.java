package com.altania.tdcommonmodel.datatypes;

/**
 * Stand-in for the wearable SDK's device descriptor handed to parsers with each device reply.
 */
public class DeviceInfo {
    private final String deviceIdentify;

    public DeviceInfo(String deviceIdentify) {
        this.deviceIdentify = deviceIdentify;
    }

    public String getDeviceIdentify() {
        return deviceIdentify;
    }
}
