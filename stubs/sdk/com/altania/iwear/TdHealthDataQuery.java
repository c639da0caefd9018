package com.altania.iwear;

/**
 * Stand-in for the wearable SDK's typed query: message type 1 with type id 400011 asks for body
 * temperature, in a window given in milliseconds.
 */
public class TdHealthDataQuery {
    private long startTime;
    private long endTime;
    private int msgType;
    private int digiTypeId;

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

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getDigiTypeId() {
        return digiTypeId;
    }

    public void setDigiTypeId(int digiTypeId) {
        this.digiTypeId = digiTypeId;
    }
}
