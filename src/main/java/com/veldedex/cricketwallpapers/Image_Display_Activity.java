/*
 * Shows one wallpaper full-screen through Glide and offers download, set-as-wallpaper and share
 * buttons, and reports views and downloads to the wallpaper server. Download and wallpaper taps
 * both go through downloadByType. On API 23 and above that first passes a storage permission
 * check. downloadByType then either queues a DownloadManager request or reuses the file already on
 * disk, and shows an interstitial if one is loaded. The is_download and is_wallpaper flags, set by
 * the button handlers, are read by DownloadData, the ad close listener and the onComplete
 * receiver. The receiver opens the wallpaper chooser once a download finishes and clears both
 * flags. Share reads share_url, which get_share_url fills asynchronously from the redirect chain.
 */
package com.veldedex.cricketwallpapers;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.veldedex.network.ServiceGenerator;
import com.veldedex.network.WallpaperClient;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Image_Display_Activity extends Activity {

    String image_url;
    ImageView image_view;
    String title;
    int wallpaper_id;
    /**
     * Set by a button handler before its action starts. Cleared by DownloadData when the file
     * already exists, or by onComplete when the queued download ends.
     */
    boolean is_download = false;
    boolean is_wallpaper = false;
    DownloadManager downloadManager;
    private InterstitialAd mInterstitialAd;
    /**
     * Written on an OkHttp worker thread by the interceptor and read on the main thread by
     * share(), hence volatile.
     */
    public volatile String share_url = "";
    private WallpaperClient wallpaperclient;
    /**
     * Set in DownloadData to the title's hashCode plus ".png". It can start with a minus sign when
     * the hash is negative.
     */
    String image_file_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.image_display);

        // The intent must carry "image_url"; a missing extra gives null and the contains call
        // below throws.
        image_url = getIntent().getStringExtra("image_url");
        // URLs not on the image host are treated as site-relative paths and given a fixed host
        // prefix, so "/a.jpg" becomes that host followed by "/a.jpg".
        if (!image_url.contains("p.imgci.com")){
            image_url = "http://www.espncricinfo.com"+image_url;
        }
        title = getIntent().getStringExtra("title");
        // Falls back to 0 when the extra is absent, and that id is still sent to the counters.
        wallpaper_id = getIntent().getIntExtra("wallpaper_id",0);
        wallpaperclient = ServiceGenerator.createService(WallpaperClient.class);
        TextView title_text = (TextView) findViewById(R.id.text_name);
        title_text.setText(title);
        image_view = (ImageView) findViewById(R.id.image);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // A 10% size thumbnail shows first and cross-fades to the full image; the gradient
        // drawable replaces it on failure.
        Glide.with(getApplicationContext()).load(image_url)
                .error(R.drawable.gradient1)
                .thumbnail(0.1f)
                .crossFade()
                .into(image_view);

        try {
            // Only enqueues a request, so share_url may still be empty or the direct URL if share
            // is tapped right away.
            get_share_url(image_url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ImageButton download_button = (ImageButton)findViewById(R.id.image_download);
        ImageButton wallpaper_button = (ImageButton)findViewById(R.id.image_wallpaper);
        ImageButton share_button = (ImageButton)findViewById(R.id.image_share);
        download_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                is_download = true;
                download(image_url,title);
                // increment_downloads also sends a view increment, so each button tap makes two
                // server calls.
                increment_downloads();
            }
        });
        wallpaper_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                is_wallpaper = true;
                set_wallpaper(image_url,title);
                increment_downloads();
            }
        });
        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
                increment_downloads();
            }
        });
        increment_views();
        initAds();
        App.getInstance().addActivity(this);
        // Paired with the unregisterReceiver call in onDestroy; completion broadcasts arrive only
        // while this activity exists.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().removeActivity();
        unregisterReceiver(onComplete);
    }

    public void initAds() {

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
        // Loading starts before the listener is attached. onAdClosed requests a fresh ad, so one
        // can be ready for the next action.
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new Interstitial_Ad_listener());
    }

    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);

    }


    public void download(String image_url, String title)
    {
        // Below API 23 the storage permission is granted at install time, so the download starts
        // directly.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            downloadByType(image_url,title);
        else
            requestPermission(1,0,image_url,title);
    }

    public void set_wallpaper(String image_url,String title)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            downloadByType(image_url,title);
        else
            requestPermission(1,1,image_url,title);
    }
    public void share()
    {
        // If no image-host URL was captured, the message ends with "at " and no link.
        String shareBody = "Please find the image at " + share_url;
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_link)));

    }

    //region Permission
    private void requestPermission(int permissionCode,int type, String image_url, String title)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Only code 1 is handled; any other code does nothing.
            switch (permissionCode)
            {
                case 1:
                    // When the permission is missing, the result arrives in
                    // onRequestPermissionsResult, which retries with the activity's own image_url
                    // and title.
                    if ((checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
                    else
                        downloadByType(image_url,title);
                    break;
            }
        }
    }

    /**
     * Returns the DownloadManager id, or 0 when no request was queued because the file already
     * exists.
     */
    private long DownloadData(Uri uri,String title) {

        long downloadReference;
        DownloadManager.Request request = new DownloadManager.Request(uri);

        //Setting title of request
        request.setTitle("Data Download");

        //Setting description of request
        request.setDescription("Android Data download using DownloadManager.");
        image_file_name = title.hashCode() + ".png";
        // Must match the location chosen by setDestinationInExternalPublicDir below, or an
        // existing file would never be found.
        String path = Environment.getExternalStorageDirectory().getPath() + "/CricketWallpapers/" + image_file_name;
        Log.d("Image_Display","Image path = "+path);
        File f = new File(path);

        // An existing file gets no completion broadcast, so the flags are cleared here. A repeated
        // tap with the same title lands here: download shows a toast and wallpaper opens the
        // chooser at once.
        if (f.exists()) {
            if(is_download)
                Toast.makeText(getApplicationContext(),"Image Already Downloaded",Toast.LENGTH_SHORT).show();
            else if(is_wallpaper)
            {
                Uri wallpaper_uri = Uri.fromFile(f);
                wallpaperIntent(wallpaper_uri);
            }
            is_download = false;
            is_wallpaper = false;
            downloadReference = 0;
        } else {
            // The finish of this request is handled by onComplete.
            request.setDestinationInExternalPublicDir("CricketWallpapers", image_file_name);
            downloadReference = downloadManager.enqueue(request);
        }

        return downloadReference;


    }

    public void wallpaperIntent(Uri file){
        // Asks the media scanner to index the file before the chooser opens.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, file));
        // ACTION_ATTACH_DATA with an image type lets the user pick an app that applies the image,
        // such as a wallpaper setter.
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(file, "image/jpg");
        intent.putExtra("mimeType", "image/jpg");
        startActivity(Intent.createChooser(intent, getString(R.string.feedback_choose_wallpaper_app)));
    }

    class Interstitial_Ad_listener  extends AdListener {
        @Override
        public void onAdLoaded() {

        }
        @Override
        public void onAdFailedToLoad(int errorcode) {

        }
        @Override
        public void onAdClosed() {
            // Shows the toast only if is_download is still set when the ad closes. If the file
            // already existed, DownloadData cleared the flag and no toast appears.
            if (is_download)
                Toast.makeText(getApplicationContext(),"Image downloaded successfully to Cricket Wallpapers folder",Toast.LENGTH_SHORT).show();
            // A shown interstitial cannot be shown again, so a new one is loaded for the next
            // action.
            requestNewInterstitial();
        }
    }

    /**
     * The download is queued before the ad is shown, so it runs while the ad covers the screen.
     */
    public void downloadByType(String image_url,String title)
    {
        Uri image_uri = Uri.parse(image_url);
        DownloadData(image_uri,title);
        if(mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            Log.d("Image_Display", "showing ads");
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permission, @NonNull int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);

        for (int i = 0; i < permission.length; i++) {
            // Any permission name other than WRITE_EXTERNAL_STORAGE keeps -1 and matches neither
            // switch.
            int permissionId = -1;
            switch (permission[i]) {
                case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    permissionId = 0;
                    break;
            }

            switch (permissionId) {
                case 0:
                    if (grantResult[i] == PackageManager.PERMISSION_GRANTED)
                        downloadByType(image_url,title);
                    break;
            }
        }
    }
    //end region;

    BroadcastReceiver onComplete  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                DownloadManager.Query query = new DownloadManager.Query();
                // The id of the finished download, used to fetch just that row.
                long lastDownload = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                query.setFilterById(lastDownload);
                Cursor c = downloadManager.query(query);
                // If the row is gone, the flags stay set.
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        if(is_wallpaper)
                        {
                            // COLUMN_LOCAL_URI points at the saved file, which the chooser
                            // receives.
                            String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            Uri image_uri = Uri.parse(uriString);
                            wallpaperIntent(image_uri);
                        }
                    }
                    // The flags are cleared on failure too, so they don't carry over to the next
                    // action.
                    is_download = false;
                    is_wallpaper = false;
                }
                // Closed whether or not a row was found.
                c.close();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // If this is the only tracked activity, back opens the tab screen instead of leaving the
        // app.
        if(App.getInstance().getActivityCount() > 1)
            super.onBackPressed();
        else{
            Intent intent = new Intent(this,Tabs_Activity.class);
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * A direct image-host URL is stored at once. Otherwise the URL is fetched, and the network
     * interceptor sees each redirect hop, storing the hop on the image host. For example, a site
     * path that redirects to an image-host URL leaves share_url as that URL.
     */
    public void get_share_url(String url) throws IOException {
        if (url.contains("p.imgci.com")) {
            share_url = url;
        }
        // Capture the redirected image host as the share link
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    if(chain.request().url().toString().contains("p.imgci.com"))
                    {
                        share_url = chain.request().url().toString();
                    }
                    return chain.proceed(chain.request());
                }
            }).build();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the visited URLs matter, so the body is closed unread. A failure leaves
                // share_url unchanged.
                response.close();
            }
        });

    }

    public void increment_downloads()
    {
        increment_views();
        // Fire-and-forget: success and failure are both ignored.
        retrofit2.Call<ResponseBody> call = wallpaperclient.increment_wallpaper_downloads(wallpaper_id);
        // Asynchronously execute the request and notify the method
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response)
            {
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    public void increment_views()
    {
        // Same fire-and-forget pattern as increment_downloads, sending only the view count.
        retrofit2.Call<ResponseBody> call = wallpaperclient.increment_wallpaper_views(wallpaper_id);
        // Asynchronously execute the request and notify the method
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response)
            {

            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
            }
        });
    }

}
