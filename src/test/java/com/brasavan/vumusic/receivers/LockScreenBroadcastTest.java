/*
 * Feeds media-button key events straight to LockScreenBroadcast.onReceive and checks the action
 * extra on the service it starts.
 */
package com.brasavan.vumusic.receivers;

import android.content.Intent;
import android.view.KeyEvent;

import com.brasavan.vumusic.Phone;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LockScreenBroadcastTest extends Phone {

    private String press(int action, int key) {
        new LockScreenBroadcast().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
        // Taking the next started service consumes it, so each press sees only its own start; null
        // means nothing was started.
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getStringExtra("action");
    }

    @Test
    public void mediaKeysStartTheServiceWithTheirAction() {
        int[] keys = {KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE,
                KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS};
        String[] actions = {"play", "play", "pause", "next", "previous"};
        // Before setPlaying(true), the hook key and the play key both map to play.
        for (int i = 0; i < keys.length; i++) {
            assertEquals("com.brasavan.vumusic.action." + actions[i], press(KeyEvent.ACTION_DOWN, keys[i]));
        }
        app.getComponent().setPlaying(true);
        // Once playing, play/pause maps to pause.
        assertEquals("com.brasavan.vumusic.action.pause", press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // Key-up events start nothing.
        assertNull(press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
    }
}
