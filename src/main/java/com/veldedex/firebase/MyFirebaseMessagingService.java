/*
 * Turns each incoming data message into one system notification that opens Image_Display_Activity
 * with the wallpaper's image URL and title. onMessageReceived logs every data key, reads the
 * message, title and URL fields, and passes them to generateNotification, which builds and posts
 * the notification.
 */
package com.veldedex.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.veldedex.cricketwallpapers.Image_Display_Activity;
import com.veldedex.cricketwallpapers.R;

import java.util.Set;

/**
 * This Class receives the push messages from the server
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Static count of notifications posted in this process, shown as the notification number;
     * nothing here resets it.
     */
    public static int numMessages = 0;
    /**
     * A fixed id, so each new notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;
    static SharedPreferences preferences;
    public static final String MyPREFERENCES = "MyPrefs" ;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        preferences = this.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        Set<String> keys = remoteMessage.getData().keySet();
        for(String key : keys)
            Log.d("firebase_messaging",key +" :- "+ remoteMessage.getData().get(key));
        // Keys missing from the data map come back as null and are passed on as they are.
        String notification_message = remoteMessage.getData().get("wallpaper_message");
        String wallpaper_title = remoteMessage.getData().get("wallpaper_title");
        String wallpaper_image_url = remoteMessage.getData().get("wallpaper_image_url");
        generateNotification("Cricket Wallpapers", notification_message,wallpaper_title,wallpaper_image_url);
    }

    private void generateNotification(String title, String contenttext,String wallpaper_title,String wallpaper_image_url) {
        Intent intent = new Intent(this, Image_Display_Activity.class);
        intent.putExtra("image_url",wallpaper_image_url);
        intent.putExtra("title",wallpaper_title);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so tapping opens the latest wallpaper.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotifM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_laucher)
                .setContentTitle(title)
                .setContentText(contenttext)
                .setNumber(++numMessages)
                .setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        mNotifM.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
