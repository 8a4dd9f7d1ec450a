package com.dorvovan.common;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 字节与字符串、整数之间的转换工具
 */
public class ByteUtils {

    private ByteUtils() {
    }

    /**
     * 字节数组转小写十六进制字符串，null 返回 null
     */
    public static String byteArray2HexString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask maps each byte to 0..255, so -1 prints as "ff".
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * 字节数组转十六进制字符串，字节之间以空格分隔
     */
    public static String byteArray2HexStringWithSpace(byte[] data) {
        if (data == null) {
            return null;
        }
        // Capacity is three characters per byte: two digits and a space.
        StringBuilder builder = new StringBuilder(data.length * 3);
        for (byte b : data) {
            builder.append(String.format("%02x ", b & 0xFF));
        }
        // trim drops the trailing space. An empty array gives "".
        return builder.toString().trim();
    }

    /**
     * 十六进制字符串转字节数组，忽略空白；null 返回 null，奇数长度时前补 0
     */
    public static byte[] hexString2ByteArray(String hex) {
        if (hex == null) {
            return null;
        }
        // Whitespace is removed before the odd-length check. For example, "a bc" becomes "0abc",
        // which gives {0x0a, 0xbc}.
        hex = hex.replaceAll("\\s", "");
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // A non-hex character makes parseInt throw NumberFormatException.
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }

    /**
     * ASCII 字节转字符串，遇到第一个 0 结束
     */
    public static String asciiByteArray2String(byte[] data) {
        if (data == null) {
            return null;
        }
        int len = 0;
        // Reading stops at the first zero byte. With no zero byte, the whole array is used.
        while (len < data.length && data[len] != 0) {
            len++;
        }
        return new String(data, 0, len, StandardCharsets.US_ASCII);
    }

    /**
     * 字符串转字节：ASCII 字符一字节一个，其他字符按 GBK（点阵字库使用的编码）
     */
    public static byte[] string2ASCIIByteArray(String str) {
        if (str == null) {
            return null;
        }
        // GBK keeps ASCII characters at one byte each. Other characters take two bytes.
        return str.getBytes(Charset.forName("GBK"));
    }

    /**
     * int 转 4 字节（小端）
     */
    public static byte[] int2ByteArray(int value) {
        // For example, 0x12345678 gives 78 56 34 12.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /**
     * int 转 4 字节（大端）
     */
    public static byte[] intToBytes2(int value) {
        // For example, 0x12345678 gives 12 34 56 78.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * short 转 2 字节（高位在前）
     */
    public static byte[] short2ByteArrayHigh(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * 两个字节（高位在前）转 int
     */
    public static int byte2int(byte high, byte low) {
        // The masks stop sign extension. For example, (0x12, 0xFF) gives 0x12FF, which is 4863.
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /**
     * 字节转 8 位二进制字符串
     */
    public static String byte2BinaryString(byte b) {
        String bits = Integer.toBinaryString(b & 0xFF);
        // Pads on the left to eight digits. For example, 5 gives "101", which becomes "00000101".
        return "00000000".substring(bits.length()) + bits;
    }

    /**
     * 两个等长数组按位异或，参数有误时返回 null
     */
    public static byte[] xor8(byte[] a, byte[] b) {
        // Empty arrays of equal length give an empty result, not null.
        if (a == null || b == null || a.length != b.length) {
            return null;
        }
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }
}
