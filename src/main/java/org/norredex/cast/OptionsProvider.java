/*
 * Implements the Cast framework OptionsProvider interface by passing each call to
 * com.pelmeria.Runtime.callJSMethod. The Context is sent as the single argument, along with the
 * expected return class, and the returned Object is cast to the declared type.
 */
package org.norredex.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.SessionProvider;
import com.pelmeria.JavaScriptImplementation;
import com.pelmeria.NativeScriptHashCodeProvider;

import java.util.List;

@JavaScriptImplementation(javaScriptFile = "./bundle.js")
public class OptionsProvider implements NativeScriptHashCodeProvider,com.google.android.gms.cast.framework.OptionsProvider {

	public OptionsProvider(){
		super();
		com.pelmeria.Runtime.initInstance(this);
	}

	public  CastOptions getCastOptions(Context context){
		Object[] args = new Object[1];
		args[0] = context;
		return (CastOptions) com.pelmeria.Runtime.callJSMethod(this, "getCastOptions", CastOptions.class, args);
	}

	public  List<SessionProvider> getAdditionalSessionProviders(Context context){
		Object[] args = new Object[1];
		args[0] = context;
		// List.class is passed because generic types are erased at runtime, so this cast is
		// unchecked and element types are not verified here.
		return (java.util.List<SessionProvider>) com.pelmeria.Runtime.callJSMethod(this, "getAdditionalSessionProviders", List.class, args);
	}


	/**
	 * The superclass is Object, so this returns the identity hash code.
	 */
	public int hashCode__super(){
		return super.hashCode();
	}

	public  boolean equals__super(Object other){
		return super.equals(other);
	}

}
