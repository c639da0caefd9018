package com.altania.tdcommonmodel.utils;

/**
 * Stand-in for the wearable SDK's value hook that the datatype setters pass each value through;
 * the value comes back as given.
 */
public class ResultUtils {
    public static Object commonFunc(Object value) {
        return value;
    }
}
