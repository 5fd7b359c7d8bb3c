/*
 * Shows a vertical list of four fixed entries (new, most played, recently played, favourites)
 * followed by the saved playlist names. onAttach stores the context, then onCreateView inflates
 * the layout and initView sets the layout manager, builds the adapter and adds one-time page-view
 * tracking. Each onResume registers a local receiver for "playlistCreated", which is removed in
 * onDestroyView, and every broadcast it gets rebuilds the whole list and a new adapter.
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

import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.application.TheApplication;

import java.util.ArrayList;

public class PlaylistsFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private Context context;
    private TheApplication app;
    /**
     * Held by the fragment instance, so a recreated view does not log the page view a second time.
     */
    private boolean viewTracked;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView =
                inflater.inflate(R.layout.fragment_playlists_list, container, false);

        initView();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before onCreateView runs, since setupAdapter reads strings through it.
        this.context = context;
    }

    private void initView() {
        findRecyclerView();
        // app must be loaded before setupAdapter, which reads playlist names from its component.
        loadApp();
        setupAdapter();
        setupScrollTracking();

    }

    private void setupScrollTracking() {
        // The page view is reported once, on the first scroll
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(!viewTracked) {
                    viewTracked = true;
                    AnalyticsEvent evt = new AnalyticsEvent();
                    evt.setLabel("Playlists");
                    evt.setInteractive(true);
                    Analytics.logEvent(context, "Page View", evt);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void loadApp() {
        app =
                (TheApplication) getActivity().getApplication();
    }

    private void setupAdapter() {
        // Fixed entries first, then the user's playlists
        ArrayList<Object> items = new ArrayList<>();
        items.add(context.getString(R.string.playlist_new));
        items.add(context.getString(R.string.playlist_most_played));
        items.add(context.getString(R.string.playlist_recent_played));
        items.add(context.getString(R.string.playlist_favourites));
        // The saved names come after the four fixed strings, so with playlists "A" and "B" the
        // list holds six items and "A" sits at position 4.
        items.addAll(app.getComponent().getPlaylistNames());
        // The adapter receives this list as built, so it sees later playlists only when
        // setupAdapter runs again and replaces it.
        PlaylistAdapter playlistAdapter =
                new PlaylistAdapter(context, items, app, app.getComponent(), null, true);
        recyclerView.setAdapter(playlistAdapter);
    }

    private void findRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume; the unregister-first step keeps a single registration, and
        // because nothing unregisters in onPause the receiver stays live while the fragment is
        // paused.
        registerReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone, so later broadcasts no longer rebuild a list that has been torn down.
        unregisterReceiver();
    }

    private void registerReceiver(){
        // Any earlier registration is dropped, so repeated resumes do not deliver the broadcast
        // twice.
        unregisterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("playlistCreated");
        LocalBroadcastManager localBroadcaster =
                LocalBroadcastManager.getInstance(context);
        localBroadcaster.registerReceiver(refreshReceiver, filter);
    }

    private void unregisterReceiver(){
        // An exception from unregistering, including one on the very first call, is printed and
        // ignored.
        try {
            LocalBroadcastManager localBroadcaster =
                    LocalBroadcastManager.getInstance(context);
            localBroadcaster.unregisterReceiver(refreshReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is not checked, since the filter only lets "playlistCreated" through.
            setupAdapter();
        }
    };
}
