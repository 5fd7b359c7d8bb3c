/*
 * Drives the equalizer screen and then real playback to show that equalizer settings survive
 * closing the screen and reach the player. One controller is kept in a field so the test can pause
 * and tear down the same activity it built. The screen is then reopened to read the saved values
 * back, and finally the service is started to check which equalizer the player was given.
 */
package com.brasavan.vumusic.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.brasavan.vumusic.Phone;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.service.MusicPlayerNewService;
import com.brasavan.vumusic.ui.customview.EcoGallery;
import com.brasavan.vumusic.ui.customview.EqualizerBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import unnamed.VlcPlayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityEqualizerTest extends Phone {

    /**
     * Holds the controller that open built last, so the test can pause, stop and destroy that same
     * screen.
     */
    private ActivityController<ActivityEqualizer> screen;

    private ActivityEqualizer open() {
        screen = Robolectric.buildActivity(ActivityEqualizer.class).setup();
        // Idling 100 ms lets the work the screen posted while starting run before its views are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen.get();
    }

    /**
     * The i-th band's SeekBar sits two levels down: it is the first child of the EqualizerBar's
     * first child group.
     */
    private SeekBar band(ActivityEqualizer eq, int i) {
        ViewGroup bar = (EqualizerBar) ((ViewGroup) eq.findViewById(R.id.equalizer_bands)).getChildAt(i);
        return (SeekBar) ((ViewGroup) bar.getChildAt(0)).getChildAt(0);
    }

    /**
     * Puts every song in the playlist from index 0 and delivers a play command to a new service,
     * so the player picks up the equalizer settings current at that moment.
     */
    private void playSong() {
        app.getComponent().replacePlaylist(app.getComponent().getSortedSongs(), 0);
        Robolectric.buildService(MusicPlayerNewService.class,
                new Intent().putExtra("action", "com.brasavan.vumusic.action.play")).create().startCommand(0, 1);
    }

    @Test
    public void customSettingsAreSavedAndAppliedToPlayback() {
        ActivityEqualizer eq = open();
        EcoGallery presets = eq.findViewById(R.id.equalizePresetsGallery);
        // There are 19 presets with Custom last at index 18, and the equalizer starts switched
        // off.
        assertEquals(19, presets.getAdapter().getCount());
        assertEquals("Custom", presets.getAdapter().getItem(18).toString());
        assertFalse(eq.<CompoundButton>findViewById(R.id.equalizer_button).isChecked());

        eq.findViewById(R.id.equalizer_button).performClick();
        // Preset 3 sets the preamp to 15 and the first band to 270.
        presets.setSelection(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(15, eq.<SeekBar>findViewById(R.id.equalizer_preamp).getProgress());
        assertEquals(270, band(eq, 0).getProgress());
        // Switching to Custom first means the values set by hand below are kept as the custom
        // setting.
        presets.setSelection(18);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        band(eq, 0).setProgress(260);
        eq.<SeekBar>findViewById(R.id.equalizer_preamp).setProgress(25);
        // The screen is torn down, and the reopened screen must read back the values set above.
        screen.pause().stop().destroy();

        eq = open();
        assertTrue(eq.<CompoundButton>findViewById(R.id.equalizer_button).isChecked());
        assertEquals(18, eq.<EcoGallery>findViewById(R.id.equalizePresetsGallery).getSelectedItemPosition());
        assertEquals(260, band(eq, 0).getProgress());
        assertEquals(25, eq.<SeekBar>findViewById(R.id.equalizer_preamp).getProgress());

        playSong();
        // Band progress 260 reaches the player as an amplification of 6, and preamp 25 reaches it
        // as 5.
        assertEquals(6f, VlcPlayback.getPlayer().getEqualizer().getAmp(0), 0.01);
        assertEquals(5f, VlcPlayback.getPlayer().getEqualizer().getPreAmp(), 0.01);

        // After the equalizer is switched off and the screen paused, the next play starts with no
        // equalizer at all.
        eq.findViewById(R.id.equalizer_button).performClick();
        screen.pause();
        playSong();
        assertNull(VlcPlayback.getPlayer().getEqualizer());
    }
}
