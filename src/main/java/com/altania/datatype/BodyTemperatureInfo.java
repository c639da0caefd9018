/*
 * Holds one body temperature measurement, which Gson maps to the bti_ and time_info keys. It has
 * body, skin and ambient temperatures kept as strings, a status code with its message, and a time
 * value. Setters route values through ResultUtils.commonFunc, but Gson writes fields directly, so
 * parsed objects never pass through it.
 */
package com.altania.datatype;

import com.google.gson.annotations.SerializedName;
import com.altania.tdcommonmodel.utils.ResultUtils;

public class BodyTemperatureInfo {
    //体温
    @SerializedName("bti_bt")
    private String bodyTemperature;
    //皮肤温度
    @SerializedName("bti_st")
    private String skinTemperature;
    //环境温度
    @SerializedName("bti_at")
    private String ambientTemperature;
    //测量结果状态
    @SerializedName("bti_mrs")
    private int measureResultStatus;

    @SerializedName("bti_mrsMsg")
    private String measureResultStatusMsg;
    //检测时间
    @SerializedName("time_info")
    private long timeInfo;

    /**
     * Temperatures stay as strings, so callers have to parse them before comparing or computing
     * with them.
     */
    public void setBodyTemperature(String bodyTemperature) {
        this.bodyTemperature = (String) ResultUtils.commonFunc(bodyTemperature);
    }

    public void setSkinTemperature(String skinTemperature) {
        this.skinTemperature = (String) ResultUtils.commonFunc(skinTemperature);
    }

    public void setAmbientTemperature(String ambientTemperature) {
        this.ambientTemperature = (String) ResultUtils.commonFunc(ambientTemperature);
    }

    /**
     * The status code defaults to 0 when it is never set or is absent from JSON, so 0 cannot be
     * told apart from a missing status.
     */
    public void setMeasureResultStatus(int measureResultStatus) {
        this.measureResultStatus = (int) ResultUtils.commonFunc(measureResultStatus);
    }

    public void setTimeInfo(long timeInfo) {
        this.timeInfo = (long) ResultUtils.commonFunc(timeInfo);
    }

    @Override
    public String toString() {
        return "BodyTemperatureInfo{" +
                "bodyTemperature=" + bodyTemperature +
                ", skinTemperature=" + skinTemperature +
                ", ambientTemperature=" + ambientTemperature +
                ", measureResultStatus=" + measureResultStatus +
                ", timeInfo=" + timeInfo +
                '}';
    }

    public String getAmbientTemperature() {
        return ambientTemperature;
    }

    public String getBodyTemperature() {
        return bodyTemperature;
    }

    public int getMeasureResultStatus() {
        return measureResultStatus;
    }

    public String getMeasureResultStatusMsg() {
        return measureResultStatusMsg;
    }

    public String getSkinTemperature() {
        return skinTemperature;
    }

    public long getTimeInfo() {
        return timeInfo;
    }

    /**
     * Unlike the other fields, this message is stored without commonFunc and is left out of
     * toString.
     */
    public void setMeasureResultStatusMsg(String measureResultStatusMsg) {
        this.measureResultStatusMsg = measureResultStatusMsg;
    }
}
