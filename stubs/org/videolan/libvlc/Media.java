package org.videolan.libvlc;

import com.brasavan.vumusic.host.AudioFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libVLC's Media (native engine, cannot load on the JVM): one file to play, made from
 * its path (a "file://" URI is taken as its path). Its length is read from the file's audio header
 * by AudioFileInfo (0 when the file is missing or has no readable length); it keeps the options
 * added to it. A player keeps using a Media after release().
 */
public class Media {

    private final LibVLC libVLC;
    private final String path;
    private final long duration;
    private final List<String> options = new ArrayList<>();
    private boolean released;

    public Media(LibVLC libVLC, String path) {
        this.libVLC = libVLC;
        this.path = path != null && path.startsWith("file://") ? android.net.Uri.parse(path).getPath() : path;
        AudioFileInfo info = this.path == null ? null : AudioFileInfo.read(new File(this.path));
        this.duration = info == null ? 0 : info.durationMs;
    }

    public void addOption(String option) {
        options.add(option);
    }

    public List<String> getOptions() {
        return options;
    }

    public String getPath() {
        return path;
    }

    /** The length in milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    boolean fileExists() {
        return path != null && new File(path).isFile();
    }
}
