/*
 * Implements Fetch's download listener by turning each callback into a call on
 * com.pelmeria.Runtime. The constructor passes the new instance to Runtime.initInstance. After
 * that, each event method packs its parameters into a fresh Object array in declared order. It
 * then calls Runtime.callJSMethod with the event's own name and void as the expected result type.
 * No state is kept on the Java side, so each event goes straight through. hashCode__super and
 * equals__super expose the identity hash and reference equality inherited from Object.
 */
package com.pelmeria.gen.com.tonyodev.fetch2;

/**
 * The class has the same simple name as the interface it implements, so the interface must be
 * written fully qualified; an unqualified FetchListener here would mean this class.
 */
public class FetchListener implements com.pelmeria.NativeScriptHashCodeProvider, com.tonyodev.fetch2.FetchListener {
	public FetchListener(){
		super();

		// Comes right after super(), so the runtime receives the instance before any event method
		// on it can be called.
		com.pelmeria.Runtime.initInstance(this);
	}

	public void onAdded(com.tonyodev.fetch2.Download download) {
		java.lang.Object[] args = new Object[1];
		args[0] = download;
		com.pelmeria.Runtime.callJSMethod(this, "onAdded", void.class, args);
	}

	public void onQueued(com.tonyodev.fetch2.Download download, boolean waitingOnNetwork) {
		java.lang.Object[] args = new Object[2];
		args[0] = download;
		// The boolean is autoboxed to Boolean; array positions follow the parameter order, so
		// swapping entries would hand the receiver values under the wrong parameter.
		args[1] = waitingOnNetwork;
		com.pelmeria.Runtime.callJSMethod(this, "onQueued", void.class, args);
	}

	public void onWaitingNetwork(com.tonyodev.fetch2.Download download) {
		java.lang.Object[] args = new Object[1];
		args[0] = download;
		com.pelmeria.Runtime.callJSMethod(this, "onWaitingNetwork", void.class, args);
	}

	public void onCompleted(com.tonyodev.fetch2.Download download) {
		java.lang.Object[] args = new Object[1];
		args[0] = download;
		com.pelmeria.Runtime.callJSMethod(this, "onCompleted", void.class, args);
	}

	public void onError(com.tonyodev.fetch2.Download download, com.tonyodev.fetch2.Error error, java.lang.Throwable throwable) {
		java.lang.Object[] args = new Object[3];
		args[0] = download;
		args[1] = error;
		args[2] = throwable;
		com.pelmeria.Runtime.callJSMethod(this, "onError", void.class, args);
	}

	public void onDownloadBlockUpdated(com.tonyodev.fetch2.Download download, com.tonyodev.fetch2core.DownloadBlock downloadBlock, int totalBlocks) {
		java.lang.Object[] args = new Object[3];
		args[0] = download;
		args[1] = downloadBlock;
		// totalBlocks is autoboxed to Integer and sent as the third element, after the block it
		// describes.
		args[2] = totalBlocks;
		com.pelmeria.Runtime.callJSMethod(this, "onDownloadBlockUpdated", void.class, args);
	}

	public void onStarted(com.tonyodev.fetch2.Download download, java.util.List<? extends com.tonyodev.fetch2core.DownloadBlock> downloadBlocks, int totalBlocks) {
		java.lang.Object[] args = new Object[3];
		args[0] = download;
		// The list reference itself goes into args; no copy is made here.
		args[1] = downloadBlocks;
		args[2] = totalBlocks;
		com.pelmeria.Runtime.callJSMethod(this, "onStarted", void.class, args);
	}

	public void onProgress(com.tonyodev.fetch2.Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
		java.lang.Object[] args = new Object[3];
		args[0] = download;
		// Both longs are autoboxed to Long rather than narrowed, so large values stay exact; an
		// ETA above Integer.MAX_VALUE milliseconds, about 24.8 days, still arrives unchanged.
		args[1] = etaInMilliSeconds;
		args[2] = downloadedBytesPerSecond;
		com.pelmeria.Runtime.callJSMethod(this, "onProgress", void.class, args);
	}

	public void onPaused(com.tonyodev.fetch2.Download download) {
		java.lang.Object[] args = new Object[1];
		args[0] = download;
		com.pelmeria.Runtime.callJSMethod(this, "onPaused", void.class, args);
	}

	public void onResumed(com.tonyodev.fetch2.Download download) {
		java.lang.Object[] args = new Object[1];
		args[0] = download;
		com.pelmeria.Runtime.callJSMethod(this, "onResumed", void.class, args);
	}

	public void onCancelled(com.tonyodev.fetch2.Download download) {
		java.lang.Object[] args = new Object[1];
		args[0] = download;
		com.pelmeria.Runtime.callJSMethod(this, "onCancelled", void.class, args);
	}

	public void onRemoved(com.tonyodev.fetch2.Download download) {
		java.lang.Object[] args = new Object[1];
		args[0] = download;
		com.pelmeria.Runtime.callJSMethod(this, "onRemoved", void.class, args);
	}

	public void onDeleted(com.tonyodev.fetch2.Download download) {
		java.lang.Object[] args = new Object[1];
		args[0] = download;
		com.pelmeria.Runtime.callJSMethod(this, "onDeleted", void.class, args);
	}

	/**
	 * Because the class extends only Object, this returns Object's identity-based hash, bypassing
	 * any hashCode override this class may have.
	 */
	public int hashCode__super(){
		return super.hashCode();
	}

	/**
	 * Object's reference equality: true only when other is this same instance.
	 */
	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

}
