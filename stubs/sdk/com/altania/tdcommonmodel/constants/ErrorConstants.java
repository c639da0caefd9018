package com.altania.tdcommonmodel.constants;

/**
 * Stand-in for the wearable SDK's error table: the local result codes its callbacks carry, and the
 * mapping from the codes the device itself answers with (its "BT" codes).
 */
public class ErrorConstants {
    public static final int SUCCESS = 0;
    public static final int ERR_FAILED = 1;
    public static final int ERR_PARAM = 2;
    public static final int ERR_TIMEOUT = 3;
    public static final int ERR_BUSY = 4;
    public static final int ERR_NOT_CONNECTED = 5;
    public static final int ERR_DEVICE_NOT_FOUND = 6;
    public static final int ERR_UNSUPPORTED = 7;
    public static final int ERR_FILE_CHECK = 8;

    public static final int BT_SUCCESS = 100000;
    public static final int BT_ERR_UNSUPPORTED = 100001;
    public static final int BT_ERR_PARAM = 100002;
    public static final int BT_ERR_TIMEOUT = 100003;

    public static int getLocalCodeFromBTErrCode(int btErrCode) {
        switch (btErrCode) {
            case BT_SUCCESS:
                return SUCCESS;
            case BT_ERR_UNSUPPORTED:
                return ERR_UNSUPPORTED;
            case BT_ERR_PARAM:
                return ERR_PARAM;
            case BT_ERR_TIMEOUT:
                return ERR_TIMEOUT;
            default:
                return ERR_FAILED;
        }
    }
}
