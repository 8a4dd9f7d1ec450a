/*
 * Plain mutable holder pairing a key index with a device real index, a TMS flag and separate real
 * indexes for the TAK, TPK, TDK and TEK keys. Every field starts at 0 and changes only through the
 * constructors and setters, with no range checks.
 */
package com.dorvovan.oaf.apiv3.device.pinpad.db.bean;

public class KeyBean {
	private int mKeyIndex = 0;// keyIndex
	private int mKeyRealIndex = 0;// device real keyIndex
	private int isTmsKey = 0;// 0 no tms key 1 tms
	private int takRealIndex = 0;
	private int tpkRealIndex = 0;
	private int tdkRealIndex = 0;
	private int tekRealIndex = 0;

	public KeyBean() {
	}

	public KeyBean(int keyIndex, int realIndex) {
		this.mKeyIndex = keyIndex;
		this.mKeyRealIndex = realIndex;
	}

	/**
	 * Chains to the two-argument constructor so both indexes are set before the TMS flag. The four
	 * per-key real indexes stay 0 until their setters are called.
	 */
	public KeyBean(int keyIndex, int realIndex, int isTmsKey) {
		this(keyIndex, realIndex);
		this.isTmsKey = isTmsKey;
	}

	public int getTekRealIndex() {
		return tekRealIndex;
	}

	public void setTekRealIndex(int tekRealIndex) {
		this.tekRealIndex = tekRealIndex;
	}

	public int getmKeyIndex() {
		return mKeyIndex;
	}

	public void setmKeyIndex(int mKeyIndex) {
		this.mKeyIndex = mKeyIndex;
	}

	public int getmKeyRealIndex() {
		return mKeyRealIndex;
	}

	public void setmKeyRealIndex(int mKeyRealIndex) {
		this.mKeyRealIndex = mKeyRealIndex;
	}

	public int getTakRealIndex() {
		return takRealIndex;
	}

	public void setTakRealIndex(int takRealIndex) {
		this.takRealIndex = takRealIndex;
	}

	public int getTpkRealIndex() {
		return tpkRealIndex;
	}

	public void setTpkRealIndex(int tpkRealIndex) {
		this.tpkRealIndex = tpkRealIndex;
	}

	public int getTdkRealIndex() {
		return tdkRealIndex;
	}

	public void setTdkRealIndex(int tdkRealIndex) {
		this.tdkRealIndex = tdkRealIndex;
	}

	public int getIsTmsKey() {
		return isTmsKey;
	}

	public void setIsTmsKey(int isTmsKey) {
		this.isTmsKey = isTmsKey;
	}
}
