// Stand-in for the outside built-in printer library (not served from Maven Central): only what
// the project names. The printer service reports each call's result to it.
package com.sunmi.peripheral.printer;

public abstract class InnerResultCallback {
    public abstract void onRunResult(boolean isSuccess);

    public abstract void onReturnString(String result);

    public abstract void onRaiseException(int code, String message);

    public abstract void onPrintResult(int code, String message);
}
