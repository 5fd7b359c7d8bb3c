package com.brasavan.vumusic.host;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the device's media scanner (part of the media store host, which the JVM lacks):
 * reads title, artist, album, genre and length from a music file itself, through jaudiotagger
 * (WAV LIST/INFO, ID3 in MP3, and the other formats it reads). Shared by MediaStoreProvider (the
 * rows) and the libVLC stand-in's Media (the length). A file it can't read gets length 0 and the
 * fallbacks: the file name without its extension for the title, "<unknown>" for artist and album,
 * no genre.
 */
public final class AudioFileInfo {

    public static final String UNKNOWN = "<unknown>";

    /**
     * Only these seven extensions count as audio here, while Android's media scanner also takes
     * other types, such as AMR and MIDI files.
     */
    private static final String[] EXTENSIONS = {"mp3", "wav", "ogg", "flac", "m4a", "aac", "wma"};

    // jaudiotagger tells of every chunk it reads at INFO; warnings are enough here.
    private static final Logger LOG = Logger.getLogger("org.jaudiotagger");

    static {
        LOG.setLevel(Level.WARNING);
    }

    public String title;
    public String artist;
    public String album;
    public String genre;
    public long durationMs;
    public String mimeType;

    private AudioFileInfo() {
    }

    public static boolean isAudio(File file) {
        String ext = extension(file);
        for (String e : EXTENSIONS) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /** Reads the file; null when it is missing. */
    public static AudioFileInfo read(File file) {
        if (!file.isFile()) {
            return null;
        }
        AudioFileInfo info = new AudioFileInfo();
        String ext = extension(file);
        info.mimeType = "mp3".equals(ext) ? "audio/mpeg" : "wav".equals(ext) ? "audio/x-wav" : "audio/" + ext;
        try {
            AudioFile audio = AudioFileIO.read(file);
            info.durationMs = Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
            Tag tag = audio.getTag();
            if (tag != null) {
                info.title = text(tag.getFirst(FieldKey.TITLE));
                info.artist = text(tag.getFirst(FieldKey.ARTIST));
                info.album = text(tag.getFirst(FieldKey.ALBUM));
                info.genre = text(tag.getFirst(FieldKey.GENRE));
            }
        } catch (Exception e) {
            // not readable as audio: the fallbacks below
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (blank(info.title)) {
            info.title = dot > 0 ? name.substring(0, dot) : name;
        }
        if (blank(info.artist)) {
            info.artist = UNKNOWN;
        }
        if (blank(info.album)) {
            info.album = UNKNOWN;
        }
        if (blank(info.genre)) {
            info.genre = null;
        }
        return info;
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }

    // RIFF INFO values end in a NUL, which the tag reader keeps.
    private static String text(String s) {
        int end = s.indexOf('\0');
        return (end >= 0 ? s.substring(0, end) : s).trim();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
