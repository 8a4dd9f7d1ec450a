/*
 * Runs whole sales through the EmvHandler2 for "shop" with the v2 listener, against a Ddi card
 * holding two applications that share the terminal AID's prefix "A000000333". The listener records
 * every callback as a string in events. It answers each one from the arguments given to cashier
 * and from the fields goOnAtFinalSelect and abortAtSelect, which a test sets before calling
 * emvProcess. An approved sale produces six events in order: select, final select, card, PIN,
 * online, finish. Other tests skip a known number of these with next() before checking the finish
 * code.
 */
package com.dorvovan.oaf.apiv3.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.card.cpu.PowerOnStatusKeeper;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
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
public class EmvTransactionTest {

    private final EmvHandler2 emv = APIProxy.getDeviceEngine(RuntimeEnvironment.getApplication()).getEmvHandler2("shop");
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Read in onTransInitBeforeGPO; false makes the sale end with -8020 right after final select.
     */
    private boolean goOnAtFinalSelect = true;
    /**
     * When set, onSelApp aborts the process instead of choosing an application.
     */
    private boolean abortAtSelect;

    @Before
    public void cardAndTerminal() {
        Map<String, byte[]> data = new HashMap<>();
        data.put("5A", ByteUtils.hexString2ByteArray("6226090000000048"));
        data.put("57", ByteUtils.hexString2ByteArray("6226090000000048D30122011234567890F"));
        // The tries count of 3 in the PIN event matches the 0x03 stored under 9F17.
        data.put("5F34", new byte[]{0x01});
        data.put("9F17", new byte[]{0x03});
        Ddi.insertCard(new Ddi.EmvCard(Arrays.asList(
                ByteUtils.hexString2ByteArray("A000000333010101"), ByteUtils.hexString2ByteArray("A000000333010102")), data));
        AidEntity aid = new AidEntity();
        aid.setAid("A000000333");
        aid.setOnlinePinCap(1);
        emv.delAllAid();
        emv.setAidParaList(Collections.singletonList(aid));
    }

    @After
    public void takeCardOut() {
        Ddi.insertCard(null);
    }

    /** Plays the cashier and the host: answers every step as given, the online result with rejCode. */
    private OnEmvProcessListener2 cashier(boolean confirmCardNo, String rejCode) {
        return new OnEmvProcessListener2() {
            @Override
            public void onSelApp(List<String> appNameList, List<CandidateAppInfoEntity> appInfoList, boolean isFirstSelect) {
                // Records how many candidate applications are offered; both card applications
                // start with the terminal AID, so the sale expects 2.
                events.add("select " + appInfoList.size());
                if (abortAtSelect) {
                    emv.emvProcessAbort();
                    return;
                }
                emv.onSetSelAppResponse(1);
            }

            @Override
            public void onTransInitBeforeGPO() {
                events.add("final select");
                emv.onSetTransInitBeforeGPOResponse(goOnAtFinalSelect);
            }

            @Override
            public void onConfirmCardNo(CardInfoEntity cardInfo) {
                // The expected expiry 3012 and service code 201 are the digits that follow D in
                // the 57 value.
                events.add("card " + cardInfo.getCardNo() + " exp " + cardInfo.getExpiredDate() + " sc " + cardInfo.getServiceCode());
                emv.onSetConfirmCardNoResponse(confirmCardNo);
            }

            @Override
            public void onCardHolderInputPin(boolean isOnlinePin, int leftTimes) {
                events.add("pin online " + isOnlinePin + " tries " + leftTimes);
                emv.onSetPinInputResponse(true, false);
            }

            @Override
            public void onContactlessTapCardAgain() {
            }

            @Override
            public void onOnlineProc() {
                events.add("online");
                EmvOnlineResultEntity result = new EmvOnlineResultEntity();
                result.setRejCode(rejCode);
                result.setAuthCode("123456");
                emv.onSetOnlineProcResponse(0, result);
            }

            @Override
            public void onPrompt(PromptEnum prompt) {
            }

            @Override
            public void onRemoveCard() {
            }

            @Override
            public void onFinish(int retCode, EmvProcessResultEntity entity) {
                events.add("finish " + retCode);
            }
        };
    }

    private EmvTransConfigurationEntity sale() {
        EmvTransConfigurationEntity config = new EmvTransConfigurationEntity();
        config.setEmvEntryModeEnum(EmvEntryModeEnum.EMV_ENTRY_MODE_CONTACT);
        config.setEmvProcessFlowEnum(EmvProcessFlowEnum.EMV_PROCESS_FLOW_STANDARD);
        config.setTransAmount("1200");
        return config;
    }

    private String next() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void aContactSaleIsApprovedOnline() throws Exception {
        assertEquals(0, emv.emvProcess(sale(), cashier(true, "00")));
        assertEquals("select 2", next());
        assertEquals("final select", next());
        assertEquals("card 6226090000000048 exp 3012 sc 201", next());
        assertEquals("pin online true tries 3", next());
        assertEquals("online", next());
        assertEquals("finish 0", next());
        // After an online PIN and an approval, the CVM result is expected to be online PIN.
        assertEquals(EmvCvmResultEnum.EMV_CVMR_ONLINEPIN, emv.getEmvCvmResult());
    }

    @Test
    public void aDeclineOrARefusedCardNumberEndTheSale() throws Exception {
        emv.emvProcess(sale(), cashier(true, "05"));
        // Skips select, final select, card, PIN and online, leaving only the finish event.
        for (int i = 0; i < 5; i++) {
            next();
        }
        assertEquals("finish -8007", next());

        // Refusing the card number stops the sale after the card event, so only three events come
        // before finish -8020.
        emv.emvProcess(sale(), cashier(false, "00"));
        next();
        next();
        next();
        assertEquals("finish -8020", next());
    }

    @Test
    public void withNoCardTheSaleFinishesWithThePowerOnError() throws Exception {
        emv.emvProcess(sale(), cashier(true, "00"));
        // A full approved sale runs first, so the kernel holds card data that the next sale must
        // not keep.
        for (int i = 0; i < 6; i++) {
            next();
        }
        Ddi.insertCard(null);
        // Without a card, emvProcess still returns 0, and the power-on failure is reported only
        // through onFinish as -8014.
        assertEquals(0, emv.emvProcess(sale(), cashier(true, "00")));
        assertEquals("finish -8014", next());
        assertNull("no card data from the sale before", emv.getTlv(new byte[]{0x5A}, EmvDataSourceEnum.FROM_KERNEL));
        assertEquals(-2, emv.emvProcess(null, null));
    }

    @Test
    public void aSaleRefusedAtFinalSelectionEnds() throws Exception {
        goOnAtFinalSelect = false;
        emv.emvProcess(sale(), cashier(true, "00"));
        assertEquals("select 2", next());
        assertEquals("final select", next());
        assertEquals("finish -8020", next());
    }

    @Test
    public void aSaleStartedWithoutAnAmountIsNotGivenTheLastOne() throws Exception {
        emv.emvProcess(sale(), cashier(true, "00"));
        for (int i = 0; i < 6; i++) {
            next();
        }
        EmvTransConfigurationEntity noAmount = sale();
        noAmount.setTransAmount(null);
        // The same configuration with its amount set to null ends with -8020 right after final
        // select, even though the sale before it had an amount of 1200.
        emv.emvProcess(noAmount, cashier(true, "00"));
        assertEquals("select 2", next());
        assertEquals("final select", next());
        assertEquals("the kernel's request for an amount is refused", "finish -8020", next());
    }

    @Test
    public void anAbortedSalePowersTheCardOff() throws Exception {
        abortAtSelect = true;
        emv.emvProcess(sale(), cashier(true, "00"));
        assertEquals("select 2", next());
        // Polls up to 50 times at 100 ms, about 5 seconds in all, for the ICC1 slot to power off
        // after the abort.
        for (int i = 0; i < 50 && PowerOnStatusKeeper.getInstance().isPowerOn(CardSlotTypeEnum.ICC1); i++) {
            Thread.sleep(100);
        }
        assertFalse(PowerOnStatusKeeper.getInstance().isPowerOn(CardSlotTypeEnum.ICC1));
    }
}
