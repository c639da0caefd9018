package com.altania.tdcommonmodel.datatypes;

import com.altania.tdcommonmodel.HEXUtils;
import com.altania.tdcommonmodel.constants.ErrorConstants;
import com.altania.tdcommonmodel.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wearable SDK's TLV parser. A device reply is two header bytes (service,
 * command) followed by TLVs: one tag byte, a length as HEXUtils.getTotalLengthHex writes it, then
 * the value.
 */
public class TLVUtils {
    private static final String TAG_RESULT = "7F";

    private List<TLV> tlvs = new ArrayList<>();

    /**
     * Parses hex TLV text, appending to tlvs when given. Throws on text that ends inside an item.
     */
    public TLVUtils builderTlvListCommon(List<TLV> tlvs, String hex) {
        this.tlvs = tlvs != null ? tlvs : new ArrayList<>();
        int pos = 0;
        while (pos < hex.length()) {
            String tag = hex.substring(pos, pos + 2);
            pos += 2;
            int length = 0;
            int b;
            do {
                b = CommonUtil.parseIntByRadix(hex.substring(pos, pos + 2));
                length = (length << 7) | (b & 0x7F);
                pos += 2;
            } while ((b & 0x80) != 0);
            this.tlvs.add(new TLV(tag, hex.substring(pos, pos + 2 * length)));
            pos += 2 * length;
        }
        return this;
    }

    public List<TLV> getTlvs() {
        return tlvs;
    }

    /**
     * True for a reply whose result TLV (tag 127) carries the device timeout code.
     */
    public static boolean isTimeOut(byte[] reply) {
        if (reply.length <= 2) {
            return false;
        }
        try {
            for (TLV tlv : new TLVUtils().builderTlvListCommon(null, HEXUtils.byteToHex(reply).substring(4)).getTlvs()) {
                if (TAG_RESULT.equals(tlv.getTag())
                        && CommonUtil.parseIntByRadix(tlv.getValue()) == ErrorConstants.BT_ERR_TIMEOUT) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        return false;
    }
}
