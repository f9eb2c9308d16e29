/*
 * Runs the app under Robolectric against the stub server and holds the helpers that the tests
 * share. host() starts a server and points ServiceGenerator and storage at it, and Host wraps that
 * as a JUnit rule. await drives the paused main looper while real time passes. firstPage uses it
 * to wait until a tab's loading row is gone, and rows binds every row to read its text.
 */
package com.veldedex.cricketwallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.veldedex.network.ServiceGenerator;

import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.WallpaperServer;

/**
 * The start: runs the launcher Tabs_Activity in Robolectric, Android's host here, against the stub
 * wallpaper server on a free port of this machine, and prints what each tab shows once its first
 * page is in. The tests take their host from here too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server and URL must be in place before the activity is built, since its tabs start
        // loading as it starts.
        WallpaperServer server = host();
        System.out.println("Wallpaper server at " + server.url());
        Tabs_Activity activity = Robolectric.buildActivity(Tabs_Activity.class).setup().get();
        for (Fragment tab : new Fragment[]{activity.top_fragment, activity.latest_fragment}) {
            System.out.println(tab.getClass().getSimpleName() + ":");
            List<String> rows = firstPage(tab);
            for (int i = 0; i < rows.size(); i++)
                System.out.println("  " + i + "  " + rows.get(i));
        }
        server.stop();
    }

    /**
     * The host's part: the stub server here, with the app pointed at it, and storage as on a
     * phone running a targetSdk-25 app, its public folders inside external storage.
     */
    static WallpaperServer host() throws IOException {
        WallpaperServer server = new WallpaperServer(0);
        ServiceGenerator.API_BASE_URL = server.url();
        // With storage mounted and legacy, getExternalStoragePublicDirectory of Pictures resolves
        // to a Pictures folder under the external storage root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        return server;
    }

    /** The host around each test: host() before it, and the server stopped after it. */
    static class Host extends ExternalResource {
        WallpaperServer server;

        @Override
        protected void before() throws IOException {
            server = host();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Lets the main thread run until the condition holds, for ten seconds at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms make the ten seconds. Each round moves the main looper's clock 20 ms
        // to run posted callbacks, then sleeps 20 ms of real time so the server and network
        // threads can answer. On timeout it returns quietly, leaving the caller's assertion to
        // fail.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The rows of a tab once no loading row ends it. */
    static List<String> firstPage(Fragment tab) throws InterruptedException {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) tab.getView()).getAdapter();
        // Type 1 is the loading row, so waiting ends when the last row is something else, or when
        // the list is empty, as after a failed load.
        await(() -> adapter.getItemCount() == 0 || adapter.getItemViewType(adapter.getItemCount() - 1) != 1);
        return rows(tab);
    }

    /** What each row of a tab shows, as the tab's own adapter binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<String> rows(Fragment tab) {
        RecyclerView list = (RecyclerView) tab.getView();
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            // A fresh holder per row, bound outside layout, so rows off screen are read too; type
            // 2 is an ad, and other types are cards.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, type);
            adapter.bindViewHolder(holder, i);
            rows.add(type == 1 ? "loading" : type == 2 ? "ad" : text(holder, R.id.title)
                    + " | views " + text(holder, R.id.views) + " | downloads " + text(holder, R.id.downloads));
        }
        return rows;
    }

    /**
     * The host's part: DownloadManager.Request as Android 10 and later runs it for a targetSdk-25
     * app on legacy storage, making the public folder that the app names; Robolectric's own shadow
     * takes only the standard folders. robolectric.properties names it.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * Robolectric injects the Request that this shadow stands behind, and it is returned so
         * calls chain.
         */
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
            // Apps targeting Q or later, or storage that is not legacy, fall back to the parent
            // shadow.
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q
                    || !Environment.isExternalStorageLegacy())
                return super.setDestinationInExternalPublicDir(dirType, subPath);
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            // A folder that already exists passes; one that cannot be made throws.
            if (!dir.isDirectory() && !dir.mkdirs())
                throw new IllegalStateException("Unable to create directory: " + dir);
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
