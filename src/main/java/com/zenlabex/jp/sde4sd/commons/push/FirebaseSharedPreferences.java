/*
 * Persists the three Firebase options (project ID, application ID and API key). SdePush writes
 * them after initializing Firebase, and SdeFirebaseMessagingService reads them to initialize
 * Firebase itself. On API 23 and later the store is EncryptedSharedPreferences; below that it is
 * plain private SharedPreferences. If the store cannot be opened, read returns null and write
 * returns false.
 */
package com.zenlabex.jp.sde4sd.commons.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.google.firebase.FirebaseOptions;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

public class FirebaseSharedPreferences{

    private static final String PREFERENCES_FILE_NAME = "push_preferences";
    private static final String KEY_PROJECT_ID = "projectId";
    private static final String KEY_APPLICATION_ID = "applicationId";
    private static final String KEY_API_KEY = "apiKey";

    private static final String TAG = "PushMessageQueue";


    static public FirebaseOptions read(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        if(sharedPreferences == null){
            return null;
        }
        // A literal fallback is used for each missing key, so read builds options even before
        // anything has been written.
        String projectId = sharedPreferences.getString(KEY_PROJECT_ID, "sbrowser-project-id");
        String applicationId = sharedPreferences.getString(KEY_APPLICATION_ID, "1:000000000000:android:0000000000000000000000");
        String apiKey = sharedPreferences.getString(KEY_API_KEY, "AIxxxxxxxxxxxxxxxxxxxxxxxxx_xxxxxxxxxxx");

        return new FirebaseOptions.Builder().setProjectId(projectId)
                                        .setApplicationId(applicationId)
                                        .setApiKey(apiKey)
                                        .build();
    }

    static public boolean write(FirebaseOptions firebaseOptions, Context context) {

        SharedPreferences sharedPreferences = getPreferences(context);
        if(sharedPreferences == null){
            return false;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String projectId = firebaseOptions.getProjectId();
        String applicationId = firebaseOptions.getApplicationId();
        String apiKey = firebaseOptions.getApiKey();
        editor.putString(KEY_PROJECT_ID, projectId);
        editor.putString(KEY_APPLICATION_ID, applicationId);
        editor.putString(KEY_API_KEY, apiKey);
        // apply saves in the background, so true means the values were handed to the editor, not
        // that they are already on disk.
        editor.apply();
        return true;
    }

    private static SharedPreferences getPreferences(Context context) {
        SharedPreferences sharedPreferences;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Gets or creates the AES-256-GCM master key in the Android Keystore and returns
                // its alias.
                String mainKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
                // Key names are encrypted with deterministic AES256-SIV so they can still be
                // looked up. Values are encrypted with AES256-GCM.
                sharedPreferences = EncryptedSharedPreferences.create(PREFERENCES_FILE_NAME,
                        mainKeyAlias,
                        context,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            } else {
                sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
            }
        } catch (Exception e) {
            // Any failure, such as a Keystore error, is logged and reported as null so that
            // callers can fall back.
            SdeCmnLogTrace.e(TAG, e.getMessage(), e);
            return null;
        }
        return sharedPreferences;
    }
}
