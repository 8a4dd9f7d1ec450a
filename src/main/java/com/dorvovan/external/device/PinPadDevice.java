/*
 * Drives a PIN pad over a CommInterface link through one shared instance: it loads master and
 * working keys, runs DES and SM4 with stored keys, computes MACs, fetches random bytes, takes PIN
 * entry, writes to the display and cancels. Each operation packs a byte payload and passes it to
 * one of two execCmd overloads. Both wrap the payload in a FrameData, register a ZeroOneObserver
 * on the shared ZeroOneSubject, send, and wait on a latch for a reply frame. The blocking overload
 * hands the reply back through mRespList, keyed by the command byte; the other waits on a new
 * thread and reports through an OnFrameListener. open must succeed before any other call: it
 * creates mSubject and reads the device info that sets isKd05, which picks one of two payload
 * layouts in most operations, and close clears this state again.
 */
package com.dorvovan.external.device;

import android.content.Context;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.external.comm.CommInterface;
import com.dorvovan.external.comm.ZeroOneObserver;
import com.dorvovan.external.comm.ZeroOneSubject;
import com.dorvovan.external.protocol.FrameData;
import com.dorvovan.external.protocol.OnFrameListener;
import com.dorvovan.external.utils.Constant;
import com.dorvovan.external.utils.DeviceHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reached only through getInstance, since the constructor is private, so every caller shares the
 * link, the subject, mRespList and isKd05, and one open or close affects them all.
 */
public class PinPadDevice implements Device {

    /**
     * Created eagerly when the class loads; getInstance returns this same object every time.
     */
    private static PinPadDevice instance = new PinPadDevice();

    /**
     * Link that every frame goes through; set by open(CommInterface), cleared by close, and while
     * null isDeviceClosed reports true.
     */
    private CommInterface mCommInterface;

    public static PinPadDevice getInstance() {
        return instance;
    }

    /**
     * Reply frames of the blocking execCmd, keyed by the binary string of the request's command
     * byte; each call stores into and reads only its own key, and a later store under the same key
     * replaces an unread frame.
     */
    private Map<String, FrameData> mRespList = new HashMap<>();

    private PinPadDevice() {
    }

    /**
     * Set by open(CommInterface) when the device info reads 4202SCPU in any letter case; true
     * selects the single-frame CMD_NEW_* layouts, false the multi-frame layouts with the 0x67
     * index shift.
     */
    private boolean isKd05 = false;

    /**
     * Key lengths accepted by writeWorkKey: 8 bytes for single DES, 16 for triple DES or SM4;
     * writeMasterKey and the algType remaps compare against SINGLE_DES_LEN only.
     */
    private static final int SINGLE_DES_LEN = 8;
    private static final int TRIPLE_DES_LEN = 16;
    private static final int SM4_LEN = 16;
    private Context mContext;
    private CommInterface mUsbCdc = null;
    /**
     * Default USB product and vendor ids for open(Context); setUsbConfig replaces them, and they
     * are read only when open(Context) holds no USB link yet.
     */
    private int mPid = 0x8a01;
    private int mVid = 0x294A;

    /**
     * Takes effect on the next open(Context) that finds mUsbCdc null, so a held link must be
     * closed first for new ids to be used.
     */
    public void setUsbConfig(int vid, int pid) {
        mPid = pid;
        mVid = vid;
    }

    /**
     * Returns 0 at once when a USB link is already held, without checking it, and -1 when
     * DeviceHelper finds no device for the ids. Otherwise it returns open(CommInterface)'s result
     * and drops the link on failure, so the next call looks the device up again.
     */
    public int open(Context context) {
        mContext = context;
        if (mUsbCdc == null) {
            mUsbCdc = DeviceHelper.getUsbCdc(context, mVid, mPid);
            if (mUsbCdc != null) {
                int ret = open(mUsbCdc);
                if (ret != 0) {
                    mUsbCdc = null;
                }
                return ret;
            } else {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Returns -2 for a null link, commOpen's error code if opening fails, and otherwise commOpen's
     * 0, even when the device-info query below fails and isKd05 stays false.
     */
    @Override
    public int open(CommInterface comm) {
        if (comm == null) {
            LogUtils.debug("commInterface null");
            return -2;
        }
        mCommInterface = comm;
        // Closing first lets a link that is already open be reopened from a known state.
        mCommInterface.commClose();
        int ret = mCommInterface.commOpen();
        if (ret != 0) {
            LogUtils.debug("commOpen err = {}", ret);
            return ret;
        }
        // Reply frames left from an earlier session would otherwise be read by the first command
        // of this one.
        mRespList.clear();
        // Must come before getDeviceInfo, because isDeviceClosed checks mSubject and execCmd
        // registers its observer on it.
        mSubject = new ZeroOneSubject(mCommInterface);
        String device = getDeviceInfo();
        LogUtils.error("device = {}", device);

        isKd05 = device != null && "4202SCPU".equals(device.toUpperCase());

        return ret;
    }

    /**
     * Sends a request with no payload in mode 0 and turns up to 48 reply bytes into a String with
     * the platform default charset; returns null when closed or when execCmd fails or times out,
     * and an empty string when the reply carries no data.
     */
    public String getDeviceInfo() {
        byte[] recvBuff = new byte[48];
        LogUtils.error("Enter getDeviceInfo");
        if (isDeviceClosed()) {
            return null;
        }

        int ret = execCmd(0, (byte) 0x13, (byte) 0xAF, null, recvBuff, 300);
        if (ret < 0) {
            LogUtils.error("execCmd = {}", ret);
            return null;
        } else {
            return new String(Arrays.copyOfRange(recvBuff, 0, ret));
        }
    }

    public String getDeviceSn() {
        byte[] sendBuff = new byte[16];
        byte[] recvBuff = new byte[64];
        LogUtils.error("Enter getDeviceSn");
        if (isDeviceClosed()) {
            return null;
        }

        sendBuff[0] = 0x04;
        // In mode 1 an 0x20 frame does not end the wait, so the call waits for a later frame. The
        // execCmd result is only logged; the reply buffer alone decides the outcome below.
        int ret = execCmd(1, (byte) 0x12, (byte) 0xDB, Arrays.copyOf(sendBuff, 1), recvBuff, 1000);
        LogUtils.debug("getDeviceSn | execCmd = {}", ret);

        String sn = null;
        // The reply must echo the 0x04 request byte and then carry status 0; the serial number is
        // the next 11 bytes. With no reply the buffer stays zeroed, the echo check fails and null
        // is returned.
        if (recvBuff[0] == 0x04 && recvBuff[1] == 0x00) {
            sn = new String(Arrays.copyOfRange(recvBuff, 2, 13));
            LogUtils.debug("SN = {}", sn);
        }
        return sn;
    }


    /**
     * Returns 0 on success. With isKd05 it sends one CMD_NEW_UPDATE_MK frame of command, algorithm
     * code, index, key length and key, and a failed, empty or nonzero-status reply gives -1.
     * Otherwise it sends a mode frame and then a key frame, both in mode 0 with no reply buffer,
     * so execCmd gives 0 on success, -1 on a send failure or error reply and -3 on timeout, and
     * that value is returned.
     */
    public int writeMasterKey(int keyIdx, byte[] key, int algType) {
        byte[] sendBuff = new byte[128];
        byte[] recvBuff = new byte[64];
        int ret = 0;
        LogUtils.error("Enter writeMasterKey");

        if (isDeviceClosed()) {
            return -1;
        }

        if (isKd05) {
            if (algType == 1) {
                algType = 3;
            } else {
                // The algorithm code sent to the device is rewritten here: 1 becomes 3, and any
                // other value becomes 0 for an 8-byte key or 1 for a longer key. For example,
                // algType 0 with a 16-byte key sends 1.
                algType = (key.length == SINGLE_DES_LEN) ? 0 : 1;
            }

            sendBuff[0] = Constant.CMD_NEW_UPDATE_MK;
            sendBuff[1] = (byte) algType;
            sendBuff[2] = (byte) keyIdx;
            sendBuff[3] = (byte) key.length;
            System.arraycopy(key, 0, sendBuff, 4, key.length);

            int retLen = execCmd(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(sendBuff, 4 + key.length),
                    recvBuff, 3000);
            LogUtils.debug("execCmd {}", retLen);

            // retLen below 1 covers send errors, error replies, timeouts and an empty reply, so
            // recvBuff[0] is read only after at least one byte arrived.
            if (retLen < 1 || recvBuff[0] != 0x00) {
                ret = -1;
            }
        } else {
            if (key.length != SINGLE_DES_LEN) {
                // Keys longer than 8 bytes go to an index raised by 0x67, e.g. keyIdx 1 with a
                // 16-byte key is sent as 0x68; 8-byte keys keep their index. algType is not used
                // on this path.
                keyIdx = keyIdx + 0x67;
            }

            // The mode frame is nine 0xFF bytes; writeEncMasterKey(int, byte[]) sends the same
            // frame with 0x03 as its first byte.
            Arrays.fill(sendBuff, 0, 9, (byte) 0xFF);
            ret = execCmd(0, (byte) 0x12, (byte) 0xEE, Arrays.copyOf(sendBuff, 9), null, 100);
            LogUtils.debug("UPDATE_MK_MODE {}", ret);
            // Stops before the key frame if the device did not accept the mode frame.
            if (ret != 0) {
                return ret;
            }

            // Key frame: index byte then the raw key, so an 8-byte key gives a 9-byte payload.
            sendBuff[0] = (byte) keyIdx;
            System.arraycopy(key, 0, sendBuff, 1, key.length);
            ret = execCmd(0, (byte) 0x12, (byte) 0xFB, Arrays.copyOf(sendBuff, key.length + 1), null, 500);
            LogUtils.debug("UPDATE_MK {}", ret);
        }

        return ret;
    }

    /**
     * With isKd05 the device gets srcKey together with keyEncIdx and keyIdx in one
     * CMD_NEW_*_DECRPYT frame. Otherwise the host runs srcKey through calcByMasterKey under
     * keyEncIdx with masterKeyType 1 and writes the result with writeMasterKey, whose index shift
     * and mode frame then apply; a null calcByMasterKey result gives -1.
     */
    public int writeEncMasterKey(int keyIdx, int keyEncIdx, int algType, byte[] srcKey) {
        byte[] recvBuff = new byte[1024];
        byte[] sendBuff = new byte[128];
        LogUtils.error("Enter writeEncMasterKey");

        if (isDeviceClosed()) {
            return -1;
        }

        int ret = 0;
        if (isKd05) {
            if (algType == 1) {
                sendBuff[0] = Constant.CMD_NEW_SM4_DECRPYT;
            } else {
                sendBuff[0] = Constant.CMD_NEW_DES_DECRPYT;
            }
            // Payload: command, 0, keyEncIdx, keyIdx, two zero bytes, key length, 0, then the key,
            // so a 16-byte key gives 24 bytes.
            sendBuff[1] = 0;
            sendBuff[2] = (byte) keyEncIdx;
            sendBuff[3] = (byte) keyIdx;
            sendBuff[4] = 0;
            sendBuff[5] = 0;
            sendBuff[6] = (byte) srcKey.length;
            sendBuff[7] = 0;

            System.arraycopy(srcKey, 0, sendBuff, 8, srcKey.length);
            ret = execCmd(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(sendBuff, 8 + srcKey.length),
                    recvBuff, 3000);
            // A reply whose status byte is 0 succeeds. A bad status leaves ret as the reply
            // length, so that failure is returned as a positive number; no reply keeps its code.
            if (ret > 0 && recvBuff[0] == 0) {
                ret = 0;
            } else {
                LogUtils.error(" result = {}", recvBuff[0]);
            }
        } else {
            byte[] encMk = calcByMasterKey(keyEncIdx, srcKey, algType, 1);
            if (encMk == null) {
                return -1;
            }
            // calcByMasterKey's result has srcKey's length, so writeMasterKey shifts the index
            // unless srcKey is 8 bytes.
            ret = writeMasterKey(keyIdx, encMk, algType);

        }
        LogUtils.debug("writeEncMasterKey ret = {}", ret);
        return ret;
    }

    /**
     * Loads key as a master key with no isKd05 branch: the same mode-then-key pair as the
     * multi-frame path of writeMasterKey, but the mode frame starts with 0x03 and the index is
     * sent unshifted. Returns 0 on success, or the first nonzero execCmd result.
     */
    public int writeEncMasterKey(int keyIdx, byte[] key) {
        byte[] sendBuff = new byte[128];
        LogUtils.error("Enter writeEncMasterKey");

        if (isDeviceClosed()) {
            return -1;
        }

        sendBuff[0] = 0x03;

        Arrays.fill(sendBuff, 1, 9, (byte) 0xFF);
        int ret = execCmd(0, (byte) 0x12, (byte) 0xEE, Arrays.copyOf(sendBuff, 9), null, 500);
        LogUtils.debug("UPDATE_MK_MODE {}", ret);
        if (ret != 0) {
            return ret;
        }

        sendBuff[0] = (byte) keyIdx;
        System.arraycopy(key, 0, sendBuff, 1, key.length);
        ret = execCmd(0, (byte) 0x12, (byte) 0xFB, Arrays.copyOf(sendBuff, key.length + 1), null, 500);
        LogUtils.debug("UPDATE_MK {}", ret);
        return ret;
    }

    /**
     * Returns the device's output with the leading status byte removed, or null on failure.
     */
    public byte[] calcByMasterKey(int keyIdx, byte[] src, int algType, int masterKeyType) {
        // With isKd05 one frame carries the command, 0, keyIdx, 0, a two-byte length, 0 and src,
        // and a zero status byte is required. Otherwise keyIdx is raised by 0x67, src is
        // zero-padded to the block size, and the header depends on algType; this path checks only
        // that the reply was not an error or timeout.
        LogUtils.error("Enter calcByMasterKey");

        if (isDeviceClosed()) {
            return null;
        }
        if (src == null) {
            LogUtils.debug("data null");
            return null;
        }

        int len = src.length;
        int mkLen;
        byte[] temp;
        byte[] desout;
        int head = 0;

        byte[] sendBuff = new byte[len + 16];
        if (isKd05) {
            if (algType == 1) {
                sendBuff[0] = Constant.CMD_NEW_SM4_ENCRPYT;
            } else {
                sendBuff[0] = Constant.CMD_NEW_DES_ENCRPYT;
            }
            sendBuff[1] = 0;
            sendBuff[2] = (byte) keyIdx;
            sendBuff[3] = 0;
            // Big-endian length: 300 bytes give 0x01 and 0x2C.
            sendBuff[4] = (byte) (len / 0x100);
            sendBuff[5] = (byte) (len % 0x100);
            sendBuff[6] = 0;

            System.arraycopy(src, 0, sendBuff, 7, len);
            // One byte for the status plus src.length, so the returned array has exactly
            // src.length bytes.
            byte[] recvBuff = new byte[len + 1];
            int retLen = execCmd(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(sendBuff, 7 + len),
                    recvBuff, 3000);
            if (retLen > 0 && recvBuff[0] == 0x00) {
                recvBuff = Arrays.copyOfRange(recvBuff, 1, recvBuff.length);
            } else {
                LogUtils.error(" result = {}", recvBuff[0]);
                recvBuff = null;
            }
            return recvBuff;
        }
        // Raised for every key length here, unlike writeMasterKey, which leaves 8-byte keys at
        // their index.
        keyIdx += 0x67;
        if (1 == algType) {
            // Rounds up to a 16-byte multiple: 20 bytes give 32, 16 stay 16.
            mkLen = (len + 0x0F) / 0x10 * 0x10;
            temp = new byte[mkLen];
            System.arraycopy(src, 0, temp, 0, len);

            // algType 1 header: four fixed bytes, masterKeyType, the shifted index, 0x01 and 0x00,
            // sent with frame ID 0x15 and command 0xDC.
            sendBuff[head++] = 0x01;
            sendBuff[head++] = 0x11;
            sendBuff[head++] = 0x10;
            sendBuff[head++] = 0x25;
            sendBuff[head++] = (byte) masterKeyType;
            sendBuff[head++] = (byte) keyIdx;
            sendBuff[head++] = 0x01;
            sendBuff[head++] = 00;
        } else {
            // Rounds up to an 8-byte multiple: 10 bytes give 16.
            mkLen = (len + 0x07) / 0x08 * 0x08;
            temp = new byte[mkLen];
            System.arraycopy(src, 0, temp, 0, len);

            // masterKeyType 1 gives 0x42, any other value 0x41.
            sendBuff[head++] = masterKeyType == 1 ? (byte) 0x42 : (byte) 0x41;
            sendBuff[head++] = 0x00;
            sendBuff[head++] = 0x01;
            sendBuff[head++] = (byte) keyIdx;
        }
        System.arraycopy(temp, 0, sendBuff, head, temp.length);
        head += temp.length;

        int retLen = 0;
        int offet = 1;
        if (1 == algType) {
            // The reply buffer is sized from the unpadded length, so the result is cut to
            // src.length bytes: 10 bytes padded to 16 come back as 10.
            desout = new byte[len + 0x04 + 1];
            retLen = execCmd(1, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(sendBuff, head), desout, 3000);
        } else {
            desout = new byte[len + 1];
            retLen = execCmd(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(sendBuff, head), desout, 3000);
        }
        // Bytes dropped from the front of the reply: 1 for algType 0 and 5 for any other algType;
        // the rest of the buffer is returned whatever retLen was.
        if (algType != 0) {
            offet = 5;
        }
        if (retLen > 0) {
            LogUtils.debug("desByWorkKey {}", offet);
            LogUtils.debug("desByWorkKey {}", desout.length);
            return Arrays.copyOfRange(desout, offet, desout.length);
        } else {
            LogUtils.debug("desByWorkKey {}", retLen);
            return null;
        }
    }

    /**
     * Returns 0 on success, -1 when closed or on a failed isKd05 reply, -2 for a null key, a
     * length other than 8 or 16, or on the multi-frame path an SM4 key that is not 16 bytes, and a
     * negative execCmd code if a multi-frame step fails. With isKd05 one CMD_NEW_UPDATE_WK frame
     * loads wk under mKeyIdx into wKeyIdx; otherwise two frames follow.
     */
    public int writeWorkKey(int mKeyIdx, int wKeyIdx, byte[] wk, int algType) {
        byte[] sendBuff = new byte[128];
        byte[] recvBuff = new byte[128];
        int ret = 0;
        LogUtils.error("Enter writeWorkKey");
        LogUtils.error("mKeyIdx = {}; wKeyIdx = {}", mKeyIdx, wKeyIdx);

        if (isDeviceClosed()) {
            return -1;
        }

        if (wk == null) {
            LogUtils.debug("wk null");
            return -2;
        }
        int len = wk.length;
        if (len != SINGLE_DES_LEN && len != TRIPLE_DES_LEN && len != SM4_LEN) {
            LogUtils.debug("wk len err {}", len);
            return -2;
        }

        if (isKd05) {
            if (algType == 1) {
                algType = 3;
            } else {
                algType = (wk.length == SINGLE_DES_LEN) ? 0 : 1;
            }
            // Payload: command, algorithm code, master index, work index, 0, key length and two
            // zero bytes before the key, 8 + key length bytes in all.
            sendBuff[0] = Constant.CMD_NEW_UPDATE_WK;
            sendBuff[1] = (byte) algType;
            sendBuff[2] = (byte) mKeyIdx;
            sendBuff[3] = (byte) wKeyIdx;
            sendBuff[4] = 0;
            sendBuff[5] = (byte) wk.length;
            sendBuff[6] = 0;
            sendBuff[7] = 0;

            System.arraycopy(wk, 0, sendBuff, 8, wk.length);

            int retLen = execCmd(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(sendBuff, 8 + wk.length),
                    recvBuff, 3000);
            // Any send error, timeout, empty reply or nonzero status gives -1.
            if (retLen <= 0 || recvBuff[0] != 0x00) {
                LogUtils.error(" result = {}", recvBuff[0]);
                ret = -1;
            }
            return ret;
        }

        // Same rule as writeMasterKey: only keys longer than 8 bytes address the master key at
        // index + 0x67.
        if (wk.length != SINGLE_DES_LEN) {
            mKeyIdx = mKeyIdx + 0x67;
        }

        int off = 0;

        if (1 == algType && len != 16) {
            LogUtils.debug("wk len err {}", len);
            return -2;
        }

        // SM4 requests carry a four-byte prefix and go out with frame ID 0x15 and command 0xDC;
        // DES requests have none and use 0x12 with 0xF9, then 0xF8.
        if (1 == algType) {
            sendBuff[off++] = 0x01;
            sendBuff[off++] = 0x11;
            sendBuff[off++] = 0x10;
            sendBuff[off++] = 0x20;
        }
        // First frame: the key appears twice, each time as index, length, key, a block-size byte
        // and that many zero bytes, the second copy led by 0x2A and the whole closed by 0x2B. An
        // 8-byte DES key gives 40 bytes, a 16-byte SM4 key 76.
        sendBuff[off++] = (byte) mKeyIdx;
        sendBuff[off++] = (byte) len;
        System.arraycopy(wk, 0, sendBuff, off, len);
        off += len;

        if (1 == algType) {
            sendBuff[off++] = 0x10;
            // The skipped bytes stay zero because sendBuff is newly allocated and nothing else
            // writes there.
            off += 16;
        } else {
            sendBuff[off++] = 0x08;
            off += 8;
        }

        sendBuff[off++] = 0x2A;
        sendBuff[off++] = (byte) mKeyIdx;
        sendBuff[off++] = (byte) len;
        System.arraycopy(wk, 0, sendBuff, off, len);
        off += len;
        if (1 == algType) {
            sendBuff[off++] = 0x10;
            off += 16;
        } else {
            sendBuff[off++] = 0x08;
            off += 8;
        }

        sendBuff[off++] = 0x2B;

        if (1 == algType) {
            ret = execCmd(1, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(sendBuff, off), recvBuff, 1000);
        } else {
            ret = execCmd(1, (byte) 0x12, (byte) 0xF9, Arrays.copyOf(sendBuff, off), recvBuff, 1000);
        }
        LogUtils.debug("DECRYPT_WK {}", ret);
        if (ret < 0) {
            return ret;
        }

        // The second frame reuses the buffer, so bytes left from the first are wiped.
        Arrays.fill(sendBuff, (byte) 0);
        off = 0;
        if (1 == algType) {
            sendBuff[off++] = 0x01;
            sendBuff[off++] = 0x11;
            sendBuff[off++] = 0x10;
            sendBuff[off++] = 0x21;
        }
        // Second frame: 0x2A and wKeyIdx twice, after the SM4 prefix if any; it is sent only after
        // the first frame gave a non-negative result.
        sendBuff[off++] = 0x2A;
        sendBuff[off++] = (byte) wKeyIdx;
        sendBuff[off++] = 0x2A;
        sendBuff[off++] = (byte) wKeyIdx;
        if (1 == algType) {
            ret = execCmd(1, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(sendBuff, off), recvBuff, 1000);
        } else {
            ret = execCmd(1, (byte) 0x12, (byte) 0xF8, Arrays.copyOf(sendBuff, off), recvBuff, 1000);
        }
        LogUtils.debug("UPDATE_WK {}", ret);
        if (ret < 0) {
            return ret;
        }

        return 0;
    }

    /**
     * Works the same whether or not isKd05 is set and sends src unpadded. The flag byte is 0x80
     * when isEnc is 0, else 0, with bit 0 added for mode 1 and bit 1 for mode 2: isEnc 1 with mode
     * 0 gives 0x00, isEnc 0 with mode 2 gives 0x82. Returns src.length bytes after the status
     * byte, or null when closed, for null src, or on an execCmd error or timeout.
     */
    public byte[] desByWorkKey(int wKeyIdx, byte[] src, int mode, int isEnc) {
        LogUtils.error("Enter desByWorkKey");

        if (src == null) {
            LogUtils.debug("data null");
            return null;
        }

        if (isDeviceClosed()) {
            return null;
        }

        int len = src.length;
        byte[] sendBuff = new byte[len + 16];

        byte flag;
        if (isEnc == 0) {
            flag = (byte) 0x80;
        } else {
            flag = 0x00;
        }

        if (mode == 1) {
            flag |= 0x01;
        } else if (mode == 2) {
            flag |= 0x02;
        }
        int pos = 0;
        sendBuff[pos++] = 0x21;
        sendBuff[pos++] = flag;
        sendBuff[pos++] = (byte) wKeyIdx;
        sendBuff[pos++] = 0x01;
        sendBuff[pos++] = 0;

        int desLen = 1 + len;
        byte[] desout = new byte[desLen];

        System.arraycopy(src, 0, sendBuff, pos, len);
        pos += len;
        // Payloads over 128 bytes go out with frame ID 0x15, smaller ones with 0x12.
        int cmd = (len > 128) ? 0x15 : 0x12;
        // cmd is reused to hold execCmd's result. The wait is at least 1000 ms and one millisecond
        // per byte beyond that: 2000 bytes wait 2000 ms.
        cmd = execCmd(1, (byte) cmd, (byte) 0xDD, Arrays.copyOf(sendBuff, pos), desout, Math.max(len, 1000));
        if (cmd < 0) {
            LogUtils.debug("desByWorkKey {}", cmd);
            return null;
        }

        return Arrays.copyOfRange(desout, 1, desLen);
    }

    /**
     * With isKd05 one frame carries the command byte set below, 1, the index, 0, a two-byte
     * length, 0 and src, and status 0 is required. Otherwise the SM4 header with 0x26, an enc byte
     * of 1 for isEnc 1 and 0 otherwise, the index, 0x01 and 0x10 precede src, and five leading
     * reply bytes are dropped. Neither path pads src; null comes back when closed, for null src or
     * on failure.
     */
    public byte[] sm4ByWorkKey(int wKeyIdx, byte[] src, int isEnc) {
        LogUtils.error("Enter sm4ByWorkKey");

        if (src == null) {
            LogUtils.debug("data null");
            return null;
        }

        if (isDeviceClosed()) {
            return null;
        }

        if (isKd05) {
            if (isEnc == 1) {
                isEnc = 0x97;
            } else {
                isEnc = 0x96;
            }
            int len = src.length;
            byte[] sendBuff = new byte[len + 16];

            sendBuff[0] = (byte) isEnc;
            sendBuff[1] = 1;
            sendBuff[2] = (byte) wKeyIdx;
            sendBuff[3] = 0;
            sendBuff[4] = (byte) (len / 0x100);
            sendBuff[5] = (byte) (len % 0x100);
            sendBuff[6] = 0;
            System.arraycopy(src, 0, sendBuff, 7, src.length);
            byte[] recvBuff = new byte[len + 1];
            // Waits at least 3000 ms, or one millisecond per byte for longer data.
            int retLen = execCmd(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(sendBuff, src.length + 7),
                    recvBuff, Math.max(len, 3000));
            LogUtils.debug(" execCmd = {}", retLen);
            if (retLen > 0 && recvBuff[0] == 0x00) {
                // isEnc 1 is sent as 0x97 and any other value as 0x96.
                return Arrays.copyOfRange(recvBuff, 1, recvBuff.length);
            } else {
                LogUtils.error(" result = {}", recvBuff[0]);
                return null;
            }
        }

        int len = src.length;
        byte[] sendBuff = new byte[len + 16];

        int pos = 0;
        byte encByte = (isEnc == 1) ? (byte) 1 : 0;

        sendBuff[pos++] = 0x01;
        sendBuff[pos++] = 0x11;
        sendBuff[pos++] = 0x10;
        sendBuff[pos++] = 0x26;
        sendBuff[pos++] = encByte;
        sendBuff[pos++] = (byte) wKeyIdx;
        sendBuff[pos++] = 0x01;
        sendBuff[pos++] = 0x10;

        byte[] desout = new byte[len + 4 + 1];

        System.arraycopy(src, 0, sendBuff, pos, len);
        pos += len;

        int ret = execCmd(1, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(sendBuff, pos), desout, Math.max(len, 3000));
        LogUtils.debug("sm4ByWorkKey ret {}", ret);
        if (ret < 0) {
            return null;
        }

        return Arrays.copyOfRange(desout, 5, desout.length);

    }

    //mac ECB
    private byte[] ecb(int wkIdx, int algType, byte[] src) {

        // Computes a MAC on the host from two work-key encryptions. Blocks are 8 bytes for algType
        // 0 and 16 otherwise; src is zero-padded to a block multiple and the blocks are folded
        // with ByteUtils.xor8 from a zero block, so 20 bytes become 24, three blocks, and an empty
        // src leaves the zero block. The folded block's upper-case hex text, twice its length, is
        // split in halves: the first half is encrypted, folded with the second half, encrypted
        // again, and the first block1 bytes of that result's upper-case hex text are returned. SM4
        // is used only for algType 1.
        if (src == null) {
            return null;
        }
        int block1 = (algType == 0) ? 8 : 16;
        int block2 = block1 + block1;
        int padLen = (src.length + block1 - 1) / block1 * block1;
        byte[] srcData = new byte[padLen];
        System.arraycopy(src, 0, srcData, 0, src.length);
        LogUtils.debug("ecb srcData \n{}", ByteUtils.byteArray2HexStringWithSpace(srcData));

        int loop = padLen / block1;
        byte[] xorResult = new byte[block1];

        for (int i = 0; i < loop; i++) {
            xorResult = ByteUtils.xor8(xorResult, Arrays.copyOfRange(srcData, i * block1, i * block1 + block1));
            if (xorResult == null) {
                return null;
            }
        }

        LogUtils.debug("final Xor result {}", ByteUtils.byteArray2HexString(xorResult));

        byte[] asc = ByteUtils.string2ASCIIByteArray(ByteUtils.byteArray2HexString(xorResult).toUpperCase());
        LogUtils.debug("to asc {}", ByteUtils.byteArray2HexString(asc));

        byte[] first8 = Arrays.copyOfRange(asc, 0, block1);
        byte[] temp;

        if (algType == 1) {
            temp = sm4ByWorkKey(wkIdx, first8, 1);
        } else {
            temp = desByWorkKey(wkIdx, first8, 0, 1);
        }

        if (temp != null) {
            LogUtils.debug("first {} byte encrypt {}", block1, ByteUtils.byteArray2HexString(temp));
            byte[] xorLast = ByteUtils.xor8(temp, Arrays.copyOfRange(asc, block1, block2));
            if (xorLast == null) {
                return null;
            }

            LogUtils.debug("xor last {} byte {}", block1, ByteUtils.byteArray2HexString(xorLast));
            // Clears the first result before temp is replaced by the second encryption.
            Arrays.fill(temp, (byte) 0);
            if (algType == 1) {
                temp = sm4ByWorkKey(wkIdx, xorLast, 1);
            } else {
                temp = desByWorkKey(wkIdx, xorLast, 0, 1);
            }
        }

        // temp is null here if either encryption failed, and null is returned.
        if (temp != null) {
            LogUtils.debug("last {} byte encrypt {}", block1, ByteUtils.byteArray2HexString(temp));
            byte[] mac = ByteUtils.string2ASCIIByteArray(ByteUtils.byteArray2HexString(temp).toUpperCase());
            LogUtils.debug("to asc {}", ByteUtils.byteArray2HexString(mac));
            mac = Arrays.copyOfRange(mac, 0, block1);
            LogUtils.debug("ecb {}", ByteUtils.byteArray2HexString(mac));
            return mac;
        } else {
            return null;
        }
    }

    /**
     * Works only with isKd05 and returns null otherwise. macAlg 0 is computed on the host by ecb;
     * macAlg 1 and 2 go to the device with CMD_NEW_CALC_MAC and are refused for algType 1.
     * mkeyInfo, if given, travels in the frame ahead of the padded message.
     */
    public byte[] calcMac(int wkIdx, byte[] mkeyInfo, byte[] msg, int algType, int macAlg) {
        LogUtils.error("Enter calcMac");

        if (msg == null || isDeviceClosed() || !isKd05) {
            LogUtils.debug("data null");
            return null;
        }

        if (macAlg != 0 && macAlg != 1 && macAlg != 2) {
            LogUtils.debug("Mac alg not support");
            return null;
        }

        if ((macAlg == 1 || macAlg == 2) && algType == 1) {
            return null;
        }

        if (macAlg == 0) {
            return ecb(wkIdx, algType, msg);
        }

        // Pads to 8 bytes for algType 0 and to 16 for other values: a 20-byte message becomes 24
        // or 32 bytes.
        int block = (algType == 0) ? 1 : 2;
        int padLen = (msg.length + block * 8 - 1) / (8 * block) * (8 * block);
        byte[] srcData = new byte[padLen];
        System.arraycopy(msg, 0, srcData, 0, msg.length);


        byte[] sendBuff = new byte[padLen + 16 + (mkeyInfo == null ? 0 : mkeyInfo.length)];
        byte[] out = new byte[16];

        // Payload: command, wkIdx, 0 for macAlg 1 or 1 for macAlg 2, a two-byte length, the
        // mkeyInfo length as one byte, mkeyInfo and the padded data.
        sendBuff[0] = Constant.CMD_NEW_CALC_MAC;
        sendBuff[1] = (byte) wkIdx;
        sendBuff[2] = (byte) ((macAlg == 1) ? 0 : 1);
        sendBuff[3] = (byte) (padLen / 0x100);
        sendBuff[4] = (byte) (padLen % 0x100);
        int pos = 6;
        if (mkeyInfo == null) {
            sendBuff[5] = 0;
        } else {
            sendBuff[5] = (byte) mkeyInfo.length;
            System.arraycopy(mkeyInfo, 0, sendBuff, pos, mkeyInfo.length);
            pos += mkeyInfo.length;
        }

        System.arraycopy(srcData, 0, sendBuff, pos, srcData.length);
        int retLen = execCmd(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(sendBuff, pos + srcData.length), out, Math.max(srcData.length, 3000));
        LogUtils.debug(" execCmd = {}", retLen);
        if (retLen > 0 && out[0] == 0x00) {
            // Drops the status byte and returns at most 15 bytes: a 9-byte reply gives 8 MAC
            // bytes.
            return Arrays.copyOfRange(out, 1, Math.min(16, retLen));
        } else {
            LogUtils.error(" result = {}", out[0]);
            return null;
        }
    }

    /**
     * Fills rand with device random bytes only when isKd05 is set; returns 0 on success, -2 for
     * null rand, and -1 when closed, on the other device type or on failure.
     */
    public int getRandom(byte[] rand) {
        LogUtils.error("Enter getRandom");

        if (rand == null) {
            LogUtils.debug("rand null");
            return -2;
        }
        if (isDeviceClosed()) {
            return -1;
        }

        int len = rand.length;

        byte[] sendBuff = new byte[3];
        byte[] recvBuff = new byte[len + 1];

        if (isKd05) {
            sendBuff[0] = Constant.CMD_NEW_GET_RAND;
            // Requested count as a two-byte big-endian number, e.g. 8 gives 0x00 and 0x08.
            sendBuff[1] = (byte) (len / 0x100);
            sendBuff[2] = (byte) (len % 0x100);

            int retLen = execCmd(1, (byte) 0x12, (byte) 0xDD, sendBuff,
                    recvBuff, 3000);
            LogUtils.debug(" execCmd = {}", retLen);
            if (retLen > 0 && recvBuff[0] == 0x00) {
                // Copies rand.length bytes after the status byte; if the reply was shorter, the
                // tail keeps the zeros of the fresh buffer.
                System.arraycopy(recvBuff, 1, rand, 0, recvBuff.length - 1);
                return 0;
            } else {
                LogUtils.error(" result = {}", recvBuff[0]);
                return -1;
            }
        }
        return -1;
    }

    /**
     * Starts PIN entry and returns at once: 0 once the waiting thread starts, -1 when closed, -2
     * for bad PIN lengths, a negative timeout or a null listener. The result arrives later through
     * onFrameListener after the wrapper below reshapes it. timeoutSec goes into the isKd05 SM4
     * frame and, times 1000, sets the host wait in milliseconds.
     */
    public int inputPin(int wkIdx, int algType, int pinLenMin, int pinLenMax,
                        String pan, int timeoutSec,
                        OnFrameListener onFrameListener) {
        byte[] panBlock = new byte[8];
        byte[] sendBuff = new byte[128];

        if (isDeviceClosed()) {
            return -1;
        }

        //get pan block
        if (pan != null && pan.length() > 12) {
            LogUtils.error("pan = {}", "****" + pan.substring(pan.length() - 4));
            // PAN block: the 12 digits before the last digit of pan, packed as six hex bytes at
            // panBlock[2..7]; e.g. "1234567890123456" gives 45 67 89 01 23 45. A null or shorter
            // pan leaves the block zero.
            System.arraycopy(ByteUtils.hexString2ByteArray(pan.substring(pan.length() - 13, pan.length() - 1)), 0, panBlock, 2, 6);
        }

        // Reshapes the device reply before passing it on. On the other device type a success first
        // sends cancel. isKd05 with SM4: status byte 0 gives 0, else -1, and data loses two
        // leading bytes. Other successes: a leading byte of 1 keeps the rest, any other leading
        // byte passes null with code 0. Error codes always pass null data.
        OnFrameListener o = new OnFrameListener() {
            @Override
            public void onCommResult(int retCode, byte[] data) {
                LogUtils.error("retCode = {}", retCode);
                if (!isKd05) {
                    if (retCode == 0) {
                        cancel();
                    }
                }
                if (retCode == 0) {
                    if (isKd05 && algType == 1) {
                        if (data[0] == 0) {
                            retCode = 0;
                        } else {
                            retCode = -1;
                        }
                        if (data.length > 2) {
                            data = Arrays.copyOfRange(data, 2, data.length);
                        } else {
                            data = null;
                        }
                    } else if (data[0] == 1) {
                        data = Arrays.copyOfRange(data, 1, data.length);
                    } else {
                        data = null;
                    }
                } else {
                    data = null;
                }
                onFrameListener.onCommResult(retCode, data);
            }
        };

        LogUtils.error("Enter inputPin");

        // Checked after the wrapper is built but before any frame is sent: 4 <= min <= max <= 12.
        if (pinLenMin > pinLenMax || pinLenMin < 4 || pinLenMax > 12
                || timeoutSec < 0 || onFrameListener == null) {
            LogUtils.error("param error");
            return -2;
        }

        Arrays.fill(sendBuff, (byte) 0);

        if (isKd05 && algType == 1) {
            // isKd05 SM4 payload: command, PIN block type, 0, wkIdx, min and max length, timeout
            // in seconds, 1, 1, the PAN length and the PAN as text bytes; a null pan sends length
            // 0 and nothing more.
            sendBuff[0] = Constant.CMD_NEW_INPUT_PIN;
            sendBuff[1] = (byte) 0x03; //sm4 pin block
            sendBuff[2] = 0;
            sendBuff[3] = (byte) wkIdx;
            sendBuff[4] = (byte) pinLenMin;
            sendBuff[5] = (byte) pinLenMax;
            sendBuff[6] = (byte) timeoutSec;
            sendBuff[7] = 1;
            sendBuff[8] = 1;
            if (pan == null) {
                sendBuff[9] = 0;
            } else {
                sendBuff[9] = (byte) pan.length();
                System.arraycopy(pan.getBytes(), 0, sendBuff, 10, pan.length());
            }
            FrameData mMsg = initFrameData((byte) 0x12, (byte) 0xDD, Arrays.copyOf(sendBuff, 10 + sendBuff[9]));
            int retLen = execCmd(mMsg, timeoutSec * 1000, o);
            LogUtils.debug("inputPin {}", retLen);
            return retLen;
        }

        sendBuff[0] = (byte) wkIdx;
        int off = 2;

        // SM4 on this path needs a pan of at least 13 characters, as the PAN block is always taken
        // from it; the block moves to offset 10, leaving bytes 2 to 9 zero.
        if (algType == 1) {
            LogUtils.debug("Alg SM4 pin");
            sendBuff[1] = 0x04;
            System.arraycopy(ByteUtils.hexString2ByteArray(pan.substring(pan.length() - 13, pan.length() - 1)), 0, panBlock, 2, 6);
            off = 10;
        } else {
            sendBuff[1] = 0x00;
        }

        // Payload: wkIdx, block type, the optional zero gap, the PAN block, 1, min and max length,
        // sent with command 0xE9.
        System.arraycopy(panBlock, 0, sendBuff, off, 8);
        off += 8;
        sendBuff[off++] = 1;
        sendBuff[off++] = (byte) pinLenMin;
        sendBuff[off++] = (byte) pinLenMax;

        FrameData sendMsg = initFrameData((byte) 0x12, (byte) 0xE9, Arrays.copyOf(sendBuff, off));
        int ret = execCmd(sendMsg, timeoutSec * 1000, o);
        LogUtils.debug("inputPin {}", ret);
        return ret;
    }

    /**
     * Like inputPin, but for an RSA PIN block: no key index, and the modulus and exponent length
     * ride in one 0x15 frame. Returns 0 once the waiting thread starts, -1 when closed, -2 for a
     * null or over-65535-byte modulus, bad PIN lengths, a negative timeout or a null listener. The
     * wrapper passes data on only when the reply begins with 1, dropping that byte.
     */
    public int inputPinRsa(byte[] modulus, int expLen, int pinLenMin, int pinLenMax,
                           String pan, int timeoutSec,
                           OnFrameListener onFrameListener) {
        byte[] panBlock = new byte[8];
        byte[] sendBuff = new byte[1024];

        if (isDeviceClosed()) {
            return -1;
        }

        if (modulus == null || modulus.length > 65535) {
            LogUtils.error("pkModule param err");
            return -2;
        }

        //get pan block
        if (pan != null && pan.length() > 12) {
            LogUtils.error("pan = {}", "****" + pan.substring(pan.length() - 4));
            System.arraycopy(ByteUtils.hexString2ByteArray(pan.substring(pan.length() - 13, pan.length() - 1)), 0, panBlock, 2, 6);
        }

        OnFrameListener o = new OnFrameListener() {
            @Override
            public void onCommResult(int retCode, byte[] data) {
                LogUtils.error("retCode = {}", retCode);
                if (!isKd05) {
                    if (retCode == 0) {
                        cancel();
                    }
                }
                if (retCode == 0 && data[0] == 1) {
                    data = Arrays.copyOfRange(data, 1, data.length);
                } else {
                    data = null;
                }

                onFrameListener.onCommResult(retCode, data);
            }
        };

        LogUtils.error("Enter inputPinRsa");

        if (pinLenMin > pinLenMax || pinLenMin < 4 || pinLenMax > 12
                || timeoutSec < 0 || onFrameListener == null) {
            LogUtils.error("param error");
            return -2;
        }


        Arrays.fill(sendBuff, (byte) 0);

        sendBuff[0] = 0x00;
        sendBuff[1] = 0x05; //rsa pin block
        System.arraycopy(panBlock, 0, sendBuff, 2, 8);
        sendBuff[10] = 1;
        sendBuff[11] = (byte) pinLenMin;
        sendBuff[12] = (byte) pinLenMax;

        // Modulus length as bytes 2 and 3 of ByteUtils.intToBytes2, then the modulus, then expLen
        // as the first four bytes of its conversion.
        System.arraycopy(ByteUtils.intToBytes2(modulus.length), 2, sendBuff, 13, 2);
        System.arraycopy(modulus, 0, sendBuff, 15, modulus.length);
        int off = 15 + modulus.length;

        System.arraycopy(ByteUtils.intToBytes2(expLen), 0, sendBuff, off, 4);
        off += 4;

        FrameData sendMsg = initFrameData((byte) 0x15, (byte) 0xE9, Arrays.copyOf(sendBuff, off));
        int ret = execCmd(sendMsg, timeoutSec * 1000, o);

        LogUtils.debug("inputPin {}", ret);

        return ret;
    }

    /**
     * Shows utf8Msg on the given 1-based line: the payload is CMD_EXTEND_DISPLAY, line - 1, mode,
     * 0, a reverse flag, the text and a zero terminator. Returns 0 on any non-negative execCmd
     * result, -1 when closed or on failure, -2 for a line below 1 or null text.
     */
    public int lcdDisplay(int line, int mode, boolean reverse, byte[] utf8Msg) {
        byte[] sendBuff = new byte[128];
        byte[] recvBuff = new byte[128];
        LogUtils.error("Enter lcdDisplay");

        if (isDeviceClosed()) {
            return -1;
        }

        if (line < 1 || utf8Msg == null) {
            return -2;
        }

        sendBuff[0] = Constant.CMD_EXTEND_DISPLAY;
        sendBuff[1] = (byte) (line - 1);
        sendBuff[2] = (byte) mode;
        sendBuff[3] = 0;
        if (reverse) {
            sendBuff[4] = 1;
        } else {
            sendBuff[4] = 0;
        }

        System.arraycopy(utf8Msg, 0, sendBuff, 5, utf8Msg.length);
        int pos = 5 + utf8Msg.length;
        sendBuff[pos++] = 0;
        int ret = execCmd(1, (byte) 0x12, (byte) 0xDB, Arrays.copyOf(sendBuff, pos), recvBuff, 1000);
        LogUtils.debug("lcdDisplay {}", ret);
        if (ret < 0) {
            return -1;
        }

        return 0;
    }

    /**
     * Sends the cancel request in mode 0 with a 20 ms wait, logs but ignores its result, then
     * removes every observer from mSubject, including one a PIN-entry thread may be waiting on.
     * Does nothing when the device is closed.
     */
    public void cancel() {
        byte[] recvBuff = new byte[16];
        if (isDeviceClosed()) {
            return;
        }

        LogUtils.error("Enter cancel");
        int ret = execCmd(0, (byte) 0x13, (byte) 0x8C, null, recvBuff, 20);
        LogUtils.debug("cancel ret = {}", ret);
        mSubject.removeAllObserver();
    }

    /**
     * Blocking send-and-wait used by every synchronous operation. Returns -1 when sending fails or
     * the reply is CMD_EXEC_ERR or CMD_DATA_ERR, -3 on timeout, interruption or no stored reply,
     * and otherwise the number of reply bytes copied into out, capped at out.length, or 0 when out
     * or the reply data is null. Any frame reaching the observer ends the wait, except a 0x20
     * frame in mode 1.
     */
    private int execCmd(final int mode, byte cmdID, byte cmd1, byte[] data, byte[] out, int timeOut) {
        // Key of this call's slot in mRespList, derived from the command byte.
        final String strCmd = ByteUtils.byte2BinaryString(cmd1);


        final CountDownLatch countDownLatch = new CountDownLatch(1);

        LogUtils.error("timeOut = {}", timeOut);
        ZeroOneObserver o = new ZeroOneObserver(mCommInterface) {
            @Override
            public void notifyMessage(FrameData msg) {
                // In mode 0 an 0x20 frame is the reply; in mode 1 it is skipped and the wait goes
                // on to a later frame.
                if (msg.cmd1 == 0x20) {
                    if (mode == 0) {
                        setRespFrame(strCmd, msg);
                        countDownLatch.countDown();
                    }
                } else if (msg.cmd1 == Constant.CMD_DATA_ERR) {
                    LogUtils.error("response Data error");
                    setRespFrame(strCmd, msg);
                    countDownLatch.countDown();
                } else if (msg.cmd1 == Constant.CMD_EXEC_OK) {
                    setRespFrame(strCmd, msg);
                    LogUtils.error("cmd exec ok");
                    countDownLatch.countDown();
                } else if (msg.cmd1 == Constant.CMD_EXEC_ERR) {
                    LogUtils.error("cmd exec error");
                    setRespFrame(strCmd, msg);
                    countDownLatch.countDown();
                } else {
                    setRespFrame(strCmd, msg);
                    countDownLatch.countDown();
                }

            }
        };

        // The observer is registered before the frame is sent, so the reply cannot pass it by.
        mSubject.registerObserver(o);
        int retCode = o.sendData(initFrameData(cmdID, cmd1, data));
        if (retCode < 0) {
            LogUtils.debug("sendData err = {}", retCode);
            // The observer is removed on this exit and after the wait, so a finished call's
            // observer does not keep storing frames.
            mSubject.removeObserver(o);
            return -1;
        }

        boolean isZero = false;
        try {
            // Returns false on timeout; an interrupt also leaves isZero false, giving -3.
            isZero = countDownLatch.await(timeOut, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mSubject.removeObserver(o);

        // Reads and clears the slot, so the same frame cannot be returned twice.
        FrameData respData = getRespFrame(strCmd);

        if (isZero && respData != null) {
            if (respData.cmd1 == Constant.CMD_EXEC_ERR || respData.cmd1 == Constant.CMD_DATA_ERR) {
                return -1;
            }
            if (respData.data != null && out != null) {
                int copyLen = Math.min(respData.data.length, out.length);
                System.arraycopy(respData.data, 0, out, 0, copyLen);
                return copyLen;
            } else {
                return 0;
            }
        } else {
            LogUtils.debug("time out");
            return -3;
        }
    }

    /**
     * Asynchronous counterpart used for PIN entry: returns 0 as soon as the thread starts, or -2
     * for a null frame or listener. Codes sent to onFrameListener are -1 for a send failure,
     * CMD_DATA_ERR or CMD_PIN_ENCRYPT_ERR, -6 for CMD_CANCEL or CMD_PIN_CANCEL, 0 with the frame
     * data for CMD_PIN_INPUT_OK or any other frame except 0x20, which is only logged, and -3 when
     * nothing ends the wait within timeOut milliseconds.
     */
    private int execCmd(FrameData sendMsg, final int timeOut, final OnFrameListener onFrameListener) {

        if (sendMsg == null || onFrameListener == null) {
            return -2;
        }
        Thread mThread = new Thread("receive thread") {
            // Shared by run and the observer: the first deciding frame or a failed send counts it
            // down, ending the wait.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            int ret;

            @Override
            public void run() {
                super.run();
                boolean isZero = false;

                final ZeroOneObserver o = new ZeroOneObserver(mCommInterface) {

                    @Override
                    public void notifyMessage(FrameData msg) {

                        LogUtils.debug(String.format(Locale.US, "notifyMessage cmd = %02X", msg.cmd1));
                        // Once the wait has ended, later frames belong to later calls.
                        if (countDownLatch.getCount() == 0) {
                            return;
                        }

                        if (msg.cmd1 == 0x20) {
                            LogUtils.debug("notifyMessage Ok data");
                        } else if (msg.cmd1 == Constant.CMD_DATA_ERR || msg.cmd1 == Constant.CMD_PIN_ENCRYPT_ERR) {
                            LogUtils.error("response Data error");
                            onFrameListener.onCommResult(-1, null);
                            countDownLatch.countDown();
                        } else if (msg.cmd1 == Constant.CMD_CANCEL || msg.cmd1 == Constant.CMD_PIN_CANCEL) {
                            LogUtils.error("response cancel");
                            onFrameListener.onCommResult(-6, null);
                            countDownLatch.countDown();
                        } else if (msg.cmd1 == Constant.CMD_PIN_INPUT_OK) {
                            LogUtils.error("response CMD_PIN_INPUT_OK");
                            onFrameListener.onCommResult(0, msg.data);
                            countDownLatch.countDown();
                        } else {
                            onFrameListener.onCommResult(0, msg.data);
                            countDownLatch.countDown();
                        }
                    }
                };

                // The observer is registered before the frame is sent, so the reply cannot pass
                // it by. A failed send ends the wait, so no -3 follows its -1.
                mSubject.registerObserver(o);
                ret = o.sendData(sendMsg);
                if (ret < 0) {
                    LogUtils.debug("sendData err = {}", ret);
                    onFrameListener.onCommResult(-1, null);
                    countDownLatch.countDown();
                }

                LogUtils.debug("execCmd | registerObserver ret = {}", ret);

                try {
                    isZero = countDownLatch.await(timeOut, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                LogUtils.debug("execCmd | removeObserver");
                mSubject.removeObserver(o);

                if (!isZero) {
                    // Reached only when neither a deciding frame nor a failed send ended the wait.
                    onFrameListener.onCommResult(-3, null);
                }
            }
        };
        mThread.setPriority(Thread.MAX_PRIORITY);
        mThread.start();
        return 0;
    }


    /**
     * Subject that each execCmd registers its observer on; created by open(CommInterface) and
     * nulled by close, so null also marks the device closed.
     */
    private ZeroOneSubject mSubject;

    /**
     * Can be called when not open. Afterwards open(Context) looks the USB device up again, and
     * every operation reports closed until an open succeeds.
     */
    @Override
    public void close() {
        if (mCommInterface != null) {
            mCommInterface.commClose();
        }

        mUsbCdc = null;
        mCommInterface = null;
        if (mSubject != null) {
            mSubject.removeAllObserver();
        }
        mSubject = null;
        mRespList.clear();
    }

    /**
     * Both the link and the subject must exist; a successful open(CommInterface) sets them and
     * close clears them.
     */
    @Override
    public boolean isDeviceClosed() {
        if (mCommInterface == null || mSubject == null) {
            LogUtils.debug("Device is closed!");
            return true;
        }
        return false;
    }

    /**
     * Frame with header 1 and end 3; the first argument becomes frameId (0x12, 0x13 or 0x15 in
     * this class) and the second cmd1. data may be null, as in getDeviceInfo and cancel.
     */
    private FrameData initFrameData(byte comm, byte cmd, byte[] data) {
        FrameData sendMsg = new FrameData();
        sendMsg.header = 1;
        sendMsg.end = 3;
        sendMsg.cmd1 = (byte) cmd;
        sendMsg.frameId = comm;
        sendMsg.data = data;
        return sendMsg;
    }

    /**
     * Leaves the key mapped to null after a read, so a second read finds nothing.
     */
    private FrameData getRespFrame(String cmd) {
        FrameData frame = mRespList.get(cmd);
        if (frame != null) {
            mRespList.put(cmd, null);
        }
        return frame;
    }

    /**
     * Replaces any unread frame stored under the same key.
     */
    private void setRespFrame(String cmd, FrameData frame) {
        mRespList.put(cmd, frame);
    }
}
