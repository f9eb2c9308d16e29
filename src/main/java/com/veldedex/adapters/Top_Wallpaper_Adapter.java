/*
 * Presents a list of wallpaper cards with ad slots and a loading row mixed in, all read from one
 * list that the caller owns. Scrolling close to the end triggers the load-more listener with the
 * current row count. After that, no new request is made until setLoaded clears the pending flag.
 * Rows are typed by position and content: null entries are the loading row and indexes where i % 5
 * == 2 are ads. The create and bind methods inflate and fill the holder for each type.
 */
package com.veldedex.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.veldedex.cricketwallpapers.Image_Display_Activity;
import com.veldedex.cricketwallpapers.R;
import com.veldedex.models.Wallpaper_Data;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

public class Top_Wallpaper_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


    public final int TYPE_WALLPAPER = 0;
    public final int TYPE_LOAD = 1;
    public final int TYPE_AD = 2;

    /**
     * Being static, these fields are shared by all instances and are overwritten by each new
     * adapter. The list is kept by reference, so the caller's additions show up after it notifies
     * the adapter.
     */
    private static Context mContext;
    private static ArrayList<Object> wallpaperList;
    private OkHttpClient okHttpClient;
    public com.veldedex.utils.OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the moment a page is requested until the caller calls setLoaded. This keeps
     * overlapping requests from being sent.
     */
    private boolean loading;


    /**
     * A scroll that brings the last visible row within this many rows of the end requests more.
     */
    private int lastVisibleItem, totalItemCount, visibleThreshold = 5;
    /**
     * Must be set by the caller. Left at 0 it stops all paging, since rows minus ad slots is never
     * negative.
     */
    public int max_item_count;

    public Top_Wallpaper_Adapter(Context con, ArrayList<Object> wallpapers, RecyclerView recyclerView) {

        mContext = con;
        wallpaperList = wallpapers;
        okHttpClient = new OkHttpClient();

        // Only a LinearLayoutManager or one of its subclasses gets the scroll listener; other
        // layout managers never page.
        if(recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 rows and row 15 visible, 20 <= 15 + 5, so a page is
                    // requested if fewer than max_item_count wallpapers, the rows less the ad
                    // slots at every i % 5 == 2, are loaded.
                    if(!loading && totalItemCount <= (lastVisibleItem+visibleThreshold) && totalItemCount - (totalItemCount + 2) / 5 < max_item_count) {
                        if(onLoadMoreListener!=null) {
                            // The count handed over includes ad slots and the loading row, not
                            // only wallpapers.
                            onLoadMoreListener.onLoadMore(totalItemCount);
                        }
                        // The flag is set whether or not a listener exists, so checks stay blocked
                        // until setLoaded runs.
                        loading=true;
                    }

                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder=null;
        // Chooses a layout from the type that getItemViewType returns. An unrecognised type
        // returns null.
        if(viewType==TYPE_WALLPAPER){

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_card,parent,false);
            viewHolder = new TopWallpaperViewHolder(v);

        } else if(viewType==TYPE_LOAD){

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item,parent,false);
            viewHolder = new ProgressViewHolder(v);

        } else if(viewType==TYPE_AD){

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_view,parent,false);
            viewHolder = new AdViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof TopWallpaperViewHolder){

            // The cast depends on getItemViewType giving the wallpaper type only for non-null rows
            // outside the ad indexes.
            final Wallpaper_Data.Wallpaper wallpaper = (Wallpaper_Data.Wallpaper) wallpaperList.get(position);
            final TopWallpaperViewHolder wallpaperviewholder = (TopWallpaperViewHolder)holder;

            String image_url = "";
            // URLs that already contain this host are used directly. Other values are treated as
            // paths and prefixed with the site base.
            if(wallpaper.image_url.contains("p.imgci.com")){

                image_url = wallpaper.image_url;
            }else {

                image_url = "http://www.espncricinfo.com"+wallpaper.image_url;
            }

            // Glide shows a 10% thumbnail first, cross-fades to the full image, and falls back to
            // the gradient drawable on failure.
            Glide.with(mContext).load(image_url)
                    .error(R.drawable.gradient1).thumbnail(0.1f).crossFade()
                    .into(wallpaperviewholder.thumbnail);

            wallpaperviewholder.title.setText(wallpaper.title);
            wallpaperviewholder.views.setText(""+wallpaper.views);
            wallpaperviewholder.downloads.setText(""+wallpaper.downloads);

            wallpaperviewholder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.d("wallpaper adapter", "position = "+position+"url = "+wallpaper.image_url+"title = "+wallpaper.title );

                    // Opens the detail screen with the unprefixed stored URL, the title and the
                    // id.
                    Intent i = new Intent(mContext, Image_Display_Activity.class);
                    i.putExtra("image_url",wallpaper.image_url);
                    i.putExtra("title",wallpaper.title);
                    i.putExtra("wallpaper_id",wallpaper.id);
                    mContext.startActivity(i);
                }
            });

        }
        else if(holder instanceof ProgressViewHolder){

            // The loading row needs no binding.
        }else{

            // A new ad request is built on every bind, so ads reload whenever a row is recycled.
            AdRequest request = new AdRequest.Builder().build();
            ((AdViewHolder) holder).nativeAdView.loadAd(request);

        }

    }

    /**
     * Call this once a requested page has been added and its loading row removed; otherwise
     * scrolling stays blocked.
     */
    public void setLoaded() {
        loading = false;
    }
    public void setOnLoadMoreListener(com.veldedex.utils.OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Checking for null before the ad index means a loading row placed at an index where i % 5 ==
     * 2 is still shown as loading.
     */
    @Override
    public int getItemViewType(int position) {

        // A null entry is the loading row; every fifth row starting at index 2 is an ad.
        if(wallpaperList.get(position) == null)
            return TYPE_LOAD;

        else if(position%5 == 2)
            return TYPE_AD;
        else
            return TYPE_WALLPAPER;
    }


    @Override
    public int getItemCount() {
        // Every entry counts toward this total: wallpapers, ad slots and the loading row.
        return wallpaperList.size();
    }


    public static class AdViewHolder extends RecyclerView.ViewHolder{

        NativeExpressAdView nativeAdView;
        public AdViewHolder(View v) {
            super(v);

            nativeAdView = (NativeExpressAdView)v.findViewById(R.id.adView);
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder{

        public AVLoadingIndicatorView progressBar;

        public ProgressViewHolder(View v){
            super(v);
            progressBar = (AVLoadingIndicatorView) v.findViewById(R.id.progressBar1);
        }

    }

    public class TopWallpaperViewHolder extends RecyclerView.ViewHolder{

        public TextView title, views, downloads;
        public ImageView thumbnail;

        public TopWallpaperViewHolder(View view) {

            super(view);

            thumbnail = (ImageView)view.findViewById(R.id.img_thumbnail);
            title = (TextView) view.findViewById(R.id.title);
            views = (TextView) view.findViewById(R.id.views);
            downloads = (TextView) view.findViewById(R.id.downloads);

        }
    }


    interface OnLoadMoreListener{

        void onLoadMore();
    }
}
