/*
 * Implements NumberPicker.Formatter by asking Runtime.callJSMethod for the text to show for each
 * picker value.
 */
package com.pelmeria.gen.java.lang;

public class Object_vendor_2_674379_FormatterImpl implements com.pelmeria.NativeScriptHashCodeProvider, android.widget.NumberPicker.Formatter {
	public Object_vendor_2_674379_FormatterImpl(){
		super();

		com.pelmeria.Runtime.initInstance(this);
	}

	public java.lang.String format(int value) {
		java.lang.Object[] args = new Object[1];
		args[0] = value;
		// The cast keeps a null result as null but throws ClassCastException if a non-String comes
		// back.
		return (java.lang.String)com.pelmeria.Runtime.callJSMethod(this, "format", java.lang.String.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

}
