/*
 * Static helpers over the shared libVLC player kept by PlayerHolder. playMedia builds media for a
 * path, applies the equalizer options and saved settings, then starts playback.
 */
package unnamed;

import android.content.Context;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VlcPlayback {

    public static void playMedia(Context context, String path) {
        Media media = new Media(PlayerHolder.getLibVlc(), path);
        EqualizerStore.applyOptions(media, context, 0);
        VlcPlayback.getPlayer().setMedia(media);
        VlcPlayback.getPlayer().setEqualizer(EqualizerStore.load(context));
        media.release();
        VlcPlayback.getPlayer().play();
    }

    /**
     * The synchronized accessors lock on the VlcPlayback class; playMedia takes no lock.
     */
    public static synchronized MediaPlayer getPlayer() {
        return PlayerHolder.getMediaPlayer();
    }

    public static synchronized void release() {
        PlayerHolder.release();
    }

    public static synchronized boolean isPlaying() {
        return PlayerHolder.isPlaying();
    }
}
