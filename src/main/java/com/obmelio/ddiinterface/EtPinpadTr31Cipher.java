/*
 * Holds the parameters for a key operation between a source key and a destination key, each named
 * by a region id and key id, plus key architecture, algorithm, purpose, eight reserved bytes and a
 * key serial number. Every setter stores its value and returns 0. The two array setters copy into
 * fixed buffers instead of replacing them.
 */
package com.obmelio.ddiinterface;

public class EtPinpadTr31Cipher {
	private int srcRegionid;
	private int srcKeyid;
	private int destRegionid;
	private int destKeyid;
	private byte keyArch;
	private byte algId;
	private byte purpose;
	/**
	 * Fixed at 8 bytes; setReserved writes into this array and never swaps in the caller's array.
	 */
	private byte[] reserved=new byte[8];
	private byte ksnLen;
	/**
	 * Fixed 256-byte buffer; how many of its bytes count is held separately in ksnLen.
	 */
	private byte[] ksn=new byte[256];
	public int getSrcRegionid() {
		return this.srcRegionid;
	}

	public int setSrcRegionid(int srcRegionid) {
		this.srcRegionid = srcRegionid;
		return 0;
	}

	public int getSrcKeyid() {
		return this.srcKeyid;
	}

	public int setSrcKeyid(int srcKeyid) {
		this.srcKeyid = srcKeyid;
		return 0;
	}

	public int getDestRegionid() {
		return this.destRegionid;
	}

	public int setDestRegionid(int destRegionid) {
		this.destRegionid = destRegionid;
		return 0;
	}

	public int getDestKeyid() {
		return this.destKeyid;
	}

	public int setDestKeyid(int destKeyid) {
		this.destKeyid = destKeyid;
		return 0;
	}

	public byte getKeyarch() {
		return this.keyArch;
	}

	public int setKeyarch(byte keyArch) {
		this.keyArch = keyArch;
		return 0;
	}

	public byte getAlgid() {
		return this.algId;
	}

	public int setAlgid(byte algId) {
		this.algId = algId;
		return 0;
	}

	public byte getPurpose() {
		return this.purpose;
	}

	public int setPurpose(byte purpose) {
		this.purpose = purpose;
		return 0;
	}

	public byte[] getReserved() {
		return this.reserved;
	}

	public int setReserved(byte[] reserved) {
		// Copies the shorter of the two lengths: a 5-byte input fills indices 0 to 4, and indices
		// 5 to 7 keep their earlier values; a 12-byte input is cut to 8. A null argument throws
		// NullPointerException.
		for (int i = 0; (i < this.reserved.length) && (i < reserved.length); i++) {
			this.reserved[i] = reserved[i];
		}
		return 0;
	}

	public byte getKsnlen() {
		return this.ksnLen;
	}

	public int setKsnlen(byte ksnLen) {
		this.ksnLen = ksnLen;
		return 0;
	}

	/**
	 * Returns the internal buffer itself, so writes by the caller change this object.
	 */
	public byte[] getKsn() {
		return this.ksn;
	}

	public int setKsn(byte[] ksn) {
		// Fills the buffer only; ksnLen is not changed here, so callers set it with setKsnlen.
		for (int i = 0; (i < this.ksn.length) && (i < ksn.length); i++) {
			this.ksn[i] = ksn[i];
		}
		return 0;
	}
}
