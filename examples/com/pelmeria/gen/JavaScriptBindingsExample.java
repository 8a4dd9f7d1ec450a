package com.pelmeria.gen;

import android.view.View;

import com.pelmeria.Runtime;
import com.pelmeria.gen.java.lang.Object_vendor_2_326932_ClickListenerImpl;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The JavaScript layer's part: implement a binding class, then let Android call it.
 */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptBindingsExample {

    @Test
    public void run() {
        // The handler gets the target object, the method and its argument array. It returns null
        // here, matching the listener's void callback.
        Runtime.implement(Object_vendor_2_326932_ClickListenerImpl.class, (self, method, args) -> {
            System.out.println("JavaScript got " + method + Arrays.asList(args));
            return null;
        });
        View button = new View(RuntimeEnvironment.getApplication());
        button.setOnClickListener(new Object_vendor_2_326932_ClickListenerImpl());
        // performClick calls the click listener synchronously, so the handler's output appears
        // before run returns.
        button.performClick();
    }
}
