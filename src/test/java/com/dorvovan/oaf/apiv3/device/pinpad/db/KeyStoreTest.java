/*
 * Checks that DBUtils keeps master-key and work-key index records, replaces a master record added
 * again under the same index, and creates a new store file readable and writable by its owner
 * only. Both tests share the one DBUtils field, which the after hook empties of keys and then
 * closes.
 */
package com.dorvovan.oaf.apiv3.device.pinpad.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvovan.oaf.apiv3.device.pinpad.db.bean.KeyBean;
import com.dorvovan.oaf.apiv3.device.pinpad.db.bean.WKeyBean;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The key-index store lives at /private/config/keystore.db, as on the terminal. */
@RunWith(RobolectricTestRunner.class)
public class KeyStoreTest {

    private final DBUtils store = new DBUtils();

    @After
    public void empty() {
        store.deleteKey();
        store.close();
    }

    @Test
    public void keepsMasterAndWorkKeyIndexes() {
        store.deleteKey();
        KeyBean master = new KeyBean(3, 13, 1);
        master.setTpkRealIndex(23);
        store.addKey(master);
        // The same bean is re-added with only the TPK index changed; reading back 33 with a single
        // master record means the second add replaced the first.
        master.setTpkRealIndex(33);
        store.addKey(master);
        WKeyBean work = new WKeyBean();
        work.setwKeyIndex(5);
        work.setwKeyRealIndex(15);
        store.addKey(work);

        KeyBean read = store.queryBymKeyIndex(3);
        assertEquals(13, read.getmKeyRealIndex());
        assertEquals(33, read.getTpkRealIndex());
        assertEquals(1, read.getIsTmsKey());
        assertEquals(1, store.queryAllMkey().size());
        assertEquals(15, store.queryBywKeyIndex(5).getwKeyRealIndex());
        assertNull(store.queryBymKeyIndex(4));

        assertEquals(1, store.deleteBymKeyIndex(3));
        assertNull(store.queryBymKeyIndex(3));
    }

    @Test
    public void aNewStoreFileIsTheOwnersAlone() throws Exception {
        // Closing first makes the query below reopen the store and create the deleted file anew.
        store.close();
        File file = new File("/private/config/keystore.db");
        file.delete();
        store.queryAllMkey();
        assertTrue(file.isFile());
        // A TreeSet fixes the permission order, so the string comparison does not depend on the
        // order the permissions come back in.
        assertEquals("[OWNER_READ, OWNER_WRITE]", new TreeSet<PosixFilePermission>(
                Files.getPosixFilePermissions(file.toPath())).toString());
    }
}
