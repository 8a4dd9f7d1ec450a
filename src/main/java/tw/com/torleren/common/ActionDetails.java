/*
 * Implements Parcelable by forwarding describeContents and writeToParcel to
 * com.pelmeria.Runtime.callJSMethod by name. The Parcel and flags are packed into an Object array
 * for the call.
 */
package tw.com.torleren.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmeria.JavaScriptImplementation;
import com.pelmeria.NativeScriptHashCodeProvider;

@JavaScriptImplementation(javaScriptFile = "./bundle.js")
public class ActionDetails implements NativeScriptHashCodeProvider,Parcelable {

	public ActionDetails(){
		super();
		com.pelmeria.Runtime.initInstance(this);
	}

	public  int describeContents(){
		Object[] args = new Object[0];
		// The Object result is cast to int by unboxing an Integer, so a null result throws
		// NullPointerException and a non-Integer throws ClassCastException.
		return (int) com.pelmeria.Runtime.callJSMethod(this, "describeContents", int.class, args);
	}

	public  void writeToParcel(Parcel dest, int flags){
		Object[] args = new Object[2];
		args[0] = dest;
		args[1] = flags;
		com.pelmeria.Runtime.callJSMethod(this, "writeToParcel", void.class, args);
	}


	public int hashCode__super(){
		return super.hashCode();
	}

	/**
	 * With Object as the superclass, this is plain reference equality.
	 */
	public  boolean equals__super(Object other){
		return super.equals(other);
	}

}
