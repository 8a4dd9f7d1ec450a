/*
 * Static helpers that find the separator on each call and cut fixed-width fields after it. Null,
 * separator-less or short input gives null instead of throwing.
 */
package com.dorvovan.oaf.apiv3.device.reader;

/**
 * @brief 二磁道数据解析：卡号 + 分隔符（D 或 =）+ 有效期（YYMM）+ 服务码
 **/
public class TrackUtils {

    private TrackUtils() {
    }

    /**
     * @return 卡号，二磁道为空或没有分隔符时返回 null
     */
    public static String getCardNo(String track2) {
        int sep = separator(track2);
        return sep < 0 ? null : track2.substring(0, sep);
    }

    public static String getExpiredDate(String track2) {
        return field(track2, 1, 4);
    }

    public static String getServiceCode(String track2) {
        return field(track2, 5, 3);
    }

    private static String field(String track2, int offset, int len) {
        int sep = separator(track2);
        // For "1234567890123456D2512101" the separator is at 16, so the expiry is chars 17–20,
        // "2512", and the service code is chars 21–23, "101". A string shorter than sep + offset +
        // len gives null.
        if (sep < 0 || track2.length() < sep + offset + len) {
            return null;
        }
        return track2.substring(sep + offset, sep + offset + len);
    }

    private static int separator(String track2) {
        if (track2 == null) {
            return -1;
        }
        // D is searched case-insensitively and wins over '='. '=' is used only when there is no D.
        int sep = track2.toUpperCase().indexOf('D');
        return sep >= 0 ? sep : track2.indexOf('=');
    }
}
