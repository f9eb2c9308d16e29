package com.veldedex.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Keeps the current Firebase instance ID token in the shared "MyPrefs" file.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    public static final String MyPREFERENCES = "MyPrefs" ;

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID
     * token is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        SharedPreferences preferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        SharedPreferences.Editor e = preferences.edit();
        // The token is stored under "reg_key". Each refresh overwrites the previous value.
        e.putString("reg_key",refreshedToken);
        // commit() writes synchronously, so the value is on disk before the log line.
        e.commit();
        Log.d(TAG,"Refreshed token received");
    }

    /**
     * Intended for sending the token to the app's server; currently does nothing.
     * @param token The new token
     */
    private void sendRegistrationToServer(String token) {

    }
}
