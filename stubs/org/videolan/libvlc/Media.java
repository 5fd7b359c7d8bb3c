package org.videolan.libvlc;

import com.brasavan.vumusic.host.AudioFileInfo;

import java.io.File;

/**
 * Stand-in for libVLC's Media (native engine, cannot load on the JVM): one file to play, made from
 * its path. Its length is read from the file's audio header by AudioFileInfo (0 when the file is
 * missing or has no readable length). A player keeps using a Media after release().
 */
public class Media {

    private final String path;
    private final long duration;

    public Media(LibVLC libVLC, String path) {
        this.path = path;
        AudioFileInfo info = path == null ? null : AudioFileInfo.read(new File(path));
        this.duration = info == null ? 0 : info.durationMs;
    }

    // Options steer decoding, which the stand-in does not do.
    public void addOption(String option) {
    }

    public String getPath() {
        return path;
    }

    /** The length in milliseconds. */
    public long getDuration() {
        // Known from construction and 0 when unknown; libVLC gives -1 until the media is parsed.
        return duration;
    }

    public void release() {
    }

    boolean fileExists() {
        return path != null && new File(path).isFile();
    }
}
