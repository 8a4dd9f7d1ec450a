// Stand-in for the terminal's native driver layer (libddi, not on this machine). It models one
// terminal: the system part (init, timeout, serial number from ro.serialno, secure-processor
// boot/core versions, a THK88 security chip, the beeper volume), the contact slot (an EMV card
// or a memory card, insertCard) and the contactless field (an EMV, Mifare Classic or Ultralight C card,
// putInField; with none the card calls answer -7, no card). Serial ports reach the device
// model plugged into them with plugCom(); with none, they read nothing. The thermal printer keeps
// the 1-bit BMP lines it prints; setPaperOut(true) makes it report and fail on an empty roll.
package com.obmelio.ddiinterface;

import com.obmelio.ddiinterface.struct.StrComAttr;
import com.obmelio.ddiinterface.struct.StrMfAuth;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ddi {
    static final String SP_BOOT_VERSION = "SP-BOOT V1.0.0";
    static final String SP_CORE_VERSION = "SP-CORE V1.0.3";
    static final String THK88_VERSION = "THK88 V1.2";

    private static boolean sInit;
    private static int sTimeout;

    public static int ddi_ddi_sys_init() {
        sInit = true;
        return 0;
    }

    public static int ddi_sys_set_timeout(int timeoutMs) {
        sTimeout = timeoutMs;
        return 0;
    }

    /** Serial number as ASCII; -1 when the terminal has none. */
    public static int ddi_sys_read_dsn(byte[] out) {
        String sn = systemProperty("ro.serialno");
        if (sn.isEmpty() || sn.equals("unknown")) {
            return -1;
        }
        return copy(sn, out);
    }

    /** type 0: secure-processor boot version, 2: core version. */
    public static int ddi_sys_get_firmwarever(byte[] out, int type) {
        if (type == 0) {
            return copy(SP_BOOT_VERSION, out);
        }
        if (type == 2) {
            return copy(SP_CORE_VERSION, out);
        }
        return -1;
    }

    public static int ddi_thk88_read_version(byte[] out, int len) {
        return copy(THK88_VERSION, out);
    }

    private static int sBeepMode;
    private static int sBeepVolume;

    /** mode 0: system default, 1: custom volume, 2: mute. */
    public static int ddi_write_custom_beep_volum(int mode, int volume) {
        if (mode < 0 || mode > 2) {
            return -6;
        }
        sBeepMode = mode;
        sBeepVolume = volume;
        return 0;
    }

    /** Native answer when no card is in the field. */
    static final int NO_CARD = -7;

    /**
     * An EMV card: its applications (AIDs), its data objects by upper-case hex tag (the EC
     * balance is 9F79) and its transaction and load log records.
     */
    public static class EmvCard {
        public final List<byte[]> aids;
        public final Map<String, byte[]> data;
        public final List<byte[]> transLog = new ArrayList<>();
        public final List<byte[]> loadLog = new ArrayList<>();

        public EmvCard(List<byte[]> aids, Map<String, byte[]> data) {
            this.aids = aids;
            this.data = data;
        }
    }

    private static Object sIccCard;
    private static Object sFieldCard;

    /** Puts an EMV card or a MemoryCard in the contact slot; null takes it out. */
    public static synchronized void insertCard(Object card) {
        sIccCard = card;
    }

    /**
     * Puts a card in the contactless field: an EmvCard, a MifareClassicCard, an UltralightCCard or
     * an NtagCard;
     * null takes it away.
     */
    public static synchronized void putInField(Object card) {
        sFieldCard = card;
    }

    /** The card in the contactless field, for the card library. */
    public static synchronized Object fieldCard() {
        return sFieldCard;
    }

    /** The EMV card the reader holds, for the EMV kernel. */
    public static synchronized EmvCard card(boolean contactless) {
        Object card = contactless ? sFieldCard : sIccCard;
        return card instanceof EmvCard ? (EmvCard) card : null;
    }

    public static synchronized int ddi_rf_activate() {
        return sFieldCard == null ? NO_CARD : 0;
    }

    /** Waits for the card to leave the field: answered at once, as the field is emptied. */
    public static synchronized int ddi_rf_remove() {
        sFieldCard = null;
        return 0;
    }

    public static int ddi_rf_poweroff() {
        return 0;
    }

    public static int ddi_rf_close() {
        return 0;
    }

    public static synchronized int ddi_iccpsam_poweron(int slot, byte[] atr) {
        if (sIccCard == null) {
            return NO_CARD;
        }
        byte[] answerToReset = {0x3B, 0x60, 0x00, 0x00};
        System.arraycopy(answerToReset, 0, atr, 0, Math.min(atr.length, answerToReset.length));
        return 0;
    }

    public static int ddi_iccpsam_poweroff(int slot) {
        return 0;
    }

    public static int ddi_iccpsam_close(int slot) {
        return 0;
    }

    // ---- memory cards in the contact slot (slot 0) ----

    private static synchronized MemoryCard memoryCard(int slot) {
        return slot == 0 && sIccCard instanceof MemoryCard ? (MemoryCard) sIccCard : null;
    }

    /** Reads bits of a zone into out, left-aligned; 0 when done. */
    public static synchronized int ddi_memcard_read(int slot, int cardType, int zone, int bitAddress, int bitLength, byte[] out) {
        MemoryCard card = memoryCard(slot);
        return card == null ? NO_CARD : card.read(cardType, zone, bitAddress, bitLength, out);
    }

    /** Sets bits of a zone to 1. */
    public static synchronized int ddi_memcard_erase(int slot, int cardType, int zone, int bitAddress, int bitLength) {
        MemoryCard card = memoryCard(slot);
        return card == null ? NO_CARD : card.erase(cardType, zone, bitAddress, bitLength);
    }

    /** @return the zone's error counter (tries left), or a negative code */
    public static synchronized int ddi_memcard_read_ec(int slot, int cardType, int mode, int zone) {
        MemoryCard card = memoryCard(slot);
        return card == null ? NO_CARD : card.readErrorCounter(cardType, mode, zone);
    }

    /** Changes a zone's password: mode 0 stored, 1 immediate. */
    public static synchronized int ddi_memcard_update_pwd(int slot, int cardType, byte[] password, int mode, int zone) {
        MemoryCard card = memoryCard(slot);
        return card == null ? NO_CARD : card.updatePassword(cardType, password, mode, zone);
    }

    private static synchronized MifareClassicCard mifare() {
        return sFieldCard instanceof MifareClassicCard ? (MifareClassicCard) sFieldCard : null;
    }

    public static synchronized int ddi_rf_ioctl_Uid(byte[] uid) {
        return mifare() == null ? NO_CARD : mifare().uid(uid);
    }

    public static synchronized int ddi_rf_ioctl_Mf_Auth(StrMfAuth auth) {
        return mifare() == null ? NO_CARD : mifare().authenticate(auth);
    }

    public static synchronized int ddi_rf_ioctl_readRaw(byte block, byte[] data) {
        return mifare() == null ? NO_CARD : mifare().read(block, data);
    }

    public static synchronized int ddi_rf_ioctl_writeRaw(byte block, byte[] data) {
        return mifare() == null ? NO_CARD : mifare().write(block, data);
    }

    public static synchronized int ddi_rf_ioctl_readValue(byte block, int[] value) {
        return mifare() == null ? NO_CARD : mifare().readValue(block, value);
    }

    public static synchronized int ddi_rf_ioctl_writeValue(byte block, int value) {
        return mifare() == null ? NO_CARD : mifare().writeValue(block, value);
    }

    public static synchronized int ddi_rf_ioctl_incValue(byte block, int value) {
        return mifare() == null ? NO_CARD : mifare().addValue(block, value);
    }

    public static synchronized int ddi_rf_ioctl_decValue(byte block, int value) {
        return mifare() == null ? NO_CARD : mifare().addValue(block, -value);
    }

    public static synchronized int ddi_rf_ioctl_baclupValue(byte block, byte destBlock) {
        return mifare() == null ? NO_CARD : mifare().backupValue(block, destBlock);
    }

    /** Ultralight C commands: 60 read 4 pages, 61 write a page, 62 authenticate, 63 raw exchange. */
    public static synchronized int ddi_rf_ioctl_for_java(int cmd, int inLen, byte[] in, int[] outLen, byte[] out) {
        if (!(sFieldCard instanceof UltralightCCard)) {
            return NO_CARD;
        }
        UltralightCCard card = (UltralightCCard) sFieldCard;
        switch (cmd) {
            case 60:
                int read = card.read(in[0] & 0xFF, out);
                if (read < 0) {
                    return read;
                }
                outLen[0] = read;
                return 0;
            case 61:
                return card.write(in[0] & 0xFF, Arrays.copyOf(out, 4));
            case 62:
                return card.authenticate(Arrays.copyOf(in, 16));
            case 63:
                int len = (in[0] & 0xFF) | (in[1] & 0xFF) << 8 | (in[2] & 0xFF) << 16 | (in[3] & 0xFF) << 24;
                byte[] answer = card.exchange(Arrays.copyOfRange(in, 4, 4 + len));
                if (answer == null) {
                    return UltralightCCard.BAD_PARAMETER;
                }
                System.arraycopy(answer, 0, out, 0, answer.length);
                outLen[0] = answer.length;
                return 0;
            default:
                return UltralightCCard.BAD_PARAMETER;
        }
    }

    /**
     * A device on a serial port: it takes what the terminal writes and may answer, in chunks
     * that arrive one after the other (a read never takes bytes of two chunks).
     */
    public interface ComPeer {
        List<byte[]> onWrite(byte[] data);
    }

    private static final Map<Integer, ComPeer> sComPeers = new HashMap<>();
    private static final Map<Integer, ArrayDeque<byte[]>> sComInput = new HashMap<>();

    /** Plugs a device model into a serial port (null unplugs it). */
    public static synchronized void plugCom(int port, ComPeer peer) {
        sComPeers.put(port, peer);
    }

    public static synchronized int ddi_com_open(int port, StrComAttr attr) {
        if (attr == null) {
            return -6;
        }
        sComInput.put(port, new ArrayDeque<>());
        return 0;
    }

    public static synchronized int ddi_com_write(int port, byte[] data, int len) {
        ArrayDeque<byte[]> input = sComInput.get(port);
        if (input == null) {
            return -1;
        }
        ComPeer peer = sComPeers.get(port);
        List<byte[]> answer = peer == null ? null : peer.onWrite(Arrays.copyOf(data, len));
        if (answer != null) {
            input.addAll(answer);
        }
        return len;
    }

    /** @return the count read, or -1 when nothing is waiting */
    public static synchronized int ddi_com_read(int port, byte[] out, int len) {
        ArrayDeque<byte[]> input = sComInput.get(port);
        if (input == null || input.isEmpty()) {
            return -1;
        }
        byte[] chunk = input.poll();
        int n = Math.min(Math.min(len, out.length), chunk.length);
        System.arraycopy(chunk, 0, out, 0, n);
        if (n < chunk.length) {
            input.addFirst(Arrays.copyOfRange(chunk, n, chunk.length));
        }
        return n;
    }

    public static synchronized int ddi_com_clear(int port) {
        ArrayDeque<byte[]> input = sComInput.get(port);
        if (input != null) {
            input.clear();
        }
        return 0;
    }

    public static synchronized int ddi_com_close(int port) {
        sComInput.remove(port);
        return 0;
    }

    /** Printer status: paper present and ready. */
    public static final int PRINTER_READY = 0;
    /** Printer status: out of paper. */
    public static final int PRINTER_PAPER_OUT = 1;

    private static final List<byte[]> sPrinted = new ArrayList<>();
    private static boolean sPaperOut;
    private static int sGray;
    private static int sFedDots;
    private static int sCuts;

    /**
     * Prints one 1-bit BMP whose last byte is the line type. A null buffer only asks whether the
     * printer takes BMP lines this way.
     */
    public static synchronized int ddi_thmprn_print_oneBitBMPImageByBuffer_adjustSpacing(byte[] bmp, int len) {
        if (bmp == null) {
            return 0;
        }
        if (sPaperOut) {
            return PRINTER_PAPER_OUT;
        }
        if (len < 2 || bmp[0] != 'B' || bmp[1] != 'M') {
            return -6;
        }
        sPrinted.add(Arrays.copyOf(bmp, len));
        return 0;
    }

    public static synchronized int ddi_thmprn_get_status() {
        return sPaperOut ? PRINTER_PAPER_OUT : PRINTER_READY;
    }

    public static synchronized int ddi_thmprn_set_gray(int level) {
        sGray = level;
        return 0;
    }

    public static synchronized int ddi_thmprn_feed_paper(int dots) {
        if (sPaperOut) {
            return PRINTER_PAPER_OUT;
        }
        sFedDots += dots;
        return 0;
    }

    public static synchronized int ddi_thmprn_cut_paper() {
        sCuts++;
        return 0;
    }

    /** Loads or empties the paper roll. */
    public static synchronized void setPaperOut(boolean paperOut) {
        sPaperOut = paperOut;
    }

    /** The BMP lines printed since the last call, and clears them. */
    public static synchronized List<byte[]> takePrinted() {
        List<byte[]> printed = new ArrayList<>(sPrinted);
        sPrinted.clear();
        return printed;
    }

    /** Paper fed and cuts made so far: {dots fed, cuts}. */
    public static synchronized int[] paperMoves() {
        return new int[]{sFedDots, sCuts};
    }

    private static int copy(String text, byte[] out) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        if (out == null || out.length < bytes.length) {
            return -1;
        }
        System.arraycopy(bytes, 0, out, 0, bytes.length);
        return 0;
    }

    private static String systemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
