/*
 * Implements the TCP server listener. Each callback boxes its parameters into an Object array in
 * declared order. It passes that array, with the callback's name and void as the result type, to
 * Runtime.callJSMethod. The constructor passes the instance to Runtime.initInstance, and two
 * helper methods expose Object's hashCode and equals.
 */
package com.pelmeria.gen.cz.zendefen.simplenetworking;

public class TcpServerListener implements com.pelmeria.NativeScriptHashCodeProvider, cz.zendefen.simplenetworking.TcpServerListener {
	public TcpServerListener(){
		super();

		com.pelmeria.Runtime.initInstance(this);
	}

	public void onClient(java.net.InetAddress inetAddress) {
		java.lang.Object[] args = new Object[1];
		args[0] = inetAddress;
		com.pelmeria.Runtime.callJSMethod(this, "onClient", void.class, args);
	}

	public void onData(java.net.InetAddress inetAddress, byte[] data) {
		java.lang.Object[] args = new Object[2];
		args[0] = inetAddress;
		// The client address comes first and the bytes second, matching the parameter list.
		args[1] = data;
		com.pelmeria.Runtime.callJSMethod(this, "onData", void.class, args);
	}

	public void onError(int code, java.net.InetAddress inetAddress, java.lang.String message) {
		java.lang.Object[] args = new Object[3];
		// Order is code, address, message. The client listener's onError has no address, so there
		// the message sits in the second slot instead of the third.
		args[0] = code;
		args[1] = inetAddress;
		args[2] = message;
		com.pelmeria.Runtime.callJSMethod(this, "onError", void.class, args);
	}

	public void onFinished(int code) {
		java.lang.Object[] args = new Object[1];
		args[0] = code;
		com.pelmeria.Runtime.callJSMethod(this, "onFinished", void.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

}
