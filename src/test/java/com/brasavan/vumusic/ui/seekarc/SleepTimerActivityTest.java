/*
 * Follows the sleep timer from its screen to a stopped player. Playback starts, the seek arc picks
 * the delay, and the set button schedules an alarm and closes the screen. Firing the alarm's
 * intent by hand then leads the service to stop itself and the player.
 */
package com.brasavan.vumusic.ui.seekarc;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.brasavan.vumusic.Phone;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.controller.AlarmReciever;
import com.brasavan.vumusic.service.MusicPlayerNewService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import unnamed.VlcPlayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SleepTimerActivityTest extends Phone {

    @Test
    public void setTimerSchedulesAnAlarmThatStopsPlayback() {
        app.getComponent().replacePlaylist(app.getComponent().getSortedSongs(), 0);
        ServiceController<MusicPlayerNewService> service = Robolectric.buildService(MusicPlayerNewService.class,
                new Intent().putExtra("action", "com.brasavan.vumusic.action.play")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(VlcPlayback.getPlayer().isPlaying());

        SleepTimerActivity activity = Robolectric.buildActivity(SleepTimerActivity.class).setup().get();
        ((SeekArc) activity.findViewById(R.id.seekArcVal)).setProgress(30, true);
        activity.findViewById(R.id.set).performClick();
        assertTrue(activity.isFinishing());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // So the alarm is due 30 × 60000 = 1,800,000 ms from now on the elapsed-realtime clock,
        // with 1 s of slack.
        assertEquals(SystemClock.elapsedRealtime() + 30 * 60000, alarm.triggerAtTime, 1000);
        // The alarm's pending intent targets AlarmReciever.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReciever.class.getName(), fired.getComponent().getClassName());

        // The receiver is called directly instead of waiting for the alarm, and the command it
        // starts is then delivered to the same service.
        new AlarmReciever().onReceive(app, fired);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The service stops itself, and both the app component and the player report that nothing
        // is playing.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(app.getComponent().isPlaying());
        assertFalse(VlcPlayback.getPlayer().isPlaying());
    }
}
