/*
 * Tests the full-screen player against a real MusicPlayerNewService that the test drives by hand.
 * The screen's buttons, swipes and menu items only send intents. The helpers hand each sent
 * command to the one service controller and idle the main looper, so the screen then shows the
 * result. Each feature is checked through what the screen and the app component show afterwards:
 * playing, skipping, shuffle, repeat, favourites, the ringtone, saving the queue as an M3U file,
 * and opening an audio file from outside.
 */
package com.brasavan.vumusic.ui.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavan.vumusic.Phone;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.service.MusicPlayerNewService;
import com.brasavan.vumusic.ui.seekarc.SleepTimerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import unnamed.M3uPlaylistFile;
import unnamed.RepeatMode;
import unnamed.VlcPlayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityMusicPlayerUITest extends Phone {

    /**
     * Every service command is this prefix followed by a verb such as play, next or pause.
     */
    private static final String ACTION = "com.brasavan.vumusic.action.";
    /**
     * One controller serves the whole test, so every command reaches the same service instance.
     */
    private ServiceController<MusicPlayerNewService> service;
    private ActivityMusicPlayerUI player;

    /**
     * Queues every song from index 0 and starts playing before the screen is built, so the screen
     * opens on a playing Morning Light.
     */
    private void open() {
        app.getComponent().replacePlaylist(app.getComponent().getSortedSongs(), 0);
        service = Robolectric.buildService(MusicPlayerNewService.class,
                new Intent().putExtra("action", ACTION + "play")).create().startCommand(0, 1);
        idle();
        player = Robolectric.buildActivity(ActivityMusicPlayerUI.class).setup().get();
    }

    private void idle() {
        // 300 ms of main-looper time lets the service and the screen finish their posted updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Runs the service command the screen sent and returns its action. */
    private String serve() {
        // Takes one intent off the app's started-service queue, so each call must match exactly
        // one command the screen sent. startId 2 follows the 1 used when the service was created.
        Intent sent = shadowOf(app).getNextStartedService();
        service.withIntent(sent).startCommand(0, 2);
        idle();
        return sent.getStringExtra("action");
    }

    private String click(int id) {
        player.findViewById(id).performClick();
        // Shuffle and repeat change state without sending a service command, so there is nothing
        // to serve and null is returned.
        return id == R.id.shuffleSong || id == R.id.repeatSong ? null : serve();
    }

    private String title() {
        return ((TextView) player.findViewById(R.id.songTitle)).getText().toString();
    }

    private int image(int id) {
        // Gives the resource id the shown drawable was made from, so icons can be compared as
        // R.drawable ids.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String swipe(float from, float to) {
        // Sends a down, a move to the halfway point and an up, 10 ms apart and all at y 50. Going
        // from x 300 to 50 skips to the next song; going from 50 to 300 goes back to the previous
        // one, as the test asserts.
        long t = SystemClock.uptimeMillis();
        View art = player.findViewById(R.id.albumBlurImage);
        art.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
        art.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 50, 0));
        art.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 50, 0));
        // The swipe sends a service command just as a button does, and serving it updates the
        // title that is read next.
        serve();
        return title();
    }

    private String menu(int id) {
        player.onOptionsItemSelected(new RoboMenuItem(id));
        // Null means the item opened no screen, as happens for favourite and ringtone.
        Intent started = shadowOf(player).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void playerShowsTheQueueAndItsControlsPlaySkipAndSwipe() {
        open();
        assertEquals("Morning Light", title());
        // All three songs are in the queue list.
        assertEquals(3, ((RecyclerView) player.findViewById(R.id.rvSongs)).getAdapter().getItemCount());
        assertEquals(ACTION + "next", click(R.id.nextSong));
        assertEquals("Night Drive", title());
        assertEquals(ACTION + "previous", click(R.id.previousPlay));
        assertEquals("Morning Light", title());
        assertEquals("Night Drive", swipe(300, 50));
        assertEquals("Morning Light", swipe(50, 300));

        // Pausing swaps the button to the play icon and stops the player, and playing swaps it
        // back.
        assertEquals(ACTION + "pause", click(R.id.playPauseIcon));
        assertEquals(R.drawable.play, image(R.id.playPauseIcon));
        assertFalse(VlcPlayback.getPlayer().isPlaying());
        assertEquals(ACTION + "play", click(R.id.playPauseIcon));
        assertEquals(R.drawable.pause, image(R.id.playPauseIcon));
    }

    @Test
    public void shuffleAndRepeatCycle() {
        open();
        click(R.id.shuffleSong);
        assertTrue(app.getComponent().isShuffle());
        // Turning shuffle on keeps the current song at the head of the shuffle queue.
        assertEquals("Morning Light", app.getComponent().getShuffleQueue().get(0).getTitle());
        click(R.id.shuffleSong);
        assertFalse(app.getComponent().isShuffle());
        // Repeat starts off, and each tap moves it one step: to one, then all, then off again,
        // each with its own icon.
        RepeatMode[] modes = {RepeatMode.REPEAT_ONE, RepeatMode.REPEAT_ALL, RepeatMode.REPEAT_OFF};
        int[] images = {R.drawable.repeat_one_mp, R.drawable.repeat_all_mp, R.drawable.repeat_mp};
        for (int i = 0; i < 3; i++) {
            click(R.id.repeatSong);
            assertEquals(modes[i], app.getComponent().getRepeatMode());
            assertEquals(images[i], image(R.id.repeatSong));
        }
    }

    @Test
    public void menuFavouriteRingtoneScreensAndSaveQueue() throws Exception {
        open();
        menu(R.id.action_favourite);
        // The favourite item toggles, so two taps leave the song as it was.
        assertTrue(player.getDatabaseHelper().isFavourite(app.getComponent().getCurrentSong()));
        menu(R.id.action_favourite);
        assertFalse(player.getDatabaseHelper().isFavourite(app.getComponent().getCurrentSong()));
        menu(R.id.action_set_as_ringtone);
        Uri tone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The ringtone URI's id is the current song's media id.
        assertEquals(app.getComponent().getCurrentSong().getId(), ContentUris.parseId(tone));
        assertEquals(ActivityEqualizer.class.getName(), menu(R.id.action_equalizer));
        assertEquals(SleepTimerActivity.class.getName(), menu(R.id.action_sleep_timer));

        menu(R.id.action_save_playlist);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.etPlaylistName).setText("Trip");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        // Trip.m3u must list the full path of each of the three copied songs.
        String m3u = new String(Files.readAllBytes(new File(M3uPlaylistFile.MUSIC_DIR, "Trip.m3u").toPath()));
        for (String name : new String[]{"a.wav", "b.wav", "c.wav"}) {
            assertTrue(m3u.contains(new File(music, name).getPath()));
        }
    }

    @Test
    public void openingAnAudioFilePlaysIt() {
        // A view intent carrying c.wav's file URI, as another app would send it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(music, "c.wav")));
        ActivityController<ActivityMusicPlayerUI> screen = Robolectric.buildActivity(ActivityMusicPlayerUI.class, view).setup();
        player = screen.get();
        // The service is created without a start command, so the only command it runs is the play
        // the screen sent.
        service = Robolectric.buildService(MusicPlayerNewService.class).create();
        assertEquals(ACTION + "play", serve());
        // The playlist holds only the opened file.
        assertEquals(1, app.getComponent().getPlaylist().size());
        assertEquals("River Song", title());
        assertTrue(VlcPlayback.getPlayer().isPlaying());

        // the placeholder file, sent to the open player, only closes it
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///fake.mp3")));
        assertTrue(player.isFinishing());
        // The playlist still holds the file that was opened before.
        assertEquals("River Song", app.getComponent().getPlaylist().get(0).getTitle());
    }
}
