/*
 * Subclasses the Sunmi printer connection callback so each connect and disconnect event is handed
 * to com.pelmeria.Runtime.callJSMethod by method name. The event's arguments go in an Object array
 * and void is given as the return type. The constructor registers the instance through
 * initInstance right after the superclass constructor.
 */
package hk.jalvoria.sunmi;

import com.sunmi.peripheral.printer.SunmiPrinterService;
import com.pelmeria.JavaScriptImplementation;
import com.pelmeria.NativeScriptHashCodeProvider;

@JavaScriptImplementation(javaScriptFile = "./bundle.js")
public class InnerPrinterCallback extends com.sunmi.peripheral.printer.InnerPrinterCallback implements NativeScriptHashCodeProvider {

	public InnerPrinterCallback(){
		super();
		com.pelmeria.Runtime.initInstance(this);
	}

	/**
	 * The service is placed in a one-element array and passed on unchanged.
	 */
	protected  void onConnected(SunmiPrinterService service){
		Object[] args = new Object[1];
		args[0] = service;
		com.pelmeria.Runtime.callJSMethod(this, "onConnected", void.class, args);
	}

	protected  void onDisconnected(){
		Object[] args = new Object[0];
		com.pelmeria.Runtime.callJSMethod(this, "onDisconnected", void.class, args);
	}


	/**
	 * Exposes the superclass hashCode, bypassing any override in this class.
	 */
	public int hashCode__super(){
		return super.hashCode();
	}

	public  boolean equals__super(Object other){
		return super.equals(other);
	}

}
