// Stand-in for the native driver layer's serial-port settings struct (libddi, not on this
// machine), in the style of EtPinpadTr31Cipher.
package com.obmelio.ddiinterface.struct;

public class StrComAttr {
	private int baud;
	private int parity;
	private int databits;
	private int stopbits;

	public int getBaud() {
		return this.baud;
	}

	public int setBaud(int baud) {
		this.baud = baud;
		return 0;
	}

	public int getParity() {
		return this.parity;
	}

	public int setParity(int parity) {
		this.parity = parity;
		return 0;
	}

	public int getDatabits() {
		return this.databits;
	}

	public int setDatabits(int databits) {
		this.databits = databits;
		return 0;
	}

	public int getStopbits() {
		return this.stopbits;
	}

	public int setStopbits(int stopbits) {
		this.stopbits = stopbits;
		return 0;
	}
}
