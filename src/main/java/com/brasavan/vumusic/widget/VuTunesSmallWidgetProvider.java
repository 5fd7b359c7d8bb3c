/*
 * Draws the small home-screen widget with the same logic as the large one, using the small layout.
 * onUpdate stores its arguments and calls refresh. refresh reads the list and index from the
 * application's component and builds one RemoteViews per widget id, with album art, titles, a play
 * or pause button and tap targets. pushSongUpdate redraws every small instance from a song passed
 * by the caller, without the stored fields.
 */
package com.brasavan.vumusic.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

public class VuTunesSmallWidgetProvider extends AppWidgetProvider implements PlayerCallback {

    /**
     * Filled in by onUpdate and read by refresh; empty before that.
     */
    private Context context;
    private TheApplication application;
    /**
     * The list from the last refresh and the song picked from it; currentSong is kept as it was
     * when the list is empty.
     */
    private ArrayList<Song> songs;
    private Song currentSong;
    private AppWidgetManager appWidgetManager;
    private PlayerCallback refresher;
    private int[] appWidgetIds;

    /**
     * Logs an enabled event when the first small widget is placed; it uses the same label as the
     * large widget, so the two sizes log identically.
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
     * Logs one disabled event per removal call, with the same category and label as the large
     * widget.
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
     * Fields must be set here first, because refresh() reads them instead of parameters.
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
     * The arguments are the fields passed by refresh, so context and this.context below refer to
     * the same object.
     */
    private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean plush) {
        final int N = appWidgetIds.length;
        // Perform the operation for all the instances of Widget in the Home Screen
        // While shuffle is on, currentIndex points into the shuffle queue, as the service reads it.
        songs = application.getComponent().isShuffle() ? application.getComponent().getShuffleQueue() : application.getComponent().getPlaylist();
        // Falls back to the sorted library when the queue is null or empty, and the index is then
        // used against that list.
        if (songs == null || songs.size() == 0)
            songs = application.getComponent().getSortedSongs();
        int currentIndex = application.getComponent().getCurrentIndex();
        // Guards only the empty list; with five songs and index 4, the last song is shown.
        if (songs.size() > 0) {
            currentSong = songs.get(currentIndex);
        }

        Bitmap bitmap = null;
        if (currentSong != null) {
            bitmap = AppHelper.loadBitmap(context, "content://media/external/audio/albumart/" + currentSong.getAlbumId());
        }
        if (bitmap == null) {
            bitmap = AppHelper.loadBitmapFromResource(context, R.drawable.cover_art_1);
        }

        for (int i = 0; i < N; ++i) {
            final int appWidgetId = appWidgetIds[i];

            // Request code 0 serves both activity intents; their target classes differ, so they
            // remain two PendingIntents.
            Intent activityUI = new Intent(context, ActivityMusicPlayerUI.class);
            PendingIntent pendingIntentSongPlayer = PendingIntent.getActivity(context, 0,
                    activityUI, 0);
            // Get the layout for the App Widget and attach an on-click listener
            Intent openIntent = new Intent(this.context, MainActivity.class);
            // Unlike the large widget, this intent carries no data URI, so it only starts the main
            // activity.
            PendingIntent pendingIntentMainActivity = PendingIntent.getActivity(this.context, 0,
                    openIntent, 0);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.vutunes_widget_small);
            // The art opens the player when a song is known and the main activity otherwise.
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

            // Pause replaces play only when the song flag and the component both report playing.
            if (currentSong != null && currentSong.isPlaying() && application.getComponent().isPlaying()) {
                views.setViewVisibility(R.id.widget_vutunes_play, View.GONE);
                views.setViewVisibility(R.id.widget_vutunes_pause, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.widget_vutunes_play, View.VISIBLE);
                views.setViewVisibility(R.id.widget_vutunes_pause, View.GONE);
            }

            // Each new RemoteViews starts without click handlers, so the four buttons are bound
            // for each widget.
            setPendingIntents(this.context, views);

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Uses the same four request codes and extras as the large widget and the notification, so all
     * three hold one shared PendingIntent per command; changing a code here splits that sharing.
     */
    private static void setPendingIntents(Context context, RemoteViews views) {
        views.setOnClickPendingIntent(R.id.widget_vutunes_play, PendingIntent.getService(context, 1560, createActionIntent(context, "com.brasavan.vumusic.action.play"), PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.widget_vutunes_pause, PendingIntent.getService(context, 2080, createActionIntent(context, "com.brasavan.vumusic.action.pause"), PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.widget_vutunes_previous, PendingIntent.getService(context, 3120, createActionIntent(context, "com.brasavan.vumusic.action.previous"), PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.widget_vutunes_next, PendingIntent.getService(context, 1040, createActionIntent(context, "com.brasavan.vumusic.action.next"), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * The command rides in the "action" extra of an explicit intent to the player service.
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
        // Independent of the stored fields; the ComponentName update applies these views to every
        // small instance.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.vutunes_widget_small);
        ComponentName thisAppWidget = new ComponentName(context, VuTunesSmallWidgetProvider.class);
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

        // The art always opens the player here, because the caller always supplies a song.
        views.setOnClickPendingIntent(R.id.widget_vutunes_album_art, PendingIntent.getActivity(context, 0, new Intent(context, ActivityMusicPlayerUI.class), 0));
        setPendingIntents(context, views);
        AppWidgetManager.getInstance(context).updateAppWidget(thisAppWidget, views);
    }

    /**
     * Redraws only the ids saved by the last onUpdate, so it must not run before that.
     */
    public void refresh() {
        updateWidgets(context, appWidgetManager, appWidgetIds, false);
    }
}
