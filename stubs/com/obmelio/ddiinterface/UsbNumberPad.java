// Stand-in for the external USB number pad with a display that the SDK's NumberDevice drives (a
// device, not on this machine), answering its "01" frames (ZeroOneDevice; 15 DC 01 20 00 and a
// function: 01 clear, 02 line text in GB2312, 04 version, 05 backlight and key tone, 07 icon). It
// shows what it is sent (lines, backlight, key tone, icons) and sends each key a caller presses as
// a 15 DC 01 21 00 key frame.
package com.obmelio.ddiinterface;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsbNumberPad extends ZeroOneDevice {
    private final byte[] mVersion;
    private final String[] mLines = new String[4];
    private final Map<Integer, Integer> mIcons = new HashMap<>();
    private int mBacklight;
    private boolean mKeyTone;

    public UsbNumberPad(byte[] version4) {
        mVersion = version4.clone();
    }

    /** Presses keys: each is sent to the terminal as it is pressed. */
    public void press(String keys) {
        for (char key : keys.toCharArray()) {
            send(frame(0x15, 0xDC, new byte[]{0x01, 0x21, 0x00, (byte) key}));
        }
    }

    public synchronized String line(int line) {
        return mLines[line];
    }

    public synchronized int backlight() {
        return mBacklight;
    }

    public synchronized boolean keyTone() {
        return mKeyTone;
    }

    /** The icon's effect byte (1 shown, FF flashing, 02 hidden flashing, 00 hidden), or null. */
    public synchronized Integer icon(int icon) {
        return mIcons.get(icon);
    }

    @Override
    protected synchronized List<byte[]> answer(int id, int cmd, byte[] d) {
        if (id != 0x15 || cmd != 0xDC || d.length < 4 || d[1] != 0x20) {
            return answer(command(0x2F));
        }
        switch (d[3]) {
            case 0x01:
                if (unsigned(d[4]) == 0xFF) {
                    Arrays.fill(mLines, null);
                } else {
                    mLines[unsigned(d[4]) % mLines.length] = null;
                }
                break;
            case 0x02:
                mLines[unsigned(d[4]) % mLines.length] = new String(d, 7, d.length - 7, Charset.forName("GB2312"));
                break;
            case 0x04:
                return answer(command(0x20), frame(0x15, 0xDC, PadCrypto.concat(Arrays.copyOf(d, 4), mVersion)));
            case 0x05:
                mBacklight = unsigned(d[4]);
                mKeyTone = d[5] == 1;
                break;
            case 0x07:
                mIcons.put(unsigned(d[5]), unsigned(d[4]));
                break;
            default:
                return answer(command(0x2F));
        }
        return answer(command(0x20));
    }
}
