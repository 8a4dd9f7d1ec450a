/*
 * Picks which Convert turns a PrinterData entry into bitmap pixels. It probes native support once
 * when the class loads and hands out three shared converter instances.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Typeface;

import com.obmelio.ddiinterface2.Ddi_BT;

class ConvertFactory {

    /**
     * Static fields initialize in textual order, so both probes finish before the converters are
     * built. Any exception or link error during a probe counts as no support.
     */
    private static boolean isSupportDdiVector = isSupportDdiVectorInterface();
    private static boolean isSupportDotMatrix = isSupportDotMatrixInterface();
    private static Convert sDdiVectorConvert = new DdiVectorConvert();
    private static Convert sDefaultVectorConvert = new DefaultVectorConvert();
    private static Convert sDotMatrixConvert = new DotMatrixConvert();

    static Convert createConvert(PrinterData printerData, Typeface customFontType){
        // A dot-matrix font on the entry takes priority. Otherwise the native vector path is
        // chosen only when no custom typeface is given, and the Paint-based default is used in
        // every other case.
        if (isSupportDotMatrix && null != printerData.getDotMatrixFont()){
            return sDotMatrixConvert;
        }else if (isSupportDdiVector && null == customFontType){
            return sDdiVectorConvert;
        }else{
            return sDefaultVectorConvert;
        }
    }

    private static boolean isSupportDdiVectorInterface() {
        try {
            new Ddi_BT().drawIntoBitmapDouble(null, new byte[0], 0, 0, 0, 0, 0, 0);
            return true;
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
        }
        return false;
    }

    private static boolean isSupportDotMatrixInterface() {
        try {
            new Ddi_BT();
            return true;
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
        }
        return false;
    }
}
