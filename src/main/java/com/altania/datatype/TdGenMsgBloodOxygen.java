/*
 * Holds one blood-oxygen session: start and end times, the reminder threshold and the max and min
 * SpO2 under bo_ JSON keys, plus a record count and arrays of SpO2 values and times. Each is set
 * and read on its own.
 */
package com.altania.datatype;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TdGenMsgBloodOxygen {

    @SerializedName(value = "bo_start_time")
    @Expose
    private long startTime; //开始时间
    @SerializedName(value = "bo_end_time")
    @Expose
    private long endTime; //结束时间
    @SerializedName(value = "bo_remind_limit")
    @Expose
    private int remindSpo2; //最低提醒血氧设置(单位：% SpO2)
    @SerializedName(value = "bo_max")
    @Expose
    private int maxSpo2; //最大SpO2(%)
    @SerializedName(value = "bo_min")
    @Expose
    private int minSpo2; //最小SpO2(%)

    /**
     * spo2RecordNum and both buffers have no Gson annotations, so they are keyed by field name and
     * left out when Gson excludes unexposed fields.
     */
    private int spo2RecordNum;

    /**
     * Nothing ties spo2RecordNum to either array length, and each buffer stays null until its
     * setter runs.
     */
    private int[] spo2Buffer;
    private long[] timeBuffer;

    public long getEndTime() {
        return endTime;
    }

    public int getMaxSpo2() {
        return maxSpo2;
    }

    public int getMinSpo2() {
        return minSpo2;
    }

    public int getRemindSpo2() {
        return remindSpo2;
    }

    public int[] getSpo2Buffer() {
        return spo2Buffer;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getSpo2RecordNum() {
        return spo2RecordNum;
    }

    public long[] getTimeBuffer() {
        return timeBuffer;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setMaxSpo2(int maxSpo2) {
        this.maxSpo2 = maxSpo2;
    }

    public void setMinSpo2(int minSpo2) {
        this.minSpo2 = minSpo2;
    }

    public void setRemindSpo2(int remindSpo2) {
        this.remindSpo2 = remindSpo2;
    }

    /**
     * Stores the caller's array itself, not a copy, so later writes to that array, or to the one
     * getSpo2Buffer returns, change this object's data.
     */
    public void setSpo2Buffer(int[] spo2Buffer) {
        this.spo2Buffer = spo2Buffer;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSpo2RecordNum(int spo2RecordNum) {
        this.spo2RecordNum = spo2RecordNum;
    }

    public void setTimeBuffer(long[] timeBuffer) {
        this.timeBuffer = timeBuffer;
    }

    /**
     * Prints the record count but neither buffer.
     */
    @Override
    public String toString() {
        return "TdGenMsgBloodOxygen{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", remindSpo2=" + remindSpo2 +
                ", maxSpo2=" + maxSpo2 +
                ", minSpo2=" + minSpo2 +
                ", spo2RecordNum=" + spo2RecordNum +
                '}';
    }
}
