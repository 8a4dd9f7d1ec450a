// Stand-in for the native driver layer's Mifare authentication struct (libddi, not on this
// machine), in the style of EtPinpadTr31Cipher.
package com.obmelio.ddiinterface.struct;

public class StrMfAuth {
	private byte authmode;
	private byte block;
	private byte[] key = new byte[6];
	private byte[] uid = new byte[10];

	public byte getAuthmode() {
		return this.authmode;
	}

	public int setAuthmode(byte authmode) {
		this.authmode = authmode;
		return 0;
	}

	public byte getBlock() {
		return this.block;
	}

	public int setBlock(byte block) {
		this.block = block;
		return 0;
	}

	public byte[] getKey() {
		return this.key;
	}

	public int setKey(byte[] key) {
		this.key = key;
		return 0;
	}

	public byte[] getUid() {
		return this.uid;
	}

	public int setUid(byte[] uid) {
		this.uid = uid;
		return 0;
	}
}
