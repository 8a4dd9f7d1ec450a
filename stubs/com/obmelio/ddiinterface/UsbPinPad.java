// Stand-in for the USB PIN pad that the SDK's PinPadDevice drives (a device, not on this machine):
// the keys and answers of the serial PIN pad (SerialPinPad), in the command layout PinPadDevice
// uses for a pad whose device info (13 AF) is "4202SCPU": random numbers (DD A7), DES by work key
// with the whole key or one half (DD 21), SM4 by work or master key (DD 96/97), MACs (DD A6 with a
// key-info field), PIN under a work key (12 E9 with the PAN block; DD A5 for SM4) and under an
// RSA public key (15 E9, PKCS#1), LCD text (DB A0, whose byte 4 is reverse video). Plug it into a
// USB device with plugInto(name). A pad made with another model name reports it, and refuses the
// older command layout the SDK then uses.
package com.obmelio.ddiinterface;

import com.dorvovan.common.ByteUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

public class UsbPinPad extends SerialPinPad {
    private final String mModel;

    public UsbPinPad(String model, String serialNumber) {
        super(serialNumber);
        mModel = model;
    }

    @Override
    protected synchronized List<byte[]> answer(int id, int cmd, byte[] data) {
        if (id == 0x13 && cmd == 0xAF) {
            return answer(frame(0x12, 0xAF, mModel.getBytes(StandardCharsets.US_ASCII)));
        }
        if (cmd == 0xE9 && data.length > 12) {
            return pinWithPanBlock(id, data);
        }
        if (cmd == 0xDB && data.length > 4 && data[0] == (byte) 0xA0) {
            // A0 line, mode, 0, reverse: reverse video clears nothing (the serial pad's byte 4 clears)
            data[4] = 0;
        }
        return super.answer(id, cmd, data);
    }

    @Override
    protected List<byte[]> keys(byte[] d) {
        int sub = unsigned(d[0]);
        switch (sub) {
            case 0x21: {
                Key key = key(true, unsigned(d[2]));
                int half = d[1] & 3;
                if (key == null || key.type >= PadCrypto.SM4 || (half != 0 && key.value.length < 16)) {
                    return answer(extendedAnswer(sub, REFUSED));
                }
                byte[] value = half == 0 ? key.value : Arrays.copyOfRange(key.value, 8 * half - 8, 8 * half);
                byte[] out = PadCrypto.crypt(PadCrypto.type(PadCrypto.DES, value.length), value, (d[1] & 0x80) == 0,
                        null, Arrays.copyOfRange(d, 5, d.length));
                return answer(extendedAnswer(sub, out == null ? REFUSED : PadCrypto.concat(OK, out)));
            }
            case 0x96:
            case 0x97: {
                if (d[1] == 1 && sub == 0x96) {
                    Key key = key(true, unsigned(d[2]));
                    byte[] src = Arrays.copyOfRange(d, 7, 7 + u16(d, 4));
                    byte[] out = key == null ? null : PadCrypto.crypt(key.type, key.value, false, null, src);
                    return answer(extendedAnswer(sub, out == null ? REFUSED : PadCrypto.concat(OK, out)));
                }
                // the master key and encrypting forms share the layout of 92 (encrypt) and 93 (decrypt and keep)
                byte[] same = d.clone();
                same[0] = (byte) (sub == 0x97 && d[1] == 0 ? 0x93 : 0x92);
                return super.keys(same);
            }
            case 0xA6: {
                Key key = key(true, unsigned(d[1]));
                byte[] src = Arrays.copyOfRange(d, 6 + unsigned(d[5]), 6 + unsigned(d[5]) + u16(d, 3));
                if (key == null || key.type >= PadCrypto.SM4 || d[2] > 1) {
                    return answer(extendedAnswer(sub, REFUSED));
                }
                byte[] mac = d[2] == 0 ? PadCrypto.cbcMac(key.type, key.value, src) : PadCrypto.x919Mac(key.value, src);
                return answer(extendedAnswer(sub, PadCrypto.concat(OK, mac)));
            }
            case 0xA7: {
                byte[] random = new byte[u16(d, 1)];
                new SecureRandom().nextBytes(random);
                return answer(extendedAnswer(sub, PadCrypto.concat(OK, random)));
            }
            default:
                return super.keys(d);
        }
    }

    /**
     * 12 E9: work key index, 00, PAN block, 01, min, max; 15 E9: 00 05, PAN block, 01, min, max,
     * modulus length (2) and modulus, public exponent (4). The PIN block is format 0.
     */
    private List<byte[]> pinWithPanBlock(int id, byte[] d) {
        boolean rsa = id == 0x15;
        String pin = entry(unsigned(d[12]));
        List<byte[]> unfinished = unfinished(pin);
        if (unfinished != null || pin.length() < unsigned(d[11])) {
            return unfinished != null ? unfinished : answer(command(0x20), frame(0x12, 0xE5, OK));
        }
        byte[] block = ByteUtils.xor8(PadCrypto.pinBlock(0, pin, ""), Arrays.copyOfRange(d, 2, 10));
        byte[] out;
        if (rsa) {
            int modulusLength = u16(d, 13);
            byte[] modulus = Arrays.copyOfRange(d, 15, 15 + modulusLength);
            BigInteger exponent = new BigInteger(1, Arrays.copyOfRange(d, 15 + modulusLength, 19 + modulusLength));
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                        new RSAPublicKeySpec(new BigInteger(1, modulus), exponent)));
                out = cipher.doFinal(block);
            } catch (GeneralSecurityException e) {
                out = null;
            }
        } else {
            Key key = key(true, unsigned(d[0]));
            out = key == null || key.type >= PadCrypto.SM4 ? null : PadCrypto.crypt(key.type, key.value, true, null, block);
        }
        if (out == null) {
            return answer(command(0x20), command(0xE4));
        }
        return answer(command(0x20), frame(0x15, 0xE5, PadCrypto.concat(new byte[]{1}, out)));
    }
}
