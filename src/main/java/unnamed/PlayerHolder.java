/*
 * Builds one LibVLC and one MediaPlayer on top of it on first use. All methods share one class
 * lock, so concurrent first calls still make only one of each.
 */
package unnamed;

import com.brasavan.vumusic.application.TheApplication;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;

/**
 * Holds the one LibVLC and MediaPlayer, made on first use with the application context. A player
 * counts as playing from then until release(), paused included.
 */
public class PlayerHolder {

    private static LibVLC libVlc;
    private static MediaPlayer mediaPlayer;

    public static synchronized LibVLC getLibVlc() {
        if (libVlc == null) {
            libVlc = new LibVLC(TheApplication.getInstance());
        }
        return libVlc;
    }

    public static synchronized MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            // getLibVlc() runs first, so the player is always built on the current LibVLC.
            mediaPlayer = new MediaPlayer(getLibVlc());
        }
        return mediaPlayer;
    }

    public static synchronized boolean isPlaying() {
        return mediaPlayer != null;
    }

    public static synchronized void release() {
        if (mediaPlayer != null) {
            // The player is released before the LibVLC it was built from. After release the next
            // get builds a fresh pair.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (libVlc != null) {
            libVlc.release();
            libVlc = null;
        }
    }
}
