package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Stand-in for libVLC's MediaPlayer (native engine, cannot load on the JVM): plays no sound but
 * keeps a player's state. It holds a Media, playing or paused, a position (a 0..1 fraction of the
 * media's length) that advances with SystemClock.uptimeMillis() while playing, the volume and
 * the equalizer last set. To its listener, on the main looper, it sends Playing when play starts,
 * EndReached when the position reaches the end (posted at the remaining time) and
 * EncounteredError when play finds the media's file missing. A media of unknown length (0) ends
 * at once. release() drops pending events.
 */
public class MediaPlayer {

    public static class Event extends VLCEvent {

        /**
         * These values differ from libVLC's own event numbers, and only these three events are
         * ever sent.
         */
        public static final int Playing = 1;
        public static final int EndReached = 2;
        public static final int EncounteredError = 3;

        Event(int type) {
            super(type);
        }
    }

    public interface EventListener {
        void onEvent(VLCEvent event);
    }

    /**
     * A preamp and ten band gains in dB (-20..20), over bands of 31 Hz to 16 kHz; eighteen presets
     * of its own. The player copies it when it is set, as the engine does.
     */
    public static class Equalizer {

        private static final float[] BANDS = {31f, 63f, 125f, 250f, 500f, 1000f, 2000f, 4000f, 8000f, 16000f};

        private static final String[] PRESET_NAMES = {"Flat", "Classical", "Club", "Dance", "Full Bass",
                "Full Bass & Treble", "Full Treble", "Headphones", "Large Hall", "Live", "Party", "Pop",
                "Reggae", "Rock", "Ska", "Soft", "Soft Rock", "Techno"};

        // preamp, then the ten bands
        private static final float[][] PRESETS = {
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {-3, 3, 2, 1, 0, 0, 0, 0, 1, 2, 3},
                {-4, 0, 0, 2, 4, 4, 4, 2, 0, 0, 0},
                {-5, 7, 5, 3, 0, 0, -2, -3, -2, 0, 1},
                {-6, 8, 8, 6, 4, 1, -2, -4, -5, -6, -6},
                {-7, 6, 5, 2, -2, -4, -2, 1, 5, 7, 8},
                {-8, -6, -6, -5, -3, 0, 3, 6, 8, 9, 9},
                {-5, 4, 6, 3, -1, -2, 0, 2, 4, 6, 7},
                {-5, 7, 7, 4, 2, 0, -2, -3, -2, 0, 0},
                {-3, -3, 0, 2, 3, 3, 3, 2, 1, 1, 1},
                {-5, 5, 5, 0, 0, 0, 0, 0, 0, 5, 5},
                {-4, -1, 2, 4, 5, 3, 0, -1, -1, -1, -1},
                {-3, 0, 0, 0, -3, 0, 4, 4, 0, 0, 0},
                {-6, 5, 3, -3, -5, -2, 2, 5, 6, 6, 6},
                {-6, -1, -2, -2, 0, 2, 3, 5, 6, 7, 6},
                {-2, 2, 1, 0, -1, -1, 0, 1, 2, 2, 3},
                {-4, 2, 2, 1, 0, -2, -2, -1, 0, 2, 5},
                {-6, 6, 5, 0, -4, -3, 0, 6, 7, 7, 6}};

        private float preAmp;
        private final float[] amps = new float[BANDS.length];

        private Equalizer() {
        }

        public static Equalizer create() {
            return new Equalizer();
        }

        public static Equalizer createFromPreset(int index) {
            Equalizer eq = new Equalizer();
            eq.preAmp = PRESETS[index][0];
            System.arraycopy(PRESETS[index], 1, eq.amps, 0, BANDS.length);
            return eq;
        }

        public static int getPresetCount() {
            return PRESET_NAMES.length;
        }

        public static String getPresetName(int index) {
            return PRESET_NAMES[index];
        }

        public static int getBandCount() {
            return BANDS.length;
        }

        /** In Hz. */
        public static float getBandFrequency(int index) {
            return BANDS[index];
        }

        public float getPreAmp() {
            return preAmp;
        }

        public boolean setPreAmp(float preAmp) {
            this.preAmp = clamp(preAmp);
            return true;
        }

        public float getAmp(int index) {
            return amps[index];
        }

        /**
         * An index outside 0..9 throws here, where libVLC returns false.
         */
        public boolean setAmp(int index, float amp) {
            amps[index] = clamp(amp);
            return true;
        }

        private Equalizer copy() {
            Equalizer eq = new Equalizer();
            eq.preAmp = preAmp;
            System.arraycopy(amps, 0, eq.amps, 0, amps.length);
            return eq;
        }

        private static float clamp(float db) {
            return Math.max(-20f, Math.min(20f, db));
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener listener;
    private Media media;
    private boolean playing;
    /** The position when the current run started, or the position itself while not playing. */
    private float startPosition;
    private long startTime;
    private int volume = 100;
    private Equalizer equalizer;

    private final Runnable endReached = new Runnable() {
        @Override
        public void run() {
            synchronized (MediaPlayer.this) {
                if (!playing) {
                    return;
                }
                playing = false;
                startPosition = 1f;
            }
            dispatch(Event.EndReached);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public synchronized void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public synchronized void setMedia(Media media) {
        stopRun();
        this.media = media;
        startPosition = 0f;
    }

    public synchronized Media getMedia() {
        return media;
    }

    public synchronized void play() {
        if (media == null || playing) {
            return;
        }
        if (!media.fileExists()) {
            post(Event.EncounteredError);
            return;
        }
        if (startPosition >= 1f) {
            startPosition = 0f;
        }
        playing = true;
        startTime = SystemClock.uptimeMillis();
        post(Event.Playing);
        scheduleEnd();
    }

    /**
     * No Paused event is sent here, unlike libVLC.
     */
    public synchronized void pause() {
        if (playing) {
            startPosition = getPosition();
            stopRun();
        }
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /** 0..1 of the length. */
    public synchronized float getPosition() {
        long length = getLength();
        if (!playing || length <= 0) {
            return startPosition;
        }
        return Math.min(1f, startPosition + (float) (SystemClock.uptimeMillis() - startTime) / length);
    }

    /** Seeks to a 0..1 fraction of the length. */
    public synchronized void setPosition(float position) {
        startPosition = Math.max(0f, Math.min(1f, position));
        if (playing) {
            startTime = SystemClock.uptimeMillis();
            scheduleEnd();
        }
    }

    /** In milliseconds; 0 without a media. */
    public synchronized long getLength() {
        return media == null ? 0 : media.getDuration();
    }

    /**
     * Any value is stored and 0 is always returned, where libVLC returns -1 for a volume outside
     * its range.
     */
    public synchronized int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public synchronized int getVolume() {
        return volume;
    }

    /** Applies a copy of the equalizer; null switches it off. */
    public synchronized boolean setEqualizer(Equalizer equalizer) {
        this.equalizer = equalizer == null ? null : equalizer.copy();
        return true;
    }

    /** A copy of the equalizer in use, or null when it is off. */
    public synchronized Equalizer getEqualizer() {
        return equalizer == null ? null : equalizer.copy();
    }

    public synchronized void release() {
        stopRun();
        media = null;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void stopRun() {
        playing = false;
        handler.removeCallbacks(endReached);
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endReached);
        long remaining = (long) ((1f - startPosition) * getLength());
        handler.postDelayed(endReached, Math.max(0, remaining));
    }

    private void post(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(type);
            }
        });
    }

    private void dispatch(int type) {
        EventListener target;
        synchronized (this) {
            target = listener;
        }
        if (target != null) {
            target.onEvent(new Event(type));
        }
    }
}
