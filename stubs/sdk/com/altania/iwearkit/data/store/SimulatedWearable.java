package com.altania.iwearkit.data.store;

import android.os.Bundle;

import com.altania.tdcommonmodel.HEXUtils;
import com.altania.tdcommonmodel.constants.ErrorConstants;
import com.altania.tdcommonmodel.datatypes.TLV;
import com.altania.tdcommonmodel.datatypes.TLVUtils;
import com.altania.tdcommonmodel.utils.CommonUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the wearable itself, which can't be had here: a simulated watch or band that a run
 * sets up (name, MAC, serial number, battery, switches) and fills with readings by kind and time.
 * HiHealthDataStore.addDevice puts it in range; the SDK stand-in answers from it.
 */
public class SimulatedWearable {
    /** Reading kinds; a steps reading is an Integer count, the others are datatype beans. */
    public static final String BLOOD_PRESSURE = "bloodPressure";
    public static final String STEPS = "steps";
    public static final String HEALTH = "health";
    public static final String ECG = "ecg";
    public static final String STRESS = "stress";
    public static final String TEMPERATURE = "temperature";
    public static final String SLEEP = "sleep";

    public final String name;
    public final String mac;
    public final String sn;
    public volatile int battery = 100;
    public volatile String softVersion = "1.0.0";
    /** Non-zero: a connection attempt ends with this state in the broadcast instead of 2. */
    public volatile int connectFailState;
    public volatile boolean bound;
    public volatile boolean connected;
    /** True: steps come in one whole reply with code SUCCESS instead of CODE_PAGE pages. */
    public volatile boolean stepsInOneReply;
    public final Map<String, Integer> switches = new ConcurrentHashMap<>();
    /** The reminder file the phone sent last, as text. */
    public volatile String reminders;
    public final List<Bundle> notifications = new CopyOnWriteArrayList<>();
    private final List<Object[]> readings = new CopyOnWriteArrayList<>();

    public SimulatedWearable(String name, String mac, String sn) {
        this.name = name;
        this.mac = mac;
        this.sn = sn;
    }

    public SimulatedWearable add(String kind, long timeMillis, Object record) {
        readings.add(new Object[]{kind, timeMillis, record});
        return this;
    }

    /** The readings of a kind whose time lies in [fromMillis, toMillis], each as {time, record}. */
    List<Object[]> readings(String kind, long fromMillis, long toMillis) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] reading : readings) {
            long time = (Long) reading[1];
            if (reading[0].equals(kind) && time >= fromMillis && time <= toMillis) {
                found.add(new Object[]{time, reading[2]});
            }
        }
        return found;
    }

    JsonObject deviceInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("DeviceName", name);
        info.addProperty("DeviceMac", mac);
        info.addProperty("DeviceSn", sn);
        info.addProperty("SoftVersion", softVersion);
        return info;
    }

    /**
     * A raw command from TdDeviceMgr. Service 45 command 1 sets the sleep breathing-pause switch
     * from TLV tag 1. The reply is the two header bytes and the result TLV (tag 127).
     */
    byte[] onCommand(int serviceId, int commandId, byte[] body) {
        int result = ErrorConstants.BT_ERR_UNSUPPORTED;
        if (serviceId == 45 && commandId == 1) {
            result = ErrorConstants.BT_ERR_PARAM;
            for (TLV tlv : new TLVUtils().builderTlvListCommon(null, HEXUtils.byteToHex(body)).getTlvs()) {
                if (tlv.getTag().equals("01")) {
                    switches.put("sleepBreathePauseSwitch", CommonUtil.parseIntByRadix(tlv.getValue()));
                    result = ErrorConstants.BT_SUCCESS;
                }
            }
        }
        return reply(serviceId, commandId, result);
    }

    static byte[] reply(int serviceId, int commandId, int result) {
        String value = HEXUtils.intToHex(result);
        return HEXUtils.hexToBytes(HEXUtils.intToHex(serviceId) + HEXUtils.intToHex(commandId)
                + "7F" + HEXUtils.getTotalLengthHex(value.length() / 2) + value);
    }
}
