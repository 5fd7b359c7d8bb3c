/*
 * Lists album groups as cards with cover art, a title line, a subtitle line and an optional song
 * count; when category matches the localized genres string, it lists genre groups instead. Groups
 * come from the values of a TreeMap, so they appear in key order, and updateAlbums can swap in
 * another list. Each card's more-options button opens the TrackActions song menu for the whole
 * group and, on confirm, rebuilds the groups from the map. Tapping the card opens
 * ActivityAlbumArtistMore for that album or genre.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.application.TheApplication;
import com.brasavan.vumusic.ui.activity.ActivityAlbumArtistMore;
import com.brasavan.vumusic.ui.customview.SquareImageView;

import java.util.ArrayList;
import java.util.TreeMap;

//Custom Adapter
public class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private TheApplication app;
	private MusicQueueManager dataManager;
	private LayoutInflater inflater;
	private TrackActions menuHelper;

	private String logTag = "AdapterAlbums";
	/**
	 * Per-row song lists; row n shows the first song of albumGroups.get(n).
	 */
	private ArrayList<ArrayList<Song>> albumGroups;
	/**
	 * Kept so that a confirmed menu action can rebuild albumGroups from it.
	 */
	private TreeMap<String, ArrayList<Song>> albumsByKey;
	/**
	 * Compared against the genres string on each bind and each click to choose between album mode
	 * and genre mode.
	 */
	private String category;

	public AlbumsAdapter(Context context, TreeMap<String, ArrayList<Song>> albumsByKey, TheApplication app,
			String category) {
		this.albumsByKey = albumsByKey;
		this.context = context;
		this.category = category;
		inflater = LayoutInflater.from(context);
		albumGroups = new ArrayList<>(albumsByKey.values());

		this.app = app;
		dataManager = app.getComponent();
		menuHelper = new TrackActions(app.getComponent(), context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_albums_adapter, parent, false);
		return new AlbumViewHolder(view);
	}

	/**
	 * Replaces the list reference without copying and redraws every row; a later menu confirm
	 * discards it in favour of the map's values.
	 */
	public void updateAlbums(ArrayList<ArrayList<Song>> albumGroups) {
		this.albumGroups = albumGroups;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// An empty group returns before any view is set or any listener is attached.
		if (albumGroups.get(position).size() == 0) return;
		Song song = albumGroups.get(position).get(0);

		// category is compared without regard to case against the localized genres string. In
		// genres mode the row shows the genre name and the group size, and the count label is
		// hidden.
		if (!category.equalsIgnoreCase(context.getResources().getString(R.string.geners))) {
			((AlbumViewHolder) holder).albumName.setText(song.getAlbum());
			((AlbumViewHolder) holder).artistName.setText(song.getArtist());
			((AlbumViewHolder) holder).songCount.setVisibility(View.VISIBLE);
			((AlbumViewHolder) holder).songCount.setText(dataManager.getSongCountLabel(context, song.getAlbum()));
		} else {
			((AlbumViewHolder) holder).songCount.setVisibility(View.GONE);
			((AlbumViewHolder) holder).albumName.setText(song.getGenre());
			((AlbumViewHolder) holder).artistName.setText(albumGroups.get(position).size() + " Songs");
		}

		// In both modes the art is the cover of the first song's album, so a genre card shows an
		// album cover.
		Glide.with(context).load("content://media/external/audio/albumart/" + song.getAlbumId()).asBitmap()
				.placeholder(R.drawable.cover_art_1).into(((AlbumViewHolder) holder).albumArt);

		((AlbumViewHolder) holder).moreOption.setTag(albumGroups.get(position));
		((AlbumViewHolder) holder).moreOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button's tag is the row's full song list, and showSongMenu receives it as
				// its subject. The menu type is ALBUM unless the adapter is in genres mode.
				ListType type = ListType.ALBUM;

				if (category.equalsIgnoreCase(context.getResources().getString(R.string.geners))) type = ListType
						.GENERS;

				menuHelper.showSongMenu(view.getTag(), type, false, new ActionCallback() {
					@Override
					public void onConfirm() {
						// After a confirmed action the list is rebuilt from albumsByKey in key
						// order, which picks up any changes the menu made to the map, and all rows
						// rebind.
						albumGroups = new ArrayList<>(albumsByKey.values());
						notifyDataSetChanged();
					}

					@Override
					public void onCancel() {

					}
				}, view);
			}
		});

		((AlbumViewHolder) holder).cardView.setTag(holder);
		((AlbumViewHolder) holder).cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// position was captured at bind time, so this reads whichever group sits at that
				// index when the card is clicked; an empty group starts nothing.
				if (albumGroups.get(position).size() == 0) return;

				Intent intent = new Intent(context, ActivityAlbumArtistMore.class);
				ListType type = ListType.ALBUM;

				// The default Name is the first song's album. Genres mode overwrites it with the
				// genre name under the same key.
				intent.putExtra("Name", albumGroups.get(position).get(0).getAlbum());

				if (category.equalsIgnoreCase(context.getResources().getString(R.string.geners))) {
					type = ListType.GENERS;
					intent.putExtra("Name", albumGroups.get(position).get(0).getGenre());
				}

				intent.putExtra("EnumValue", type.getCode());

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// The card's tag is its own holder, which gives the listener the album art
					// view for the shared-element transition; context must be an Activity for the
					// casts.
					Pair<View, String>[] pairs = TransitionUtils.createTransitionPairs((Activity) context,
							false, new Pair<>(((AlbumViewHolder) view.getTag()).albumArt,
									context.getString(R.string.album_transition)));

					ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
							pairs);

					context.startActivity(intent, transitionActivityOptions.toBundle());
				} else {
					context.startActivity(intent);
				}
			}
		});
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an id follows the index and not the group shown there.
		return position;
	}

	@Override
	public void setHasStableIds(boolean hasStableIds) {
		// Only delegates to the base class.
		super.setHasStableIds(hasStableIds);
	}

	@Override
	public int getItemCount() {
		return albumGroups.size();
	}

	/**
	 * Holds the card's views, looked up once for each inflated card.
	 */
	static class AlbumViewHolder extends RecyclerView.ViewHolder {
		private TextView albumName;
		private TextView artistName;
		private SquareImageView albumArt;
		private ImageView moreOption;
		private TextView songCount;
		private CardView cardView;
		private LinearLayout descLayout;

		public AlbumViewHolder(View view) {
			super(view);
			albumName = (TextView) view.findViewById(R.id.textViewAlbumName);
			artistName = (TextView) view.findViewById(R.id.textViewArtistName);
			songCount = (TextView) view.findViewById(R.id.textViewSongs);
			albumArt = (SquareImageView) view.findViewById(R.id.imageViewAlbumArt);
			moreOption = (ImageView) view.findViewById(R.id.ivMoreOption);
			cardView = (CardView) view.findViewById(R.id.card_view);
			descLayout = (LinearLayout) view.findViewById(R.id.llDesc);
		}
	}

}
