package com.altania.iwear;

/**
 * Stand-in for the wearable SDK's sample query: a sample type (4000 health data, 5000 stress) and a
 * window in seconds.
 */
public class HiHealthDataQuery {
    private int sampleType;
    private long startTime;
    private long endTime;

    public int getSampleType() {
        return sampleType;
    }

    public void setSampleType(int sampleType) {
        this.sampleType = sampleType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
