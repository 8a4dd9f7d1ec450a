/*
 * Implements NumberPicker.OnValueChangeListener, sending the picker with its old and new values to
 * Runtime.callJSMethod as onValueChange.
 */
package com.pelmeria.gen.java.lang;

public class Object_vendor_2_674743_ValueChangeListenerImpl implements com.pelmeria.NativeScriptHashCodeProvider, android.widget.NumberPicker.OnValueChangeListener {
	public Object_vendor_2_674743_ValueChangeListenerImpl(){
		super();

		com.pelmeria.Runtime.initInstance(this);
	}

	public void onValueChange(android.widget.NumberPicker numberPicker, int oldVal, int newVal) {
		java.lang.Object[] args = new Object[3];
		args[0] = numberPicker;
		args[1] = oldVal;
		// Both values are autoboxed and kept in old, new order; moving from 4 to 5 sends 4 then 5.
		args[2] = newVal;
		com.pelmeria.Runtime.callJSMethod(this, "onValueChange", void.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

}
