/*
 * Shows a grid of albums, one cell per album key, each with its cover art and album title. The
 * constructor resolves every key to the first song in that album's list from the application's
 * component. That song supplies the art id, the title and the click target. Tapping a cell opens
 * ActivityAlbumArtistMore in album mode, with a shared-element transition on the cover where the
 * platform supports it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.application.TheApplication;
import com.brasavan.vumusic.ui.activity.ActivityAlbumArtistMore;

import java.util.ArrayList;
import java.util.Set;

public class AlbumGridAdapter extends RecyclerView.Adapter {

	private Context context;
	private TheApplication app;
	private MusicQueueManager dataManager;
	/**
	 * One representative song per album, in the iteration order of the set given to the
	 * constructor.
	 */
	private ArrayList<Song> albums;

	public AlbumGridAdapter(Context mContext, Set<String> albums, TheApplication app) {
		super();
		this.context = mContext;
		this.app = app;
		dataManager = app.getComponent();
		this.albums = new ArrayList<>();
		// Each key must map to a non-empty list in getSongsByAlbum; the first song of that list
		// stands for the whole album.
		for (String key : albums) {
			this.albums.add(dataManager.getSongsByAlbum().get(key).get(0));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createItemHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder item, final int position) {
		bindAlbumView((AlbumItemViewHolder) item, position);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		recycleAlbumHolder((AlbumItemViewHolder) holder);
	}

	/**
	 * Clearing the Glide target cancels any pending art load for the recycled cell, so a late
	 * result cannot land in a cell that is now bound to another album.
	 */
	public void recycleAlbumHolder(AlbumItemViewHolder holder) {
		super.onViewRecycled(holder);
		Glide.clear(holder.albumArt);
	}

	public void bindAlbumView(AlbumItemViewHolder holder, int position) {
		if (albums.size() > 0) {
			final Song item = albums.get(position);

			// The cover comes from the MediaStore album-art content URI for the song's album id;
			// cover_art_1 shows while it loads.
			Glide.with(context).load("content://media/external/audio/albumart/" + item.getAlbumId()).asBitmap()
					.placeholder(R.drawable.cover_art_1).into(holder.albumArt);

			// The cell title is the song's getAlbum value.
			String title = item.getAlbum();
			holder.albumTitle.setText(title);
		}
	}

	/**
	 * Every cell uses the same layout, so type is not consulted.
	 */
	public AlbumItemViewHolder createItemHolder(ViewGroup parent, int type) {
		return inflateAlbumHolder(parent, R.layout.item_artists_album);
	}

	private AlbumItemViewHolder inflateAlbumHolder(ViewGroup parent, int resourceLayout) {
		View view = LayoutInflater.from(parent.getContext()).inflate(resourceLayout, parent, false);

		final AlbumItemViewHolder holder = new AlbumItemViewHolder(view);
		// One listener is attached per created holder rather than per bind. It reads
		// getAdapterPosition at click time, so it names the album the holder currently shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ActivityAlbumArtistMore.class);
				ListType type = ListType.ALBUM;

				intent.putExtra("Name", albums.get(holder.getAdapterPosition()).getAlbum());
				intent.putExtra("EnumValue", type.getCode());

				// Scene transitions need API 21, and below that the activity starts without
				// options. context must be an Activity here because it is cast for the transition.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Pair<View, String>[] pairs = TransitionUtils.createTransitionPairs((Activity) context,
							false, new Pair<>(holder.albumArt,
									context.getString(R.string.album_transition)));

					ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
							pairs);

					context.startActivity(intent, transitionActivityOptions.toBundle());
				} else {
					context.startActivity(intent);
				}
			}
		});
		return holder;
	}

	@Override
	public int getItemCount() {
		return albums.size();
	}

	public static class AlbumItemViewHolder extends RecyclerView.ViewHolder {
		public ImageView albumArt;
		public TextView albumTitle;

		public AlbumItemViewHolder(View view) {
			super(view);
			albumArt = (ImageView) view.findViewById(R.id.item_album_imageview);
			albumTitle = (TextView) view.findViewById(R.id.item_album_title);
		}
	}

}
