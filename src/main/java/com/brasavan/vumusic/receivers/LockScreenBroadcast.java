/*
 * Turns media-button broadcasts from headsets and lock-screen controls into commands for
 * MusicPlayerNewService. Each handled key becomes an intent whose "action" extra names play,
 * pause, next or previous. For the headset hook and play/pause keys the choice depends on the
 * shared queue manager's isPlaying().
 */
package com.brasavan.vumusic.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.brasavan.vumusic.application.TheApplication;
import com.brasavan.vumusic.service.MusicPlayerNewService;

public class LockScreenBroadcast extends BroadcastReceiver {

    public LockScreenBroadcast() {

    }

    /**
     * Returns the fully qualified class name.
     */
    public String getReceiverName() {

        return this.getClass().getName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts without an action are ignored.
        if (intent.getAction() != null) {

            if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

                // Assumes a media-button intent always carries its KeyEvent extra.
                KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

                // A single press is delivered as both a down and an up event, so acting only on
                // ACTION_DOWN sends one command per press.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    switch (event.getKeyCode()) {

                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // toggle between play and pause depending on the current player state
                            TheApplication application = ((TheApplication) context.getApplicationContext());
                            // Headset hook and play/pause both choose between play and pause from
                            // the queue manager's isPlaying() state.
                            if (!application.getComponent().isPlaying()) {
                                context.startService(buildServiceIntent(context, "com.brasavan.vumusic.action.play"));
                            } else {
                                context.startService(buildServiceIntent(context, "com.brasavan.vumusic.action.pause"));
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            context.startService(buildServiceIntent(context, "com.brasavan.vumusic.action.next"));
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            context.startService(buildServiceIntent(context, "com.brasavan.vumusic.action.previous"));
                            break;
                        // The dedicated play and pause keys send their command whatever the
                        // current state.
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            context.startService(buildServiceIntent(context, "com.brasavan.vumusic.action.play"));
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            context.startService(buildServiceIntent(context, "com.brasavan.vumusic.action.pause"));
                            break;
                    }
                }
            }
        }
    }

    /**
     * Wraps a command string in the "action" extra that the service reads.
     */
    private Intent buildServiceIntent(Context context, String action) {

        Intent serviceIntent = new Intent(context, MusicPlayerNewService.class);
        serviceIntent.putExtra("action", action);

        return serviceIntent;
    }
}
