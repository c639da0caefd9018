package com.altania.tddevicemgr.dmsmanager;

import android.content.Context;

import com.altania.iwearkit.data.store.HiHealthDataStore;
import com.altania.tdcommonmodel.datatypes.DeviceInfo;
import com.altania.tddevicemgr.dmsdatatype.datatype.DeviceCommand;
import com.altania.tdservicesmgr.remote.parser.ParserInterface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the wearable SDK's device manager: sends raw commands to the device and hands each
 * reply to the parser registered for the command's service.
 */
public class TdDeviceMgr {
    private static TdDeviceMgr instance;
    private final Map<Integer, ParserInterface> parsers = new ConcurrentHashMap<>();

    public static synchronized TdDeviceMgr getInstance(Context context) {
        if (instance == null) {
            instance = new TdDeviceMgr();
        }
        return instance;
    }

    public void registerParser(int serviceId, ParserInterface parser) {
        parsers.put(serviceId, parser);
    }

    public void sendDeviceData(DeviceCommand command) {
        HiHealthDataStore.sendCommand(command, (identify, reply) -> {
            ParserInterface parser = parsers.get(command.getServiceID());
            if (parser != null) {
                parser.getResult(new DeviceInfo(identify), reply);
            }
        });
    }
}
