/*
 * Builds a Retrofit client for the wallpaper server that parses JSON with Gson and posts callbacks
 * to the main thread.
 */
package com.veldedex.network;

import android.os.Handler;
import android.os.Looper;

import com.veldedex.cricketwallpapers.BuildConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the Retrofit clients of the wallpaper server.
 */
public class ServiceGenerator {

    /**
     * The wallpaper server. A run on this machine points it at a server here.
     */
    public static String API_BASE_URL = BuildConfig.URL;

    /**
     * A new Retrofit on each call, reading API_BASE_URL at that moment, so a changed URL affects
     * only services made later.
     */
    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch the views, so they run on the main thread.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        return retrofit.create(serviceClass);
    }
}
