/*
 * Builds the player's ongoing notification and uses it to start the owning service in the
 * foreground. showNotification fills a small and a big custom layout with the song's art and text
 * and shows play or pause for the given state. bindActions then attaches service PendingIntents
 * for each control before the notification is posted. The context passed to the constructor must
 * be a Service, because it is cast to one to call startForeground.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.service.MusicPlayerNewService;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PlayerNotification {
    Context context;

    public PlayerNotification(Context context) {
        this.context = context;
    }

    public void showNotification(Song song, boolean isPlaying) {
        RemoteViews small = new RemoteViews(context.getPackageName(), R.layout.notification);
        RemoteViews big = new RemoteViews(context.getPackageName(), R.layout.notification_big);
        // The small layout becomes the collapsed view and the big one the expanded view.
        Notification mNotification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_noti)
                .setContent(small)
                .setCustomBigContentView(big)
                .build();
        mNotification.tickerText = song.getTitle();
        // Marks the notification as ongoing, so the user cannot swipe it away.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        // The visibility field exists only from Lollipop on; public visibility lets the full
        // content show on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mNotification.visibility = Notification.VISIBILITY_PUBLIC;

        Bitmap albumArt = loadAlbumArt(song.getAlbumId());
        if (albumArt == null) {
            albumArt = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.cover_art_1);
        }
        small.setImageViewBitmap(R.id.notification_image, albumArt);
        small.setTextViewText(R.id.notification_title, song.getTitle());
        small.setTextViewText(R.id.notification_text, song.getAlbum());
        // setInt calls setBackgroundColor on the remote root view; both layouts get the same white
        // background.
        small.setInt(R.id.notification_root, "setBackgroundColor", ContextCompat.getColor(context, R.color.white));

        big.setInt(R.id.notification_root, "setBackgroundColor", ContextCompat.getColor(context, R.color.white));
        big.setImageViewBitmap(R.id.notification_image, albumArt);
        big.setTextViewText(R.id.notification_title, song.getTitle());
        big.setTextViewText(R.id.notification_text, song.getAlbum());
        // Only the expanded layout shows the artist line.
        big.setTextViewText(R.id.notification_text2, song.getArtist());


        // The same play or pause choice is applied to both layouts, so they always agree.
        if (isPlaying) {
            small.setViewVisibility(R.id.notification_action_play, View.GONE);
            small.setViewVisibility(R.id.notification_action_pause, View.VISIBLE);

            big.setViewVisibility(R.id.notification_action_play, View.GONE);
            big.setViewVisibility(R.id.notification_action_pause, View.VISIBLE);
        } else {
            small.setViewVisibility(R.id.notification_action_play, View.VISIBLE);
            small.setViewVisibility(R.id.notification_action_pause, View.GONE);

            big.setViewVisibility(R.id.notification_action_play, View.VISIBLE);
            big.setViewVisibility(R.id.notification_action_pause, View.GONE);
        }
        // Actions must be bound before the next line posts the notification; a later call with the
        // same notification id replaces the posted one.
        bindActions(small, big, mNotification);
        ((Service) context).startForeground(10202, mNotification);
    }

    /**
     * Shared actions use the widgets' request codes (play 1560, pause 2080, previous 3120, next
     * 1040), so they are the same PendingIntents. Open uses 2600 and quit 520.
     * Tapping the body sends "open" to the service rather than starting an activity.
     */
    private void bindActions(RemoteViews small, RemoteViews big, Notification mNotification) {
        mNotification.contentIntent = PendingIntent.getService(context, 2600, createActionIntent(context, "com.brasavan.vumusic.action.open"), PendingIntent.FLAG_UPDATE_CURRENT);
        big.setOnClickPendingIntent(R.id.notification_action_quit, PendingIntent.getService(context, 520, createActionIntent(context, "com.brasavan.vumusic.action.cross"), PendingIntent.FLAG_UPDATE_CURRENT));

        // One PendingIntent per command is shared by both layouts, so a button in either view
        // sends the same service command.
        PendingIntent nextService = PendingIntent.getService(context, 1040, createActionIntent(context, "com.brasavan.vumusic.action.next"), PendingIntent.FLAG_UPDATE_CURRENT);
        small.setOnClickPendingIntent(R.id.notification_action_next, nextService);
        big.setOnClickPendingIntent(R.id.notification_action_next, nextService);

        PendingIntent playService = PendingIntent.getService(context, 1560, createActionIntent(context, "com.brasavan.vumusic.action.play"), PendingIntent.FLAG_UPDATE_CURRENT);
        small.setOnClickPendingIntent(R.id.notification_action_play, playService);
        big.setOnClickPendingIntent(R.id.notification_action_play, playService);

        PendingIntent pauseService = PendingIntent.getService(context, 2080, createActionIntent(context, "com.brasavan.vumusic.action.pause"), PendingIntent.FLAG_UPDATE_CURRENT);
        small.setOnClickPendingIntent(R.id.notification_action_pause, pauseService);
        big.setOnClickPendingIntent(R.id.notification_action_pause, pauseService);

        PendingIntent prevService = PendingIntent.getService(context, 3120, createActionIntent(context, "com.brasavan.vumusic.action.previous"), PendingIntent.FLAG_UPDATE_CURRENT);
        small.setOnClickPendingIntent(R.id.notification_action_prev, prevService);
        big.setOnClickPendingIntent(R.id.notification_action_prev, prevService);
    }

    /**
     * Builds the same explicit service intent as the widgets, with the command in the "action"
     * extra.
     */
    public static Intent createActionIntent(Context context, String action) {
        Intent actionIntent = new Intent(context, MusicPlayerNewService.class);
        actionIntent.putExtra("action", action);
        return actionIntent;
    }

    private Bitmap loadAlbumArt(Long albumId) {
        return ImageLoader.getInstance().loadImageSync("content://media/external/audio/albumart/" + albumId);
    }
}
