/*
 * Calls the Firebase services and FileUtils directly under Robolectric and checks what lands in
 * NotificationManager, SharedPreferences and the file system.
 */
package com.veldedex.cricketwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.veldedex.firebase.MyFirebaseInstanceIDService;
import com.veldedex.firebase.MyFirebaseMessagingService;
import com.veldedex.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import server.WallpaperServer;

/** Push notifications, the token, and the download folder. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * A data-only message with the three keys whose values the tests read back: text, title and
     * image URL.
     */
    private static RemoteMessage message(String text, String title, String image_url) {
        Map<String, String> data = new HashMap<>();
        data.put("wallpaper_message", text);
        data.put("wallpaper_title", title);
        data.put("wallpaper_image_url", image_url);
        return new RemoteMessage(data);
    }

    @Test
    public void aPushMessagePostsOneGrowingNotificationThatOpensItsWallpaper() throws Exception {
        // host() also sets mounted legacy storage and points the app at the stub server, which is
        // stopped at the end.
        WallpaperServer server = AppStart.host();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(message("A new wallpaper", "Night Match 2", "http://p.imgci.com/wallpapers/16.jpg"));
        // The first notification's number, kept so the second message's can be checked as one
        // higher.
        int first = shadowOf(manager).getAllNotifications().get(0).number;
        service.onMessageReceived(message("Another wallpaper", "Golden Trophy 1", "/db/PICTURES/wallpapers/3.jpg"));

        // Still one notification: the second replaces the first, with its text and a number one
        // higher.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Cricket Wallpapers", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Another wallpaper", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(first + 1, notification.number);
        assertEquals(R.mipmap.ic_laucher, notification.getSmallIcon().getResId());

        // getSavedIntent gives the Intent inside the PendingIntent, which names the screen and
        // carries the second message's title and URL.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Image_Display_Activity.class.getName(), tapped.getComponent().getClassName());
        Image_Display_Activity screen = Robolectric.buildActivity(Image_Display_Activity.class, tapped).setup().get();
        assertEquals("Golden Trophy 1", ((TextView) screen.findViewById(R.id.text_name)).getText().toString());
        // The relative path from the message gets the site prefix.
        assertEquals("http://www.espncricinfo.com/db/PICTURES/wallpapers/3.jpg", screen.image_url);
        server.stop();
    }

    @Test
    public void aRefreshedTokenReplacesTheStoredOne() {
        MyFirebaseInstanceIDService service = Robolectric.setupService(MyFirebaseInstanceIDService.class);
        SharedPreferences prefs = service.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // An old value goes in first, so the test shows that the refresh overwrites it rather than
        // keeping it.
        prefs.edit().putString("reg_key", "an old token").commit();
        service.onTokenRefresh();
        // Compared with whatever FirebaseInstanceId returns here, so the stored value follows it
        // rather than a fixed string.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("reg_key", null));
    }

    @Test
    public void theDownloadFolderIsMadeUnderPicturesOnlyOnMountedStorage() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/CricketWallpapers");
        // With storage unmounted the call returns false and makes no folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(FileUtils.createDownloadPath());
        assertFalse(folder.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(FileUtils.createDownloadPath());
        assertTrue(folder.isDirectory());
        // A second call with the folder already there still returns true.
        assertTrue(FileUtils.createDownloadPath());

        // isFileExist follows the file: false before createNewFile, true after.
        File image = new File(folder, "97.png");
        assertFalse(FileUtils.isFileExist(image.getPath()));
        assertTrue(image.createNewFile());
        assertTrue(FileUtils.isFileExist(image.getPath()));
    }
}
