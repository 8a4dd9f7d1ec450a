/*
 * Text conversions: utf8ToUnicode keeps ASCII, folds full-width forms onto ASCII and writes every
 * other char as a backslash-u escape of four hex digits; unicodeToUtf8 turns such escapes, plus
 * backslash t, r, n and f, back into chars; usc2ToUtf8 decodes 16-bit little-endian code units
 * into a String through UTF-8 bytes.
 */
package com.dorvovan.external.utils;

import java.util.Arrays;

public class ConvertCode {
    public static String utf8ToUnicode(String inStr) {
        char[] myBuffer = inStr.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < inStr.length(); i++) {
            Character.UnicodeBlock ub = Character.UnicodeBlock.of(myBuffer[i]);
            if (ub == Character.UnicodeBlock.BASIC_LATIN) {
                // 英文及数字等
                sb.append(myBuffer[i]);
            } else if (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                // 全角半角字符
                int j = myBuffer[i] - 65248;
                // j, 65248 (0xFEE0) below the char, maps full-width forms onto ASCII, e.g. U+FF21
                // becomes 'A' (U+0041).
                sb.append((char) j);
            } else {
                // 汉字
                int k = myBuffer[i];
                // Always four hex digits, as unicodeToUtf8 reads them.
                String hexk = Integer.toHexString(0x10000 | k).substring(1);
                // For char 0x4E2D, 0x10000 | k is 0x14E2D and the substring is 4e2d; for 0x00E9
                // the padding keeps it as 00e9.
                sb.append("\\u").append(hexk);
            }
        }
        return sb.toString();
    }

    public static String unicodeToUtf8(String theString) {
        char aChar;
        int len = theString.length();
        StringBuffer outBuffer = new StringBuffer(len);
        // Index x advances inside the loop; an escape cut short at the end of the string makes
        // charAt throw StringIndexOutOfBoundsException.
        for (int x = 0; x < len; ) {
            aChar = theString.charAt(x++);
            if (aChar == '\\') {
                aChar = theString.charAt(x++);
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = theString.charAt(x++);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                // Each digit shifts the value left four bits: 4, e, 2, d give 4,
                                // 78, 1250, then 20013, which is 0x4E2D.
                                value = (value << 4) + aChar - 48;
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 97;
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 65;
                                break;
                            default:
                                throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                        }
                    }
                    outBuffer.append((char) value);
                } else {
                    // Any other escaped char is kept without its backslash, so a doubled backslash
                    // yields one.
                    if (aChar == 't')
                        aChar = '\t';
                    else if (aChar == 'r')
                        aChar = '\r';
                    else if (aChar == 'n')
                        aChar = '\n';
                    else if (aChar == 'f')
                        aChar = '\f';
                    outBuffer.append(aChar);
                }
            } else
                outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }

    public static String usc2ToUtf8(byte[] data) {
        // Each 16-bit unit needs at most three UTF-8 bytes, so length / 2 * 3 is the worst case;
        // the copy at the end trims to n.
        byte utf[] = new byte[data == null ? 0 : data.length / 2 * 3];
        int n = 0;
        // Null or odd-length input gives null; an empty array gives an empty String.
        if (data == null || data.length % 2 != 0) {
            return null;
        }
        for (int i = 0; i < data.length; i += 2) {
            // Low byte first: bytes 0x2D, 0x4E make 0x4E2D, which the three-byte branch turns into
            // E4 B8 AD.
            int uc = ((data[i + 1] & 0xff) << 8) + (data[i] & 0xff);
            if (uc < 0x80) {
                utf[n++] = data[i];
            } else if (uc < 0x800) {
                utf[n++] = (byte) (0xc0 | (uc >> 6));
                utf[n++] = (byte) (0x80 | (uc & 0x3f));
            } else {
                utf[n++] = (byte) (0xe0 | (uc >> 12));
                utf[n++] = (byte) (0x80 | ((uc & 0xfc0) >> 6));
                utf[n++] = (byte) (0x80 | (uc & 0x3f));
            }
        }
        // new String decodes these bytes with the platform default charset.
        return new String(Arrays.copyOf(utf, n));
    }
}
