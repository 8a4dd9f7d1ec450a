/*
 * Checks the memory card handler for slot ICC1 against a MemoryCard that the test loads and
 * inserts through Ddi. Reads and erases address bits rather than bytes: ReadEntity takes the card
 * type, the area number also given to load, a bit offset and a bit length. The password calls show
 * a value that is stored with one flag value and put in force with the other.
 */
package com.dorvovan.oaf.apiv3.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.card.memory.EraseEntity;
import com.dorvovan.oaf.apiv3.card.memory.MemoryCardHandler;
import com.dorvovan.oaf.apiv3.card.memory.ReadECEntity;
import com.dorvovan.oaf.apiv3.card.memory.ReadEntity;
import com.dorvovan.oaf.apiv3.card.memory.UpdateECEntity;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.MemoryCard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemoryCardTest {

    private final MemoryCardHandler memory = APIProxy.getDeviceEngine(RuntimeEnvironment.getApplication())
            .getMemoryCardHandler(CardSlotTypeEnum.ICC1);

    @After
    public void takeCardOut() {
        // Takes the card out after the test, so the slot is empty for the next one.
        Ddi.insertCard(null);
    }

    @Test
    public void readEraseAndPasswordsOfTheCardInTheSlot() {
        CardTypeEnum type = CardTypeEnum.AT88SC1608;
        // With no card inserted, the read returns null.
        assertNull(memory.read(new ReadEntity(type, 1, 0, 8)));
        // The card is built from the enum ordinal, so reads with another CardTypeEnum are refused
        // below.
        MemoryCard card = new MemoryCard(type.ordinal());
        card.load(1, 0, new byte[]{0x12, 0x34, 0x56});
        Ddi.insertCard(card);

        // Bits 4 to 15 of 0x12 0x34 are 0x234; packed from the top they give 0x23 0x40, with the
        // unused low four bits zero.
        assertArrayEquals(new byte[]{0x23, 0x40}, memory.read(new ReadEntity(type, 1, 4, 12)));
        assertEquals(0, memory.erase(new EraseEntity(type, 8, 4, 1)));
        // Erasing sets bits to one: the four bits from bit 8 turn 0x34 into 0xF4, and the 24-bit
        // read shows all three loaded bytes.
        assertArrayEquals(new byte[]{0x12, (byte) 0xF4, 0x56}, memory.read(new ReadEntity(type, 1, 0, 24)));
        assertNull("another card type", memory.read(new ReadEntity(CardTypeEnum.AT88SC102, 1, 0, 8)));
        // 2040 + 16 = 2056 bits runs past the end of the area, so the read returns null.
        assertNull("past the zone's end", memory.read(new ReadEntity(type, 1, 2040, 16)));
        assertEquals(-2, memory.erase(null));

        assertEquals(8, memory.readEC(new ReadECEntity(type, 0, 2)));
        byte[] pwd = {1, 2, 3, 4, 5, 6, 7, 8};
        // Area 8, bit offset 2 * 16 * 8 = 256, 64 bits long: the 8 bytes where the password shows
        // up.
        ReadEntity zone2Password = new ReadEntity(type, 8, 2 * 16 * 8, 64);
        assertEquals(0, memory.updateEC(new UpdateECEntity(type, pwd, 0, 2)));
        assertArrayEquals("stored: not in force yet", new byte[]{-1, -1, -1, -1, -1, -1, -1, -1}, memory.read(zone2Password));
        assertEquals(0, memory.updateEC(new UpdateECEntity(type, pwd, 1, 2)));
        assertArrayEquals(pwd, memory.read(zone2Password));
        // A 4-byte password is refused with -1, as is index 9 in the readEC on the next line.
        assertEquals(-1, memory.updateEC(new UpdateECEntity(type, new byte[4], 1, 2)));
        assertEquals(-1, memory.readEC(new ReadECEntity(type, 0, 9)));
    }
}
