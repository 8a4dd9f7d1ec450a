// Stand-in for the JavaScript runtime's interface (the host, not on this machine) that gives the
// JavaScript side an object's own hashCode and equals.
package com.pelmeria;

public interface NativeScriptHashCodeProvider {
    int hashCode__super();

    boolean equals__super(Object other);
}
