/*
 * Builds popup menus and dialogs for acting on a single Song, a list of songs, or a named
 * playlist, and passes each choice to MusicQueueManager, PlaylistManager, a share intent or the
 * caller's ActionCallback. showSongMenu picks the visible items from listType and canEdit,
 * showPlaylistPicker adds songs to a new or existing playlist, and showPlaylistMenu works on a
 * playlist by name, loading its songs from stored paths. The songs argument is either a Song or an
 * ArrayList of Song; branches that check the type do nothing for anything else. Several menu items
 * do no work themselves and only signal the caller through onConfirm or onCancel.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.brasavan.vumusic.android.R;

import java.io.File;
import java.util.ArrayList;

public class TrackActions {

    private MusicQueueManager player;
    private Context context;

    public TrackActions(MusicQueueManager player, Context context) {
        this.player = player;
        this.context = context;

    }

    /**
     * Visibility by case. For a non-playlist list with canEdit true, the tag editor, ringtone and
     * delete items show. With canEdit false, tag editor and ringtone stay hidden. For PLAYLIST,
     * delete is hidden while remove-from-playlist and ringtone show. For MOSTPLAYED, RECENTPLAYED
     * and PLAYLISTFAVOURITE, delete, remove and ringtone are all hidden. Rename and empty playlist
     * are hidden in every case.
     */
    public void showSongMenu(final Object songs, final ListType listType, final boolean canEdit,
                             final ActionCallback callback, View v) {

        boolean canEditTemp = canEdit;
        PopupMenu popup = new PopupMenu(context, v);

        popup.getMenuInflater().inflate(R.menu.menu_music_options, popup.getMenu());

        // Every optional item is hidden first, and the checks below show only the ones the list
        // type allows.
        popup.getMenu().findItem(R.id.action_tag_editor).setVisible(false);
        popup.getMenu().findItem(R.id.action_remove_from_playlist).setVisible(false);
        popup.getMenu().findItem(R.id.action_empty_playlist).setVisible(false);
        popup.getMenu().findItem(R.id.action_rename).setVisible(false);
        popup.getMenu().findItem(R.id.action_set_as_ringtone).setVisible(false);


        // Only ordinary lists whose caller permits editing get the tag editor and ringtone items.
        if (canEdit && listType != ListType.PLAYLIST && listType != ListType.MOSTPLAYED && listType != ListType.RECENTPLAYED
                && listType != ListType.PLAYLISTFAVOURITE) {
            popup.getMenu().findItem(R.id.action_tag_editor).setVisible(true);
            popup.getMenu().findItem(R.id.action_set_as_ringtone).setVisible(true);
        }

        // Playlist-type lists never allow tag editing or deleting files from the device
        if (listType == ListType.PLAYLIST || listType == ListType.MOSTPLAYED || listType == ListType.RECENTPLAYED || listType == ListType.PLAYLISTFAVOURITE) {
            canEditTemp = false;
            popup.getMenu().findItem(R.id.action_delete).setVisible(false);
            // The generated lists (most played, recently played, favourites) cannot have songs
            // removed or used as ringtones, whereas a user playlist can.
            if (listType == ListType.MOSTPLAYED || listType == ListType.RECENTPLAYED || listType == ListType.PLAYLISTFAVOURITE) {
                popup.getMenu().findItem(R.id.action_remove_from_playlist).setVisible(false);
                popup.getMenu().findItem(R.id.action_set_as_ringtone).setVisible(false);
            } else {
                popup.getMenu().findItem(R.id.action_remove_from_playlist).setVisible(true);
                popup.getMenu().findItem(R.id.action_set_as_ringtone).setVisible(true);
            }
        }
        // The click listener needs a final copy of canEditTemp. Outside playlist-type lists it
        // equals canEdit, and for those lists it is false.
        final boolean finalCanEditTemp = canEditTemp;
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // This one event object serves the add-to-queue and play-next cases.
                AnalyticsEvent evt = new AnalyticsEvent();
                switch (item.getItemId()) {

                    case R.id.action_add_to_queue:
                        // The Song-or-list distinction is left to addToQueue, which receives the
                        // object as it is.
                        player.addToQueue(songs);
                        evt.setLabel("VuTunes  Add to Queue");
                        Analytics.logEvent(context, "Clicks", evt);
                        break;

                    case R.id.action_play_next:
                        // A list is queued one song at a time, in list order.
                        if (songs instanceof Song) {
                            player.queueNext((Song) songs);
                        } else if (songs instanceof ArrayList) {
                            for (Song song : (ArrayList<Song>) songs) {
                                player.queueNext(song);
                            }
                        }
                        evt.setLabel("VuTunes Play Next");
                        Analytics.logEvent(context, "Clicks", evt);
                        break;

                    case R.id.action_add_to_playlist:
                        showPlaylistPicker(songs);
                        break;

                    case R.id.action_share:
                        shareSongs(songs);
                        AnalyticsEvent shareEvent = new AnalyticsEvent();
                        shareEvent.setLabel("Audio");
                        Analytics.logEvent(context, "Share", shareEvent);
                        break;

                    case R.id.action_delete:

                        if (listType == ListType.PLAYLIST) {
                            if (callback != null) {
                                callback.onConfirm();
                            }
                        } else {
                            // For lists other than PLAYLIST, the user confirms first, and the
                            // songs are deleted through the player only after onConfirm.
                            String msg = String.format(context.getResources().getString(R.string.delete_picture_msg), "");
                            new ConfirmationDialog(context, msg, new ActionCallback() {
                                @Override
                                public void onConfirm() {
                                    boolean isSongDeleted = player.deleteSongs(context, songs, listType);
                                    if ((listType == ListType.PLAYLIST) && isSongDeleted && callback != null) {
                                        callback.onConfirm();
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            }).show();
                        }

                        break;
                    case R.id.action_tag_editor:

                        // With editing allowed, the tag-edit request reaches the caller through
                        // onCancel, not onConfirm, so the caller's onCancel has to handle it.
                        if (finalCanEditTemp) {
                            callback.onCancel();
                        } else if (listType == ListType.PLAYLIST) {
                            if (callback != null) {
                                callback.onConfirm();
                            }
                        }
                        break;
                    case R.id.action_remove_from_playlist:
                        // Removal itself is left to the caller, which receives onConfirm.
                        if (callback != null)
                            callback.onConfirm();
                        break;

                    case R.id.action_set_as_ringtone:
                        AnalyticsEvent event = new AnalyticsEvent();
                        event.setLabel("Set As Ringtone");
                        Analytics.logEvent(context, "Clicks", event);
                        // The cast requires songs to be a single Song in this case.
                        AppHelper.setRingtone(context, ((Song) songs));
                        break;
                }
                // Returning true marks every click as handled, unknown ids included.
                return true;
            }
        });

        popup.show();
    }

    private void shareSongs(Object songs) {

        ArrayList<Uri> uris = new ArrayList<Uri>();

        // Each song path becomes a file URI, and a single Song produces a one-item list.
        if (songs instanceof Song) {
            uris.add(Uri.fromFile(new File(((Song) songs).getPath())));
        } else if (songs instanceof ArrayList) {
            for (Song s : (ArrayList<Song>) songs) {
                uris.add(Uri.fromFile(new File(s.getPath())));
            }
        }

        Intent shareIntent = new Intent();
        // SEND_MULTIPLE is used even for one song, with the URIs attached as the EXTRA_STREAM
        // list.
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        String shareBody = context.getResources().getString(R.string.share);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
        shareIntent.setType("audio/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(shareIntent);
    }

    /**
     * Index 0 is the create entry, so `which` also indexes the title list directly. With playlists
     * "A" and "B", tapping index 2 adds the songs to "B". The names come from
     * player.getPlaylistNames().
     */
    public void showPlaylistPicker(final Object songs) {

        final ArrayList<CharSequence> titles = new ArrayList<CharSequence>();
        ArrayList<String> playlistNames = player.getPlaylistNames();

        // The first entry creates a new playlist, the rest are existing playlists
        titles.add(context.getResources().getString(R.string.create_new_playlist));
        titles.addAll(playlistNames);

        // setItems takes an array, so the titles are copied into one.
        final CharSequence[] items = titles.toArray(new CharSequence[titles.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // A single Song is wrapped in a list, so PlaylistDialog always receives an
                    // ArrayList.
                    if (songs instanceof Song) {
                        ArrayList<Song> pickedSongs = new ArrayList<>();
                        pickedSongs.add((Song) songs);
                        new PlaylistDialog(context, pickedSongs, null).show();
                    } else if (songs instanceof ArrayList) {
                        new PlaylistDialog(context, (ArrayList<Song>) songs, null).show();
                    }
                } else {
                    // Playlist names go into titles as Strings, so this cast holds, and songs is
                    // passed on as either shape.
                    PlaylistManager.addSongsToPlaylist(context, (String) titles.get(which), songs, false);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Add-to-playlist, share, tag editor, remove and ringtone are hidden. Queue, play next,
     * rename, delete and empty playlist are left as the menu resource inflates them.
     */
    public void showPlaylistMenu(final String name, final ActionCallback callback, View v) {
        // One loading dialog is created per menu, and the queue and play-next actions show and
        // dismiss it.
        final LoadingDialog loading = new LoadingDialog(context, R.style.MyTheme);

        PopupMenu popup = new PopupMenu(context, v);

        popup.getMenuInflater().inflate(R.menu.menu_music_options, popup.getMenu());

        popup.getMenu().findItem(R.id.action_add_to_playlist).setVisible(false);
        popup.getMenu().findItem(R.id.action_share).setVisible(false);

        popup.getMenu().findItem(R.id.action_tag_editor).setVisible(false);
        popup.getMenu().findItem(R.id.action_remove_from_playlist).setVisible(false);
        popup.getMenu().findItem(R.id.action_set_as_ringtone).setVisible(false);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.action_add_to_queue:

                        // The songs are loaded and queued inside the click handler, and the
                        // dismissal is posted afterwards. The cast requires context to be an
                        // Activity.
                        loading.show();

                        ArrayList<Song> songs = loadPlaylistSongs(name);
                        player.addToQueue(songs);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.dismiss();
                            }
                        });
                        break;

                    case R.id.action_play_next:

                        loading.show();

                        // Each song is queued next, one at a time, in the order the stored paths
                        // come back.
                        ArrayList<Song> songs1 = loadPlaylistSongs(name);
                        for (Song song : songs1) {
                            player.queueNext(song);
                        }
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.dismiss();
                            }
                        });
                        break;

                    case R.id.action_rename:
                        // The dialog opens in renaming mode with the current name, and the
                        // callback is passed on so the caller hears the outcome.
                        PlaylistDialog dialog = new PlaylistDialog(context, null, callback);
                        dialog.setRenaming(true);
                        dialog.setOriginalName(name);
                        dialog.show();
                        break;

                    case R.id.action_delete:
                        confirmDeletePlaylist(callback, name);
                        break;

                    case R.id.action_empty_playlist:
                        // The playlist is emptied at once, without confirmation, and then the
                        // caller is told through onConfirm.
                        PlaylistManager.clearPlaylist(context, name);
                        callback.onConfirm();
                        break;
                }
                return true;
            }
        });

        popup.show();
    }

    private void confirmDeletePlaylist(final ActionCallback callback, final String name) {

        // The playlist name is formatted into the confirmation text.
        String confirmMsg =
                String.format(context.getResources().getString(R.string.delete_playlist_title), name);
        new ConfirmationDialog(context, confirmMsg, new ActionCallback() {
            @Override
            public void onConfirm() {
                // The playlist is deleted only after the user confirms, and the caller is notified
                // after the deletion.
                PlaylistManager.deletePlaylist(context, name);
                callback.onConfirm();
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    private ArrayList<Song> loadPlaylistSongs(String name) {
        // The playlist's stored paths are read first, then the player turns them into Song
        // objects.
        ArrayList<String> songPaths = PlaylistManager.getPlaylistSongPaths(context, name, -1);
        return player.getSongsForPaths(context, songPaths);
    }
}
