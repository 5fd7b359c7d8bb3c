package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libVLC's LibVLC (native engine, cannot load on the JVM): the library instance
 * that Media and MediaPlayer are made with. It keeps the context and the options it was given;
 * there is nothing native to start or free.
 */
public class LibVLC {

    private final Context context;
    private final List<String> options;
    private boolean released;

    public LibVLC(Context context) {
        this(context, null);
    }

    public LibVLC(Context context, List<String> options) {
        this.context = context;
        this.options = options == null ? new ArrayList<String>() : new ArrayList<>(options);
    }

    public Context getContext() {
        return context;
    }

    public List<String> getOptions() {
        return options;
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
