/*
 * Checks that generated classes forward their calls to a JavaScript object registered for their
 * class with Runtime.implement, and convert its answer back. The forwarded call carries the method
 * name and arguments. The fake JavaScript side built by javaScript appends each call to calls.
 * JUnit makes a new instance per test, so that list starts empty in each test.
 */
package com.pelmeria.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelmeria.Runtime;
import com.pelmeria.gen.java.lang.Object_vendor_2_283858_MenuItemClickListenerImpl;
import com.pelmeria.gen.java.lang.Object_vendor_2_326932_ClickListenerImpl;
import com.pelmeria.gen.java.lang.Object_vendor_2_583579_;

import hk.jalvoria.sunmi.InnerResultCallback;
import tw.com.torleren.common.ActionDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptBindingsTest {

    private final List<String> calls = new ArrayList<>();

    /** Plays the JavaScript layer: records each call and answers from the given value. */
    private Runtime.JavaScriptObject javaScript(Object answer) {
        // args go through Arrays.asList, so a call with no arguments is recorded as the name
        // followed by [].
        return (self, method, args) -> {
            calls.add(method + Arrays.asList(args));
            return answer;
        };
    }

    @Test
    public void androidCallbacksReachTheJavaScriptSideWithTheirArguments() {
        Runtime.implement(Object_vendor_2_326932_ClickListenerImpl.class, javaScript(null));
        Runtime.implement(Object_vendor_2_583579_.class, javaScript(null));
        Runtime.implement(InnerResultCallback.class, javaScript(null));
        View view = new View(RuntimeEnvironment.getApplication());

        view.setOnClickListener(new Object_vendor_2_326932_ClickListenerImpl());
        view.performClick();
        // Constructing this class reaches the JavaScript side as init[], which is why that entry
        // follows onClick in the expected list.
        new Object_vendor_2_583579_().onViewAttachedToWindow(view);
        new InnerResultCallback().onRaiseException(-3, "no paper");

        assertEquals(Arrays.asList("onClick[" + view + "]", "init[]", "onViewAttachedToWindow[" + view + "]",
                "onRaiseException[-3, no paper]"), calls);
    }

    @Test
    public void javaScriptResultsComeBackWithPrimitiveDefaults() {
        Runtime.implement(Object_vendor_2_283858_MenuItemClickListenerImpl.class, javaScript(true));
        // A true answer from the JavaScript side comes back as the boolean result.
        assertTrue(new Object_vendor_2_283858_MenuItemClickListenerImpl().onMenuItemClick(null));
        Runtime.implement(Object_vendor_2_283858_MenuItemClickListenerImpl.class, javaScript(null));
        // A null answer for a boolean method comes back as false, the primitive default.
        assertFalse(new Object_vendor_2_283858_MenuItemClickListenerImpl().onMenuItemClick(null));
        Runtime.implement(ActionDetails.class, javaScript(null));
        ActionDetails details = new ActionDetails();
        // A null answer for an int method likewise yields 0.
        assertEquals(0, details.describeContents());
        // These __super calls do not take the JavaScript answer: it answers null, yet
        // equals__super on the same object is true, and hashCode__super gives an int, boxed to
        // Integer by the cast.
        assertTrue(details.equals__super(details));
        assertSame(Integer.class, ((Object) details.hashCode__super()).getClass());
    }
}
