/*
 * Lists artists, one row per group of songs, using the song-row layout. Each row shows the artist
 * name as its title, a summary from the component as its subtitle, and the first song's album art.
 * Groups are the TreeMap values in key order. The more button opens the TrackActions song menu for
 * the group with the ARTIST type and rebuilds the groups on confirm. Tapping the row opens
 * ActivityAlbumArtistMore in artist mode.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.application.TheApplication;
import com.brasavan.vumusic.ui.activity.ActivityAlbumArtistMore;

import java.util.ArrayList;
import java.util.TreeMap;

//Custom Adapter
public class ArtistsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private String logTag = "AdapterAlbums";
	/**
	 * A list of the artistsByKey values in key order. It is rebuilt from the map after each menu
	 * action, which replaces any list given to updateGroups.
	 */
	private ArrayList<ArrayList<Song>> artistGroups;
	/**
	 * Source map, read only when artistGroups is built or rebuilt.
	 */
	private TreeMap<String, ArrayList<Song>> artistsByKey;
	private Context context;
	private TheApplication app;
	private MusicQueueManager dataManager;
	private LayoutInflater inflater;
	private TrackActions menuHelper;

	public ArtistsAdapter(Context context, TreeMap<String, ArrayList<Song>> artistsByKey, TheApplication app) {
		this.artistsByKey = artistsByKey;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.app = app;
		dataManager = app.getComponent();
		// Uses the same component as dataManager, so menu actions and the row summaries work on
		// the same data.
		menuHelper = new TrackActions(app.getComponent(), context);
		artistGroups = new ArrayList<>(artistsByKey.values());
	}

	/**
	 * Takes the caller's list as it is, without copying, and redraws all rows.
	 */
	public void updateGroups(ArrayList<ArrayList<Song>> artistGroups) {
		this.artistGroups = artistGroups;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Reuses the song-row layout; its song-name and album-name views hold the artist name and
		// the artist summary.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_songs_adapter, parent, false);
		return new ArtistItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// An empty group returns before anything is bound.
		if (artistGroups.get(position).size() == 0) return;
		final Song song = artistGroups.get(position).get(0);
		((ArtistItemViewHolder) holder).songName.setText(song.getArtist());
		// The art is the cover of the first song's album, taken from the MediaStore album-art URI.
		AppHelper.loadImageInto(context, "content://media/external/audio/albumart/" + song.getAlbumId(),
				((ArtistItemViewHolder) holder).albumArt);

		((ArtistItemViewHolder) holder).albumName.setText(dataManager.getArtistSummary(context, song.getArtist()));
		((ArtistItemViewHolder) holder).moreOption.setVisibility(View.VISIBLE);


		((ArtistItemViewHolder) holder).moreOption.setTag(artistGroups.get(position));

		((ArtistItemViewHolder) holder).moreOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag is the row's whole song list. After a confirmed action the list is
				// rebuilt from artistsByKey, so groups the menu changed in the map show on the
				// next bind.
				menuHelper.showSongMenu(view.getTag(), ListType.ARTIST, false, new ActionCallback() {
					@Override
					public void onConfirm() {
						artistGroups = new ArrayList<>(artistsByKey.values());
						notifyDataSetChanged();
					}

					@Override
					public void onCancel() {

					}
				}, view);
			}
		});

		((ArtistItemViewHolder) holder).mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(context, ActivityAlbumArtistMore.class);
				// The artist mode code tells the opened activity to treat Name as an artist.
				intent.putExtra("EnumValue", ListType.ARTIST.getCode());
				// position was captured at bind time. Name is that group's first-song getArtist,
				// matching the row title.
				intent.putExtra("Name", artistGroups.get(position).get(0).getArtist());
				context.startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		return artistGroups.size();
	}


	/**
	 * Holds the row's views, looked up once for each inflated row.
	 */
	static class ArtistItemViewHolder extends RecyclerView.ViewHolder {
		private TextView songName;
		private TextView albumName;
		private ImageView albumArt;
		private ImageView moreOption;
		private LinearLayout mainLayout;

		public ArtistItemViewHolder(View view) {
			super(view);
			songName = (TextView) view.findViewById(R.id.textViewSongName);
			albumName = (TextView) view.findViewById(R.id.textViewAlbumName);
			albumArt = (ImageView) view.findViewById(R.id.imageViewAlbumArt);
			moreOption = (ImageView) view.findViewById(R.id.ivMoreOption);
			mainLayout = (LinearLayout) view.findViewById(R.id.linearLayoutMain);
		}
	}

}
