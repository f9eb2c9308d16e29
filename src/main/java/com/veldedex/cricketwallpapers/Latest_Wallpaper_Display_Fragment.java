/*
 * Lists the latest wallpapers in a RecyclerView with endless paging, mixing "Ad" string markers
 * among Wallpaper items, and hides the host activity's FAB while scrolling. wallpaperList is
 * shared with the adapter. A null entry is the loading placeholder added before each request and
 * removed first in each callback. update_latest_wallpapers rebuilds the list and adapter and loads
 * page 1, onLoadMore works out the next page, and fabOnClick resets the whole list.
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

import com.veldedex.adapters.Latest_Wallpaper_Adapter;
import com.veldedex.models.Wallpaper_Data;
import com.veldedex.network.ServiceGenerator;
import com.veldedex.network.WallpaperClient;
import com.veldedex.utils.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Latest_Wallpaper_Display_Fragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Holds Wallpaper objects, "Ad" strings and, during a load, a trailing null. The adapter is
     * given this same instance.
     */
    private ArrayList<Object> wallpaperList;
    Latest_Wallpaper_Adapter wallpaperadapter;
    private WallpaperClient wallpaperclient;
    private LinearLayoutManager mLayoutManager;
    /**
     * Only the most recent call is kept, and it is cancelled in onDestroy.
     */
    Call<Wallpaper_Data.Wallpaper_Result> call = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View rootView = inflater.inflate(R.layout.latest_wallpaper_display, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // The FAB belongs to the host activity's layout, not this fragment's view.
        final FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);

        wallpaperclient = ServiceGenerator.createService(WallpaperClient.class);
        // Must follow the recyclerView lookup above, since the update configures it.
        update_latest_wallpapers();


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                if (dy > 0 ||dy<0 && fab.isShown())
                    fab.hide();
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Brings the FAB back once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    fab.show();
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(call != null)
            call.cancel();
    }

    public void load_latest_images(final int page, final List<Object> wallpaperList)
    {
        call = wallpaperclient.get_latest_images(page);

        call.enqueue(new Callback<Wallpaper_Data.Wallpaper_Result>() {
            @Override
            public void onResponse(Call<Wallpaper_Data.Wallpaper_Result> call, Response<Wallpaper_Data.Wallpaper_Result> response) {
                // Assumes the placeholder is the last entry, so every load must be preceded by
                // add(null).
                wallpaperList.remove(wallpaperList.size() - 1);
                wallpaperadapter.notifyDataSetChanged();
                if (response.code() == 200)
                {
                    Wallpaper_Data.Wallpaper_Result result = response.body();
                    List<Wallpaper_Data.Wallpaper> fetched_wallpaper_list = result.results;
                    // Kept on the adapter so onLoadMore can tell whether the server total is known
                    // yet.
                    wallpaperadapter.max_item_count = result.count;
                    if (fetched_wallpaper_list != null) {
                        for (Wallpaper_Data.Wallpaper w : fetched_wallpaper_list) {
                            wallpaperList.add(w);
                        }
                        for(int i=0;i<wallpaperList.size();i++)
                        {
                            // Scans the whole, growing list. For a first page of 20, ads land at
                            // indices 2, 7, 12, 17 and 22, giving 25 rows. On later pages,
                            // positions already holding "Ad" fail the instanceof check and are
                            // skipped.
                            if(i%5 == 2 && wallpaperList.get(i) instanceof Wallpaper_Data.Wallpaper)
                                wallpaperList.add(i,"Ad");
                        }

                        wallpaperadapter.notifyDataSetChanged();
                        wallpaperadapter.setLoaded();
                    }
                }
            }

            @Override
            public void onFailure(Call<Wallpaper_Data.Wallpaper_Result> call, Throwable t) {
                // Removes the placeholder as on success; the toast is skipped if the fragment is
                // detached.
                wallpaperList.remove(wallpaperList.size() - 1);
                wallpaperadapter.notifyDataSetChanged();
                if(getActivity() != null)
                    Toast.makeText(getActivity(),"Check Internet Connection",Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void update_latest_wallpapers(){
        // Without an activity nothing is rebuilt and the old list stays.
        if (getActivity() != null) {
            mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // A fresh list and adapter discard all previously loaded items.
            wallpaperList = new ArrayList<>();
            wallpaperadapter = new Latest_Wallpaper_Adapter(getActivity(), wallpaperList, recyclerView);

            recyclerView.setAdapter(wallpaperadapter);
            wallpaperList.add(null);
            wallpaperadapter.notifyDataSetChanged();
            load_latest_images(1, wallpaperList);

            wallpaperadapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(int item_count) {

                    // Added at once, but the notify and load are posted to run after the current
                    // scroll pass.
                    wallpaperList.add(null);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            wallpaperadapter.notifyDataSetChanged();
                            int page = 1;
                            // Uses page 1 until the server total is known or while only the
                            // placeholder is present. A page of 20 wallpapers fills 25 rows with
                            // its five ad slots.
                            if ((wallpaperadapter.max_item_count != 0) && (wallpaperadapter.getItemCount() > 1))
                                page = (wallpaperadapter.getItemCount())/25 + 1;
                            load_latest_images(page, wallpaperList);
                        }
                    });
                }
            });
        }

    }

    public void fabOnClick(){
        // Detaches the old adapter's listener and clears its total before a new adapter replaces
        // it.
        wallpaperadapter.setOnLoadMoreListener(null);
        wallpaperadapter.max_item_count = 0;
        update_latest_wallpapers();

    }
}
