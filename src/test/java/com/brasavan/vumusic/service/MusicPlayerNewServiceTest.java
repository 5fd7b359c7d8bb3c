/*
 * Drives MusicPlayerNewService by calling onStartCommand with an action extra and moving the main
 * looper's clock forward. It then checks the LibVLC player that VlcPlayback holds. The queue is a,
 * b, c at 3, 4 and 5 s, so waits like 3100 ms land just past a song's end. Calls within a test
 * reuse one service until sc is set to null.
 */
package com.brasavan.vumusic.service;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.brasavan.vumusic.Phone;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.ui.activity.ActivityMusicPlayerUI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import unnamed.AppHelper;
import unnamed.TimeRange;
import unnamed.VlcPlayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicPlayerNewServiceTest extends Phone {

    private ServiceController<MusicPlayerNewService> sc;

    @After
    public void dropHandler() {
        // AppHelper.handler is static; clearing it keeps one test's handler from receiving another
        // test's progress messages.
        AppHelper.handler = null;
    }

    private MusicPlayerNewService run(String action) {
        if (sc == null) {
            sc = Robolectric.buildService(MusicPlayerNewService.class).create();
        }
        sc.get().onStartCommand(new Intent(app, MusicPlayerNewService.class)
                .putExtra("action", "com.brasavan.vumusic.action." + action), 0, 1);
        // Runs the main-looper tasks already due, so the action has taken effect by the time run
        // returns.
        idle(0);
        return sc.get();
    }

    private static void idle(long ms) {
        // Moves the looper clock forward by ms, running each task as it falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MediaPlayer player() {
        return VlcPlayback.getPlayer();
    }

    private static String file() {
        return new File(player().getMedia().getPath()).getName();
    }

    @Test
    public void playFadesInSeeksReportsProgressAndPauseFadesOut() {
        final List<TimeRange> ranges = new ArrayList<>();
        // Collects every TimeRange the service posts to AppHelper.handler.
        AppHelper.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ranges.add((TimeRange) msg.obj);
            }
        };
        run("play");
        assertEquals("a.wav", file());
        assertTrue(player().isPlaying());
        // Right after start the volume is near 0, and it reaches 100 within 200 ms: a fade-in.
        assertTrue(player().getVolume() < 10);
        idle(200);
        assertEquals(100, player().getVolume());

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("updatePlayerProgress")
                .putExtra("updatePlayerCurrentDuration", 1500));
        idle(0);
        assertEquals(0.5f, player().getPosition(), 0.01f);
        assertTrue(ranges.stream().anyMatch(t -> t.getPosition() == 1500 && t.getDuration() == 3000));

        run("pause");
        // Pause fades out first, so the player still plays until the fade ends.
        assertTrue(player().isPlaying());
        idle(200);
        assertFalse(player().isPlaying());
        assertEquals(0, player().getVolume());
    }

    @Test
    public void nextAndPreviousMoveThroughTheQueueAndWrap() {
        run("play");
        run("next");
        assertEquals("b.wav", file());
        run("previous");
        assertEquals("a.wav", file());
        // previous from the first song wraps to the last, and next from the last wraps back to the
        // first.
        run("previous");
        assertEquals("c.wav", file());
        run("next");
        assertEquals("a.wav", file());
    }

    @Test
    public void stopsEndTheServiceAndOpenShowsThePlayer() throws InterruptedException {
        // Threads alive before the test, so the service's own threads can be told apart later.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        for (String stop : new String[]{"cross", "stopreleasefrommedia", "closefrommedia"}) {
            sc = null;
            run("play");
            idle(200);
            // Kept before the stop, since the stop may end VlcPlayback's player.
            MediaPlayer playing = player();
            run(stop);
            assertTrue(shadowOf(sc.get()).isStoppedBySelf());
            sc.destroy(); // the system ends the service before the fade-out's 100 steps are done
            idle(200);
            assertFalse(stop, playing.isPlaying());
            // VlcPlayback still reports playing only after closefrommedia.
            assertEquals(stop, stop.equals("closefrommedia"), VlcPlayback.isPlaying());
        }
        Thread.sleep(1000); // the progress threads wake every 500 ms
        // No new thread may still be running code of a nested MusicPlayerNewService class, whose
        // names contain $.
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !before.contains(t)
                && Arrays.toString(t.getStackTrace()).contains(MusicPlayerNewService.class.getName() + "$")));
        sc = null;
        run("open");
        assertEquals(ActivityMusicPlayerUI.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void repeatModesDecideWhatFollowsATrackEnd() {
        run("play");
        app.getComponent().cycleRepeatMode(); // one
        // 3100 ms is just past a.wav's 3 s end; repeat one starts the same song again from near
        // its beginning.
        idle(3100);
        assertEquals("a.wav", file());
        assertTrue(player().isPlaying());
        assertTrue(player().getPosition() < 0.5f);

        app.getComponent().cycleRepeatMode(); // all
        // previous from a wraps to c. 5100 ms later c has ended, and repeat all wraps back to a.
        run("previous");
        idle(5100);
        assertEquals("a.wav", file());
        assertTrue(player().isPlaying());

        app.getComponent().cycleRepeatMode(); // off
        run("previous");
        // With repeat off, the end of c, the last song, stops both playback and the service.
        idle(5100);
        assertFalse(VlcPlayback.isPlaying());
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
    }

    @Test
    public void aMissingFileIsToastedAndSkipped() {
        // Deleting b.wav leaves it in the loaded library, so next reaches a song whose file is
        // gone.
        new File(music, "b.wav").delete();
        run("play");
        run("next");
        assertEquals(app.getString(R.string.song_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals("c.wav", file());
        assertTrue(player().isPlaying());
    }

    @Test
    public void focusLossPausesGainResumesAndUnplugPauses() {
        MusicPlayerNewService service = run("play");
        // One second in, so the position is about 1/3 of a.wav.
        idle(1000);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle(200);
        assertFalse(player().isPlaying());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(200);
        assertTrue(player().isPlaying());
        // A position above 0.3 shows that regaining focus resumed from the pause point instead of
        // restarting.
        assertTrue(player().getPosition() > 0.3f);

        Intent unplug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0);
        app.sendBroadcast(unplug); // the sticky one, sent on registering
        idle(200);
        assertTrue(player().isPlaying());
        // This second unplug is the one that pauses.
        app.sendBroadcast(unplug);
        idle(200);
        assertFalse(player().isPlaying());
    }
}
