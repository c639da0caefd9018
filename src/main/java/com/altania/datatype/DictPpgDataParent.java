/*
 * Holds a batch of DictPpgData samples for Gson under the key ppgArray, with start and end times
 * and a ppgTime value, all reached through plain getters and setters.
 */
package com.altania.datatype;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DictPpgDataParent {
    @SerializedName(value = "ppgArray")
    @Expose
    List<DictPpgData> data_list;

    /**
     * The start and end times are unexposed, and they stay at -1 when Gson omits them, because
     * Gson builds the object through the implicit no-argument constructor, which runs these
     * initializers.
     */
    @SerializedName(value = "startTime")
    private long mStartTime = -1;

    @SerializedName(value = "endTime")
    private long mEndTime = -1;

    @SerializedName(value = "ppgTime")
    @Expose
    private long time;

    public List<DictPpgData> getDataList() {
        return data_list;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getTime() {
        return time;
    }

    public void setDataList(List<DictPpgData> data_list) {
        this.data_list = data_list;
    }

    public void setEndTime(long realEndTime) {
        this.mEndTime = realEndTime;
    }

    public void setStartTime(long realStartTime) {
        this.mStartTime = realStartTime;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Prints only time; the list and both time bounds are left out.
     */
    @Override
    public String toString() {
        return "DictPpgData{" +
                "time=" + time +
                '}';
    }
}
