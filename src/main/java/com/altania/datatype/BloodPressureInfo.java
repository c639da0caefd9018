/*
 * Holds one blood pressure reading: systolic and diastolic pressure, pulse and a time value, which
 * Gson maps to the bpi_ and time_info JSON keys. Each setter sends its value through
 * ResultUtils.commonFunc before storing it. Gson fills fields directly by reflection, so objects
 * parsed from JSON skip that step.
 */
package com.altania.datatype;

import com.google.gson.annotations.SerializedName;
import com.altania.tdcommonmodel.utils.ResultUtils;

public class BloodPressureInfo {
    //高压，（上压，收缩压）
    @SerializedName("bpi_hp")
    private int highPressure;
    //低压（下压，舒张压）
    @SerializedName("bpi_lp")
    private int lowPressure;
    //脉搏（脉率）
    @SerializedName("bpi_pulse")
    private int pulse;
    //检测时间
    @SerializedName("time_info")
    private long timeInfo;

    /**
     * Every setter here uses the same pass-through-and-cast pattern, so a change to what
     * commonFunc returns affects all four fields at once.
     */
    public void setHighPressure(int highPressure) {
        this.highPressure = (int) ResultUtils.commonFunc(highPressure);
    }

    public void setLowPressure(int lowPressure) {
        this.lowPressure = (int) ResultUtils.commonFunc(lowPressure);
    }

    public void setPulse(int pulse) {
        this.pulse = (int) ResultUtils.commonFunc(pulse);
    }

    public void setTimeInfo(long timeInfo) {
        this.timeInfo = (long) ResultUtils.commonFunc(timeInfo);
    }

    @Override
    public String toString() {
        return "BloodPressureInfo{" +
                "highPressure=" + highPressure +
                ", lowPressure=" + lowPressure +
                ", pulse=" + pulse +
                ", timeInfo=" + timeInfo +
                '}';
    }

    public int getHighPressure() {
        return highPressure;
    }

    public int getLowPressure() {
        return lowPressure;
    }

    public int getPulse() {
        return pulse;
    }

    public long getTimeInfo() {
        return timeInfo;
    }
}
