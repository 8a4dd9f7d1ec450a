// Stand-in for the outside built-in printer library (not served from Maven Central): only what
// the project names.
package com.sunmi.peripheral.printer;

/**
 * No methods in this stub, unlike Sunmi's printer service, which declares the print calls.
 */
public interface SunmiPrinterService {
}
