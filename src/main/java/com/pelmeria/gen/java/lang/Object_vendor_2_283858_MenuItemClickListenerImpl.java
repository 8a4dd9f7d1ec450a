/*
 * Implements the AppCompat Toolbar menu-item click listener by forwarding each click to
 * Runtime.callJSMethod and returning its boolean result to the Toolbar.
 */
package com.pelmeria.gen.java.lang;

public class Object_vendor_2_283858_MenuItemClickListenerImpl implements com.pelmeria.NativeScriptHashCodeProvider, androidx.appcompat.widget.Toolbar.OnMenuItemClickListener {
	public Object_vendor_2_283858_MenuItemClickListenerImpl(){
		super();

		com.pelmeria.Runtime.initInstance(this);
	}

	public boolean onMenuItemClick(android.view.MenuItem menuItem) {
		java.lang.Object[] args = new Object[1];
		args[0] = menuItem;
		// The cast unboxes the returned Object: a null result throws NullPointerException and a
		// non-Boolean one throws ClassCastException, so the receiver must return a boolean.
		return (boolean)com.pelmeria.Runtime.callJSMethod(this, "onMenuItemClick", boolean.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

}
