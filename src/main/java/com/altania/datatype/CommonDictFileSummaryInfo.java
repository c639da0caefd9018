/*
 * Describes the summary block inside a dictionary file data head: whether it has data, the summary
 * field type and the summary data length.
 */
package com.altania.datatype;

public class CommonDictFileSummaryInfo {
    // 是否有数据
    private int mIsHasData = -1;
    // 汇总字段类型
    private int mDataType = 0;
    // 汇总数据长度
    private int mDataLength = 0;

    @Override
    public String toString() {
        return "CommonDictFileSummaryInfo{" +
                "mIsHasData=" + mIsHasData +
                ", mDataType=" + mDataType +
                ", mDataLength=" + mDataLength +
                '}';
    }

    public int getDataLength() {
        return mDataLength;
    }

    public int getDataType() {
        return mDataType;
    }

    public int getIsHasData() {
        return mIsHasData;
    }

    public void setDataLength(int dataLength) {
        this.mDataLength = dataLength;
    }

    public void setDataType(int dataType) {
        this.mDataType = dataType;
    }

    /**
     * The has-data flag is an int rather than a boolean and starts at -1, so an unset block reads
     * -1 until this is called.
     */
    public void setIsHasData(int isHasData) {
        this.mIsHasData = isHasData;
    }
}
