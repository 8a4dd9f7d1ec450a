// Stand-in for the external USB card reader that the SDK's ReaderDevice drives (a device, not on
// this machine), answering its "01" frames (ZeroOneDevice). It holds what a caller puts on it: an
// EMV card (putCard), whose answer to reset is 3B 60 00 00 and which answers SELECT by AID (FCI
// with the AID and label) and READ RECORD (record 1 holds all its data objects); an identity card
// with its certificate (putIdCard); a code before its scanner (showCode, which answers a running
// scan at once). It keeps its four LEDs and counts its beeps. With no card, power on only reports
// that it is searching, and the SDK times out.
package com.obmelio.ddiinterface;

import com.dorvovan.common.TlvUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.List;

public class UsbCardReader extends ZeroOneDevice {
    private static final byte[] SCAN_ACK = {0x01, 0x17, 0x00, 0x60, 0x00, 0x01, 0x06};

    private Ddi.EmvCard mCard;
    private byte[] mCertificate;
    private String mCode;
    private boolean mScanning;
    private final boolean[] mLeds = new boolean[4];
    private int mBeeps;

    public synchronized void putCard(Ddi.EmvCard card) {
        mCard = card;
    }

    public synchronized void putIdCard(byte[] certificate) {
        mCertificate = certificate;
    }

    /** A code before the scanner: a running scan reads it at once, a later one when it starts. */
    public synchronized void showCode(String code) {
        mCode = code;
        if (mScanning) {
            send(scanResult());
        }
    }

    public synchronized boolean[] leds() {
        return mLeds.clone();
    }

    public synchronized int beeps() {
        return mBeeps;
    }

    private byte[] scanResult() {
        mScanning = false;
        byte[] code = mCode.getBytes(StandardCharsets.US_ASCII);
        mCode = null;
        return frame(0x15, 0xDC, PadCrypto.concat(new byte[]{0x01, 0x17, 0x00, 0x60, 0x00, 0x03}, code));
    }

    @Override
    protected synchronized List<byte[]> answer(int id, int cmd, byte[] d) {
        if (id == 0x13) {
            mScanning = false;
            return answer(command(0x20));
        }
        if (cmd == 0xDC && d.length > 5) {
            return device(d);
        }
        if (cmd != 0xDB || d.length == 0) {
            return answer(command(0x2F));
        }
        int sub = unsigned(d[0]);
        switch (sub) {
            case 0x40:
                return mCard == null ? answer(frame(0x12, 0xDB, new byte[]{0x40, 0}))
                        : answer(frame(0x12, 0xDB, new byte[]{0x40, 0}), frame(0x12, 0xDB, new byte[]{0x46, 0, 0x3B, 0x60, 0, 0}));
            case 0x41:
                return answer(frame(0x12, 0xDB, new byte[]{0x41, (byte) (mCard == null ? 1 : 0)}));
            case 0x42: {
                byte[] response = mCard == null ? null : apdu(Arrays.copyOfRange(d, 2, d.length));
                return answer(frame(0x15, 0xDB, response == null ? new byte[]{0x42, 1}
                        : PadCrypto.concat(new byte[]{0x42, 0, 0}, response)));
            }
            case 0x43:
                return answer(frame(0x12, 0xDB, new byte[]{0x43, 0}));
            case 0x69:
                for (int i = 0; i < 4; i++) {
                    mLeds[i] = d[1 + i] == 1;
                }
                return answer(frame(0x12, 0xDB, new byte[]{0x69, 0}));
            default:
                return answer(frame(0x12, 0xDB, new byte[]{(byte) sub, 1}));
        }
    }

    /** Function frames 15 DC: 01 10 10 12 beeper, 01 17 .. 1B 31/30 scan on/off, 01 12 00 03/05 identity card. */
    private List<byte[]> device(byte[] d) {
        if (d[1] == 0x10 && d[3] == 0x12) {
            mBeeps++;
            return answer(frame(0x15, 0xDC, new byte[]{0x01, 0x10, 0x10, 0x12, 0}));
        }
        if (d[1] == 0x17) {
            mScanning = d[d.length - 1] == 0x31;
            return mScanning && mCode != null ? answer(frame(0x15, 0xDC, SCAN_ACK), scanResult())
                    : answer(frame(0x15, 0xDC, SCAN_ACK));
        }
        if (d[1] == 0x12 && d[3] == 0x03) {
            return answer(frame(0x15, 0xDC, new byte[]{0x01, 0x12, 0x00, 0x03, 0x00, 0x01, (byte) (mCertificate == null ? 1 : 0)}));
        }
        if (d[1] == 0x12 && d[3] == 0x05 && mCertificate != null) {
            return answer(frame(0x15, 0xDC, PadCrypto.concat(new byte[]{0x01, 0x12, 0x00, 0x05, 0x00, 0x00}, mCertificate)));
        }
        return answer(frame(0x15, 0xDC, Arrays.copyOf(d, 7)));
    }

    /** SELECT by AID (partial match) and READ RECORD 1; 6A82 for an unknown AID, 6D00 for other commands. */
    private byte[] apdu(byte[] apdu) {
        if (apdu.length >= 5 && apdu[1] == (byte) 0xA4) {
            byte[] aid = Arrays.copyOfRange(apdu, 5, 5 + unsigned(apdu[4]));
            for (byte[] cardAid : mCard.aids) {
                if (cardAid.length >= aid.length && Arrays.equals(Arrays.copyOf(cardAid, aid.length), aid)) {
                    byte[] label = mCard.data.get("50");
                    byte[] fci = PadCrypto.concat(TlvUtils.getTLVData("84", cardAid),
                            TlvUtils.getTLVData("A5", label == null ? new byte[0] : TlvUtils.getTLVData("50", label)));
                    return PadCrypto.concat(TlvUtils.getTLVData("6F", fci), new byte[]{(byte) 0x90, 0});
                }
            }
            return new byte[]{0x6A, (byte) 0x82};
        }
        if (apdu.length >= 4 && apdu[1] == (byte) 0xB2 && apdu[2] == 1) {
            ByteArrayOutputStream record = new ByteArrayOutputStream();
            for (Map.Entry<String, byte[]> entry : mCard.data.entrySet()) {
                byte[] tlv = TlvUtils.getTLVData(entry.getKey(), entry.getValue());
                record.write(tlv, 0, tlv.length);
            }
            return PadCrypto.concat(TlvUtils.getTLVData("70", record.toByteArray()), new byte[]{(byte) 0x90, 0});
        }
        return new byte[]{0x6D, 0x00};
    }
}
