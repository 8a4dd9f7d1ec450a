// Stand-in for the outside Google Play cast framework (not served from Maven Central): only what
// the project names.
package com.google.android.gms.cast.framework;

/**
 * Empty in this stub; the real SessionProvider takes a context and a category and declares
 * createSession.
 */
public abstract class SessionProvider {
}
