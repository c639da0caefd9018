package com.altania.datatype;

/**
 * Stand-in for the wearable SDK's accelerometer sample, the element of DictAccDataParent's list:
 * one reading per axis.
 */
public class DictAccData {
    private int x;
    private int y;
    private int z;
}
