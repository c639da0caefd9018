package com.altania.tdcommonmodel.datatypes;

/**
 * Stand-in for the wearable SDK's tag-length-value item; tag and value are hex text.
 */
public class TLV {
    private final String tag;
    private final String value;

    public TLV(String tag, String value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }
}
