/*
 * Implements the image worker's load listener, passing the success flag to Runtime.callJSMethod as
 * onImageLoaded after the constructor has given the instance to Runtime.initInstance.
 */
package com.pelmeria.gen.java.lang;

public class Object_vendor_2_647410_ImageLoadedListenerImpl implements com.pelmeria.NativeScriptHashCodeProvider, org.norredex.widgets.image.Worker.OnImageLoadedListener {
	public Object_vendor_2_647410_ImageLoadedListenerImpl(){
		super();

		com.pelmeria.Runtime.initInstance(this);
	}

	public void onImageLoaded(boolean success) {
		java.lang.Object[] args = new Object[1];
		// The flag is autoboxed to Boolean; no other detail about the load is sent.
		args[0] = success;
		com.pelmeria.Runtime.callJSMethod(this, "onImageLoaded", void.class, args);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

}
