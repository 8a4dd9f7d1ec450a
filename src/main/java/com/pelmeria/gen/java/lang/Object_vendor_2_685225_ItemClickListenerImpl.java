/*
 * Implements AdapterView.OnItemClickListener by forwarding each item click to Runtime.callJSMethod
 * as onItemClick with four arguments.
 */
package com.pelmeria.gen.java.lang;

public class Object_vendor_2_685225_ItemClickListenerImpl implements com.pelmeria.NativeScriptHashCodeProvider, android.widget.AdapterView.OnItemClickListener {
	public Object_vendor_2_685225_ItemClickListenerImpl(){
		super();

		com.pelmeria.Runtime.initInstance(this);
	}

	public void onItemClick(android.widget.AdapterView<? extends java.lang.Object> adapterView, android.view.View view, int position, long id) {
		java.lang.Object[] args = new Object[4];
		args[0] = adapterView;
		args[1] = view;
		args[2] = position;
		// position is boxed as Integer but id as Long, so the receiver sees two box types;
		// position 3 with id 42 arrives as Integer 3 and Long 42.
		args[3] = id;
		com.pelmeria.Runtime.callJSMethod(this, "onItemClick", void.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

}
