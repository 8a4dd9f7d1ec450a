// Stand-in for the app's JavaScript runtime (the host that runs the JavaScript layer, not on this
// machine). The JavaScript layer implements a Java class with implement(); each instance the
// class's constructor binds with initInstance() hands its calls to that implementation, and the
// result comes back, or the primitive default when it gives none.
package com.pelmeria;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Runtime {

    /** The JavaScript side of a Java class. */
    public interface JavaScriptObject {
        Object call(Object self, String method, Object[] args);
    }

    private static final Map<Class<?>, JavaScriptObject> sImplementations = new ConcurrentHashMap<>();
    private static final Map<Object, JavaScriptObject> sInstances = Collections.synchronizedMap(new IdentityHashMap<>());

    /** The JavaScript layer's implementation of a Java class, for every instance made after. */
    public static void implement(Class<?> javaClass, JavaScriptObject implementation) {
        sImplementations.put(javaClass, implementation);
    }

    public static void initInstance(Object instance) {
        JavaScriptObject implementation = sImplementations.get(instance.getClass());
        if (implementation == null) {
            throw new IllegalStateException("No JavaScript implementation for " + instance.getClass().getName());
        }
        sInstances.put(instance, implementation);
    }

    public static Object callJSMethod(Object self, String method, Class<?> returnType, Object... args) {
        return callJSMethod(self, method, returnType, false, args);
    }

    public static Object callJSMethod(Object self, String method, Class<?> returnType, boolean isConstructor, Object... args) {
        JavaScriptObject implementation = sInstances.get(self);
        if (implementation == null) {
            throw new IllegalStateException(self.getClass().getName() + " is not bound to JavaScript");
        }
        Object result = implementation.call(self, method, args);
        return result != null || !returnType.isPrimitive() ? result : primitiveDefault(returnType);
    }

    private static Object primitiveDefault(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == void.class) {
            return null;
        }
        if (type == char.class) {
            return '\0';
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        return 0;
    }
}
