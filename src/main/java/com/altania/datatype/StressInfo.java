/*
 * Holds one stress measurement for Gson: a start and end time, a score and a grade, each under a
 * snake_case JSON key, with plain getters and setters.
 */
package com.altania.datatype;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StressInfo {
    @SerializedName(value = "stress_start_time")
    @Expose
    private long stressTime;
    @SerializedName(value = "stress_end_time")
    @Expose
    private long stressEndTime;
    @SerializedName(value = "stress_score")
    @Expose
    private float stressScore;
    /**
     * The grade is a float like the score, so a whole grade prints with a decimal point in
     * toString, as 2.0.
     */
    @SerializedName(value = "stress_grade")
    @Expose
    private float stressGrade;

    public long getStressEndTime() {
        return stressEndTime;
    }

    public float getStressGrade() {
        return stressGrade;
    }

    public float getStressScore() {
        return stressScore;
    }

    public long getStressTime() {
        return stressTime;
    }

    public void setStressEndTime(long stressEndTime) {
        this.stressEndTime = stressEndTime;
    }

    public void setStressGrade(float stressGrade) {
        this.stressGrade = stressGrade;
    }

    public void setStressScore(float stressScore) {
        this.stressScore = stressScore;
    }

    public void setStressTime(long stressTime) {
        this.stressTime = stressTime;
    }

    @Override
    public String toString() {
        return "StressInfo{" +
                "stressTime=" + stressTime +
                ", stressEndTime=" + stressEndTime +
                ", stressScore=" + stressScore +
                ", stressGrade=" + stressGrade +
                '}';
    }
}
