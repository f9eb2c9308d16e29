/*
 * Retrofit endpoints: two GET calls fetch a numbered page of top or latest wallpapers, and two
 * POST calls send a wallpaper id as the body to raise its download or view count.
 */
package com.veldedex.network;

import com.veldedex.models.Wallpaper_Data;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WallpaperClient {

    @GET("/wallpaperapp/get_top_images/")
    Call<Wallpaper_Data.Wallpaper_Result> get_top_images(@Query("page") int page);

    @GET("/wallpaperapp/get_latest_images/")
    Call<Wallpaper_Data.Wallpaper_Result> get_latest_images(@Query("page") int page);


    @POST("/wallpaperapp/increment_wallpaper_downloads/")
    Call<ResponseBody> increment_wallpaper_downloads(@Body int wallpaper_id);

    @POST("/wallpaperapp/increment_wallpaper_views/")
    Call<ResponseBody> increment_wallpaper_views(@Body int wallpaper_id);
}
