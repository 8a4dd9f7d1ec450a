/*
 * Implements the AndroidX Transition.TransitionListener. Each of the five events (start, end,
 * cancel, pause and resume) becomes a Runtime.callJSMethod call with the same name and the
 * Transition as the sole argument. The constructor passes the instance to Runtime.initInstance
 * before any event arrives.
 */
package com.pelmeria.gen.java.lang;

public class Object_vendor_2_580169_TransitionListenerImpl implements com.pelmeria.NativeScriptHashCodeProvider, androidx.transition.Transition.TransitionListener {
	public Object_vendor_2_580169_TransitionListenerImpl(){
		super();

		com.pelmeria.Runtime.initInstance(this);
	}

	public void onTransitionStart(androidx.transition.Transition transition) {
		// Each event method builds a fresh one-element array, so no array is shared between calls.
		java.lang.Object[] args = new Object[1];
		args[0] = transition;
		com.pelmeria.Runtime.callJSMethod(this, "onTransitionStart", void.class, args);
	}

	public void onTransitionEnd(androidx.transition.Transition transition) {
		java.lang.Object[] args = new Object[1];
		args[0] = transition;
		com.pelmeria.Runtime.callJSMethod(this, "onTransitionEnd", void.class, args);
	}

	public void onTransitionCancel(androidx.transition.Transition transition) {
		java.lang.Object[] args = new Object[1];
		args[0] = transition;
		com.pelmeria.Runtime.callJSMethod(this, "onTransitionCancel", void.class, args);
	}

	public void onTransitionPause(androidx.transition.Transition transition) {
		java.lang.Object[] args = new Object[1];
		args[0] = transition;
		com.pelmeria.Runtime.callJSMethod(this, "onTransitionPause", void.class, args);
	}

	public void onTransitionResume(androidx.transition.Transition transition) {
		java.lang.Object[] args = new Object[1];
		args[0] = transition;
		com.pelmeria.Runtime.callJSMethod(this, "onTransitionResume", void.class, args);
	}

	/**
	 * Returns the identity hash from Object, skipping any override on this class.
	 */
	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

}
