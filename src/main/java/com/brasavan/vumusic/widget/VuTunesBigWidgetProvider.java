/*
 * Draws the large home-screen widget for the player and routes its taps. onUpdate stores its
 * arguments in fields and calls refresh. refresh reads the current list and index from the
 * application's component, picks a song and its album art, and sends one RemoteViews per widget
 * id. The static pushSongUpdate takes the song and play state from its caller instead and redraws
 * every instance of this provider at once. Both paths call setPendingIntents, so the play, pause,
 * previous and next buttons send the same service intents.
 */
package com.brasavan.vumusic.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.application.TheApplication;
import com.brasavan.vumusic.service.MusicPlayerNewService;
import com.brasavan.vumusic.ui.activity.ActivityMusicPlayerUI;
import com.brasavan.vumusic.ui.activity.MainActivity;

import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AppHelper;
import unnamed.PlayerCallback;
import unnamed.Song;

public class VuTunesBigWidgetProvider extends AppWidgetProvider implements PlayerCallback {

    /**
     * Set by onUpdate and read by refresh; they hold nothing until onUpdate has run.
     */
    private Context context;
    private TheApplication application;
    /**
     * The list chosen on the last refresh and the song taken from it; currentSong keeps its
     * earlier value when that list is empty.
     */
    private ArrayList<Song> songs;
    private Song currentSong;
    private AppWidgetManager appWidgetManager;
    private PlayerCallback refresher;
    private int[] appWidgetIds;

    /**
     * Runs when the first instance of this widget is placed, and logs one enabled event.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        AnalyticsEvent eventAction = new AnalyticsEvent();
        eventAction.setAction("Enabled");
        eventAction.setLabel("Music Widget");
        Analytics.logEvent(context, "Clicks", eventAction);
    }

    /**
     * Runs with the ids of the instances being removed, so a disabled event is logged on each
     * removal, not only when the last widget goes.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        AnalyticsEvent eventAction = new AnalyticsEvent();
        eventAction.setAction("Disabled");
        eventAction.setLabel("Music Widget");
        Analytics.logEvent(context, "Clicks", eventAction);
    }

    /**
     * refresh takes no parameters, so the arguments are copied into fields before it is called.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        this.refresher = this;
        this.context = context;
        application = (TheApplication) context.getApplicationContext();
        this.appWidgetManager = appWidgetManager;
        this.appWidgetIds = appWidgetIds;
        refresh();
    }

    /**
     * Picks the current song from the player's list and index and loads its album art once, then
     * builds and sends a separate RemoteViews for each id; an empty id array loads the art but
     * updates nothing.
     */
    private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean plush) {
        final int N = appWidgetIds.length;
        // Perform the operation for all the instances of Widget in the Home Screen
        // While shuffle is on, currentIndex points into the shuffle queue, as the service reads it.
        songs = application.getComponent().isShuffle() ? application.getComponent().getShuffleQueue() : application.getComponent().getPlaylist();
        // An empty or missing queue falls back to the full sorted library, and the index is then
        // read against that list.
        if (songs == null || songs.size() == 0)
            songs = application.getComponent().getSortedSongs();
        int currentIndex = application.getComponent().getCurrentIndex();
        // With three songs and index 1, the second song is shown; with an empty list no lookup is
        // made and currentSong is left as it was.
        if (songs.size() > 0) {
            currentSong = songs.get(currentIndex);
        }

        Bitmap bitmap = null;
        if (currentSong != null) {
            bitmap = AppHelper.loadBitmap(context, "content://media/external/audio/albumart/" + currentSong.getAlbumId());
        }
        // A missing song and missing art both fall back to the bundled cover; the image is left
        // unset only if that resource also fails to load.
        if (bitmap == null) {
            bitmap = AppHelper.loadBitmapFromResource(context, R.drawable.cover_art_1);
        }

        for (int i = 0; i < N; ++i) {
            final int appWidgetId = appWidgetIds[i];

            Intent activityUI = new Intent(this.context, ActivityMusicPlayerUI.class);
            // Both activity PendingIntents use request code 0 but target different activity
            // classes, so the system keeps them apart; flag 0 reuses an existing match unchanged.
            PendingIntent pendingIntentSongPlayer = PendingIntent.getActivity(this.context, 0,
                    activityUI, 0);
            // Get the layout for the App Widget and attach an on-click listener
            Intent openIntent = new Intent(this.context, MainActivity.class);
            openIntent.setData(Uri.parse("musicapp://app.example/op/mm/vt"));
            PendingIntent pendingIntentMainActivity = PendingIntent.getActivity(this.context, 0,
                    openIntent, 0);

            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.vutunes_widget_big);
            // With a song the art opens the player screen; with none it opens the main activity
            // through the intent carrying the data URI.
            if (currentSong != null) {
                views.setOnClickPendingIntent(R.id.widget_vutunes_album_art, pendingIntentSongPlayer);
            } else {
                views.setOnClickPendingIntent(R.id.widget_vutunes_album_art, pendingIntentMainActivity);
            }
            if (bitmap != null)
                views.setImageViewBitmap(R.id.widget_vutunes_album_art, bitmap);

            if (currentSong != null) {
                views.setTextViewText(R.id.widget_vutunes_title, currentSong.getTitle());
                views.setTextViewText(R.id.widget_vutunes_subtitle, currentSong.getAlbum());
            }

            // Pause shows only when both the song's own flag and the component report playing; a
            // song flagged playing while the component is paused still shows play.
            if (currentSong != null && currentSong.isPlaying() && application.getComponent().isPlaying()) {
                views.setViewVisibility(R.id.widget_vutunes_play, View.GONE);
                views.setViewVisibility(R.id.widget_vutunes_pause, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.widget_vutunes_play, View.VISIBLE);
                views.setViewVisibility(R.id.widget_vutunes_pause, View.GONE);
            }

            // A fresh RemoteViews carries no click handlers, so the control buttons are bound
            // again for every widget id.
            setPendingIntents(this.context, views);

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Each action needs its own request code (1560, 2080, 3120, 1040). These intents
     * differ only in an extra, which PendingIntent matching ignores. With equal codes,
     * FLAG_UPDATE_CURRENT would make every button send the last action. PlayerNotification uses
     * the same codes, so both share these PendingIntents.
     */
    private static void setPendingIntents(Context context, RemoteViews views) {
        views.setOnClickPendingIntent(R.id.widget_vutunes_play, PendingIntent.getService(context, 1560, createActionIntent(context, "com.brasavan.vumusic.action.play"), PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.widget_vutunes_pause, PendingIntent.getService(context, 2080, createActionIntent(context, "com.brasavan.vumusic.action.pause"), PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.widget_vutunes_previous, PendingIntent.getService(context, 3120, createActionIntent(context, "com.brasavan.vumusic.action.previous"), PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.widget_vutunes_next, PendingIntent.getService(context, 1040, createActionIntent(context, "com.brasavan.vumusic.action.next"), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Explicit service intent whose command travels as the "action" extra; the intent's own action
     * stays unset. The notification builds identical intents.
     */
    public static Intent createActionIntent(Context context, String action) {
        Intent actionIntent = new Intent(context, MusicPlayerNewService.class);
        actionIntent.putExtra("action", action);
        return actionIntent;
    }

    /**
     * Update all active widget instances by pushing changes
     */
    public static void pushSongUpdate(Context context, Song song, boolean isPlaying) {
        // Works only from its arguments, so it does not need onUpdate; updating by ComponentName
        // sends these same views to every instance of this provider.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.vutunes_widget_big);
        ComponentName thisAppWidget = new ComponentName(context, VuTunesBigWidgetProvider.class);
        Bitmap bitmap = AppHelper.loadBitmap(context, "content://media/external/audio/albumart/" + song.getAlbumId());
        if (bitmap == null) {
            bitmap = AppHelper.loadBitmapFromResource(context, R.drawable.cover_art_1);
        }

        views.setImageViewBitmap(R.id.widget_vutunes_album_art, bitmap);
        views.setTextViewText(R.id.widget_vutunes_title, song.getTitle());
        views.setTextViewText(R.id.widget_vutunes_subtitle, song.getAlbum());

        if (isPlaying) {
            views.setViewVisibility(R.id.widget_vutunes_play, View.GONE);
            views.setViewVisibility(R.id.widget_vutunes_pause, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.widget_vutunes_play, View.VISIBLE);
            views.setViewVisibility(R.id.widget_vutunes_pause, View.GONE);
        }

        // Unlike updateWidgets, the art here always opens the player screen, because a song is
        // always passed in.
        views.setOnClickPendingIntent(R.id.widget_vutunes_album_art, PendingIntent.getActivity(context, 0, new Intent(context, ActivityMusicPlayerUI.class), 0));
        setPendingIntents(context, views);
        AppWidgetManager.getInstance(context).updateAppWidget(thisAppWidget, views);
    }

    /**
     * Needs onUpdate to have set the fields first, and redraws only the widget ids stored there.
     */
    public void refresh() {
        updateWidgets(context, appWidgetManager, appWidgetIds, false);
    }
}
