/*
 * Shows the playlists screen as a list whose first four rows are fixed: a new-playlist row, then
 * most played, recently played and favourites. The user's playlists follow these rows. Row
 * position decides both the view type and the behaviour, so playlistNames must follow the layout
 * that reloadPlaylists builds. Tapping a list row opens ActivitySongs with a playlist name and a
 * ListType, and the more button on user playlists opens the TrackActions playlist menu. Creating
 * or changing a playlist calls refreshCallback, which reloads the names from the repository and
 * then notifies the optional listener.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.application.TheApplication;
import com.brasavan.vumusic.ui.activity.ActivitySongs;

import java.util.ArrayList;

public class PlaylistAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	/**
	 * Shared with the caller, because reloadPlaylists clears and refills this same list.
	 */
	private ArrayList<String> playlistNames;
	private TheApplication app;
	private MusicQueueManager playlistRepository;
	private TrackActions playlistMenu;
	/**
	 * May be null; it is told after each confirmed playlist action.
	 */
	private ActionCallback listener;
	private boolean showNewItem;
	private LoadingDialog loadingDialog;
	private PlaylistDialog newPlaylistDialog;

	public PlaylistAdapter(Context context, ArrayList<String> playlistNames, TheApplication app,
			MusicQueueManager playlistRepository, ActionCallback listener, boolean showNewItem) {
		this.context = context;
		this.playlistNames = playlistNames;
		this.app = app;
		this.playlistRepository = playlistRepository;
		this.listener = listener;
		this.showNewItem = showNewItem;
		playlistMenu = new TrackActions(playlistRepository, context);
		// refreshCallback is already set at this point, because field initializers run before the
		// constructor body.
		newPlaylistDialog = new PlaylistDialog(context, null, refreshCallback);
		loadingDialog = new LoadingDialog(context, R.style.MyTheme);
	}

	@Override
	public int getItemViewType(int position) {
		// Position maps to view type: 0 is the new-playlist row (type 0) and 3 is favourites (type
		// 1). Every other position, including most played and recent at 1 and 2, uses type 2.
		switch (position) {
		case 0: {
			return 0;
		}
		case 3: {
			return 1;
		}
		default:
			return 2;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;

		// Each of the three view types gets its own holder class, and types 1 and 2 share the
		// item_playlist layout.
		switch (viewType) {
		case 0: {
			View view = LayoutInflater.from(context).inflate(R.layout.item_new_playlist, parent, false);
			holder = new NewPlaylistViewHolder(view);
			break;
		}
		case 1: {
			View view = LayoutInflater.from(context).inflate(R.layout.item_playlist, parent, false);
			holder = new SimplePlaylistViewHolder(view);
			break;
		}
		case 2: {
			View view = LayoutInflater.from(context).inflate(R.layout.item_playlist, parent, false);
			holder = new PlaylistViewHolder(view);
			break;
		}
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		bindPlaylistHolder(holder, position);
	}

	private void bindPlaylistHolder(RecyclerView.ViewHolder holder, final int position) {

		// Branches on the holder class, which follows from the view type of the position.
		if (holder instanceof NewPlaylistViewHolder) {
			((NewPlaylistViewHolder) holder).albumArt.setImageResource(R.drawable.new_playlist);
			((NewPlaylistViewHolder) holder).title.setText(playlistNames.get(position));
			((NewPlaylistViewHolder) holder).mainLayout.setBackgroundColor(
					ContextCompat.getColor(context, R.color.white));
			((NewPlaylistViewHolder) holder).mainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A fresh dialog is shown on each tap, with refreshCallback so that the list
					// reloads after it.
					new PlaylistDialog(context, null, refreshCallback).show();
				}
			});
		} else if (holder instanceof SimplePlaylistViewHolder) {
			((SimplePlaylistViewHolder) holder).albumArt.setImageResource(R.drawable.favorite_fill);
			((SimplePlaylistViewHolder) holder).backgroundLayout.setBackgroundColor(ContextCompat.getColor(context,
					R.color.grey_100));
			((SimplePlaylistViewHolder) holder).title.setText(playlistNames.get(position));
			((SimplePlaylistViewHolder) holder).mainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Favourites passes the favourites string as the name rather than the row
					// text, and passes the enum itself as the type extra.
					Intent intentSongs = new Intent(context, ActivitySongs.class);
					intentSongs.putExtra("playlistName", context.getString(R.string.playlist_favourites));
					intentSongs.putExtra("playlistType", ListType.PLAYLISTFAVOURITE);
					context.startActivity(intentSongs);
				}
			});
		} else if (holder instanceof PlaylistViewHolder) {
			// Positions 1 and 2 are the built-in lists, with no more button, a white background
			// and their own icon; user playlists get the button, the playlists icon and a grey
			// background.
			if (position == 1 || position == 2) {
				((PlaylistViewHolder) holder).moreOption.setVisibility(View.GONE);
				((PlaylistViewHolder) holder).albumArt.setImageResource(R.drawable.favorite_fill);
				((PlaylistViewHolder) holder).backgroundLayout.setBackgroundColor(ContextCompat.getColor(context,
						R.color.white));
				if (position == 1) {
					((PlaylistViewHolder) holder).albumArt.setImageResource(R.drawable.most_played);
				} else {
					((PlaylistViewHolder) holder).albumArt.setImageResource(R.drawable.playhistory);
				}
			} else {
				((PlaylistViewHolder) holder).moreOption.setVisibility(View.VISIBLE);
				((PlaylistViewHolder) holder).albumArt.setImageResource(R.drawable.playlists);
				((PlaylistViewHolder) holder).backgroundLayout.setBackgroundColor(ContextCompat.getColor(context,
						R.color.grey_100));
			}
			// Of the rows using this holder, only recently played at position 2 draws the shadow.
			if (position == 2) {
				((PlaylistViewHolder) holder).shadowView.setVisibility(View.VISIBLE);
			} else {
				((PlaylistViewHolder) holder).shadowView.setVisibility(View.GONE);
			}
			((PlaylistViewHolder) holder).title.setText(playlistNames.get(position));

			((PlaylistViewHolder) holder).mainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intentSongs = new Intent(context, ActivitySongs.class);
					// For example, position 5 holds a user playlist, so the intent carries
					// playlistNames.get(5) and PLAYLIST. Positions 1 and 2 carry fixed strings and
					// their own types instead.
					if (position == 1) {
						intentSongs.putExtra("playlistName", context.getString(R.string.playlist_most_played));
						intentSongs.putExtra("playlistType", ListType.MOSTPLAYED);
					} else if (position == 2) {
						intentSongs.putExtra("playlistName", context.getString(R.string.playlist_recent_played));
						intentSongs.putExtra("playlistType", ListType.RECENTPLAYED);
					} else {
						intentSongs.putExtra("playlistName", playlistNames.get(position));
						intentSongs.putExtra("playlistType", ListType.PLAYLIST);
					}
					context.startActivity(intentSongs);
				}
			});
			((PlaylistViewHolder) holder).moreOption.setTag(playlistNames.get(position));
			((PlaylistViewHolder) holder).moreOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Leaves out the built-in rows here even though their button is already
					// hidden.
					if (position != 1 && position != 2) {
						playlistMenu.showPlaylistMenu((String) view.getTag(), refreshCallback, view);
					}
				}
			});
		}
	}

	/**
	 * Reloads the playlists and notifies the listener when a playlist action completes
	 */
	ActionCallback refreshCallback = new ActionCallback() {
		@Override
		public void onConfirm() {
			// Reloading runs before the listener, so the adapter already holds the new names when
			// the listener is called.
			reloadPlaylists();
			if (listener != null) listener.onConfirm();
		}

		@Override
		public void onCancel() {

		}
	};

	/**
	 * Rebuilds the four fixed rows in position order, then appends the repository's names and
	 * redraws everything.
	 */
	public void reloadPlaylists() {
		playlistNames.clear();
		playlistNames.add(context.getString(R.string.playlist_new));
		playlistNames.add(context.getString(R.string.playlist_most_played));
		playlistNames.add(context.getString(R.string.playlist_recent_played));
		playlistNames.add(context.getString(R.string.playlist_favourites));

		// Entries from getPlaylistNames start at position 4. With none, getItemCount is 4.
		playlistNames.addAll(playlistRepository.getPlaylistNames());
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return playlistNames.size();
	}


	/**
	 * Used for positions 1 and 2, and for every position from 4 onward.
	 */
	public static class PlaylistViewHolder extends RecyclerView.ViewHolder {
		public ImageView albumArt;
		public ImageView moreOption;
		public TextView title;
		private LinearLayout mainLayout;
		private LinearLayout backgroundLayout;
		private View shadowView;

		public PlaylistViewHolder(View view) {
			super(view);
			albumArt = (ImageView) view.findViewById(R.id.imageViewAlbumArt);
			moreOption = (ImageView) view.findViewById(R.id.ivMoreOption);
			title = (TextView) view.findViewById(R.id.textViewTitle);
			mainLayout = (LinearLayout) view.findViewById(R.id.linearLayoutMain);
			backgroundLayout = (LinearLayout) view.findViewById(R.id.linearLayoutBackground);
			shadowView = view.findViewById(R.id.shadow_view);
		}
	}

	/**
	 * Used for favourites; the more button and the shadow are hidden once at creation because this
	 * row never shows them.
	 */
	public static class SimplePlaylistViewHolder extends RecyclerView.ViewHolder {
		public ImageView albumArt;
		public TextView title;
		private LinearLayout mainLayout;
		private LinearLayout backgroundLayout;

		public SimplePlaylistViewHolder(View view) {
			super(view);
			albumArt = (ImageView) view.findViewById(R.id.imageViewAlbumArt);
			title = (TextView) view.findViewById(R.id.textViewTitle);
			mainLayout = (LinearLayout) view.findViewById(R.id.linearLayoutMain);
			backgroundLayout = (LinearLayout) view.findViewById(R.id.linearLayoutBackground);
			view.findViewById(R.id.ivMoreOption).setVisibility(View.GONE);
			view.findViewById(R.id.shadow_view).setVisibility(View.GONE);
		}
	}

	/**
	 * Used only for position 0.
	 */
	public static class NewPlaylistViewHolder extends RecyclerView.ViewHolder {
		public ImageView albumArt;
		public TextView title;
		private LinearLayout mainLayout;

		public NewPlaylistViewHolder(View view) {
			super(view);
			albumArt = (ImageView) view.findViewById(R.id.imageViewAlbumArt);
			title = (TextView) view.findViewById(R.id.textViewTitle);
			mainLayout = (LinearLayout) view.findViewById(R.id.linearLayoutMain);
		}
	}

}
