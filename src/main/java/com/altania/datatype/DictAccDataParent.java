/*
 * Holds one batch of DictAccData samples for Gson under the JSON key accArray, along with a start
 * time, an end time and an accTime value. It has plain getters and setters, and nothing checks one
 * field against another.
 */
package com.altania.datatype;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DictAccDataParent {
    @SerializedName(value = "accArray")
    @Expose
    private List<DictAccData> data_list;
    @SerializedName(value = "startTime")
    private long mStartTime = -1;
    @SerializedName(value = "endTime")
    private long mEndTime = -1;

    @SerializedName(value = "accTime")
    @Expose
    private long time = 0;

    public long getTime() {
        return time;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public List<DictAccData> getDataList() {
        return data_list;
    }

    public void setDataList(List<DictAccData> data_list) {
        this.data_list = data_list;
    }

    public void setStartTime(long realStartTime) {
        this.mStartTime = realStartTime;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setEndTime(long realEndTime) {
        this.mEndTime = realEndTime;
    }

    /**
     * Leaves out the sample list, so logging a large batch prints only its three time values.
     */
    @Override
    public String toString() {
        return "DictAccDataParent{" +
                "startTime=" + mStartTime +
                ", endTime=" + mEndTime +
                ", time=" + time +
                '}';
    }
}
