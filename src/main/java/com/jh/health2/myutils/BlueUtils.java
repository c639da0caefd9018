/*
 * Keeps the bound BLE device list and runs the setup sequence that follows a connection. Reads go
 * through getEq. Writes go through refresh, which also tells BleBindListActivity to redraw, except
 * in addEq and removeEq, which save straight to PreferencesUtils. On connection updateEq starts a
 * chain of asynchronous HiHealthDataStore calls: device list, battery, sleep switch, ECG switch,
 * stress switch, and then RefreshDataUtils.refreshData. Each step starts from the previous
 * callback, or directly when that step is skipped. Each step reloads the list from storage instead
 * of keeping a copy, so a switch flag written by one step is seen by the next.
 */
package com.jh.health2.myutils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.health2.MainActivity;
import com.jh.health2.bean.BleEq;
import com.jh.health2.ble.BleBindListActivity;
import com.jh.health2.network.ConfigUtil;
import com.jh.health2.network.PushEqInfoUtils;
import com.altania.iwear.listener.ResultCallback;
import com.altania.iwearkit.data.store.HiHealthDataStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the bound device list as one Gson JSON string in PreferencesUtils. Every change reads the
 * whole list, modifies it and writes it back. Entries are matched by bleName. bleMac is the value
 * passed to HiHealthDataStore set and query.
 */
public class BlueUtils {
    public static String lastDeviceMac;
    public static String lastDeviceName;

    /**
     * Stores the new state on every entry with this bleName. State 0 starts the setup
     * chain: device info, then battery, then setBle, which goes on to the sleep, ECG and stress
     * switches and ends with a data refresh.
     */
    public static void updateEq(final Context context, final String bleName,final Integer state) {
        // This catch covers only the synchronous part; exceptions thrown inside the callbacks are
        // handled in their own catch blocks.
        try {
            Log.i("蓝牙模块", "【更新蓝牙设备内存状态】" + bleName + " " + state);
            // An unknown bleName matches nothing, so the list is written back unchanged.
            List<BleEq> list = getEq(context);
            for (BleEq t : list) {
                if (t.bleName.equals(bleName)) {
                    t.state = state;
                }
            }
            refresh(context, list);

            List<BleEq> newList = getEq(context);
            Log.e("蓝牙模块", "【更新蓝牙设备内存状态】获取更新后的数据明显：" + newList);

            // A null state throws when unboxed here, after the list has already been saved; the
            // outer catch absorbs it.
            if (state == 0) {
                LogPrintUtils.printMsg("蓝牙数据", "【连接连接成功,进行蓝牙相关的设置操作】");
                String phone = PreferencesUtils.getPhone(context);
                // An empty stored phone ends the method after the state is saved, so no device
                // setup runs.
                if(phone.equals("")){
                    LogPrintUtils.printMsg("蓝牙数据", "【连接连接成功,但是用户未登录，不处理信息】");
                    return;
                }
                HiHealthDataStore.getDeviceList(context, new ResultCallback() {
                    @Override
                    public void onResult(int errorCode, Object data) {
                        try {
                            LogPrintUtils.printMsg("蓝牙数据",
                                    "【蓝牙设备信息回调】" + errorCode + " deviceInfo: " + data);
                            try {
                                // The callback data is parsed as a JSON array of device objects.
                                JSONArray jsonArray = new JSONArray(data.toString());
                                JSONObject jsonObject = null;
                                // There is no break, so the last matching device wins. With
                                // devices A, B, A, the third entry is kept.
                                for(int i=0;i<jsonArray.length();i++ ){
                                    JSONObject j = jsonArray.getJSONObject(i);
                                    if(j.getString("DeviceName").equals(bleName)){
                                        jsonObject = j;
                                    }
                                }
                                // When no name matches, the first device is used. An empty array
                                // throws here; the catch below absorbs it, and the battery step
                                // still runs.
                                if(jsonObject == null){
                                    jsonObject = jsonArray.getJSONObject(0);
                                }
                                // Reduces the device object to the fixed key set built by getNewJs
                                // before saving.
                                jsonObject = getNewJs(jsonObject);
                                PreferencesUtils.saveEqInfo(context, jsonObject.toString());
                                if(MainActivity.ins != null){
                                    MainActivity.ins.pushEqInfo(1000);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("蓝牙模块", "解析设备:" + e.toString());
                            }

                            // Placed after the inner catch, so the battery request is sent even
                            // when parsing the device info failed.
                            HiHealthDataStore.getBatteryInfo(context, new ResultCallback() {
                                @Override
                                public void onResult(int errorCode, Object data) {
                                    LogPrintUtils.printMsg("蓝牙数据",
                                            "【获取蓝牙电量回调】" + data);
                                    // The battery text is stored only when errorCode is 0, but the
                                    // two pushes and setBle run whatever the code.
                                    if (errorCode == 0) {
                                        // Reloads from storage because the list read at the top of
                                        // updateEq may be stale by the time this callback runs.
                                        List<BleEq> list = getEq(context);
                                        for(BleEq b:list) {
                                            if(b.bleName.equals(bleName)){
                                                b.batteryInfo = data.toString();
                                            }
                                        }
                                       refresh(context,list);
                                    }
                                    PushEqInfoUtils.pushEqInfo(context,PushEqInfoUtils.getBlueQuantity(context, data.toString()));
                                    PushEqInfoUtils.pushEqInfo(context,PushEqInfoUtils.getBlueConnect(context,1));
                                    setBle(context, bleName);
                                }
                            });
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("蓝牙模块", "【更新蓝牙设备内存状态】err:" + e.toString());
        }
    }
    /**
     * Skips the ECG set for names containing ConfigUtil.BLE_NAME_SH, and when activeECGSwitch is
     * already 1, and goes straight on to openStress. An empty list or an unknown name ends the
     * chain here, so refreshData is not reached.
     */
    public static void openEcg(final Context context, final String bleName) {
        if (bleName.contains(ConfigUtil.BLE_NAME_SH)) {
            Log.i("蓝牙模块", "【手环不需要设置心电开关】");
            openStress(context, bleName);
            return;
        }
        List<BleEq> list = getEq(context);
        if (list.size() <= 0) {
            return;
        }
        BleEq bleEq = getBleByName(list, bleName);
        if (bleEq == null) {
            return;
        }
        if (bleEq.activeECGSwitch == 1) {
            openStress(context, bleName);
            return;
        }
        // Builds {"setItem":"activeECGSwitch","setValue":{"setEnable":1}} for
        // HiHealthDataStore.set.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            jsonObject.put("setItem", "activeECGSwitch");
            json.put("setEnable", 1);
            jsonObject.put("setValue", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("蓝牙模块", "【蓝牙设备设置】进行打开心电图 开关操作");
        HiHealthDataStore.set(context, bleEq.bleMac, jsonObject.toString(), new ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
                Log.e("蓝牙模块", "【蓝牙设备设置】进行打开心电图 开关操作,回调:" + code + " " + data);
                // The flag is saved only on success, so a failed set is tried again on the next
                // connection. openStress runs either way.
                if (code == 0) {
                    refreshEcgSwitch(context, bleName);
                }
                openStress(context, bleName);
            }
        });
    }

    /**
     * Sets activeECGSwitch to 1 on every entry with this name and saves through refresh.
     */
    public static void refreshEcgSwitch(Context context, String bleName) {
        List<BleEq> list = getEq(context);
        for (BleEq b : list) {
            if (b.bleName.equals(bleName)) {
                b.activeECGSwitch = 1;
            }
        }
        refresh(context, list);
    }

    /**
     * Last step of the chain. refreshData runs when the stress flag is already 1 or after the set
     * callback, but not when the list is empty or the name is missing.
     */
    public static void openStress(Context context, String bleName) {
        List<BleEq> list = getEq(context);
        if (list.size() <= 0) {
            return;
        }
        BleEq bleEq = getBleByName(list, bleName);
        if (bleEq == null) {
            return;
        }
        if(bleEq.activeStressSwitch == 1){
            RefreshDataUtils.refreshData(context);
            return;
        }
        // Same request shape as openEcg, with setItem set to stressAutoMeasurementSwitch.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            jsonObject.put("setItem", "stressAutoMeasurementSwitch");
            json.put("setEnable", 1);
            jsonObject.put("setValue", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("蓝牙模块", "【蓝牙设备设置】进行打开压力 开关操作");
        HiHealthDataStore.set(context, bleEq.bleMac, jsonObject.toString(), new ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
                Log.e("蓝牙模块", "【蓝牙设备设置】进行打开压力 开关操作,回调:" + code + " " + data);
                // As in openEcg, the flag is stored only on success, while the data refresh always
                // follows.
                if(code == 0){
                    refreshStressSwitch(context, bleName);
                }
                RefreshDataUtils.refreshData(context);
            }
        });
    }
    /**
     * Sets activeStressSwitch to 1 on every entry with this name and saves through refresh.
     */
    public static void refreshStressSwitch(Context context, String bleName) {
        List<BleEq> list = getEq(context);
        for (BleEq b : list) {
            if (b.bleName.equals(bleName)) {
                b.activeStressSwitch = 1;
            }
        }
        refresh(context, list);
    }

    /**
     * First entry with this bleName, or null.
     */
    public static BleEq getBleByName(List<BleEq> list,String bleName){
        for (BleEq b : list) {
            if (b.bleName.equals(bleName)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Queries TRUSleepSwitch on the device. Any value other than 1 leads to setCoreSleepEnable(1).
     * Every outcome goes on to openEcg: success, an error code, a parse failure, or an already
     * enabled switch.
     */
    public static void setBle(final Context context, String bleName){
        List<BleEq> list = getEq(context);
        if (list.size() <= 0) {
            return;
        }
        BleEq bleEq = getBleByName(list, bleName);
        if (bleEq == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("item", "TRUSleepSwitch");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("蓝牙模块", "query " + jsonObject.toString());
        HiHealthDataStore.query(context, bleEq.bleMac, jsonObject.toString(), new ResultCallback() {
            @Override
            public void onResult(int errorCode, Object data) {
                try {
                    LogPrintUtils.printMsg("蓝牙数据","#########查询科学睡眠开关query返回!!!!!!############ onResult: " + errorCode + " data: " + data);
                    if (errorCode == 0) {
                        JSONObject json = new JSONObject(data.toString());
                        // getInt throws when the key is missing. The catch below still calls
                        // openEcg, so the chain is not cut.
                        int TRUSleepSwitch = json.getInt("TRUSleepSwitch");
                        if (TRUSleepSwitch != 1) {
                            LogPrintUtils.printMsg("蓝牙数据","查询科学睡眠开关query：进行打开操作 ");
                            // This call takes no MAC, and its result code is only logged.
                            HiHealthDataStore.setCoreSleepEnable(context, 1, new ResultCallback() {
                                @Override
                                public void onResult(int code, Object data) {
                                    LogPrintUtils.printMsg("蓝牙数据","setCoreSleepEnable onResult:" + code);
                                    openEcg(context, bleName);
                                }
                            });
                        } else {
                            openEcg(context, bleName);
                        }
                    } else {
                        openEcg(context, bleName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    openEcg(context, bleName);
                }

            }
        });
    }

    /**
     * Serialises the whole list, replacing the stored value. The bind list screen is updated only
     * while BleBindListActivity.ins is set.
     */
    public static void refresh(Context context,List<BleEq> list){
        PreferencesUtils.saveEq(context, new Gson().toJson(list));
        if (BleBindListActivity.ins != null) {
            BleBindListActivity.ins.updateEqState();
        }
    }
    //设备信息
    public static JSONObject getNewJs(JSONObject jsonObject){
        JSONObject json = new JSONObject();
        try {
            json.put("DeviceMac",getJsByKey(jsonObject,"DeviceMac"));
            json.put("DeviceSn",getJsByKey(jsonObject,"DeviceSn"));
            json.put("DeviceName",getJsByKey(jsonObject,"DeviceName"));
            json.put("SoftVersion",getJsByKey(jsonObject,"SoftVersion"));
            json.put("ProductType",getJsByKey(jsonObject,"ProductType"));
            json.put("Uuid",getJsByKey(jsonObject,"Uuid"));
            json.put("platformSource","android");
        }catch (Exception e){
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Returns "-" when the key is absent or getString throws.
     */
    public static String getJsByKey(JSONObject json,String key){
        try {
            if(json.has(key)){
               return json.getString(key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "-";
    }

    /**
     * Stores an empty string, which getEq reads back as an empty list.
     */
    public static void clear(Context context){
        try {
            PreferencesUtils.saveEq(context, "");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("BlueUtils", e.toString());
        }
    }

    /**
     * Returns a new empty list when nothing is stored or parsing throws, so callers can call
     * size() on the result directly.
     */
    public static List<BleEq> getEq(Context context) {
        try {
            String value = PreferencesUtils.getEq(context);
            if (!value.equals("")) {
                return new Gson().fromJson(value, new TypeToken<List<BleEq>>() {}.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("BlueUtils", e.toString());
        }
        return new ArrayList<>();
    }

    /**
     * Returns the first entry with state 0, the state updateEq treats as connected. Returns null
     * when no entry has state 0, nothing is stored or parsing throws.
     */
    public static BleEq getConnectEq(Context context) {
        try {
            String value = PreferencesUtils.getEq(context);
            if (!value.equals("")) {
                List<BleEq> list = new Gson().fromJson(value, new TypeToken<List<BleEq>>() {}.getType());
                if (list != null && list.size() > 0) {
                    for (BleEq t : list) {
                        if (t.state == 0) {
                            return t;
                        }
                    }
                }
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("BlueUtils", e.toString());
        }
        return null;
    }

    /**
     * Updates bleMac and state on every entry whose bleName matches, or appends one new entry when
     * none does. This saves without refresh, so BleBindListActivity is not told. Adding ("m2",
     * "X", 1) over [X/m1/0] gives [X/m2/1].
     */
    public static void addEq(Context context, String bleMac,String bleName,Integer state){
        try {
            List<BleEq> list = getEq(context);
            boolean addFalg = false;
            for(int i=0;i<list.size();i++){
                BleEq t = list.get(i);
                if(t.bleName.equals(bleName)){
                    t.bleMac = bleMac;
                    t.state = state;
                    addFalg = true;
                }
            }
            if(!addFalg){
                BleEq bleEq = new BleEq();
                bleEq.bleMac = bleMac;
                bleEq.bleName = bleName;
                bleEq.state = state;
                list.add(bleEq);
            }
            PreferencesUtils.saveEq(context, new Gson().toJson(list));


        } catch (Exception e) {
            e.printStackTrace();
            Log.i("BlueUtils", e.toString());
        }
    }

    /**
     * Removes only the first entry with this name, so one of two duplicates stays. The break also
     * ends the loop before the index shift caused by remove matters. An empty list returns without
     * writing.
     */
    public static void removeEq(Context context, String bleName) {
        try {
            List<BleEq> list = getEq(context);
            if (list.size() <= 0) {
                return;
            }
            for (int i = 0;i<list.size();i++) {
                if (list.get(i).bleName.equals(bleName)) {
                    list.remove(i);
                    break;
                }
            }
            PreferencesUtils.saveEq(context, new Gson().toJson(list));
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("BlueUtils", e.toString());
        }
    }
}
