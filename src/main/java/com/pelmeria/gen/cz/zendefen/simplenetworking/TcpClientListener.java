/*
 * Implements the TCP client listener by forwarding each event to Runtime.callJSMethod under the
 * same method name, with parameters boxed into an Object array in declared order. The constructor
 * passes the instance to Runtime.initInstance first, and the two helper methods give access to
 * Object's identity hash and reference equality.
 */
package com.pelmeria.gen.cz.zendefen.simplenetworking;

public class TcpClientListener implements com.pelmeria.NativeScriptHashCodeProvider, cz.zendefen.simplenetworking.TcpClientListener {
	public TcpClientListener(){
		super();

		com.pelmeria.Runtime.initInstance(this);
	}

	public void onData(byte[] data) {
		java.lang.Object[] args = new Object[1];
		// The byte array reference is passed directly; it is not copied here.
		args[0] = data;
		com.pelmeria.Runtime.callJSMethod(this, "onData", void.class, args);
	}

	public void onError(int code, java.lang.String message) {
		java.lang.Object[] args = new Object[2];
		args[0] = code;
		args[1] = message;
		com.pelmeria.Runtime.callJSMethod(this, "onError", void.class, args);
	}

	public void onFinished(int code) {
		java.lang.Object[] args = new Object[1];
		args[0] = code;
		com.pelmeria.Runtime.callJSMethod(this, "onFinished", void.class, args);
	}

	public void onConnected() {
		// With no parameters, an empty array is still passed rather than null.
		java.lang.Object[] args = new Object[0];
		com.pelmeria.Runtime.callJSMethod(this, "onConnected", void.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

}
