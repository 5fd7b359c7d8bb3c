/*
 * Shows a song list in a RecyclerView with a linear layout, built by SongAdapter from the public
 * songs, listType and filter fields, which must be set before the view is created. Local
 * broadcasts keep it current: player updates redraw the playing indicator on the visible rows, and
 * a device deletion reloads the sorted songs from the application component and rebuilds the
 * adapter. The first scroll logs one "Page View" analytics event. The receiver is registered while
 * the view is created and unregistered in onDestroy.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.application.TheApplication;
import com.brasavan.vumusic.ui.customview.NpaGridLayoutManager;

import java.util.ArrayList;

public class SongsFragment extends Fragment {
    private Context context;
    private RecyclerView recyclerView;
    NpaGridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    private SongAdapter adapter;
    private AlertView noDataView;
    /**
     * May be null; setupAdapter shows the "music" no-data alert only for a non-null empty list, so
     * a null list leaves the recycler view visible.
     */
    public ArrayList<Song> songs;
    private TheApplication application;
    private View rootView;
    public ListType listType = ListType.SONG;
    public String filter = "";
    /**
     * Per-instance flag, so a new fragment instance logs its page view again.
     */
    public boolean pageViewLogged;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because setup uses context for the layout managers, the alert view and the
        // broadcast manager; onAttach runs before onCreateView.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_songs_list, container, false);
        // rootView must be assigned first, since findViews looks up the recycler view inside it.
        setup();
        return rootView;
    }

    private void setup() {
        // Order matters: findViews sets recyclerView and noDataView, and the managers and
        // application must exist before setupAdapter passes them on.
        findViews();
        gridLayoutManager = new NpaGridLayoutManager(context, 3);
        linearLayoutManager = new LinearLayoutManager(context);
        loadApplication();
        setupAdapter();
        registerReceiver();
        setupScrollTracking();
    }

    private void setupScrollTracking() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The page view is reported once, on the first scroll
                if (!pageViewLogged) {
                    pageViewLogged = true;
                    AnalyticsEvent appLaunch = new AnalyticsEvent();
                    appLaunch.setScreenName("Songs");
                    appLaunch.setNonInteraction(true);
                    Analytics.logEvent(context, "Page View", appLaunch);
                }
            }
        });
    }

    private void loadApplication() {
        application = (TheApplication) getActivity().getApplication();
    }

    private void setupAdapter() {
            recyclerView.setLayoutManager(linearLayoutManager);
            // Each call creates a new adapter from the current songs and replaces the old one; the
            // deletion broadcast relies on this to rebuild the list.
            adapter = new SongAdapter(getActivity(), songs, application, false, listType, filter,false);
            recyclerView.setAdapter(adapter);

        if (songs != null && songs.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noDataView.showAlertType("music");
        }
    }

    private void findViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvSongs);
        noDataView = new AlertView(context, rootView);
    }

    private void registerReceiver() {
        // Unregistering first prevents a second registration of the same receiver if setup runs
        // again for a new view; any exception is caught and printed.
        unregisterReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updatePlayer");
        intentFilter.addAction("updatePlayerPause");
        intentFilter.addAction("songDeletedFromDevice");
        // LocalBroadcastManager delivers only intents sent through it inside this process.
        LocalBroadcastManager.getInstance(context).registerReceiver(playerReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(playerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("updatePlayer") || intent.getAction().equals("updatePlayerPause")) {
                // Marks the currently playing song among the visible rows
                try {
                    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    // Loops over adapter positions, while getChildAt takes an index among the
                    // attached children: with first 5 and last 9, children 0 to 4 are read.
                    for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                        try {
                            ImageView imageView = (ImageView) recyclerView.getChildAt(i - firstVisibleItemPosition).findViewById(R.id.ivPlaying);
                            if (adapter.getSong(i).equals(application.getComponent().getCurrentSong())) {
                                // The playing flag is set on the playing row and cleared on every
                                // other visible row.
                                adapter.getSong(i).setPlaying(true);
                                imageView.setVisibility(View.VISIBLE);
                                // A paused player shows the static pause image. A playing one
                                // loads R.raw.audio through a GlideDrawableImageViewTarget, which
                                // lets Glide run animated drawables in the view.
                                if (!application.getComponent().isPlaying())
                                    Glide.with(context).load(R.drawable.song_pause_image).into(imageView);
                                else {
                                    GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imageView);
                                    Glide.with(context).load(R.raw.audio).into(imageViewTarget);
                                }

                            } else {
                                adapter.getSong(i).setPlaying(false);
                                imageView.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("songDeletedFromDevice".equalsIgnoreCase(intent.getAction())) {
                // Fetches the sorted song list again after a deletion; setupAdapter then shows it
                // or, if it is empty, the no-data alert.
                songs = application.getComponent().getSortedSongs();
                setupAdapter();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver stays registered until the fragment itself is destroyed, not only its view.
        unregisterReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
