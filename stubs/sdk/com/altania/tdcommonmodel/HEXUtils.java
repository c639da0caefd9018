package com.altania.tdcommonmodel;

/**
 * Stand-in for the wearable SDK's hex helpers: bytes and ints to upper-case hex and back.
 */
public class HEXUtils {

    public static String byteToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Whole bytes, so 1 gives "01" and 100000 gives "0186A0".
     */
    public static String intToHex(int value) {
        String hex = Integer.toHexString(value).toUpperCase();
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * A TLV length: one byte below 128, otherwise seven bits a byte, high bit set on all but the
     * last.
     */
    public static String getTotalLengthHex(int length) {
        StringBuilder hex = new StringBuilder(String.format("%02X", length & 0x7F));
        for (length >>>= 7; length > 0; length >>>= 7) {
            hex.insert(0, String.format("%02X", 0x80 | (length & 0x7F)));
        }
        return hex.toString();
    }
}
