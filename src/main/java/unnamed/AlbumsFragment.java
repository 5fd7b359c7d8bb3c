/*
 * Shows songs grouped by album or by genre as a two-column grid, with the caller choosing the data
 * by setting albumsByName and pageTitle before the view is created. onAttach stores the context,
 * then onCreateView inflates the layout and initView fits the RecyclerView with its layout
 * manager, adapter, one-time page-view tracking and a local receiver for "songDeletedFromDevice".
 * That receiver reloads the groups from the app component and refreshes or rebuilds the adapter,
 * and onResume hands the adapter the current groups again. The receiver stays registered from view
 * creation until onDestroy.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.application.TheApplication;
import com.brasavan.vumusic.ui.customview.NpaGridLayoutManager;

import java.util.ArrayList;
import java.util.TreeMap;

public class AlbumsFragment extends Fragment {

    /**
     * Group name mapped to its songs. Because it is a TreeMap, values() yields groups in key
     * order, which is the order the adapter receives them. It must be filled before onCreateView,
     * or no adapter is set.
     */
    public TreeMap<String, ArrayList<Song>> albumsByName;
    private View rootView;
    private RecyclerView recyclerView;
    private Context context;
    private TheApplication app;
    private NpaGridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private AlbumsAdapter albumsAdapter;
    public ListType listType = ListType.ALBUM;
    /**
     * Belongs to the fragment instance rather than the view, so a recreated view does not report a
     * second page view.
     */
    private boolean viewTracked;
    private String pageName;
    /**
     * Compared without regard to case against the albums and genres string resources, both for the
     * analytics label and for which grouping the receiver reloads. It must be non-null before the
     * first scroll or deletion broadcast.
     */
    public String pageTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView =
                inflater.inflate(R.layout.fragment_albums_list, container, false);

        initView();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // initView relies on this context, and onAttach runs before onCreateView, so it is set in
        // time.
        this.context = context;
    }

    private void initView() {
        findRecyclerView();
        loadApp();
        gridLayoutManager = new NpaGridLayoutManager(context, 2);
        linearLayoutManager = new LinearLayoutManager(context);
        // The grid manager is applied, and the single-column manager is kept alongside it.
        recyclerView.setLayoutManager(gridLayoutManager);
        // The transition API exists only from KitKat, and it animates the next layout change of
        // the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(recyclerView);
        }
        // findRecyclerView and loadApp must have run already, since the adapter needs both the
        // list and app.
        setupAdapter();
        setupScrollTracking();
        registerReceiver();
    }

    private void setupAdapter() {
        // With a null or empty map no adapter is set and albumsAdapter stays null, which both
        // onResume and the receiver check before using it.
        if (albumsByName != null && albumsByName.size() > 0) {
            albumsAdapter = new AlbumsAdapter(getActivity(), albumsByName, app, pageTitle);
            albumsAdapter.setHasStableIds(true);
            recyclerView.setAdapter(albumsAdapter);
        }
    }

    private void findRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvAlbum);
    }

    private void loadApp() {
        app = (TheApplication) context.getApplicationContext();
    }

    private void setupScrollTracking() {
        // The page view is reported once, on the first scroll
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (!viewTracked) {

                    // Any title other than the albums string, not just the genres string, is
                    // reported as "Genres".
                    if (pageTitle.equalsIgnoreCase(context.getResources().getString(R.string.albums))) {
                        pageName = "Albums";
                    } else {
                        pageName = "Genres";
                    }

                    viewTracked = true;
                    AnalyticsEvent evt = new AnalyticsEvent();
                    evt.setLabel(pageName);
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

    @Override
    public void onResume() {
        super.onResume();
        if (albumsAdapter != null) {
            // A fresh list of the map's values is built on every resume, in key order.
            albumsAdapter.updateAlbums(new ArrayList<>(albumsByName.values()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void registerReceiver() {
        // Removing any earlier registration first leaves a single registration if initView runs
        // again for a recreated view.
        unregisterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("songDeletedFromDevice");
        LocalBroadcastManager localBroadcaster =
                LocalBroadcastManager.getInstance(context);
        localBroadcaster.registerReceiver(deleteReceiver, filter);
    }

    private void unregisterReceiver() {
        // An exception thrown while unregistering is printed and ignored, so registerReceiver
        // always goes on to register.
        try {
            LocalBroadcastManager localBroadcaster =
                    LocalBroadcastManager.getInstance(context);
            localBroadcaster.unregisterReceiver(deleteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("songDeletedFromDevice".equalsIgnoreCase(intent.getAction())) {
                // The genres page reloads getSongsByGenre and every other page reloads
                // getSongsByAlbum. The existing adapter is given the reloaded groups, so an empty
                // map empties the grid, and a fresh adapter is then built when there are groups.
                if (pageTitle.equalsIgnoreCase(context.getResources().getString(R.string.geners))) {
                    albumsByName = app.getComponent().getSongsByGenre();
                } else {
                    albumsByName = app.getComponent().getSongsByAlbum();
                }
                if (albumsAdapter != null) {
                    albumsAdapter.updateAlbums(new ArrayList<>(albumsByName.values()));
                }
                setupAdapter();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The registration outlives the view and ends only when the fragment itself is destroyed.
        unregisterReceiver();
    }
}
