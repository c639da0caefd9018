/*
 * Mutable record of one paired wearable: its name, MAC, battery text, two switch flags that
 * default to 0, and a state code.
 */
package com.jh.health2.bean;

import com.jh.health2.network.ConfigUtil;

public class BleEq {
    public String bleName;
    public String bleMac;
    public String batteryInfo;
    public Integer activeECGSwitch = 0;
    public Integer activeStressSwitch = 0;

    public Integer state; // 0: 连接

    /**
     * Any name containing BLE_NAME_SH maps to that short name, and every other name maps to
     * BLE_NAME_SB; bleName must not be null.
     */
    public String getSimpleName(){
        if(bleName.contains(ConfigUtil.BLE_NAME_SH)){
            return ConfigUtil.BLE_NAME_SH;
        }else{
            return ConfigUtil.BLE_NAME_SB;
        }
    }
}
