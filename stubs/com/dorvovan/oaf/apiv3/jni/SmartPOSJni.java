// Stand-in for the SDK's native-layer holder (the terminal's JNI library, not on this machine):
// one instance, created once by the device engine.
package com.dorvovan.oaf.apiv3.jni;

public class SmartPOSJni {
    private static SmartPOSJni sInstance;

    private SmartPOSJni() {
    }

    public static synchronized SmartPOSJni getInstance() {
        if (sInstance == null) {
            sInstance = new SmartPOSJni();
        }
        return sInstance;
    }
}
