package com.dorvovan.oaf.apiv3.device.pinpad.db.bean;

/**
 * Maps a logical work-key index to the index the device actually uses.
 */
public class WKeyBean {
	/**
	 * Both indexes default to 0, so an unset bean maps index 0 to real index 0.
	 */
	private int wKeyIndex = 0;
	private int wKeyRealIndex = 0;

	public int getwKeyIndex() {
		return wKeyIndex;
	}

	public void setwKeyIndex(int wKeyIndex) {
		this.wKeyIndex = wKeyIndex;
	}

	public int getwKeyRealIndex() {
		return wKeyRealIndex;
	}

	public void setwKeyRealIndex(int wKeyRealIndex) {
		this.wKeyRealIndex = wKeyRealIndex;
	}
}
