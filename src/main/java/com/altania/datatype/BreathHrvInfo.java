/*
 * Holds one HRV result: start time, total value and end time, mapped to the hrv_ JSON keys. Its
 * accessors store and return the values unchanged.
 */
package com.altania.datatype;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BreathHrvInfo {
    //hrv检测时间
    @Expose
    @SerializedName("hrv_time")
    private long hrvTime;
    //hrv 总值
    @Expose
    @SerializedName("hrv_total")
    private float totalHrv;
    //hrv 检测结束时间
    @SerializedName("hrv_end_time")
    private long hrvEndTime;

    @Override
    public String toString() {
        return "BreathHrvInfo{" +
                "hrvTime=" + hrvTime +
                ", totalHrv=" + totalHrv +
                '}';
    }

    public long getHrvEndTime() {
        return hrvEndTime;
    }

    public long getHrvTime() {
        return hrvTime;
    }

    public float getTotalHrv() {
        return totalHrv;
    }

    public void setHrvEndTime(long hrvEndTime) {
        this.hrvEndTime = hrvEndTime;
    }

    public void setHrvTime(long hrvTime) {
        this.hrvTime = hrvTime;
    }

    public void setTotalHrv(float totalHrv) {
        this.totalHrv = totalHrv;
    }
}
