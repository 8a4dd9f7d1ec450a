/*
 * Implements View.OnClickListener by passing each clicked View to Runtime.callJSMethod as onClick,
 * after the constructor has handed the instance to Runtime.initInstance.
 */
package com.pelmeria.gen.java.lang;

public class Object_vendor_2_326932_ClickListenerImpl implements com.pelmeria.NativeScriptHashCodeProvider, android.view.View.OnClickListener {
	public Object_vendor_2_326932_ClickListenerImpl(){
		super();

		com.pelmeria.Runtime.initInstance(this);
	}

	public void onClick(android.view.View view) {
		java.lang.Object[] args = new Object[1];
		// The clicked View is passed along, so one instance can serve several views.
		args[0] = view;
		com.pelmeria.Runtime.callJSMethod(this, "onClick", void.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

}
