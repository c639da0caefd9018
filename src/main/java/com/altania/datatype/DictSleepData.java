/*
 * Holds the result of one sleep record as Gson maps it: session time points, a score and its
 * origin score, quality figures, a per-minute status string, an error code and a wake-up count.
 * Most members are get/set pairs. The two addWakeUpTimes methods raise the stored count in place,
 * and getSleepScoreOrigin falls back to the score when no origin score was given.
 */
package com.altania.datatype;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DictSleepData {
    /**
     * Fields that start at -1 keep that value when the JSON lacks their key, since Gson calls the
     * implicit no-argument constructor; fallAsleepTime and wakeUpTime default to 0 instead.
     */
    @SerializedName(value = "startTime") @Expose private long startTime = -1; //睡眠开始时间
    @SerializedName(value = "endTime") @Expose private long endTime = -1; //睡眠结束时间

    @SerializedName(value = "goBedTime") @Expose private long goBedTime = -1; //睡眠准备开始时间
    @SerializedName(value = "fallAsleepTime") @Expose private long fallAsleepTime; //入睡时间
    @SerializedName(value = "wakeUpTime") @Expose private long wakeUpTime; //醒来时间
    @SerializedName(value = "sleepScore") @Expose private int sleepScore = -1;//睡眠得分
    @SerializedName(value = "sleepScoreOrign") @Expose private int sleepScoreOrigin = -1;
    @SerializedName(value = "deepSleepPartCnt") @Expose private int deepSleepPartCnt;
    @SerializedName(value = "sleepEfficiency") @Expose private int sleepEfficiency; //睡眠效率
    @SerializedName(value = "sleepLatency") @Expose private int sleepLatency; //睡眠延迟
    @SerializedName(value = "snoreFreq") @Expose private int snoreFreq; //打鼾频率
    @SerializedName(value = "validData") @Expose private float validData; //睡眠有效信号百分比
    @SerializedName(value = "status") private String stateInMinute;//每分钟睡眠状态

    @SerializedName(value = "errCode") private int errCode = -1;//错误码
    @SerializedName(value = "wakeUpTimes") private int wakeUpTimes = 0;//醒来次数
    private boolean isSporadicNaps = false;

    //醒来次数+1
    public void addWakeUpTimes() {
        wakeUpTimes++;
    }

    //加上指定的醒来次数
    public void addWakeUpTimes(int wakeUpTimes) {
        this.wakeUpTimes += wakeUpTimes;
    }

    public int getDeepSleepPartCnt() {
        return deepSleepPartCnt;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getErrCode() {
        return errCode;
    }

    public long getFallAsleepTime() {
        return fallAsleepTime;
    }

    public long getGoBedTime() {
        return goBedTime;
    }

    public int getSleepEfficiency() {
        return sleepEfficiency;
    }

    public int getSleepLatency() {
        return sleepLatency;
    }

    public int getSleepScore() {
        return sleepScore;
    }

    /**
     * Uses -1 as the unset marker: with sleepScore 82 and origin -1 it returns 82, with origin 75
     * it returns 75, and if both are -1 it returns -1.
     */
    public int getSleepScoreOrigin() {
        if (sleepScoreOrigin == -1) {
            return sleepScore;
        } else {
            return sleepScoreOrigin;
        }
    }

    public int getSnoreFreq() {
        return snoreFreq;
    }

    public long getStartTime() {
        return startTime;
    }

    //返回该时间段睡眠的状态
    public String getStateInMinute() {
        return stateInMinute;
    }

    public float getValidData() {
        return validData;
    }

    public long getWakeUpTime() {
        return wakeUpTime;
    }

    public int getWakeUpTimes() {
        return wakeUpTimes;
    }


    public boolean isSporadicNaps() {
        return isSporadicNaps;
    }

    public void setDeepSleepPartCnt(int deepSleepPartCnt) {
        this.deepSleepPartCnt = deepSleepPartCnt;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setFallAsleepTime(long fallAsleepTime) {
        this.fallAsleepTime = fallAsleepTime;
    }

    public void setGoBedTime(long goBedTime) {
        this.goBedTime = goBedTime;
    }

    public void setSleepEfficiency(int sleepEfficiency) {
        this.sleepEfficiency = sleepEfficiency;
    }

    public void setSleepLatency(int sleepLatency) {
        this.sleepLatency = sleepLatency;
    }

    public void setSleepScore(int sleepScore) {
        this.sleepScore = sleepScore;
    }

    public void setSleepScoreOrigin(int sleepScoreOrigin) {
        this.sleepScoreOrigin = sleepScoreOrigin;
    }

    public void setSnoreFreq(int snoreFreq) {
        this.snoreFreq = snoreFreq;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStateInMinute(String stateInMinute) {
        this.stateInMinute = stateInMinute;
    }

    public void setSporadicNaps(boolean sporadicNaps) {
        isSporadicNaps = sporadicNaps;
    }

    public void setValidData(float validData) {
        this.validData = validData;
    }

    public void setWakeUpTime(long wakeUpTime) {
        this.wakeUpTime = wakeUpTime;
    }

    /**
     * Replaces the count outright, unlike addWakeUpTimes, which adds to whatever is stored.
     */
    public void setWakeUpTimes(int wakeUpTimes) {
        this.wakeUpTimes = wakeUpTimes;
    }

    /**
     * Prints the origin field as stored, not the fallback value that getSleepScoreOrigin returns.
     */
    @Override
    public String toString() {
        return "DictSleepData{" +
                "startTime=" + startTime +
                ", goBedTime=" + goBedTime +
                ", fallAsleepTime=" + fallAsleepTime +
                ", wakeUpTIme=" + wakeUpTime +
                ", sleepScore=" + sleepScore +
                ", sleepScoreOrign=" + sleepScoreOrigin +
                ", deepSleepPartCnt=" + deepSleepPartCnt +
                ", sleepEfficiency=" + sleepEfficiency +
                ", sleepLatency=" + sleepLatency +
                ", snoreFreq=" + snoreFreq +
                ", validData=" + validData +
                ", stateInMinute='" + stateInMinute + '\'' +
                ", errCode=" + errCode +
                ", wakeUpTimes=" + wakeUpTimes +
                ", isSporadicNaps=" + isSporadicNaps +
                '}';
    }
}
