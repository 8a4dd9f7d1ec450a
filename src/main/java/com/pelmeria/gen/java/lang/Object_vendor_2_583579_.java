/*
 * Implements View.OnAttachStateChangeListener, forwarding attach and detach events for a View to
 * Runtime.callJSMethod. Unlike the plainer listeners, the constructor also makes an init call
 * right after Runtime.initInstance.
 */
package com.pelmeria.gen.java.lang;

public class Object_vendor_2_583579_ implements com.pelmeria.NativeScriptHashCodeProvider, android.view.View.OnAttachStateChangeListener {
	public Object_vendor_2_583579_(){
		super();

		com.pelmeria.Runtime.initInstance(this);
		java.lang.Object[] args = new Object[0];
		// Made after initInstance, so the runtime already has the instance; this call uses the
		// overload with an extra boolean, here true, and an empty args array.
		com.pelmeria.Runtime.callJSMethod(this, "init", void.class, true, args);
	}

	public void onViewAttachedToWindow(android.view.View view) {
		java.lang.Object[] args = new Object[1];
		args[0] = view;
		com.pelmeria.Runtime.callJSMethod(this, "onViewAttachedToWindow", void.class, args);
	}

	public void onViewDetachedFromWindow(android.view.View view) {
		java.lang.Object[] args = new Object[1];
		args[0] = view;
		com.pelmeria.Runtime.callJSMethod(this, "onViewDetachedFromWindow", void.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

}
