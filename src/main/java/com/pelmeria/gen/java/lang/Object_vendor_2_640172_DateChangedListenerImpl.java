/*
 * Implements DatePicker.OnDateChangedListener, forwarding the picker and the new date to
 * Runtime.callJSMethod as onDateChanged.
 */
package com.pelmeria.gen.java.lang;

public class Object_vendor_2_640172_DateChangedListenerImpl implements com.pelmeria.NativeScriptHashCodeProvider, android.widget.DatePicker.OnDateChangedListener {
	public Object_vendor_2_640172_DateChangedListenerImpl(){
		super();

		com.pelmeria.Runtime.initInstance(this);
	}

	public void onDateChanged(android.widget.DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		java.lang.Object[] args = new Object[4];
		args[0] = datePicker;
		args[1] = year;
		// monthOfYear is zero-based in DatePicker and passed on unchanged, so March 15 arrives as
		// month 2, day 15.
		args[2] = monthOfYear;
		args[3] = dayOfMonth;
		com.pelmeria.Runtime.callJSMethod(this, "onDateChanged", void.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

}
