// Stand-in for the outside image-widget library the JavaScript layer uses (not on this machine):
// only what the project names.
package org.norredex.widgets.image;

public class Worker {
    public interface OnImageLoadedListener {
        void onImageLoaded(boolean success);
    }
}
