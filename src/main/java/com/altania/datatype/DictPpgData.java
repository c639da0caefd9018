/*
 * Holds one sample of three int channel values, green2, ir and red, for Gson mapping; only green2
 * is renamed, to the key ppgGreen2.
 */
package com.altania.datatype;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.concurrent.atomic.AtomicInteger;

public class DictPpgData {
    @SerializedName(value = "ppgGreen2")
    @Expose
    private int green2;
    private int ir;
    private int red;

    AtomicInteger retryCount;

    public int getGreen2() {
        return green2;
    }

    public int getIr() {
        return ir;
    }

    public int getRed() {
        return red;
    }

    public void setGreen2(int ppgGreen2) {
        this.green2 = ppgGreen2;
    }

    public void setIr(int ppgIr) {
        this.ir = ppgIr;
    }

    public void setRed(int ppgRed) {
        this.red = ppgRed;
    }

    @Override
    public String toString() {
        return "DictPpgData{" +
                "green2=" + green2 +
                ", ir=" + ir +
                ", red=" + red +
                '}';
    }
}
