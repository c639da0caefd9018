package com.altania.tddevicemgr.dmsdatatype.datatype;

/**
 * Stand-in for the wearable SDK's raw command: service and command ids, a TLV body and, when set,
 * the identify of the device it goes to.
 */
public class DeviceCommand {
    private int serviceID;
    private int commandID;
    private int dataLen;
    private byte[] dataContent;
    private String identify;

    public int getServiceID() {
        return serviceID;
    }

    public void setServiceID(int serviceID) {
        this.serviceID = serviceID;
    }

    public int getCommandID() {
        return commandID;
    }

    public void setCommandID(int commandID) {
        this.commandID = commandID;
    }

    public int getDataLen() {
        return dataLen;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public byte[] getDataContent() {
        return dataContent;
    }

    public void setDataContent(byte[] dataContent) {
        this.dataContent = dataContent;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }
}
