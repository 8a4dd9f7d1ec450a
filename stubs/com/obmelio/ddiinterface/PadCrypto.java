// Part of the PIN pad stand-ins (devices, not on this machine): the key arithmetic a PIN pad does
// inside, with javax.crypto (DES, 3DES, AES) and Bouncy Castle (SM4): ciphers by key type, ISO
// 9564 PIN blocks, CBC and X9.19 MACs, and 3DES DUKPT (ANSI X9.24-1) key derivation.
package com.obmelio.ddiinterface;

import com.dorvovan.common.ByteUtils;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class PadCrypto {
    /** Key types as the pads number them: DES 8, 16 and 24 bytes, SM4, AES 16 and 24 bytes. */
    public static final int DES = 0;
    public static final int SM4 = 3;
    public static final int AES = 4;

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    /** The key type for an algorithm family and a key length, or -1. */
    public static int type(int family, int keyLength) {
        if (family == DES && (keyLength == 8 || keyLength == 16 || keyLength == 24)) {
            return keyLength / 8 - 1;
        }
        if (family == SM4 && keyLength == 16) {
            return SM4;
        }
        return family == AES && (keyLength == 16 || keyLength == 24) ? keyLength / 8 + 2 : -1;
    }

    public static int blockSize(int type) {
        return type < SM4 ? 8 : 16;
    }

    /**
     * ECB (iv null) or CBC over whole blocks; null when the data is not whole blocks.
     */
    public static byte[] crypt(int type, byte[] key, boolean encrypt, byte[] iv, byte[] data) {
        if (data.length % blockSize(type) != 0) {
            return null;
        }
        try {
            String algorithm = type < SM4 ? "DESede" : type == SM4 ? "SM4" : "AES";
            byte[] keyBytes = key;
            if (type < SM4) {
                keyBytes = new byte[24];
                for (int i = 0; i < 24; i++) {
                    keyBytes[i] = key[i % key.length];
                }
            }
            Cipher cipher = type == SM4
                    ? Cipher.getInstance("SM4/" + (iv == null ? "ECB" : "CBC") + "/NoPadding", BC)
                    : Cipher.getInstance(algorithm + "/" + (iv == null ? "ECB" : "CBC") + "/NoPadding");
            SecretKeySpec spec = new SecretKeySpec(keyBytes, algorithm);
            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (iv == null) {
                cipher.init(mode, spec);
            } else {
                cipher.init(mode, spec, new IvParameterSpec(Arrays.copyOf(iv, blockSize(type))));
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last block of a CBC encryption with a zero IV (data padded with zeros). */
    public static byte[] cbcMac(int type, byte[] key, byte[] data) {
        int block = blockSize(type);
        byte[] padded = Arrays.copyOf(data, (data.length + block - 1) / block * block);
        byte[] cipher = crypt(type, key, true, new byte[block], padded);
        return Arrays.copyOfRange(cipher, cipher.length - block, cipher.length);
    }

    /** ANSI X9.19: single-DES CBC with the left half, the last block 3DES with the whole key. */
    public static byte[] x919Mac(byte[] key, byte[] data) {
        byte[] left = Arrays.copyOf(key, 8);
        byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
        byte[] chain = new byte[8];
        for (int i = 0; i < padded.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                chain[j] ^= padded[i + j];
            }
            chain = i + 8 < padded.length || key.length == 8 ? crypt(DES, left, true, null, chain)
                    : crypt(type(DES, key.length), key, true, null, chain);
        }
        return chain;
    }

    /** An ISO 9564 PIN block of format 0 to 3 (format 0 and 3 mixed with the PAN). */
    public static byte[] pinBlock(int format, String pin, String pan) {
        StringBuilder field = new StringBuilder().append(format).append(Integer.toHexString(pin.length()).toUpperCase()).append(pin);
        while (field.length() < 16) {
            field.append(format == 0 || format == 2 ? 'F' : format == 3 ? (char) ('A' + (int) (Math.random() * 6))
                    : Integer.toHexString((int) (Math.random() * 16)).charAt(0));
        }
        byte[] block = hex(field.toString());
        if (format == 0 || format == 3) {
            String digits = pan.length() > 1 ? pan.substring(0, pan.length() - 1) : pan;
            String account = "0000" + ("000000000000" + digits).substring(digits.length());
            byte[] panBlock = hex(account.substring(account.length() - 16));
            for (int i = 0; i < 8; i++) {
                block[i] ^= panBlock[i];
            }
        }
        return block;
    }

    // ---- 3DES DUKPT ----

    private static final byte[] C0 = hex("C0C0C0C000000000C0C0C0C000000000");

    /** The initial PIN encryption key from the base derivation key and the KSN. */
    public static byte[] dukptIpek(byte[] bdk, byte[] ksn) {
        byte[] base = Arrays.copyOf(ksn, 8);
        base[7] &= (byte) 0xE0;
        byte[] left = crypt(type(DES, 16), bdk, true, null, base);
        byte[] right = crypt(type(DES, 16), ByteUtils.xor8(bdk, C0), true, null, base);
        return concat(left, right);
    }

    /** The transaction key for the KSN's counter (its low 21 bits), from the IPEK. */
    public static byte[] dukptKey(byte[] ipek, byte[] ksn) {
        byte[] register = Arrays.copyOfRange(ksn, 2, 10);
        int counter = (register[5] & 0x1F) << 16 | (register[6] & 0xFF) << 8 | (register[7] & 0xFF);
        register[5] &= (byte) 0xE0;
        register[6] = 0;
        register[7] = 0;
        byte[] key = ipek.clone();
        for (int bit = 1 << 20; bit > 0; bit >>= 1) {
            if ((counter & bit) != 0) {
                register[5] |= (byte) (bit >> 16);
                register[6] |= (byte) (bit >> 8);
                register[7] |= (byte) bit;
                key = concat(halfKey(ByteUtils.xor8(key, C0), register), halfKey(key, register));
            }
        }
        return key;
    }

    private static byte[] halfKey(byte[] key, byte[] register) {
        byte[] right = Arrays.copyOfRange(key, 8, 16);
        return ByteUtils.xor8(crypt(DES, Arrays.copyOf(key, 8), true, null, ByteUtils.xor8(register, right)), right);
    }

    /** A DUKPT key variant: 0xFF PIN, 0xFF00 MAC request, 0xFF0000 data encryption. */
    public static byte[] variant(byte[] key, int mask) {
        byte[] out = key.clone();
        for (int i = 0; i < 3; i++) {
            out[7 - i] ^= (byte) (mask >> (8 * i));
            out[15 - i] ^= (byte) (mask >> (8 * i));
        }
        return out;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    public static byte[] hex(String hex) {
        return ByteUtils.hexString2ByteArray(hex);
    }
}
