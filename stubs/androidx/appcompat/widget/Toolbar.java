// Stand-in for the outside androidx appcompat library (served only as an .aar): only what the
// project names.
package androidx.appcompat.widget;

import android.view.MenuItem;

/**
 * Not a View here, unlike appcompat's Toolbar.
 */
public class Toolbar {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }
}
