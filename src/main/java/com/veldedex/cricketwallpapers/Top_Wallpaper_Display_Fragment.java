/*
 * Shows a paged, vertically scrolling list of top wallpapers with an ad row mixed in after every
 * few items, and hides the activity's floating button while the list scrolls. onCreateView builds
 * the service client, then update_top_wallpapers creates a fresh list and adapter and asks
 * load_top_images for page 1. The adapter's load-more callback requests the later pages. The
 * shared list holds wallpapers, "Ad" strings and a null loading row that each request appends
 * before it starts and each response removes. fabOnClick resets the adapter and reloads from the
 * first page.
 */
package com.veldedex.cricketwallpapers;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.veldedex.adapters.Top_Wallpaper_Adapter;
import com.veldedex.models.Wallpaper_Data;
import com.veldedex.network.ServiceGenerator;
import com.veldedex.network.WallpaperClient;
import com.veldedex.utils.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Top_Wallpaper_Display_Fragment extends Fragment {

    private RecyclerView recyclerView;
    Top_Wallpaper_Adapter wallpaperadapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Rows shown by the adapter: Wallpaper items, "Ad" markers and, while a request is pending, a
     * trailing null.
     */
    private ArrayList<Object> wallpaperList;

    private WallpaperClient wallpaperclient;

    /**
     * Most recent request; each load overwrites it, and onDestroy cancels only this one.
     */
    Call<Wallpaper_Data.Wallpaper_Result> call = null;

    public Top_Wallpaper_Display_Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.top_wallpaper_display, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Looked up in the hosting activity's layout, not in rootView.
        final FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        // create instance for the Wallpaper client
        wallpaperclient = ServiceGenerator.createService(WallpaperClient.class);

        // Must follow the creation of wallpaperclient, since the first page load uses it.
        update_top_wallpapers();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 || dy < 0 && fab.isShown()) {
                    fab.hide();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fab.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (call != null) {
            call.cancel();
        }
    }

    public void load_top_images(int page, final List<Object> wallpaperList) {
        call = wallpaperclient.get_top_images(page);

        call.enqueue(new Callback<Wallpaper_Data.Wallpaper_Result>() {
            @Override
            public void onResponse(Call<Wallpaper_Data.Wallpaper_Result> call, Response<Wallpaper_Data.Wallpaper_Result> response) {
                // Drops the trailing null row appended before this request, whatever the response
                // code.
                wallpaperList.remove(wallpaperList.size() - 1);
                wallpaperadapter.notifyDataSetChanged();
                if (response.code() == 200) {
                    Wallpaper_Data.Wallpaper_Result result = response.body();
                    List<Wallpaper_Data.Wallpaper> fetched_wallpaper_list = result.results;
                    // Total count from the server; a nonzero value lets the load-more callback
                    // compute a page number past 1.
                    wallpaperadapter.max_item_count = result.count;
                    if (fetched_wallpaper_list != null) {
                        for (Wallpaper_Data.Wallpaper w : fetched_wallpaper_list)
                            wallpaperList.add(w);
                        // add ad
                        for (int i = 0; i < wallpaperList.size(); i++) {
                            // Inserting at i pushes the wallpaper to i+1, so rows 2, 7, 12 and so
                            // on hold ads; rows that already hold an "Ad" string from an earlier
                            // page are skipped.
                            if (i % 5 == 2 && wallpaperList.get(i) instanceof Wallpaper_Data.Wallpaper) {
                                wallpaperList.add(i, "Ad");
                            }
                        }
                        wallpaperadapter.notifyDataSetChanged();
                        wallpaperadapter.setLoaded();
                    }
                }
            }

            @Override
            public void onFailure(Call<Wallpaper_Data.Wallpaper_Result> call, Throwable t) {
                wallpaperList.remove(wallpaperList.size() - 1);
                wallpaperadapter.notifyDataSetChanged();
                // The callback can arrive after the fragment is detached, when getActivity returns
                // null.
                if(getActivity()!=null)
                    Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does nothing when no activity is attached. Replaces the layout manager, list and adapter, so
     * any earlier rows are discarded.
     */
    public void update_top_wallpapers() {
        if (getActivity() != null) {
            mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            wallpaperList = new ArrayList<Object>();
            wallpaperadapter = new Top_Wallpaper_Adapter(getActivity(), wallpaperList, recyclerView);
            recyclerView.setAdapter(wallpaperadapter);

            wallpaperList.add(null);
            wallpaperadapter.notifyDataSetChanged();
            load_top_images(1, wallpaperList);

            wallpaperadapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(int item_count) {
                    wallpaperList.add(null);
                    // Defers the notify and the request to the view's message queue rather than
                    // running them inside the adapter's callback.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            wallpaperadapter.notifyDataSetChanged();
                            int page = 1;
                            // Falls back to page 1 while the count is unknown or the list holds
                            // only the loading row.
                            if (wallpaperadapter.max_item_count != 0 && (wallpaperadapter.getItemCount() > 1)) {
                                // A page of 20 wallpapers fills 25 rows with its five ad slots, so
                                // integer division gives the next page. For example, 51 rows (two
                                // pages and the loading row) give page 3.
                                page = (wallpaperadapter.getItemCount() / 25) + 1;
                            }
                            load_top_images(page, wallpaperList);
                        }
                    });
                }
            });
        }
    }


    public void fabOnClick() {
        // Clears the old adapter's listener and count before update_top_wallpapers builds a new
        // adapter and loads page 1 again.
        wallpaperadapter.setOnLoadMoreListener(null);
        wallpaperadapter.max_item_count = 0;
        update_top_wallpapers();
    }
}
