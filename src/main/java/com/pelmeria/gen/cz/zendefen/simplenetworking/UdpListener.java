/*
 * Implements the UDP listener by forwarding onPacket, onFinished and onError to
 * Runtime.callJSMethod under the same names, with the parameters boxed in declared order; the
 * constructor passes the instance to Runtime.initInstance first.
 */
package com.pelmeria.gen.cz.zendefen.simplenetworking;

public class UdpListener implements com.pelmeria.NativeScriptHashCodeProvider, cz.zendefen.simplenetworking.UdpListener {
	public UdpListener(){
		super();

		com.pelmeria.Runtime.initInstance(this);
	}

	public void onPacket(java.net.InetAddress inetAddress, java.lang.String message) {
		java.lang.Object[] args = new Object[2];
		args[0] = inetAddress;
		// The packet already arrives as a String, so the array holds the sender address and that
		// text, not raw bytes.
		args[1] = message;
		com.pelmeria.Runtime.callJSMethod(this, "onPacket", void.class, args);
	}

	public void onFinished(int code) {
		java.lang.Object[] args = new Object[1];
		args[0] = code;
		com.pelmeria.Runtime.callJSMethod(this, "onFinished", void.class, args);
	}

	public void onError(int code, java.lang.String message) {
		java.lang.Object[] args = new Object[2];
		args[0] = code;
		args[1] = message;
		com.pelmeria.Runtime.callJSMethod(this, "onError", void.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

}
