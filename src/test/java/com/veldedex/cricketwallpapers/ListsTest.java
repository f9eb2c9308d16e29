/*
 * Drives the tab screen under Robolectric against a fresh stub server per test and reads rows
 * through AppStart's helpers. Each test calls start() after the rule has pointed the app at the
 * server, or, in the failure test, at a socket that never answers.
 */
package com.veldedex.cricketwallpapers;

import static com.veldedex.cricketwallpapers.AppStart.await;
import static com.veldedex.cricketwallpapers.AppStart.firstPage;
import static com.veldedex.cricketwallpapers.AppStart.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.veldedex.network.ServiceGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import server.WallpaperServer;

/** The start, both lists, paging, refresh and a failed load. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private Tabs_Activity activity;

    @Rule
    public final AppStart.Host host = new AppStart.Host();

    private void start() {
        activity = Robolectric.buildActivity(Tabs_Activity.class).setup().get();
    }

    private static RecyclerView list(Fragment tab) {
        return (RecyclerView) tab.getView();
    }

    @Test
    public void startOpensTwoTabsUnderTheActionBarWithTheRefreshButton() {
        start();
        assertTrue(activity.getSupportActionBar().isShowing());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Top", tabs.getTabAt(0).getText().toString());
        assertEquals("Latest", tabs.getTabAt(1).getText().toString());
        assertTrue(activity.top_fragment.isAdded() && activity.latest_fragment.isAdded());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void topTabShowsTheMostDownloadedAsCardsWithAnAdAtEverySlot() throws Exception {
        start();
        List<String> rows = firstPage(activity.top_fragment);
        // 25 rows make one page: 20 cards and 5 ads, with an ad at every index where i % 5 == 2
        // (2, 7, 12, 17, 22).
        assertEquals(25, rows.size());
        for (int i = 0; i < rows.size(); i++)
            assertEquals(rows.get(i), i % 5 == 2, rows.get(i).equals("ad"));
        // Top is ordered by downloads, highest first: 884, then 851.
        assertEquals("Slip Cordon 4 | views 2691 | downloads 884", rows.get(0));
        assertEquals("Golden Trophy 3 | views 2578 | downloads 851", rows.get(1));
    }

    @Test
    public void latestTabShowsTheNewestFirst() throws Exception {
        start();
        List<String> rows = firstPage(activity.latest_fragment);
        assertEquals(25, rows.size());
        assertEquals("Winning Six 5 | views 646 | downloads 197", rows.get(0));
        assertEquals("ad", rows.get(2));
    }

    @Test
    public void scrollingToTheEndAppendsEachNextPageUntilTheServersCount() throws Exception {
        // Adds 45 wallpapers, ids 56 to 100, before start, bringing the server to the 100 that the
        // final check counts.
        for (int id = 56; id <= 100; id++) {
            WallpaperServer.Wallpaper more = new WallpaperServer.Wallpaper();
            more.id = id;
            more.title = "Wallpaper " + id;
            more.image_url = "/db/PICTURES/wallpapers/" + id + ".jpg";
            host.server.wallpapers.add(more);
        }
        start();
        for (Fragment tab : new Fragment[]{activity.top_fragment, activity.latest_fragment}) {
            firstPage(tab);
            for (int rows : new int[]{50, 75, 100, 125}) {
                // Scrolling to the last row asks the tab for the next page; the count rises by 25
                // each time, from 25 to 125, which is five pages of 20 cards.
                list(tab).scrollToPosition(list(tab).getAdapter().getItemCount() - 1);
                await(() -> list(tab).getAdapter().getItemCount() == rows);
                assertEquals(rows, firstPage(tab).size());
            }
            // Jumping back to the top and then to the end again, followed by a second of looper
            // time, must append nothing past 125, since the server has no more.
            list(tab).scrollToPosition(0);
            list(tab).scrollToPosition(124);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            List<String> rows = rows(tab);
            assertEquals(125, rows.size());
            for (int i = 0; i < rows.size(); i++)
                assertEquals(i % 5 == 2, rows.get(i).equals("ad"));
            // removeAll drops every ad, so 100 distinct texts mean that no card repeats across
            // pages.
            rows.removeAll(Arrays.asList("ad"));
            assertEquals("each of the 100 wallpapers once", 100, new HashSet<>(rows).size());
        }
    }

    @Test
    public void refreshButtonHidesWhileTheListScrollsAndRebuildsTheVisibleTab() throws Exception {
        start();
        firstPage(activity.top_fragment);
        firstPage(activity.latest_fragment);
        View fab = activity.findViewById(R.id.fab);
        RecyclerView top = list(activity.top_fragment);
        long t = SystemClock.uptimeMillis();
        // A drag from y 400 to y 200 scrolls the list, which must make the button GONE, not just
        // invisible; lifting the finger brings it back.
        top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        top.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, 300, 0));
        top.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, 200, 0));
        await(() -> fab.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, fab.getVisibility());
        top.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 100, 200, 0));
        await(() -> fab.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, fab.getVisibility());

        // Row 24 is the end of the first page, so Top grows to 50 rows and the refresh has more
        // than one page to drop.
        top.scrollToPosition(24);
        await(() -> top.getAdapter().getItemCount() == 50);
        // Kept to prove that refreshing Top leaves Latest's adapter the same object.
        RecyclerView.Adapter<?> latest = list(activity.latest_fragment).getAdapter();
        fab.performClick();
        // Right after the click, Top holds a lone loading row, and then it reloads only the first
        // 25.
        assertEquals(Arrays.asList("loading"), rows(activity.top_fragment));
        assertEquals(25, firstPage(activity.top_fragment).size());
        assertSame(latest, list(activity.latest_fragment).getAdapter());

        // On page 1 the button refreshes Latest, which gets a new adapter.
        activity.viewPager.setCurrentItem(1);
        fab.performClick();
        assertNotSame(latest, list(activity.latest_fragment).getAdapter());
        assertEquals(25, firstPage(activity.latest_fragment).size());
    }

    @Test
    public void failedLoadDropsTheLoadingRowAndAsksToCheckTheConnection() throws Exception {
        // A loopback socket that accepts but never answers; the 10 s timeout makes accept throw
        // rather than hang if the app never connects.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            ServiceGenerator.API_BASE_URL = "http://127.0.0.1:" + silent.getLocalPort();
            silent.setSoTimeout(10000);
            start();
            // One connection per tab's first load; while both hang unanswered, each tab shows only
            // its loading row.
            Socket first = silent.accept(), second = silent.accept();
            assertEquals(Arrays.asList("loading"), rows(activity.top_fragment));
            assertEquals(Arrays.asList("loading"), rows(activity.latest_fragment));
            // Closing without a reply fails both calls; try-with-resources then closes the
            // listening socket.
            first.close();
            second.close();
        }
        await(() -> rows(activity.top_fragment).isEmpty() && rows(activity.latest_fragment).isEmpty());
        assertTrue(rows(activity.top_fragment).isEmpty());
        assertTrue(rows(activity.latest_fragment).isEmpty());
        assertEquals("Check Internet Connection", ShadowToast.getTextOfLatestToast());
        // At least two toasts, one for each tab's failure.
        assertFalse(ShadowToast.shownToastCount() < 2);
    }
}
