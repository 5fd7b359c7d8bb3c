package org.videolan.libvlc;

/**
 * Stand-in for libVLC's VLCEvent (native engine, cannot load on the JVM): the base of the events
 * a MediaPlayer sends its listener; callers read its type.
 */
public abstract class VLCEvent {

    /**
     * No event arguments here, unlike libVLC.
     */
    public final int type;

    protected VLCEvent(int type) {
        this.type = type;
    }
}
