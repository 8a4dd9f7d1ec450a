/*
 * Subclasses the Sunmi result callback, routing every run-result, string, exception and
 * print-result event to com.pelmeria.Runtime.callJSMethod under the same method name. Primitive
 * parameters are boxed into an Object array before the call, and each call expects void back.
 */
package hk.jalvoria.sunmi;

import com.pelmeria.JavaScriptImplementation;
import com.pelmeria.NativeScriptHashCodeProvider;

@JavaScriptImplementation(javaScriptFile = "./bundle.js")
public class InnerResultCallback extends com.sunmi.peripheral.printer.InnerResultCallback implements NativeScriptHashCodeProvider {

	public InnerResultCallback(){
		super();
		com.pelmeria.Runtime.initInstance(this);
	}

	public  void onRunResult(boolean isSuccess){
		Object[] args = new Object[1];
		// isSuccess is autoboxed to Boolean because the array holds Objects.
		args[0] = isSuccess;
		com.pelmeria.Runtime.callJSMethod(this, "onRunResult", void.class, args);
	}

	public  void onReturnString(String result){
		Object[] args = new Object[1];
		args[0] = result;
		com.pelmeria.Runtime.callJSMethod(this, "onReturnString", void.class, args);
	}

	public  void onRaiseException(int code, String message){
		Object[] args = new Object[2];
		// code is boxed to Integer, and the array keeps the order code, then message, as in the
		// method signature.
		args[0] = code;
		args[1] = message;
		com.pelmeria.Runtime.callJSMethod(this, "onRaiseException", void.class, args);
	}

	public  void onPrintResult(int code, String message){
		Object[] args = new Object[2];
		args[0] = code;
		args[1] = message;
		com.pelmeria.Runtime.callJSMethod(this, "onPrintResult", void.class, args);
	}


	public int hashCode__super(){
		return super.hashCode();
	}

	/**
	 * Gives the superclass equals, skipping any override in this class.
	 */
	public  boolean equals__super(Object other){
		return super.equals(other);
	}

}
