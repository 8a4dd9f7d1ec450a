package com.dorvovan.common;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * BER-TLV 组包与解析工具
 */
public class TlvUtils {

    private TlvUtils() {
    }

    /**
     * 组 TLV：tag（十六进制）+ BER 长度 + value
     */
    public static byte[] getTLVData(String tag, byte[] value) {
        // A null value is encoded as a zero-length TLV: the tag followed by 00.
        if (value == null) {
            value = new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // tag must be a non-null hex string. It is written exactly as given, with no check of its
        // form.
        byte[] tagBytes = ByteUtils.hexString2ByteArray(tag);
        out.write(tagBytes, 0, tagBytes.length);
        int len = value.length;
        // For example, length 0x7F gives 7F, 0x80 gives 81 80, and 0x100 gives 82 01 00. The
        // two-byte form covers up to 0xFFFF.
        if (len < 0x80) {
            out.write(len);
        } else if (len <= 0xFF) {
            out.write(0x81);
            out.write(len);
        } else {
            out.write(0x82);
            out.write(len >> 8);
            out.write(len);
        }
        out.write(value, 0, len);
        return out.toByteArray();
    }

    /**
     * 解析 TLV 串，返回所有 tag 匹配（不区分大小写）的值的十六进制串
     */
    public static List<String> decodingTLV(String tlv, String tag) {
        List<String> values = new ArrayList<>();
        byte[] data = ByteUtils.hexString2ByteArray(tlv);
        if (data == null || tag == null) {
            return values;
        }
        int i = 0;
        while (i < data.length) {
            int tagStart = i;
            // When the low five bits are all set, the tag continues. Following bytes with bit 8
            // set extend it, and the first byte without bit 8 ends it. For example, 9F 02 gives
            // "9f02".
            if ((data[i++] & 0x1F) == 0x1F) {
                while (i < data.length && (data[i] & 0x80) != 0) {
                    i++;
                }
                i++;
            }
            // Parsing stops when no byte is left for the length.
            if (i >= data.length) {
                break;
            }
            String curTag = ByteUtils.byteArray2HexString(Arrays.copyOfRange(data, tagStart, i));
            int len = data[i++] & 0xFF;
            // In the long form, the low seven bits count the length bytes. For example, 81 C8
            // gives 200.
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int k = 0; k < n && i < data.length; k++) {
                    len = (len << 8) | (data[i++] & 0xFF);
                }
            }
            // A truncated value ends parsing, and the matches found so far are kept.
            if (len > data.length - i) {
                break;
            }
            if (curTag.equalsIgnoreCase(tag)) {
                values.add(ByteUtils.byteArray2HexString(Arrays.copyOfRange(data, i, i + len)));
            }
            // The whole value is skipped, so only top-level tags are searched. Values nested
            // inside constructed tags are never matched.
            i += len;
        }
        return values;
    }
}
