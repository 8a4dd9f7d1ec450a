// Stand-in for the native card library behind CardsJni (not on this machine), as a Robolectric
// shadow: RFCmdIoctl and the pass-through reach the NTAG / Ultralight EV1 tag the Ddi stand-in's
// field holds. Success is 1, as the handlers expect; -7 when no such tag is in the field, -1 when
// the tag refuses.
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
                answer = tag.signature();
                break;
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
        if (!(field instanceof NtagCard)) {
            return NO_CARD;
        }
        byte[] answer = ((NtagCard) field).exchange(Arrays.copyOf(data, len));
        if (answer == null || answer.length > rLen) {
            return REFUSED;
        }
        System.arraycopy(answer, 0, rBuff, 0, answer.length);
        return answer.length;
    }
}
