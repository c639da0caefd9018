/*
 * Holds the data header of a dictionary file: start and end times, a summary info block, the
 * detail data length and a reserve string. No parsing happens here. Values come only from setters,
 * and none are checked against one another.
 */
package com.altania.datatype;

public class CommonDictFileDataHead {
    // 测量开始时间
    private long mStartTime = 0;
    // 测量结束时间
    private long mEndTime = 0;
    // 汇总数据信息
    private CommonDictFileSummaryInfo mSummaryDataInfo = null;
    // 明细数据长度
    private int mDetailDataLen;
    // 保留字节
    private String mReserve;

    @Override
    public String toString() {
        // The summary block is printed through its own toString inside quotes and shows null until
        // setSummaryDataInfo is called.
        return "DictFileDataHead{" +
                "mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mSummaryDataInfo='" + mSummaryDataInfo + '\'' +
                ", mDetailDataLen=" + mDetailDataLen +
                ", mReserve='" + mReserve + '\'' +
                '}';
    }

    public int getDetailDataLen() {
        return mDetailDataLen;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public String getReserve() {
        return mReserve;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public CommonDictFileSummaryInfo getSummaryDataInfo() {
        return mSummaryDataInfo;
    }

    /**
     * The length is stored as given, and nothing here ties it to an actual byte count.
     */
    public void setDetailDataLen(int detailDataLen) {
        this.mDetailDataLen = detailDataLen;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public void setReserve(String reserve) {
        mReserve = reserve;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public void setSummaryDataInfo(CommonDictFileSummaryInfo summaryDataInfo) {
        this.mSummaryDataInfo = summaryDataInfo;
    }
}
