/*
 * Implements TimePicker.OnTimeChangedListener by forwarding the picker and the new time to
 * Runtime.callJSMethod as onTimeChanged.
 */
package com.pelmeria.gen.java.lang;

public class Object_vendor_2_638697_TimeChangedListenerImpl implements com.pelmeria.NativeScriptHashCodeProvider, android.widget.TimePicker.OnTimeChangedListener {
	public Object_vendor_2_638697_TimeChangedListenerImpl(){
		super();

		com.pelmeria.Runtime.initInstance(this);
	}

	public void onTimeChanged(android.widget.TimePicker timePicker, int hourOfDay, int minute) {
		java.lang.Object[] args = new Object[3];
		args[0] = timePicker;
		// hourOfDay is the picker's 0 to 23 value, autoboxed unchanged, so 3 PM arrives as 15
		// whatever the picker's display mode.
		args[1] = hourOfDay;
		args[2] = minute;
		com.pelmeria.Runtime.callJSMethod(this, "onTimeChanged", void.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

}
