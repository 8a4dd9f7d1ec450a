/*
 * Implements Animator.AnimatorListener, including the overloads that carry an isReverse flag.
 * Every callback is forwarded to Runtime.callJSMethod with its name, void as the result type and
 * the boxed parameters in declared order. The constructor passes the instance to
 * Runtime.initInstance first.
 */
package com.pelmeria.gen.java.lang;

public class Object_vendor_2_573406_AnimationListenerImpl implements com.pelmeria.NativeScriptHashCodeProvider, android.animation.Animator.AnimatorListener {
	public Object_vendor_2_573406_AnimationListenerImpl(){
		super();

		com.pelmeria.Runtime.initInstance(this);
	}

	public void onAnimationStart(android.animation.Animator animator) {
		java.lang.Object[] args = new Object[1];
		args[0] = animator;
		com.pelmeria.Runtime.callJSMethod(this, "onAnimationStart", void.class, args);
	}

	public void onAnimationEnd(android.animation.Animator animator) {
		java.lang.Object[] args = new Object[1];
		args[0] = animator;
		com.pelmeria.Runtime.callJSMethod(this, "onAnimationEnd", void.class, args);
	}

	public void onAnimationCancel(android.animation.Animator animator) {
		java.lang.Object[] args = new Object[1];
		args[0] = animator;
		com.pelmeria.Runtime.callJSMethod(this, "onAnimationCancel", void.class, args);
	}

	public void onAnimationRepeat(android.animation.Animator animator) {
		java.lang.Object[] args = new Object[1];
		args[0] = animator;
		com.pelmeria.Runtime.callJSMethod(this, "onAnimationRepeat", void.class, args);
	}

	/**
	 * Shares the name onAnimationStart with the one-argument form, so the receiver can tell them
	 * apart only by args length, 2 here against 1. Overriding this form also replaces the
	 * interface's default body for it.
	 */
	public void onAnimationStart(android.animation.Animator animator, boolean isReverse) {
		java.lang.Object[] args = new Object[2];
		args[0] = animator;
		args[1] = isReverse;
		com.pelmeria.Runtime.callJSMethod(this, "onAnimationStart", void.class, args);
	}

	/**
	 * Same pairing for onAnimationEnd: isReverse is autoboxed to Boolean and sent as the second
	 * element.
	 */
	public void onAnimationEnd(android.animation.Animator animator, boolean isReverse) {
		java.lang.Object[] args = new Object[2];
		args[0] = animator;
		args[1] = isReverse;
		com.pelmeria.Runtime.callJSMethod(this, "onAnimationEnd", void.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

}
