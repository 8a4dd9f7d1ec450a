/*
 * Implements the camera's image analysis callback. onSuccess and onError are sent to
 * Runtime.callJSMethod under their own names, with parameters in declared order. This happens only
 * after the constructor has passed the instance to Runtime.initInstance.
 */
package com.pelmeria.gen.io.github.tellalix.fancycamera;

public class ImageAnalysisCallback implements com.pelmeria.NativeScriptHashCodeProvider, io.github.tellalix.fancycamera.ImageAnalysisCallback {
	public ImageAnalysisCallback(){
		super();

		com.pelmeria.Runtime.initInstance(this);
	}

	public void onSuccess(java.lang.Object result) {
		java.lang.Object[] args = new Object[1];
		// result is typed Object, so whatever the analyzer produced goes through without
		// conversion.
		args[0] = result;
		com.pelmeria.Runtime.callJSMethod(this, "onSuccess", void.class, args);
	}

	public void onError(java.lang.String message, java.lang.Exception exception) {
		java.lang.Object[] args = new Object[2];
		args[0] = message;
		args[1] = exception;
		com.pelmeria.Runtime.callJSMethod(this, "onError", void.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

}
