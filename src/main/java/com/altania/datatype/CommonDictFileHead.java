/*
 * Holds the head fields of a dictionary file: total length, dictionary type, file type, version
 * and a reserved string. All of them are set and read through plain accessors.
 */
package com.altania.datatype;

public class CommonDictFileHead {
    //文件长度
    private int mFileLegth = 0;
    // 数据类型
    private int mDictType = -1;
    // 文件类型
    private int mFileType = -1;
    // 文件版本号
    private int mFileVer = 0;
    //预留
    String mReserved = null;

    /**
     * Dictionary and file type start at -1, and length and version start at 0. A head whose
     * setters were never called therefore shows types of -1, unless a caller sets -1 itself.
     */
    @Override
    public String toString() {
        return "CommonDictFileHead{" +
                "mFileLegth=" + mFileLegth +
                ", mDictType=" + mDictType +
                ", mFileType=" + mFileType +
                ", mFileVer=" + mFileVer +
                ", mReserved='" + mReserved + '\'' +
                '}';
    }

    public int getDictType() {
        return mDictType;
    }

    public int getFileLegth() {
        return mFileLegth;
    }

    public int getFileType() {
        return mFileType;
    }

    public int getFileVer() {
        return mFileVer;
    }

    public String getReserved() {
        return mReserved;
    }

    public void setDictType(int dictType) {
        this.mDictType = dictType;
    }

    public void setFileLegth(int fileLegth) {
        this.mFileLegth = fileLegth;
    }

    public void setFileType(int fileType) {
        this.mFileType = fileType;
    }

    public void setFileVer(int fileVer) {
        this.mFileVer = fileVer;
    }

    public void setReserved(String reserved) {
        this.mReserved = reserved;
    }
}
