// Stand-in for the native card library behind CardsJni (not on this machine), as a Robolectric
// shadow: RFCmdIoctl and the pass-through reach the NTAG / Ultralight EV1 tag the Ddi stand-in's
// field holds (the pass-through also a DESFire card), the sdkRFMFP* calls a Mifare Plus card and the sdkRF15693* calls an ISO 15693 tag.
// Success is 1, as the handlers expect; -7 when no such card is in the field, -1 when the card
// refuses.
package com.dorvovan.libcards;

import com.obmelio.ddiinterface.Ddi;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CardsJni.class)
public class ShadowCardsJni {
    static final int OK = 1;
    static final int REFUSED = -1;
    static final int NO_CARD = -7;

    @Implementation
    protected int RFCmdIoctl(int cmd, int[] inputParam, byte[] inBuf, int inLen, byte[] outBuf, int[] outLen) {
        Object field = Ddi.fieldCard();
        if (!(field instanceof NtagCard)) {
            return NO_CARD;
        }
        NtagCard tag = (NtagCard) field;
        byte[] answer;
        switch (cmd) {
            case 1:
                answer = tag.version();
                break;
            case 2:
                answer = tag.read(inputParam[0] & 0xFF);
                break;
            case 3:
                answer = tag.fastRead(inputParam[0] & 0xFF, inputParam[1] & 0xFF);
                break;
            case 4:
            case 5:
                answer = tag.write(inputParam[0] & 0xFF, inBuf) ? new byte[]{0x0A} : null;
                break;
            case 6:
                answer = tag.readCounter(inputParam[0]);
                break;
            case 7:
                answer = tag.incrementCounter(inputParam[0], inBuf) ? new byte[]{0x0A} : null;
                break;
            case 8:
                answer = tag.passwordAuth(inBuf);
                break;
            case 9:
                // In this stub the signature is a SHA-256 digest of pages 0 and 1, so it has the
                // right 32-byte length but will not verify as the elliptic-curve originality
                // signature a genuine tag returns.
                answer = tag.signature();
                break;
            // A genuine tag reports a value other than BD after a torn counter write, but this
            // stub answers BD for every counter from 0 to 2, because its counter increments cannot
            // be torn.
            case 10:
                // the tearing flag: BD when the counter's last write completed
                answer = tag.readCounter(inputParam[0]) == null ? null : new byte[]{(byte) 0xBD};
                break;
            default:
                answer = null;
        }
        if (answer == null) {
            return REFUSED;
        }
        System.arraycopy(answer, 0, outBuf, 0, answer.length);
        outLen[0] = answer.length;
        return OK;
    }

    /** @return the answer's length, or a negative code */
    @Implementation
    protected int sdkRFCmdPassThrought(int slotType, byte[] data, int len, byte[] rBuff, int rLen) {
        Object field = Ddi.fieldCard();
        if (!(field instanceof NtagCard) && !(field instanceof DesfireCard)) {
            return NO_CARD;
        }
        byte[] answer = field instanceof NtagCard ? ((NtagCard) field).exchange(Arrays.copyOf(data, len))
                : ((DesfireCard) field).exchange(Arrays.copyOf(data, len));
        if (answer == null || answer.length > rLen) {
            return REFUSED;
        }
        System.arraycopy(answer, 0, rBuff, 0, answer.length);
        return answer.length;
    }

    // ---- Mifare Plus ----

    private static MifarePlusCard mifarePlus() {
        Object field = Ddi.fieldCard();
        return field instanceof MifarePlusCard ? (MifarePlusCard) field : null;
    }

    private static int answer(Object card, boolean done) {
        return card == null ? NO_CARD : done ? OK : REFUSED;
    }

    private static int answer(Object card, byte[] data, byte[] out, int[] outLen) {
        if (card == null || data == null) {
            return card == null ? NO_CARD : REFUSED;
        }
        System.arraycopy(data, 0, out, 0, data.length);
        if (outLen != null) {
            outLen[0] = data.length;
        }
        return OK;
    }

    @Implementation
    protected int sdkRFMFPInit(int mode) {
        MifarePlusCard card = mifarePlus();
        return answer(card, card != null && card.init());
    }

    @Implementation
    protected int sdkRFMFPAuthFirst(short keyAddress, byte[] key, char authMode) {
        MifarePlusCard card = mifarePlus();
        return answer(card, card != null && card.authFirst(keyAddress & 0xFFFF, key));
    }

    @Implementation
    protected int sdkRFMFPAuthNonFirst(short keyAddress, byte[] key) {
        MifarePlusCard card = mifarePlus();
        return answer(card, card != null && card.authNonFirst(keyAddress & 0xFFFF, key));
    }

    @Implementation
    protected int sdkRFMFPRead(short block, char count, char keyB, char needSwitch, char needCheck, byte[] out, int outLen) {
        MifarePlusCard card = mifarePlus();
        return answer(card, card == null ? null : card.read(block & 0xFFFF, count, keyB), out, null);
    }

    @Implementation
    protected int sdkRFMFPWrite(short block, char keyB, char needSwitch, char needCheck, byte[] data, int len) {
        MifarePlusCard card = mifarePlus();
        return answer(card, card != null && card.write(block & 0xFFFF, keyB, Arrays.copyOf(data, len)));
    }

    @Implementation
    protected int sdkRFMFPIncValue(short block, int delta, char keyB, char needSwitch) {
        MifarePlusCard card = mifarePlus();
        return answer(card, card != null && card.addValue(block & 0xFFFF, delta, keyB));
    }

    @Implementation
    protected int sdkRFMFPDecValue(short block, int delta, char keyB, char needSwitch) {
        MifarePlusCard card = mifarePlus();
        return answer(card, card != null && card.addValue(block & 0xFFFF, -(long) delta, keyB));
    }

    @Implementation
    protected int sdkRFMFPTransfer(short block, char needSwitch) {
        MifarePlusCard card = mifarePlus();
        return answer(card, card != null && card.transfer(block & 0xFFFF));
    }

    @Implementation
    protected int sdkRFMFPReadValue(short block, int[] value) {
        MifarePlusCard card = mifarePlus();
        Integer read = card == null ? null : card.readValue(block & 0xFFFF);
        if (read != null) {
            value[0] = read;
        }
        return answer(card, read != null);
    }

    @Implementation
    protected int sdkRFMFPWriteValue(short block, int value) {
        MifarePlusCard card = mifarePlus();
        return answer(card, card != null && card.writeValue(block & 0xFFFF, value));
    }

    @Implementation
    protected int sdkRFMFPResetAuth() {
        MifarePlusCard card = mifarePlus();
        if (card != null) {
            card.resetAuth();
        }
        return answer(card, true);
    }

    @Implementation
    protected int sdkRFMFPWritePerso(short address, byte[] data, int len) {
        MifarePlusCard card = mifarePlus();
        return answer(card, card != null && card.writePerso(address & 0xFFFF, data, len));
    }

    @Implementation
    protected int sdkRFMFPCommitPerso(char level) {
        MifarePlusCard card = mifarePlus();
        return answer(card, card != null && card.commitPerso());
    }

    @Implementation
    protected int sdkRFMFPGetVersion(byte[] out, int[] outLen) {
        MifarePlusCard card = mifarePlus();
        return answer(card, card == null ? null : card.version(), out, outLen);
    }

    /**
     * The stub's signature is the first 56 bytes of a SHA-512 digest of the UID, so it will not
     * verify as the elliptic-curve originality signature a genuine card returns.
     */
    @Implementation
    protected int sdkRFMFPGetOriginalitySig(byte[] out, int[] outLen) {
        MifarePlusCard card = mifarePlus();
        return answer(card, card == null ? null : card.signature(), out, outLen);
    }

    @Implementation
    protected int sdkRFMFPDeselect() {
        MifarePlusCard card = mifarePlus();
        return answer(card, card != null && card.deselect());
    }

    // ---- ISO 15693 ----

    private static Iso15693Tag iso15693() {
        Object field = Ddi.fieldCard();
        return field instanceof Iso15693Tag ? (Iso15693Tag) field : null;
    }

    private static int setState(int state) {
        Iso15693Tag tag = iso15693();
        if (tag != null) {
            tag.setState(state);
        }
        return answer(tag, true);
    }

    @Implementation
    protected int sdkRF15693Select() {
        return setState(Iso15693Tag.SELECTED);
    }

    @Implementation
    protected int sdkRF15693KeepCalm() {
        return setState(Iso15693Tag.QUIET);
    }

    @Implementation
    protected int sdkRF15693ResetReady() {
        return setState(Iso15693Tag.READY);
    }

    @Implementation
    protected int sdkRF15693Read(char addressed, char block, byte[] out) {
        return sdkRF15693ReadMulti(addressed, block, (char) 1, out);
    }

    @Implementation
    protected int sdkRF15693Write(char addressed, char block, byte[] data) {
        return sdkRF15693WriteMulti(addressed, block, (char) 1, data);
    }

    @Implementation
    protected int sdkRF15693ReadMulti(char addressed, char first, char count, byte[] out) {
        Iso15693Tag tag = iso15693();
        return answer(tag, tag == null ? null : tag.read(addressed, first, count), out, null);
    }

    @Implementation
    protected int sdkRF15693WriteMulti(char addressed, char first, char count, byte[] data) {
        Iso15693Tag tag = iso15693();
        return answer(tag, tag != null && tag.write(addressed, first, count, data));
    }

    @Implementation
    protected int sdkRF15693ReadSafetyInfo(char addressed, char first, byte[] out) {
        Iso15693Tag tag = iso15693();
        return answer(tag, tag == null ? null : tag.securityStatus(addressed, first, out.length), out, null);
    }

    @Implementation
    protected int sdkRF15693LockBlock(char block) {
        Iso15693Tag tag = iso15693();
        return answer(tag, tag != null && tag.lockBlock(0, block));
    }

    @Implementation
    protected int sdkRF15693WriteDsfid(char dsfid) {
        Iso15693Tag tag = iso15693();
        return answer(tag, tag != null && tag.writeDsfid(dsfid));
    }

    @Implementation
    protected int sdkRF15693LockDsfid() {
        Iso15693Tag tag = iso15693();
        return answer(tag, tag != null && tag.lockDsfid());
    }

    @Implementation
    protected int sdkRF15693WriteAfi(char afi) {
        Iso15693Tag tag = iso15693();
        return answer(tag, tag != null && tag.writeAfi(afi));
    }

    @Implementation
    protected int sdkRF15693LockAfi() {
        Iso15693Tag tag = iso15693();
        return answer(tag, tag != null && tag.lockAfi());
    }

    @Implementation
    protected int sdkRF15693ReadSystemInfo(byte[] out) {
        Iso15693Tag tag = iso15693();
        return answer(tag, tag == null ? null : tag.systemInfo(), out, null);
    }
}
