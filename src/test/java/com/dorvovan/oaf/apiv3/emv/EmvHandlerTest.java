/*
 * Runs the older EmvHandler, taken from the device engine as "app", against a card simulated by
 * Ddi. The before hook inserts a card with one application and data for tags 5A, 57 and 9F79, and
 * loads one terminal AID with the new* methods; the after hook removes the card. The v1 listener
 * plays cashier and host, answering each callback and recording the ones it sees as strings in
 * events, which next() takes in order. Each test compares these strings and the return codes for
 * sales, balance reads, card logs and the no-card case.
 */
package com.dorvovan.oaf.apiv3.emv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;
import com.obmelio.ddiinterface.Ddi;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmvHandlerTest {

    private final EmvHandler emv = APIProxy.getDeviceEngine(RuntimeEnvironment.getApplication()).getEmvHandler("app");
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Kept as a field so a test can add log records to the inserted card.
     */
    private Ddi.EmvCard card;

    @Before
    public void cardAndTerminal() {
        Map<String, byte[]> data = new HashMap<>();
        data.put("5A", ByteUtils.hexString2ByteArray("6226090000000048"));
        data.put("57", ByteUtils.hexString2ByteArray("6226090000000048D30122011234567890F"));
        data.put("9F79", ByteUtils.hexString2ByteArray("000000012345"));
        card = new Ddi.EmvCard(Collections.singletonList(ByteUtils.hexString2ByteArray("A000000333010101")), data);
        Ddi.insertCard(card);
        AidEntity aid = new AidEntity();
        aid.setAid("A000000333");
        // Deleting all AIDs before adding one leaves exactly one, which the first test counts.
        emv.newDelAllAid();
        emv.newSetAidParaList(Collections.singletonList(aid));
    }

    @After
    public void takeCardOut() {
        Ddi.insertCard(null);
    }

    /** Plays the cashier and the host through the v1 listener; the host answers with rejCode. */
    private OnEmvProcessListener cashier(String rejCode) {
        // Only the final-select, card-number, online, card-log and finish callbacks record events;
        // application selection and PIN entry are answered silently, so a sale's events run final
        // select, card, online, finish.
        return new OnEmvProcessListener() {
            @Override
            public void onSelApp(List<String> appNameList, List<CandidateAppInfoEntity> appInfoList, boolean isFirstSelect) {
                emv.onSetSelAppResponse(1);
            }

            @Override
            public void onAfterFinalSelectedApp() {
                events.add("final select");
                emv.onSetAfterFinalSelectedAppResponse(true);
            }

            @Override
            public void onConfirmCardNo(CardInfoEntity cardInfo) {
                events.add("card " + cardInfo.getCardNo());
                emv.onSetConfirmCardNoResponse(true);
            }

            @Override
            public void onCardHolderInputPin(boolean isOnlinePin, int leftTimes) {
                emv.onSetPinInputResponse(true, false);
            }

            @Override
            public void onReadCardAgain() {
            }

            @Override
            public void onOnlineProc() {
                events.add("online");
                EmvOnlineResultEntity result = new EmvOnlineResultEntity();
                result.setRejCode(rejCode);
                // The host's reply code decides how the sale ends: "00" finishes with 0, while
                // "51" is expected to finish with -8007.
                emv.onSetOnlineProcResponse(0, result);
            }

            @Override
            public void onPrompt(PromptEnum prompt) {
            }

            @Override
            public void onRemoveCard() {
            }

            @Override
            public void onCardLog(List<String> logList) {
                events.add("log " + logList);
            }

            @Override
            public void onFinish(int retCode, EmvProcessResultEntity entity) {
                events.add("finish " + retCode);
            }
        };
    }

    private EmvTransDataEntity sale() {
        EmvTransDataEntity transData = new EmvTransDataEntity();
        transData.setEmvChannelTypeEnum(EmvChannelTypeEnum.CONTACT);
        transData.setTransAmount("500");
        return transData;
    }

    private String next() throws InterruptedException {
        // Waits up to 10 seconds; a missing event comes back as null and fails the comparison.
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void aidsAndKeysLoadWithTheNewMethods() {
        assertEquals(1, emv.newGetAidListNum());
        assertEquals("a000000333", emv.newGetAidList().get(0).getAid().toLowerCase());
        assertTrue(emv.newDelOneAid(ByteUtils.hexString2ByteArray("A000000333")));
        assertEquals(0, emv.newGetAidListNum());

        emv.newDelAllCapk();
        CapkEntity capk = new CapkEntity();
        capk.setRid("A000000333");
        capk.setCapkIdx(0x08);
        capk.setModulus("B61645EDFD5498FB");
        capk.setExponent("03");
        CapkEntity other = new CapkEntity();
        other.setRid("A000000333");
        other.setCapkIdx(0x09);
        other.setModulus("C61645EDFD5498FB");
        other.setExponent("03");
        // The two keys share the RID and differ only in index, so deleting index 8 leaves index 9
        // at the head of the list.
        assertEquals(0, emv.newSetCAPKList(Arrays.asList(capk, other)));
        assertEquals(2, emv.newGetCapkListNum());
        assertTrue(emv.newDelOneCapk(ByteUtils.hexString2ByteArray("A000000333"), 8));
        assertEquals(9, emv.newGetCapkList().get(0).getCapkIdx());
        emv.newDelAllCapk();
        assertEquals(0, emv.newGetCapkListNum());
    }

    @Test
    public void aSaleThroughTheV1ListenerIsApprovedThenDeclined() throws Exception {
        assertEquals(0, emv.emvProcess(sale(), cashier("00")));
        assertEquals("final select", next());
        assertEquals("card 6226090000000048", next());
        assertEquals("online", next());
        assertEquals("finish 0", next());

        emv.emvProcess(sale(), cashier("51"));
        // These skip the final select, card and online events of the declined sale.
        next();
        next();
        next();
        assertEquals("finish -8007", next());
        assertEquals(-2, emv.emvProcess(null, cashier("00")));
    }

    @Test
    public void ecBalanceAndLogsComeFromTheCardInTheReader() throws Exception {
        // The records go onto the card object already inserted in the before hook, so the reader
        // sees them without inserting the card again.
        card.transLog.add(ByteUtils.hexString2ByteArray("2612120000000005000156"));
        card.loadLog.add(ByteUtils.hexString2ByteArray("0000000100002612121530"));
        assertEquals(0, emv.emvGetEcBalance(EmvChannelTypeEnum.CONTACT, cashier("00")));
        assertEquals("finish 0", next());
        // After the balance read, the kernel holds the 9F79 value from the card's data.
        assertArrayEquals(ByteUtils.hexString2ByteArray("000000012345"), emv.getTlv(new byte[]{(byte) 0x9F, 0x79}, EmvDataSourceEnum.FROM_KERNEL));

        emv.getEmvCardLog(EmvChannelTypeEnum.CONTACT, cashier("00"));
        // The record reaches onCardLog as a hex string in a one-element list.
        assertEquals("log [2612120000000005000156]", next());
        assertEquals("finish 0", next());
        emv.getEmvCardLoadLog(EmvChannelTypeEnum.CONTACT, cashier("00"));
        assertEquals("log [0000000100002612121530]", next());
        // Takes the finish event of the load-log read.
        next();

        Ddi.insertCard(null);
        // With no card, each call returns -8014 and the listener still gets onFinish with the same
        // code, on the contactless channel as well.
        assertEquals(-8014, emv.getEmvCardLog(EmvChannelTypeEnum.CONTACT, cashier("00")));
        assertEquals("finish -8014", next());
        assertEquals(-8014, emv.emvGetEcBalance(EmvChannelTypeEnum.CONTACTLESS, cashier("00")));
        assertEquals("finish -8014", next());
    }
}
