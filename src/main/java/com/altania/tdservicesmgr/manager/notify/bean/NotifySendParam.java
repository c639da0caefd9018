/*
 * Mutable holder for four int settings used when sending a notification: a message type and three
 * format values. Each can be read or written directly as a public field or through its getter and
 * setter.
 */
package com.altania.tdservicesmgr.manager.notify.bean;

public class NotifySendParam {
    public int msgType;
    public int contentSignFormat;
    public int yellowPagesFormat;
    public int incomingNumberFormat;

    @Override
    public String toString() {
        // The output lists yellowPagesFormat before contentSignFormat, which is not the
        // declaration order, so anything reading these log lines must expect this order.
        return "NotifySendParam{" +
                "msgType=" + msgType +
                ", yellowPagesFormat=" + yellowPagesFormat +
                ", contentSignFormat=" + contentSignFormat +
                ", incomingNumberFormat=" + incomingNumberFormat +
                '}';
    }

    public int getContentSignFormat() {
        return contentSignFormat;
    }

    public int getIncomingNumberFormat() {
        return incomingNumberFormat;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getYellowPagesFormat() {
        return yellowPagesFormat;
    }

    public void setContentSignFormat(int contentSignFormat) {
        this.contentSignFormat = contentSignFormat;
    }

    public void setIncomingNumberFormat(int incomingNumberFormat) {
        this.incomingNumberFormat = incomingNumberFormat;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setYellowPagesFormat(int yellowPagesFormat) {
        this.yellowPagesFormat = yellowPagesFormat;
    }
}
