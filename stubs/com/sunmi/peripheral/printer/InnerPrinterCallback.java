// Stand-in for the outside built-in printer library (not served from Maven Central): only what
// the project names. The printer service calls the callback when it is bound and unbound.
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {
    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();
}
