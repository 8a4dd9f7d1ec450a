/*
 * Fills each {} marker in a pattern with the next argument, left to right, and turns each argument
 * into text, printing arrays element by element. format scans the pattern with indexOf and passes
 * each consumed argument to appendValue. appendValue picks toString or one of the array printers
 * by runtime type. Object arrays recurse back into appendValue with an identity map that stops
 * cycles. All members are static and no state is kept between calls.
 */
package com.dorvovan.common;

import java.util.HashMap;
import java.util.Map;

final class MessageFormatter {

    /**
     * 格式化字符串，<b>{}</b>为占位符
     *
     * @param pattern 格式化字符串
     * @param args    占位符参数类表
     * @return 返回格式化后的字符串
     */
    public static final String format(String pattern, Object[] args) {
        if (pattern == null) {
            return null;
        }
        // With null args the pattern comes back as is, markers included; an empty array falls
        // through and yields an equal copy.
        if (args == null) {
            return pattern;
        }

        int length = pattern.length();
        StringBuilder builder = new StringBuilder(length + 50);

        int i = 0;
        int beforeIndex = 0;
        // i counts consumed arguments. Extra arguments are ignored, and leftover {} markers are
        // copied literally by the final append. Example: format("a{}b{}", {1, 2}) gives "a1b2";
        // with {1} it gives "a1b{}".
        for (; i < args.length; i++) {
            int index = pattern.indexOf("{}", beforeIndex);
            if (index == -1) {
                // beforeIndex still 0 means no marker has been consumed, so the builder is empty
                // and the pattern itself can be returned.
                if (beforeIndex == 0) {
                    return pattern;
                } else {
                    builder.append(pattern.substring(beforeIndex, pattern.length()));
                    return builder.toString();
                }
            } else {
                if (isDelimiterEscaped(pattern, index)) {
                    // A single backslash escapes the marker. The backslash is dropped and a
                    // literal { is emitted, and i-- keeps the argument for the next marker.
                    // Scanning resumes at the }, which is later copied as text. Example: "\{} {}"
                    // with {7} gives "{} 7".
                    if (!isPrecededByDoubleEscape(pattern, index)) {
                        i--;
                        builder.append(pattern.substring(beforeIndex, index - 1));
                        builder.append('{');
                        beforeIndex = index + 1;
                    } else {
                        // Two backslashes keep one backslash and still fill the marker: "\\{}"
                        // with {7} gives "\7".
                        builder.append(pattern.substring(beforeIndex, index - 1));
                        appendValue(builder, args[i], new HashMap<Object[], Object>());
                        beforeIndex = index + 2;
                    }
                } else {
                    builder.append(pattern.substring(beforeIndex, index));
                    appendValue(builder, args[i], new HashMap<Object[], Object>());
                    beforeIndex = index + 2;
                }
            }
        }
        builder.append(pattern.substring(beforeIndex, pattern.length()));
        if (i < args.length - 1) {
            return builder.toString();
        } else {
            return builder.toString();
        }
    }

    /**
     * True when the character just before the marker is a backslash; returning false at index 0
     * also keeps index - 1 valid for format's substring calls.
     */
    final static boolean isDelimiterEscaped(String pattern, int index) {
        if (index == 0) {
            return false;
        }
        if (pattern.charAt(index - 1) == '\\') {
            return true;
        } else {
            return false;
        }
    }

    /**
     * format calls this only after isDelimiterEscaped is true, so true here means two backslashes
     * precede the marker; index >= 2 keeps charAt in range.
     */
    final static boolean isPrecededByDoubleEscape(String pattern, int index) {
        return (index >= 2 && pattern.charAt(index - 2) == '\\');
    }

    /**
     * Each of the eight primitive array types has its own printer, so the final cast to Object[]
     * only sees arrays of reference types, including nested arrays.
     */
    private static void appendValue(final StringBuilder builder, final Object value,
            final Map<Object[], Object> seenMap) {
        if (value == null) {
            builder.append("null");
            return;
        }
        if (!value.getClass().isArray()) {
            appendSafeToString(builder, value);
        } else if (value instanceof boolean[]) {
            appendBooleanArray(builder, (boolean[]) value);
        } else if (value instanceof byte[]) {
            appendByteArray(builder, (byte[]) value);
        } else if (value instanceof char[]) {
            appendCharArray(builder, (char[]) value);
        } else if (value instanceof short[]) {
            appendShortArray(builder, (short[]) value);
        } else if (value instanceof int[]) {
            appendIntArray(builder, (int[]) value);
        } else if (value instanceof long[]) {
            appendLongArray(builder, (long[]) value);
        } else if (value instanceof float[]) {
            appendFloatArray(builder, (float[]) value);
        } else if (value instanceof double[]) {
            appendDoubleArray(builder, (double[]) value);
        } else {
            appendArray(builder, (Object[]) value, seenMap);
        }
    }

    /**
     * Any Throwable from toString is caught so one argument cannot abort the message; it is
     * reported on stderr and "[FAILED toString()]" takes its place.
     */
    private static void appendSafeToString(final StringBuilder builder, final Object value) {
        try {
            String safeToString = value.toString();
            builder.append(safeToString);
        } catch (final Throwable t) {
            System.err.println("Failed toString() invocation on an object of type ["
                    + value.getClass().getName() + "]");
            t.printStackTrace();
            builder.append("[FAILED toString()]");
        }
    }

    /**
     * The map acts as an identity set of the arrays on the current recursion path, since arrays
     * keep Object's equals and hashCode. A repeat prints [...], and removal afterwards lets
     * sibling copies print fully. Example: Object[] a = {1, null}; a[1] = a; prints [1, [...]].
     */
    private static void appendArray(final StringBuilder buffer, final Object[] array,
            final Map<Object[], Object> seenMap) {
        buffer.append('[');
        if (!seenMap.containsKey(array)) {
            seenMap.put(array, null);
            final int len = array.length;
            for (int i = 0; i < len; i++) {
                appendValue(buffer, array[i], seenMap);
                if (i != len - 1) {
                    buffer.append(", ");
                }
            }
            seenMap.remove(array);
        } else {
            buffer.append("...");
        }
        buffer.append(']');
    }

    /**
     * Elements are joined with ", " inside brackets, as in every printer below; an empty array
     * prints [].
     */
    private static void appendBooleanArray(StringBuilder builder, boolean[] booleanArray) {
        builder.append('[');
        final int len = booleanArray.length;
        for (int i = 0; i < len; i++) {
            builder.append(booleanArray[i]);
            if (i != len - 1) {
                builder.append(", ");
            }
        }
        builder.append(']');
    }

    /**
     * Bytes print as signed decimal, so (byte) 0xFF shows as -1.
     */
    private static void appendByteArray(StringBuilder builder, byte[] byteArray) {
        builder.append('[');
        final int len = byteArray.length;
        for (int i = 0; i < len; i++) {
            builder.append(byteArray[i]);
            if (i != len - 1) {
                builder.append(", ");
            }
        }
        builder.append(']');
    }

    /**
     * Characters are appended as characters: {'a', 'b'} prints [a, b].
     */
    private static void appendCharArray(StringBuilder builder, char[] charArray) {
        builder.append('[');
        final int len = charArray.length;
        for (int i = 0; i < len; i++) {
            builder.append(charArray[i]);
            if (i != len - 1) {
                builder.append(", ");
            }
        }
        builder.append(']');
    }

    private static void appendShortArray(StringBuilder builder, short[] shortArray) {
        builder.append('[');
        final int len = shortArray.length;
        for (int i = 0; i < len; i++) {
            builder.append(shortArray[i]);
            if (i != len - 1) {
                builder.append(", ");
            }
        }
        builder.append(']');
    }

    private static void appendIntArray(StringBuilder builder, int[] intArray) {
        builder.append('[');
        final int len = intArray.length;
        for (int i = 0; i < len; i++) {
            builder.append(intArray[i]);
            if (i != len - 1) {
                builder.append(", ");
            }
        }
        builder.append(']');
    }

    private static void appendLongArray(StringBuilder builder, long[] longArray) {
        builder.append('[');
        final int len = longArray.length;
        for (int i = 0; i < len; i++) {
            builder.append(longArray[i]);
            if (i != len - 1) {
                builder.append(", ");
            }
        }
        builder.append(']');
    }

    /**
     * Uses Java's standard decimal form, so 1.0f prints as 1.0.
     */
    private static void appendFloatArray(StringBuilder builder, float[] floatArray) {
        builder.append('[');
        final int len = floatArray.length;
        for (int i = 0; i < len; i++) {
            builder.append(floatArray[i]);
            if (i != len - 1) {
                builder.append(", ");
            }
        }
        builder.append(']');
    }

    private static void appendDoubleArray(StringBuilder builder, double[] doubleArray) {
        builder.append('[');
        final int len = doubleArray.length;
        for (int i = 0; i < len; i++) {
            builder.append(doubleArray[i]);
            if (i != len - 1) {
                builder.append(", ");
            }
        }
        builder.append(']');
    }
}
