/*
 * Carries one ECG segment: start and end times, a version string, arrhythmia type and average
 * rate, a user symptom value with its raw text, and a float array of data points with its count.
 * Gson maps each field to the JSON key named in its @SerializedName. A Gson instance that only
 * handles @Expose fields skips arrhyReserve, ecgFilterDataLen and userSymptomRaw. Nothing here
 * ties dataPointsCount or ecgFilterDataLen to the array's length, so all three are set and read
 * independently.
 */
package com.altania.tdecgmgr.datatype;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class EcgDataPack {

    @Expose
    @SerializedName("ecg_arrhy_avg_rate")
    private int averageHeartRate = 0;
    @SerializedName("ecg_arrhy_reserve")
    private String arrhyReserve;
    @Expose
    @SerializedName("ecg_arrhy_type")
    private int ecgArrType = 0;
    @SerializedName("ecg_data_len")
    private int ecgFilterDataLen;
    @Expose
    @SerializedName("ecg_version")
    private String ecgVersion;
    @Expose
    @SerializedName("ecg_end_time")
    private long endTime;
    @Expose
    @SerializedName("ecg_start_time")
    private long startTime;
    /**
     * The symptom is kept as a long, with a separate string form in userSymptomRaw. This class
     * does no conversion between the two, so each must be set on its own.
     */
    @Expose
    @SerializedName("ecg_user_symptom")
    private long userSymptom = 0;
    @SerializedName("ecg_user_symptom_raw")
    private String userSymptomRaw;

    /**
     * Holds the sample values. Gson fills it from a JSON number array, and it stays null when the
     * key is absent.
     */
    @Expose
    @SerializedName("ecg_data_points")
    private float[] filterDataPoints;

    @Expose
    @SerializedName("ecg_data_points_count")
    private int dataPointsCount = 0;

    @Override
    public String toString() {
        // Arrays.toString prints every sample, so the string grows with the array. A null array
        // prints as null.
        return "EcgDataPack{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", ecgFilterDataLen=" + ecgFilterDataLen +
                ", ecgVersion='" + ecgVersion + '\'' +
                ", ecgArrType=" + ecgArrType +
                ", averageHeartRate=" + averageHeartRate +
                ", arrhyReserve='" + arrhyReserve + '\'' +
                ", userSymptom=" + userSymptom +
                ", userSymptomRaw='" + userSymptomRaw + '\'' +
                ", dataPointsCount=" + dataPointsCount +
                ", filterDataPoints=" + Arrays.toString(filterDataPoints) +
                '}';
    }

    public String getArrhyReserve() {
        return arrhyReserve;
    }

    public int getAverageHeartRate() {
        return averageHeartRate;
    }

    public int getDataPointsCount() {
        return dataPointsCount;
    }

    public int getEcgArrType() {
        return ecgArrType;
    }

    public int getEcgFilterDataLen() {
        return ecgFilterDataLen;
    }

    public String getEcgVersion() {
        return ecgVersion;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Returns the stored array itself rather than a copy, so writes through it change this pack.
     */
    public float[] getFilterDataPoints() {
        return filterDataPoints;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getUserSymptom() {
        return userSymptom;
    }

    public String getUserSymptomRaw() {
        return userSymptomRaw;
    }

    public void setArrhyReserve(String arrhyReserve) {
        this.arrhyReserve = arrhyReserve;
    }

    public void setAverageHeartRate(int averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public void setDataPointsCount(int dataPointsCount) {
        this.dataPointsCount = dataPointsCount;
    }

    public void setEcgArrType(int ecgArrType) {
        this.ecgArrType = ecgArrType;
    }

    public void setEcgFilterDataLen(int ecgFilterDataLen) {
        this.ecgFilterDataLen = ecgFilterDataLen;
    }

    public void setEcgVersion(String ecgVersion) {
        this.ecgVersion = ecgVersion;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Keeps the caller's array reference without copying it. dataPointsCount and ecgFilterDataLen
     * are not updated here.
     */
    public void setFilterDataPoints(float[] filterDataPoints) {
        this.filterDataPoints = filterDataPoints;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUserSymptom(long userSymptom) {
        this.userSymptom = userSymptom;
    }

    public void setUserSymptomRaw(String userSymptomRaw) {
        this.userSymptomRaw = userSymptomRaw;
    }
}
