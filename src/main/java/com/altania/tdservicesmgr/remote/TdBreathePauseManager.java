/*
 * Sets a wearable device's breath-pause switch as service 45, command 1, and answers the caller
 * once the device replies. openOrCloseBreathPauseSwitch checks the requested flag and caches the
 * caller's callback under a key built from identify, 45, 1 and "sleepBreathePauseSwitch". It then
 * has sendGeneralBreathPauseCommandAll encode one TLV and send it through TdDeviceMgr. The reply
 * enters getResult, which checks the leading service and command bytes.
 * handleBreathPauseSwitchConfig then reads the result code and answers through a key built the
 * same way from the device's identify. The callback must be cached before the command is sent.
 */
package com.altania.tdservicesmgr.remote;

import android.content.Context;
import android.text.TextUtils;

import com.altania.tdbasemgr.TdBaseManager;
import com.altania.tdcommonmodel.HEXUtils;
import com.altania.tdcommonmodel.application.BaseApplication;
import com.altania.tdcommonmodel.constants.ErrorConstants;
import com.altania.tdcommonmodel.datatypes.DeviceInfo;
import com.altania.tdcommonmodel.datatypes.TLV;
import com.altania.tdcommonmodel.datatypes.TLVUtils;
import com.altania.tdcommonmodel.utils.CommonUtil;
import com.altania.tddevicemgr.dmsdatatype.datatype.DeviceCommand;
import com.altania.tddevicemgr.dmsmanager.TdDeviceMgr;
import com.altania.tdlogsmodel.TdLogUtil;
import com.altania.tdservicesmgr.remote.parser.ParserInterface;
import com.altania.wear.IBaseCommonCallback;
import com.altania.wear.TdCallbackKey;
import com.altania.wear.utils.TdCallbackUtil;

import java.util.List;
import java.util.Map;

/**
 * <功能详细描述>开关设置
 */
public class TdBreathePauseManager extends TdBaseManager implements ParserInterface {

    public static final String TAG = "TdBreathePauseManager";
    public static final Object lockObject = new Object();
    public static TdBreathePauseManager instance = null;
    public TdDeviceMgr mTdDeviceMgr;

    /**
     * Constructor
     * @param mContext context
     */
    public TdBreathePauseManager(Context mContext) {
        super(mContext);
        mTdDeviceMgr = TdDeviceMgr.getInstance(mContext);
        TdLogUtil.i(TAG, "enter TdBreathePauseManager!");

    }

    /**
     * The null check and creation both run inside lockObject, so concurrent first calls build only
     * one instance, bound to the application context.
     */
    public static TdBreathePauseManager getInstance() {
        synchronized (lockObject) {
            if (null == instance) {
                instance = new TdBreathePauseManager(BaseApplication.getContext());
            }
        }
        return instance;
    }

    @Override
    public Integer getModuleId() {
        // 45 is also the service ID put on outgoing commands, checked in replies and used in
        // callback keys below.
        return 45;
    }

    @Override
    public void getResult(DeviceInfo deviceInfo, byte[] param) {
        // Null or timed-out replies return without answering, so the cached callback is not
        // invoked from here.
        if (null == param || TLVUtils.isTimeOut(param)) {
            TdLogUtil.w(TAG, "getTmpResult isTimeout");
            return;
        }

        String data = HEXUtils.byteToHex(param);
        // Each byte becomes two hex characters, so the first four characters are the service and
        // command bytes. A five-byte reply gives ten characters, and realParam keeps the last six
        // as the TLV payload.
        if (data.length() <= 4) {
            TdLogUtil.w(TAG, "getTmpResult received tlv error");
            return;
        }

        String realParam = data.substring(4);
        int entranceID = HEXUtils.byteToInt(param[0]);
        int logicID = HEXUtils.byteToInt(param[1]);
        if (entranceID == 45) {
            switch (logicID) {
                case 1:
                    handleBreathPauseSwitchConfig(deviceInfo, realParam);
                    break;
                default:
                    TdLogUtil.i(TAG, "getTmpResult default");
                    break;
            }
        }
    }

    public final void handleBreathPauseSwitchConfig(DeviceInfo deviceInfo, String realParam) {
        try {
            List<TLV> tlvList = new TLVUtils().builderTlvListCommon(null, realParam).getTlvs();
            TdLogUtil.i(TAG, "handleSwitchConfig handle 5.45.1 ..");

            // Stays 0 when no tag 127 is present, so the callback is answered with the local code
            // mapped from 0.
            int result = 0;
            for (TLV tlv : tlvList) {
                int typeTag = CommonUtil.parseIntByRadix(tlv.getTag());
                // tag 127 carries the device's result code
                switch (typeTag) {
                    case 127:
                        result = CommonUtil.parseIntByRadix(tlv.getValue());
                        break;
                    default:
                        break;
                }
            }
            // This key must match the one cached in openOrCloseBreathPauseSwitch, or the pending
            // callback is not found.
            TdCallbackKey identify = TdCallbackUtil.getCallbackKey(deviceInfo.getDeviceIdentify(),
                    45,
                    1,
                    "sleepBreathePauseSwitch");
            TdCallbackUtil.onResponseBaseCommonCallback(ErrorConstants.getLocalCodeFromBTErrCode(result), null, identify, true,
                    true);
        } catch (Exception e) {
            // Parse failures are only logged, and the cached callback receives no answer.
            TdLogUtil.w(TAG, "handleSwitchConfig", e.getMessage());
        }
    }

    /**
     * 开启关闭呼吸暂停开关
     * @param bindAddress  地址
     * @param identify identify
     * @param reqInfo  参数
     * @param iBaseCommonCallback 回调
     */
    public void openOrCloseBreathPauseSwitch(String bindAddress, String identify, String reqInfo,
            IBaseCommonCallback iBaseCommonCallback) {
        Map<String, Object> reqInfoMap = CommonUtil.parseReqInfoMap(reqInfo);
        // enable starts at 0 and is passed to getParamInt as its fallback value.
        int enable = 0;
        enable = CommonUtil.getParamInt("setEnable", reqInfoMap, enable);
        // Only 0 or 1 is accepted; any other value is answered with code 2 before anything is
        // cached or sent.
        if (enable > 1 || enable < 0) {
            TdCallbackUtil.onResponseBaseCommonCallback(2, iBaseCommonCallback);
            return;
        }
        TdCallbackKey callbackKey = TdCallbackUtil.getCallbackKey(identify,
                45, 1,
                "sleepBreathePauseSwitch");
        int errorCode = TdCallbackUtil.cacheSingleCallbackToMap(callbackKey, iBaseCommonCallback);
        // A nonzero code means the callback was not cached, so the caller gets that code and no
        // command goes out.
        if (0 != errorCode) {
            TdLogUtil.w(TAG, "change user information send callback err", errorCode);
            TdCallbackUtil.onResponseBaseCommonCallback(errorCode, iBaseCommonCallback);
            return;
        }
        sendGeneralBreathPauseCommandAll(identify, enable);
    }

    public final void sendGeneralBreathPauseCommandAll(String identify, int enable) {
        StringBuilder tlvsHex = new StringBuilder();
        String modeSwitch = HEXUtils.intToHex(enable);
        // Builds one TLV: tag 1, then the byte length of modeSwitch, then the enable value itself.
        tlvsHex.append(
                HEXUtils.intToHex(1)
                        + HEXUtils.getTotalLengthHex(HEXUtils.hexToBytes(modeSwitch).length)
                        + modeSwitch);
        DeviceCommand deviceCommand = new DeviceCommand();
        // Two hex characters make one byte, so halving the hex length gives the payload size in
        // bytes.
        deviceCommand.setDataLen(tlvsHex.length() / 2);
        deviceCommand.setDataContent(HEXUtils.hexToBytes(tlvsHex.toString()));
        deviceCommand.setServiceID(45);
        deviceCommand.setCommandID(1);
        // The identify is set on the command only when it is non-empty.
        if (!TextUtils.isEmpty(identify)) {
            deviceCommand.setIdentify(identify);
        }
        mTdDeviceMgr.sendDeviceData(deviceCommand);
    }

}
