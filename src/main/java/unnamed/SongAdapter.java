/*
 * Fills RecyclerView rows from a list of songs and the shared player's state, then wires three
 * input paths on each row. A row click either toggles selection or hands the whole list to the
 * player from that row and starts the music service. The more button opens the TrackActions song
 * menu, and the checkbox writes the selection flag. Menu results can rewrite the named playlist or
 * refresh the list, which is why the adapter keeps the list, the playlist name and the context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.application.TheApplication;
import com.brasavan.vumusic.service.MusicPlayerNewService;
import com.brasavan.vumusic.ui.activity.ActivityAlbumArtistMore;
import com.brasavan.vumusic.ui.activity.ActivitySongs;

import java.util.ArrayList;

/**
 * Binds songs to rows. What a row shows depends on the list type and on whether checkbox selection
 * mode is on. In selection mode, a row's checked state is stored in the song's selected flag.
 */
public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both are static, so every adapter instance shares them, and each new adapter resets both to
     * -1.
     */
    static int selectedIndex = -1;
    static int playingIndex = -1;
    /**
     * Points to the most recently constructed adapter.
     */
    private static SongAdapter instance;
    private ArrayList<Song> songs;
    private Context context;
    private LayoutInflater inflater;
    private TheApplication app;
    private TrackActions optionsMenu;
    private MusicQueueManager player;
    private boolean hideMoreButton;
    private ListType listType;
    private boolean showCheckBoxes;
    private String playlistName;

    public SongAdapter(Context context, ArrayList<Song> data, TheApplication app, boolean hideMoreButton, ListType source, String playlistName, boolean showCheckBoxes) {

        this.songs = data;
        this.showCheckBoxes = showCheckBoxes;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.app = app;
        // The player component is read once here and reused for the playing indicator and the song
        // menu.
        player = app.getComponent();
        optionsMenu = new TrackActions(player, context);
        this.hideMoreButton = hideMoreButton;
        this.listType = source;
        this.playlistName = playlistName;
        selectedIndex = -1;
        playingIndex = -1;
        instance = this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_songs_adapter, parent, false);
        return new SongHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Holders are recycled, so each view property set in one branch below is reset in the
        // other; otherwise a row would keep the previous song's state.
        final Song song = songs.get(position);


        ((SongHolder) holder).songName.setText(song.getTitle());
        ((SongHolder) holder).albumName.setText(song.getAlbum());
        ((SongHolder) holder).moreButton.setVisibility(View.VISIBLE);

        // Only these six list types show album art; any other, such as ALBUM, hides it.
        if (listType == ListType.SONG || listType == ListType.PLAYLIST || listType == ListType.MOSTPLAYED || listType == ListType.RECENTPLAYED || listType == ListType.PLAYLISTFAVOURITE || listType == ListType.QUEUE) {

            ((SongHolder) holder).albumArt.setVisibility(View.VISIBLE);

            // Album art comes from the MediaStore album-art URI for the song's album id, with
            // cover_art_1 shown as the placeholder while it loads.
            Glide.with(context).load("content://media/external/audio/albumart/" + song.getAlbumId()).asBitmap().placeholder(R.drawable.cover_art_1).
                    into(((SongHolder) holder).albumArt);

        } else {

            ((SongHolder) holder).albumArt.setVisibility(View.GONE);
        }
        // Album lists put the artist name in the second line, overriding the album set above.
        if (listType == ListType.ALBUM) {
            ((SongHolder) holder).albumName.setText(song.getArtist());
        }


        // Show the playing indicator on the row of the song the player currently holds
        if (player.getCurrentSong() != null && (player.getCurrentSong().getPath().equalsIgnoreCase(song.getPath())) && player.getCurrentSong().isPlaying()) {
            // Both branches write the playing flag, so after a bind it always matches whether the
            // indicator is visible.
            song.setPlaying(true);
            ((SongHolder) holder).playingIcon.setVisibility(View.VISIBLE);
            // The row matched and the current song's own flag says it is playing;
            // player.isPlaying() then picks the image. If the player reports not playing, the
            // static pause image shows; otherwise R.raw.audio is loaded through a drawable view
            // target.
            if (!player.isPlaying()) {
                Glide.with(context).load(R.drawable.song_pause_image).into((((SongHolder) holder).playingIcon));
            } else {
                GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget((((SongHolder) holder).playingIcon));
                Glide.with(context).load(R.raw.audio).into(imageViewTarget);
            }

        } else {
            song.setPlaying(false);
            ((SongHolder) holder).playingIcon.setVisibility(View.INVISIBLE);
        }
        ((SongHolder) holder).moreButton.setTag(song);
        ((SongHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The song is read back from the button's tag, which is rewritten on every bind,
                // so a recycled row acts on the song it now shows.
                final Song song = (Song) v.getTag();
                optionsMenu.showSongMenu(song, listType, true, new ActionCallback() {
                    @Override
                    public void onConfirm() {
                        // Playlist rows rewrite the whole playlist: clear the named playlist,
                        // remove the song from the adapter's list, then add the remaining songs
                        // back. The refresh is posted with runOnUiThread, which needs the context
                        // to be an Activity.
                        if (listType == ListType.PLAYLIST) {
                            PlaylistManager.clearPlaylist(context, playlistName);
                            songs.remove(song);
                            PlaylistManager.addSongsToPlaylist(context, playlistName, songs, true);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                    if (context instanceof ActivitySongs) {
                                        ((ActivitySongs) context).updateEmptyState();
                                    }
                                }
                            });
                        } else {
                            // Outside playlists the list is only refreshed, and on the
                            // album/artist screen an empty list at this point also calls
                            // onBackPressed.
                            if (context instanceof ActivityAlbumArtistMore) {
                                if (songs.size() == 0)
                                    ((ActivityAlbumArtistMore) context).onBackPressed();
                            }
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // The menu's cancel path opens the tag editor here. It takes the song at
                        // the position captured when this row was bound, and it refreshes the list
                        // when the editor confirms.
                        TagEditorDialog tagEditor = new TagEditorDialog(context, songs.get(position), app, new ActionCallback() {
                            @Override
                            public void onConfirm() {
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        tagEditor.show();
                    }
                }, v);
            }
        });
        ((SongHolder) holder).mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    // In selection mode, tapping the row toggles the checkbox. It writes the same
                    // selected flag as clicking the box itself.
                    if(showCheckBoxes){
                        ((SongHolder) holder).selectCheckBox.setChecked(!(((SongHolder) holder).selectCheckBox.isChecked()));
                        song.setSelected( ((SongHolder) holder).selectCheckBox.isChecked());
                    }else{
                        // The player is given a copy of the list and the tapped position, and then
                        // the service is started with the play action extra.
                        ArrayList<Song> playListMediaList = new ArrayList<>();
                        playListMediaList.addAll(songs);
                        app.getComponent().replacePlaylist(playListMediaList, position);


                        // A search-history entry is saved only when the song has a non-empty album
                        // or artist. A null album throws here and is caught below.
                        if (!playListMediaList.get(position).getAlbum().equalsIgnoreCase("") || !playListMediaList.get(position).getArtist().equalsIgnoreCase("")) {
                            SearchHistory.getInstance().saveSearch(context, playListMediaList.get(position).getTitle(), "MOST SERACH");
                        }
                        Intent svc = new Intent(context, MusicPlayerNewService.class);
                        svc.putExtra("action", "com.brasavan.vumusic.action.play");
                        context.startService(svc);

                        playListMediaList.clear();
                    }

                }catch(Exception e){
                    // Any failure in the click, such as an index past the end of the list, is
                    // printed and otherwise ignored; steps already taken stay done.
                    e.printStackTrace();
                }


            }
        });

        ((SongHolder) holder).dragHandle.setVisibility(View.GONE);
        ((SongHolder) holder).selectCheckBox.setOnClickListener(new View.OnClickListener() {
            // An OnClickListener fires only on user clicks, so the setChecked calls made while
            // binding do not write the flag back.
            @Override
            public void onClick(View v) {
                song.setSelected( ((SongHolder) holder).selectCheckBox.isChecked());
            }
        });
        // Selection mode swaps the more button for the checkbox, and the box reflects the song's
        // selected flag.
        if (showCheckBoxes) {
            ((SongHolder) holder).selectCheckBox.setVisibility(View.VISIBLE);
            ((SongHolder) holder).moreButton.setVisibility(View.GONE);
            // The checked state comes from the song, not from the recycled checkbox, so selection
            // survives scrolling.
            if (song.isSelected()) {
                ((SongHolder) holder).selectCheckBox.setChecked(true);
            } else {
                ((SongHolder) holder).selectCheckBox.setChecked(false);
            }

        } else {
            ((SongHolder) holder).selectCheckBox.setVisibility(View.GONE);
            ((SongHolder) holder).moreButton.setVisibility(View.VISIBLE);

        }

        // Applied last, so hideMoreButton overrides the visibility set above in either mode.
        if (hideMoreButton) {
            ((SongHolder) holder).moreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }



    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
     */
    public Song getSong(int position) {
        return songs.get(position);
    }

    /**
     * Looks up a row's views once, when the holder is created, so binds reuse them instead of
     * searching the layout again.
     */
    static class SongHolder extends RecyclerView.ViewHolder {
        private TextView songName;
        private TextView albumName;
        private ImageView albumArt;
        private ImageView moreButton;
        private ImageView dragHandle;
        private ImageView playingIcon;
        private LinearLayout mainLayout;
        private CheckBox selectCheckBox;

        public SongHolder(View view) {
            super(view);
            songName = (TextView) view.findViewById(R.id.textViewSongName);
            albumName = (TextView) view.findViewById(R.id.textViewAlbumName);
            albumArt = (ImageView) view.findViewById(R.id.imageViewAlbumArt);
            playingIcon = (ImageView) view.findViewById(R.id.ivPlaying);
            moreButton = (ImageView) view.findViewById(R.id.ivMoreOption);
            dragHandle = (ImageView) view.findViewById(R.id.ivDrag);
            mainLayout = (LinearLayout) view.findViewById(R.id.linearLayoutMain);
            selectCheckBox = (CheckBox) view.findViewById(R.id.cb_songs);
        }



    }
}
