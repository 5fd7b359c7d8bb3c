package org.videolan.libvlc;

import android.content.Context;

/**
 * Stand-in for libVLC's LibVLC (native engine, cannot load on the JVM): the library instance
 * that Media and MediaPlayer are made with; there is nothing native to start or free.
 */
public class LibVLC {

    public LibVLC(Context context) {
    }

    public void release() {
    }
}
