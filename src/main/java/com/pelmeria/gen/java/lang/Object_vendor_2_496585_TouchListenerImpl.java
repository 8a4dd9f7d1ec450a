/*
 * Implements View.OnTouchListener by forwarding the view and the MotionEvent to
 * Runtime.callJSMethod. Its boolean answer is returned, telling the view whether the touch was
 * consumed.
 */
package com.pelmeria.gen.java.lang;

public class Object_vendor_2_496585_TouchListenerImpl implements com.pelmeria.NativeScriptHashCodeProvider, android.view.View.OnTouchListener {
	public Object_vendor_2_496585_TouchListenerImpl(){
		super();

		com.pelmeria.Runtime.initInstance(this);
	}

	public boolean onTouch(android.view.View view, android.view.MotionEvent motionEvent) {
		java.lang.Object[] args = new Object[2];
		args[0] = view;
		args[1] = motionEvent;
		// The unboxing cast throws NullPointerException on a null result and ClassCastException on
		// a non-Boolean one.
		return (boolean)com.pelmeria.Runtime.callJSMethod(this, "onTouch", boolean.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

}
