/*
 * Opens the wallpaper screen as a tap on a Top card would, then drives its download,
 * set-as-wallpaper, share and back paths. Permission answers, DownloadManager's queue and
 * completion broadcast, and the chooser are all played through Robolectric shadows, while the stub
 * server's counters show which actions counted a view or a download. Row 0 of Top is wallpaper 39
 * at 2691 views and 884 downloads; row 1 is wallpaper 25 at 2578 and 851.
 */
package com.veldedex.cricketwallpapers;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.veldedex.cricketwallpapers.AppStart.await;
import static com.veldedex.cricketwallpapers.AppStart.firstPage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The wallpaper screen opened from the Top list, its three buttons, and back. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperScreenTest {

    /**
     * The intent that the Top tab started, kept to check its extras; the controller lets a test
     * pause the screen.
     */
    private Intent opened;
    private ActivityController<Image_Display_Activity> controller;

    @Rule
    public final AppStart.Host host = new AppStart.Host();

    /** Taps the thumbnail of a row of the Top tab and opens the screen that it asks for. */
    private Image_Display_Activity open(int row) throws Exception {
        // Tabs is built first and adds itself to App, so a screen opened from it has one beneath.
        Tabs_Activity tabs = Robolectric.buildActivity(Tabs_Activity.class).setup().get();
        firstPage(tabs.top_fragment);
        RecyclerView list = (RecyclerView) tabs.top_fragment.getView();
        // A holder exists only once layout has placed that row, so the test waits for it.
        await(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.img_thumbnail).performClick();
        // Robolectric records started activities without launching them, so the screen is built
        // from that intent by hand.
        opened = shadowOf(tabs).getNextStartedActivity();
        controller = Robolectric.buildActivity(Image_Display_Activity.class, opened).setup();
        return controller.get();
    }

    private static ShadowDownloadManager downloads(Context context) {
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Where a download lands: the external storage root, then CricketWallpapers, then the title's
     * String.hashCode, which may be negative and so start with a minus sign.
     */
    private static File image(String title) {
        return new File(Environment.getExternalStorageDirectory(), "CricketWallpapers/" + title.hashCode() + ".png");
    }

    /** Android's answer to the storage request. */
    private static void answer(Image_Display_Activity screen, int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Granting in the shadow app as well makes later permission checks pass, not just this
        // callback.
        if (result == PackageManager.PERMISSION_GRANTED)
            shadowOf(screen.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
    }

    /** DownloadManager's broadcast for a download (the first is id 0 here), with the status that it reports. */
    private static void complete(Image_Display_Activity screen, long id, int status) {
        // Sets the status that the screen will read, sends the broadcast, then idles the main
        // looper so the receiver runs.
        shadowOf(downloads(screen).getRequest(id)).setStatus(status);
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent chosen(Image_Display_Activity screen, String action) {
        // The chooser carries the real intent in EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        return intent;
    }

    @Test
    public void tappingACardOpensItsWallpaperWithTheSitePrefixAndCountsAView() throws Exception {
        Image_Display_Activity screen = open(0);
        assertEquals(39, opened.getIntExtra("wallpaper_id", 0));
        assertEquals("Slip Cordon 4", ((TextView) screen.findViewById(R.id.text_name)).getText().toString());
        assertEquals("http://www.espncricinfo.com/db/PICTURES/wallpapers/39.jpg", screen.image_url);
        // Opening counts one view, 2691 to 2692, and leaves downloads at 884.
        await(() -> host.server.wallpaper(39).views == 2692);
        assertEquals(2692, host.server.wallpaper(39).views);
        assertEquals(884, host.server.wallpaper(39).downloads);
    }

    @Test
    public void downloadAsksForStorageThenQueuesTheImageAndShowsTheAd() throws Exception {
        Image_Display_Activity screen = open(0);
        screen.findViewById(R.id.image_download).performClick();
        // Nothing is queued until Android answers the permission request.
        assertEquals(0, downloads(screen).getRequestCount());
        answer(screen, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, downloads(screen).getRequestCount());
        DownloadManager.Request request = downloads(screen).getRequest(0);
        assertEquals(Uri.parse(screen.image_url), shadowOf(request).getUri());
        assertEquals(image("Slip Cordon 4").getPath(), shadowOf(request).getDestination().getPath());
        assertEquals("Image downloaded successfully to Cricket Wallpapers folder", ShadowToast.getTextOfLatestToast());
        // The download counts one download and one more view: 884 to 885, and 2692 to 2693 after
        // the open.
        await(() -> host.server.wallpaper(39).downloads == 885 && host.server.wallpaper(39).views == 2693);
        assertEquals(885, host.server.wallpaper(39).downloads);
        assertEquals(2693, host.server.wallpaper(39).views);
    }

    @Test
    public void refusedStorageQueuesNothing() throws Exception {
        Image_Display_Activity screen = open(0);
        screen.findViewById(R.id.image_download).performClick();
        answer(screen, PackageManager.PERMISSION_DENIED);
        assertEquals(0, downloads(screen).getRequestCount());
        // When permission is denied there is no request and no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void anImageAlreadyThereIsNotQueuedAgain() throws Exception {
        Image_Display_Activity screen = open(0);
        shadowOf(screen.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        File image = image("Slip Cordon 4");
        // Made where the download would go; both calls must succeed, so the folder must not exist
        // yet.
        assertTrue(image.getParentFile().mkdirs() && image.createNewFile());

        screen.findViewById(R.id.image_download).performClick();
        // Finding the file gives this toast, and only one.
        assertEquals("Image Already Downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        screen.findViewById(R.id.image_wallpaper).performClick();
        // With the file there, set-as-wallpaper goes straight to the ATTACH_DATA chooser on that
        // file, and still nothing is queued.
        assertEquals(Uri.fromFile(image), chosen(screen, Intent.ACTION_ATTACH_DATA).getData());
        assertEquals(0, downloads(screen).getRequestCount());
    }

    @Test
    public void setAsWallpaperOpensTheChooserOnceTheDownloadSucceeds() throws Exception {
        Image_Display_Activity screen = open(0);
        shadowOf(screen.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.image_wallpaper).performClick();
        // Without the file, it queues a download and opens no chooser until the download
        // completes.
        assertEquals(1, downloads(screen).getRequestCount());
        assertNull(shadowOf(screen).getNextStartedActivity());
        controller.pause(); // the interstitial's own screen covers this one while the image downloads
        // Id 0 is the first request; success opens the chooser on the file, typed image/jpg even
        // though the name ends in .png.
        complete(screen, 0, DownloadManager.STATUS_SUCCESSFUL);
        Intent attach = chosen(screen, Intent.ACTION_ATTACH_DATA);
        assertEquals(Uri.fromFile(image("Slip Cordon 4")), attach.getData());
        assertEquals("image/jpg", attach.getType());
        // Set-as-wallpaper counts a download: 884 to 885.
        await(() -> host.server.wallpaper(39).downloads == 885);
        assertEquals(885, host.server.wallpaper(39).downloads);
    }

    @Test
    public void aDownloadThatFailedOpensNoChooserNowOrAfterTheNextDownload() throws Exception {
        Image_Display_Activity screen = open(0);
        shadowOf(screen.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.image_wallpaper).performClick();
        // A failed download opens no chooser.
        complete(screen, 0, DownloadManager.STATUS_FAILED);
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.image_download).performClick();
        // Id 1 is the later plain download; its success opens no chooser either, so the failed
        // request leaves nothing waiting for a later broadcast.
        complete(screen, 1, DownloadManager.STATUS_SUCCESSFUL);
        assertNull("a later download is no wallpaper", shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheImageHostLinkAndCountsADownload() throws Exception {
        Image_Display_Activity screen = open(1);
        // A full image URL is kept as it is, with no site prefix added.
        assertEquals("http://p.imgci.com/wallpapers/25.jpg", screen.image_url);
        screen.findViewById(R.id.image_share).performClick();
        Intent send = chosen(screen, Intent.ACTION_SEND);
        // Share sends the link as text, not the file, and counts one download and one more view:
        // 851 to 852, and 2578 to 2580 with the open.
        assertEquals("Please find the image at http://p.imgci.com/wallpapers/25.jpg", send.getStringExtra(Intent.EXTRA_TEXT));
        await(() -> host.server.wallpaper(25).downloads == 852 && host.server.wallpaper(25).views == 2580);
        assertEquals(852, host.server.wallpaper(25).downloads);
        assertEquals(2580, host.server.wallpaper(25).views);
    }

    @Test
    public void backOpensTheTabsWhenAloneAndReturnsToTheListOtherwise() throws Exception {
        // Built like a notification's intent, with an image URL and a title, no wallpaper id, and
        // no Tabs screen beneath.
        Intent fromNotification = new Intent().putExtra("image_url", "/db/PICTURES/wallpapers/3.jpg").putExtra("title", "Golden Trophy 1");
        ActivityController<Image_Display_Activity> alone = Robolectric.buildActivity(Image_Display_Activity.class, fromNotification).setup();
        alone.get().onBackPressed();
        // When the screen is alone, back starts the tabs and finishes this screen.
        assertEquals(Tabs_Activity.class.getName(), shadowOf(alone.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(alone.get().isFinishing());
        alone.destroy();

        Image_Display_Activity screen = open(0);
        screen.onBackPressed();
        // With Tabs beneath, back only finishes the screen.
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
