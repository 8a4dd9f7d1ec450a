/*
 * Implements the Cast framework's SessionManagerListener for the base Session type. Each session
 * lifecycle event becomes a call to Runtime.callJSMethod with the event's name, void as the result
 * type and the parameters boxed in declared order. The constructor gives the instance to
 * Runtime.initInstance before any event can be forwarded. The int error and reason codes and the
 * boolean flag are autoboxed and passed as received, with no decoding in Java.
 */
package com.pelmeria.gen.java.lang;

/**
 * The type argument is Session itself, so each method accepts whatever Session subclass instance
 * the session manager passes.
 */
public class Object_vendor_2_1640145_SessionManagerListenerImpl implements com.pelmeria.NativeScriptHashCodeProvider, com.google.android.gms.cast.framework.SessionManagerListener<com.google.android.gms.cast.framework.Session> {
	public Object_vendor_2_1640145_SessionManagerListenerImpl(){
		super();

		com.pelmeria.Runtime.initInstance(this);
	}

	public void onSessionStarting(com.google.android.gms.cast.framework.Session session) {
		java.lang.Object[] args = new Object[1];
		args[0] = session;
		com.pelmeria.Runtime.callJSMethod(this, "onSessionStarting", void.class, args);
	}

	public void onSessionStarted(com.google.android.gms.cast.framework.Session session, java.lang.String sessionId) {
		java.lang.Object[] args = new Object[2];
		args[0] = session;
		// sessionId is passed as a plain String, with no null or emptiness check here.
		args[1] = sessionId;
		com.pelmeria.Runtime.callJSMethod(this, "onSessionStarted", void.class, args);
	}

	public void onSessionStartFailed(com.google.android.gms.cast.framework.Session session, int error) {
		java.lang.Object[] args = new Object[2];
		args[0] = session;
		args[1] = error;
		com.pelmeria.Runtime.callJSMethod(this, "onSessionStartFailed", void.class, args);
	}

	public void onSessionEnding(com.google.android.gms.cast.framework.Session session) {
		java.lang.Object[] args = new Object[1];
		args[0] = session;
		com.pelmeria.Runtime.callJSMethod(this, "onSessionEnding", void.class, args);
	}

	public void onSessionEnded(com.google.android.gms.cast.framework.Session session, int error) {
		java.lang.Object[] args = new Object[2];
		args[0] = session;
		args[1] = error;
		com.pelmeria.Runtime.callJSMethod(this, "onSessionEnded", void.class, args);
	}

	public void onSessionResuming(com.google.android.gms.cast.framework.Session session, java.lang.String sessionId) {
		java.lang.Object[] args = new Object[2];
		args[0] = session;
		args[1] = sessionId;
		com.pelmeria.Runtime.callJSMethod(this, "onSessionResuming", void.class, args);
	}

	public void onSessionResumed(com.google.android.gms.cast.framework.Session session, boolean wasSuspended) {
		java.lang.Object[] args = new Object[2];
		args[0] = session;
		// wasSuspended is autoboxed to Boolean before being sent.
		args[1] = wasSuspended;
		com.pelmeria.Runtime.callJSMethod(this, "onSessionResumed", void.class, args);
	}

	public void onSessionResumeFailed(com.google.android.gms.cast.framework.Session session, int error) {
		java.lang.Object[] args = new Object[2];
		args[0] = session;
		args[1] = error;
		com.pelmeria.Runtime.callJSMethod(this, "onSessionResumeFailed", void.class, args);
	}

	public void onSessionSuspended(com.google.android.gms.cast.framework.Session session, int reason) {
		java.lang.Object[] args = new Object[2];
		args[0] = session;
		// reason occupies the same second slot that error uses in the failure callbacks, so the
		// receiver must read it by method name, not by position alone.
		args[1] = reason;
		com.pelmeria.Runtime.callJSMethod(this, "onSessionSuspended", void.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

}
