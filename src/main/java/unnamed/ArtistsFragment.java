/*
 * Lists songs grouped by artist in a single-column RecyclerView, using the artistsByName map the
 * caller sets before the view is created. onAttach stores the context, then onCreateView inflates
 * the layout and initView sets the layout manager, builds the adapter, adds one-time page-view
 * tracking and registers for "songDeletedFromDevice". When that broadcast arrives the groups are
 * reloaded from the app component and a new adapter is built if any remain. onResume hands the
 * existing adapter the current groups, and the receiver is removed only in onDestroy.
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
import com.brasavan.vumusic.ui.customview.NpaGridLayoutManager;

import java.util.ArrayList;
import java.util.TreeMap;

public class ArtistsFragment extends Fragment {

    /**
     * Artist name mapped to that artist's songs. Since it is a TreeMap, values() come out in key
     * order, and the map goes to the adapter as it is.
     */
    public TreeMap<String, ArrayList<Song>> artistsByName;
    private View rootView;
    private RecyclerView recyclerView;
    private Context context;
    private TheApplication app;
    private NpaGridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private ArtistsAdapter artistsAdapter;
    /**
     * Kept for the fragment's lifetime, so the page view is logged at most once per instance.
     */
    private boolean viewTracked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_artists_list, container, false);

        initView();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so initView and the receiver can rely on this
        // context.
        this.context = context;
    }

    private void initView() {
        findRecyclerView();
        gridLayoutManager = new NpaGridLayoutManager(context, 3);
        linearLayoutManager = new LinearLayoutManager(context);
        // The list starts as a single column.
        recyclerView.setLayoutManager(linearLayoutManager);
        // This must come before setupAdapter, because the adapter is given app, and getActivity()
        // is non-null while the view is being created.
        loadApp();
        setupAdapter();
        setupScrollTracking();
        registerReceiver();


    }

    private void setupScrollTracking() {
        // The page view is reported once, on the first scroll
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (!viewTracked) {
                    viewTracked = true;
                    AnalyticsEvent evt = new AnalyticsEvent();
                    evt.setLabel("Artists");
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
        // The adapter is built here whatever the map holds, null or empty included, whereas the
        // deletion path calls this only when groups remain.
        artistsAdapter = new ArtistsAdapter(getActivity(), artistsByName, app);
        recyclerView.setAdapter(artistsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (artistsAdapter != null) {
            // A fresh copy of the values is passed each time, in key order.
            artistsAdapter.updateGroups(new ArrayList<>(artistsByName.values()));
        }
    }

    private void findRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvSongs);
    }

    private void registerReceiver(){
        // Unregistering first keeps a single registration if the view is created again.
        unregisterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("songDeletedFromDevice");
        LocalBroadcastManager localBroadcaster =
                LocalBroadcastManager.getInstance(context);
        localBroadcaster.registerReceiver(deleteReceiver, filter);
    }

    private void unregisterReceiver(){
        // A failure while unregistering is printed and swallowed, so registration still goes
        // ahead.
        try {
            LocalBroadcastManager localBroadcaster =
                    LocalBroadcastManager.getInstance(context);
            localBroadcaster.unregisterReceiver(deleteReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("songDeletedFromDevice".equalsIgnoreCase(intent.getAction())){
                artistsByName = app.getComponent().getSongsByArtist();
                // A null or empty reload leaves the current adapter still showing its previous
                // groups.
                if(artistsByName != null && artistsByName.size() > 0) {
                   setupAdapter();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver stays registered past onDestroyView and is removed only here.
        unregisterReceiver();
    }
}
