/*
 * Checks the mini music bar on the main screen. Once the service plays, the bar shows the song's
 * name, its progress and a play/pause button that sends commands to the service, and tapping the
 * bar opens the player screen.
 */
package com.brasavan.vumusic.ui.fragment.musicplayer;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brasavan.vumusic.Phone;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.service.MusicPlayerNewService;
import com.brasavan.vumusic.ui.activity.ActivityMusicPlayerUI;
import com.brasavan.vumusic.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FragmentMusicBarTest extends Phone {

    private static final String ACTION = "com.brasavan.vumusic.action.";

    @Test
    public void barShowsThePlayingSongTogglesAndOpensThePlayer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = activity.findViewById(R.id.flSongProgress);
        ImageView button = (ImageView) activity.findViewById(R.id.playPauseIcon);
        // Playback starts only after the screen is set up, and the idle lets the bar catch up with
        // the service's state.
        ServiceController<MusicPlayerNewService> service = Robolectric.buildService(MusicPlayerNewService.class,
                new Intent().putExtra("action", ACTION + "play")).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Morning Light", ((TextView) activity.findViewById(R.id.tvPlayingSongName)).getText().toString());
        assertEquals(R.drawable.pause, shadowOf(button.getDrawable()).getCreatedFromResId());

        // the player screen seeks to 2 s of the 3 s song; the service reports the progress
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("updatePlayerProgress").putExtra("updatePlayerCurrentDuration", 2000));
        ShadowLooper.idleMainLooper();
        // 66 is 2000 out of 3000 ms as a percentage with the fraction dropped: 2000 × 100 / 3000 =
        // 66.67.
        assertEquals(66, ((ProgressBar) activity.findViewById(R.id.pbSongProgress)).getProgress());

        button.performClick();
        Intent pause = shadowOf(app).getNextStartedService();
        assertEquals(ACTION + "pause", pause.getStringExtra("action"));
        // The pause command is delivered to the service by hand, and only then does the icon turn
        // to play.
        service.withIntent(pause).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.play, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        // The second tap sends play; it is never delivered, since only the sent action is checked.
        assertEquals(ACTION + "play", shadowOf(app).getNextStartedService().getStringExtra("action"));

        // Tapping the bar itself, rather than its button, opens the player screen.
        bar.performClick();
        assertEquals(ActivityMusicPlayerUI.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        service.destroy();
    }
}
