package com.altania.iwearkit.data.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.altania.iwear.HiHealthDataQuery;
import com.altania.iwear.TdHealthDataQuery;
import com.altania.iwear.listener.ResultCallback;
import com.altania.tdcommonmodel.constants.ErrorConstants;
import com.altania.tddevicemgr.dmsdatatype.datatype.DeviceCommand;
import com.altania.tdecgmgr.datatype.EcgDataBean;
import com.altania.tdecgmgr.datatype.EcgDataPack;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.zip.CRC32;

/**
 * Stand-in for the wearable SDK's data store (the SDK is served by no registry): the calls the app
 * makes, answered from the SimulatedWearable devices a run puts in range. Every answer comes on
 * the SDK's own background thread. Connection changes are announced as a broadcast of
 * ACTION_CONNECTION_STATE to the app's package with the extras "state" (1 connecting, 2 connected,
 * 3 disconnected, or a device's connectFailState) and "devName".
 */
public class HiHealthDataStore {
    public static final String ACTION_CONNECTION_STATE = "com.altania.iwear.action.CONNECTION_STATE";
    public static final int CODE_PAGE = 100000;
    private static final int PAGE_SIZE = 100;
    private static final String NOT_CONNECTED = "device not connected";
    private static final Gson GSON = new Gson();
    private static final List<SimulatedWearable> DEVICES = new CopyOnWriteArrayList<>();
    private static final ThreadLocal<ExecutorService> OWNER = new ThreadLocal<>();
    private static volatile ExecutorService sdkThread = newSdkThread();
    /** The run's side: false makes every call throw, as an SDK that is not available does. */
    public static volatile boolean available = true;

    /** The run's side: the device comes in range. */
    public static void addDevice(SimulatedWearable device) {
        DEVICES.add(device);
    }

    /** The run's side: every device goes away and answers still pending are never given. */
    public static void reset() {
        sdkThread.shutdownNow();
        sdkThread = newSdkThread();
        DEVICES.clear();
        available = true;
    }

    private static ExecutorService newSdkThread() {
        ExecutorService[] self = new ExecutorService[1];
        self[0] = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(() -> {
                OWNER.set(self[0]);
                task.run();
            }, "wearable-sdk");
            thread.setDaemon(true);
            return thread;
        });
        return self[0];
    }

    /** Work posted from an SDK thread stays on it, so a chain of a reset SDK ends there. */
    private static void post(Runnable task) {
        if (!available) {
            throw new IllegalStateException("wearable SDK not available");
        }
        ExecutorService owner = OWNER.get();
        try {
            (owner != null ? owner : sdkThread).execute(task);
        } catch (RejectedExecutionException e) {
            // the SDK this chain ran on was reset
        }
    }

    private static SimulatedWearable byMac(String mac) {
        for (SimulatedWearable device : DEVICES) {
            if (device.mac.equals(mac)) {
                return device;
            }
        }
        return null;
    }

    private static SimulatedWearable connectedDevice() {
        for (SimulatedWearable device : DEVICES) {
            if (device.connected) {
                return device;
            }
        }
        return null;
    }

    /** Runs work with the device (by MAC, or the connected one when mac is null) if it is connected. */
    private static void withConnected(String mac, ResultCallback callback, Consumer<SimulatedWearable> work) {
        post(() -> {
            SimulatedWearable device = mac == null ? connectedDevice() : byMac(mac);
            if (device == null || !device.connected) {
                callback.onResult(ErrorConstants.ERR_NOT_CONNECTED, NOT_CONNECTED);
            } else {
                work.accept(device);
            }
        });
    }

    private static void broadcast(Context context, String devName, int state) {
        context.sendBroadcast(new Intent(ACTION_CONNECTION_STATE).setPackage(context.getPackageName())
                .putExtra("state", state).putExtra("devName", devName));
    }

    /** Records of a kind in the window as a JSON array, or the kind's empty answer. */
    private static JsonArray records(SimulatedWearable device, String kind, long fromMillis, long toMillis) {
        JsonArray records = new JsonArray();
        for (Object[] reading : device.readings(kind, fromMillis, toMillis)) {
            records.add(GSON.toJsonTree(reading[1]));
        }
        return records;
    }

    private static String recordsOrEmpty(SimulatedWearable device, String kind, long fromMillis, long toMillis, String empty) {
        JsonArray records = records(device, kind, fromMillis, toMillis);
        return records.size() == 0 ? empty : records.toString();
    }

    /** Records split into pages of PAGE_SIZE; no records still make one empty page. */
    private static List<JsonArray> pages(JsonArray records) {
        List<JsonArray> pages = new ArrayList<>();
        for (int start = 0; start == 0 || start < records.size(); start += PAGE_SIZE) {
            JsonArray page = new JsonArray();
            for (int i = start; i < Math.min(records.size(), start + PAGE_SIZE); i++) {
                page.add(records.get(i));
            }
            pages.add(page);
        }
        return pages;
    }

    public static void connectDevice(Context context, String name, String mac, ResultCallback callback) {
        post(() -> {
            SimulatedWearable device = byMac(mac);
            if (device == null) {
                callback.onResult(ErrorConstants.ERR_DEVICE_NOT_FOUND, "device not found");
                return;
            }
            callback.onResult(ErrorConstants.SUCCESS, "");
            broadcast(context, device.name, 1);
            if (device.connectFailState != 0) {
                broadcast(context, device.name, device.connectFailState);
                return;
            }
            device.bound = true;
            device.connected = true;
            broadcast(context, device.name, 2);
        });
    }

    public static void disconnectDevice(Context context, String mac, ResultCallback callback) {
        post(() -> {
            SimulatedWearable device = byMac(mac);
            if (device == null) {
                callback.onResult(ErrorConstants.ERR_DEVICE_NOT_FOUND, "device not found");
                return;
            }
            if (device.connected) {
                device.connected = false;
                broadcast(context, device.name, 3);
            }
            callback.onResult(ErrorConstants.SUCCESS, "");
        });
    }

    public static void unbindDevice(Context context, String mac, ResultCallback callback) {
        post(() -> {
            SimulatedWearable device = byMac(mac);
            if (device == null || !device.bound) {
                callback.onResult(ErrorConstants.ERR_DEVICE_NOT_FOUND, "device not bound");
                return;
            }
            device.bound = false;
            device.connected = false;
            callback.onResult(ErrorConstants.SUCCESS, "");
        });
    }

    /** The bound devices' info as a JSON array. */
    public static void getDeviceList(Context context, ResultCallback callback) {
        post(() -> {
            JsonArray list = new JsonArray();
            for (SimulatedWearable device : DEVICES) {
                if (device.bound) {
                    list.add(device.deviceInfo());
                }
            }
            callback.onResult(ErrorConstants.SUCCESS, list.toString());
        });
    }

    public static void getBatteryInfo(Context context, ResultCallback callback) {
        withConnected(null, callback, device -> callback.onResult(ErrorConstants.SUCCESS, device.battery));
    }

    /** {"setItem": switch name, "setValue": {"setEnable": value}} */
    public static void set(Context context, String mac, String setInfo, ResultCallback callback) {
        withConnected(mac, callback, device -> {
            try {
                JsonObject request = JsonParser.parseString(setInfo).getAsJsonObject();
                device.switches.put(request.get("setItem").getAsString(),
                        request.getAsJsonObject("setValue").get("setEnable").getAsInt());
                callback.onResult(ErrorConstants.SUCCESS, "");
            } catch (RuntimeException e) {
                callback.onResult(ErrorConstants.ERR_PARAM, e.toString());
            }
        });
    }

    public static void setCoreSleepEnable(Context context, int enable, ResultCallback callback) {
        withConnected(null, callback, device -> {
            device.switches.put("TRUSleepSwitch", enable);
            callback.onResult(ErrorConstants.SUCCESS, "");
        });
    }

    /**
     * {"item": "TRUSleepSwitch"} answers the switch; {"item": "historyStepsData", "value":
     * {"startTime", "endTime"}} (seconds) answers CODE_PAGE pages {count, index, totalStep, data}, or
     * one such reply with SUCCESS for a device whose stepsInOneReply is set.
     */
    public static void query(Context context, String mac, String queryInfo, ResultCallback callback) {
        withConnected(mac, callback, device -> {
            JsonObject request = JsonParser.parseString(queryInfo).getAsJsonObject();
            String item = request.get("item").getAsString();
            if (item.equals("TRUSleepSwitch")) {
                JsonObject answer = new JsonObject();
                answer.addProperty(item, device.switches.getOrDefault(item, 0));
                callback.onResult(ErrorConstants.SUCCESS, answer.toString());
            } else if (item.equals("historyStepsData")) {
                JsonObject value = request.getAsJsonObject("value");
                List<Object[]> steps = device.readings(SimulatedWearable.STEPS,
                        value.get("startTime").getAsLong() * 1000, value.get("endTime").getAsLong() * 1000);
                int total = 0;
                JsonArray data = new JsonArray();
                for (Object[] reading : steps) {
                    JsonObject record = new JsonObject();
                    record.addProperty("time", (Long) reading[0] / 1000);
                    record.addProperty("steps", (Integer) reading[1]);
                    data.add(record);
                    total += (Integer) reading[1];
                }
                List<JsonArray> parts = device.stepsInOneReply ? Collections.singletonList(data) : pages(data);
                for (int index = 0; index < parts.size(); index++) {
                    JsonObject page = new JsonObject();
                    page.addProperty("count", parts.size());
                    page.addProperty("index", index);
                    page.addProperty("totalStep", total);
                    page.add("data", parts.get(index));
                    callback.onResult(device.stepsInOneReply ? ErrorConstants.SUCCESS : CODE_PAGE, page.toString());
                }
            } else {
                callback.onResult(ErrorConstants.ERR_UNSUPPORTED, item);
            }
        });
    }

    /** Milliseconds; a JSON array of BloodPressureInfo, or NO_DATA. */
    public static void getBloodPressureData(Context context, long startTime, long endTime, ResultCallback callback) {
        withConnected(null, callback, device -> callback.onResult(ErrorConstants.SUCCESS,
                recordsOrEmpty(device, SimulatedWearable.BLOOD_PRESSURE, startTime, endTime, "NO_DATA")));
    }

    /**
     * Seconds. Sample type 5000: stress records or no_stress_data. Sample type 4000: health records
     * in one or more replies {"funcName", "data"}, the last one's funcName "finished".
     */
    public static void execQuery(Context context, HiHealthDataQuery query, int timeout, ResultCallback callback) {
        withConnected(null, callback, device -> {
            long from = query.getStartTime() * 1000;
            long to = query.getEndTime() * 1000;
            if (query.getSampleType() == 5000) {
                callback.onResult(ErrorConstants.SUCCESS,
                        recordsOrEmpty(device, SimulatedWearable.STRESS, from, to, "no_stress_data"));
            } else if (query.getSampleType() == 4000) {
                List<JsonArray> parts = pages(records(device, SimulatedWearable.HEALTH, from, to));
                for (int index = 0; index < parts.size(); index++) {
                    JsonObject page = new JsonObject();
                    page.addProperty("funcName", index == parts.size() - 1 ? "finished" : "onDataReceived");
                    page.add("data", parts.get(index));
                    callback.onResult(ErrorConstants.SUCCESS, page.toString());
                }
            } else {
                callback.onResult(ErrorConstants.ERR_UNSUPPORTED, "sample type " + query.getSampleType());
            }
        });
    }

    /** Seconds; the window's EcgDataPack records in one EcgDataBean, or {"ecg_auth_pkg":""}. */
    public static void queryHistoryEcgData(Context context, long startTime, long endTime, boolean withData, ResultCallback callback) {
        withConnected(null, callback, device -> {
            List<EcgDataPack> packs = new ArrayList<>();
            for (Object[] reading : device.readings(SimulatedWearable.ECG, startTime * 1000, endTime * 1000)) {
                packs.add((EcgDataPack) reading[1]);
            }
            if (packs.isEmpty()) {
                callback.onResult(ErrorConstants.SUCCESS, "{\"ecg_auth_pkg\":\"\"}");
                return;
            }
            CRC32 crc = new CRC32();
            crc.update(GSON.toJson(packs).getBytes(StandardCharsets.UTF_8));
            EcgDataBean bean = new EcgDataBean();
            bean.setAuthPkg(device.sn + ":" + Long.toHexString(crc.getValue()));
            bean.setDataPack(packs);
            callback.onResult(ErrorConstants.SUCCESS, GSON.toJson(bean));
        });
    }

    /** Message type 1, type id 400011: body temperature in milliseconds, or NO_DATA. */
    public static void execTdQuery(Context context, TdHealthDataQuery query, ResultCallback callback) {
        withConnected(null, callback, device -> {
            if (query.getMsgType() != 1 || query.getDigiTypeId() != 400011) {
                callback.onResult(ErrorConstants.ERR_UNSUPPORTED, "type " + query.getDigiTypeId());
                return;
            }
            callback.onResult(ErrorConstants.SUCCESS, recordsOrEmpty(device, SimulatedWearable.TEMPERATURE,
                    query.getStartTime(), query.getEndTime(), "NO_DATA"));
        });
    }

    /** Seconds; sleep records or NO_DATA. */
    public static void execQueryCoreSleepResult(Context context, long startTime, long endTime, int age, int sex,
            ResultCallback callback) {
        withConnected(null, callback, device -> callback.onResult(ErrorConstants.SUCCESS,
                recordsOrEmpty(device, SimulatedWearable.SLEEP, startTime * 1000, endTime * 1000, "NO_DATA")));
    }

    /**
     * {"item": "CZWSendFile", "value": {"filePath", "fileName", "fileSize", "fileCert"}}: the device
     * reads the file, checks its size and CRC32 (hex) and keeps it as its reminders.
     */
    public static void send(Context context, String mac, String message, ResultCallback callback) {
        withConnected(mac, callback, device -> {
            try {
                JsonObject value = JsonParser.parseString(message).getAsJsonObject().getAsJsonObject("value");
                byte[] file = Files.readAllBytes(new File(value.get("filePath").getAsString()).toPath());
                CRC32 crc = new CRC32();
                crc.update(file);
                if (file.length != value.get("fileSize").getAsLong()
                        || crc.getValue() != Long.parseLong(value.get("fileCert").getAsString(), 16)) {
                    callback.onResult(ErrorConstants.ERR_FILE_CHECK, "file check failed");
                    return;
                }
                device.reminders = new String(file, StandardCharsets.UTF_8);
                callback.onResult(ErrorConstants.SUCCESS, "");
            } catch (Exception e) {
                callback.onResult(ErrorConstants.ERR_PARAM, e.toString());
            }
        });
    }

    /** title, text and motor, shown on the connected device. */
    public static void sendNotificationToDevice(Context context, Bundle notification, ResultCallback callback) {
        withConnected(null, callback, device -> {
            device.notifications.add(notification);
            callback.onResult(ErrorConstants.SUCCESS, "");
        });
    }

    /** The SDK's transport for TdDeviceMgr's raw commands; a device that isn't connected times out. */
    public static void sendCommand(DeviceCommand command, BiConsumer<String, byte[]> onReply) {
        post(() -> {
            String identify = command.getIdentify();
            SimulatedWearable device = identify == null ? connectedDevice() : byMac(identify);
            if (device == null || !device.connected) {
                onReply.accept(identify, SimulatedWearable.reply(command.getServiceID(), command.getCommandID(),
                        ErrorConstants.BT_ERR_TIMEOUT));
            } else {
                onReply.accept(device.mac, device.onCommand(command.getServiceID(), command.getCommandID(),
                        command.getDataContent()));
            }
        });
    }
}
