/*
 * Saves and restores a few login and settings values in the "MyPrefs" SharedPreferences file,
 * using static fields on MainActivity as the in-memory copy. init must run first to store a
 * context and open the file; until it does, savePrefs and loadPrefs only log an error and return.
 * savePrefs writes the current MainActivity values for the keys it is given, and loadPrefs copies
 * the stored values back, or defaults for keys never saved. saveSession and saveSetting are
 * shortcuts that set or assume the MainActivity values and then call savePrefs.
 */
package com.example.shopping02;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Preferences
{

    @SuppressLint("StaticFieldLeak")
    public static Context context;
    private static final String TAG = "Preferences"; // For logging
    /**
     * Opened by init, or lazily by savePrefs and loadPrefs when it is still null.
     */
    public static SharedPreferences sharedPreferences; // Cached SharedPreferences instance

    private Preferences() {}

    public static void init(Context appContext) {
        // Only the first call takes effect; later calls with another context are ignored.
        if (context == null) {
            context = appContext;
            sharedPreferences = appContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE); // Initialize sharedPreferences
        }
    }
    public static void savePrefs(String... keys){
        if (context == null){
            Log.e(TAG, "Context not initialized. Call Preferences.init(context) in your Application class or MainActivity");
            return;
        }
        if (sharedPreferences == null){
            sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        }
        // One editor collects every key and is applied once at the end, so all the keys in a call
        // are written together, and apply writes to disk asynchronously.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for(String key : keys){
            // An unsupported key throws before apply runs, so none of the keys in that call is
            // saved, not even those listed before it.
            switch (key){
                case PREF_IS_LOGGED_IN:
                    editor.putBoolean(key, MainActivity.isLoggedIn);
                    break;
                case PREF_PREFERRED_LANGUAGE:
                    editor.putInt(key, MainActivity.preferredLanguage);
                    break;
                case Preferences.PREF_USER_ID:
                    editor.putInt(key, MainActivity.userId);
                    break;
                case Preferences.PREF_PROFILE_USERNAME:
                    editor.putString(key, MainActivity.username);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported preference key: " + key);
            }
        }
        editor.apply();
    }
    /** Marks the user as logged in and persists the session. */
    public static void saveSession(String username, int userId) {
        // The static fields are set first because savePrefs reads the values to store from them.
        MainActivity.isLoggedIn = true;
        MainActivity.username = username;
        MainActivity.userId = userId;
        savePrefs(PREF_IS_LOGGED_IN, PREF_USER_ID, PREF_PROFILE_USERNAME);
    }

    /** Persists one setting whose value MainActivity already holds. */
    public static void saveSetting(String key) {
        // The key must be one of the four supported constants or savePrefs throws; for example,
        // PREF_PREFERRED_LANGUAGE stores the current MainActivity.preferredLanguage.
        savePrefs(key);
    }

    /**
     * These values are the stored key names and also serve as switch labels, so they must stay
     * compile-time constants; renaming one makes earlier saved values load as defaults.
     */
    public static final String PREF_IS_LOGGED_IN = "isLoggedIn";
    public static final String PREF_PREFERRED_LANGUAGE = "preferred_language";
    public static final String PREF_USER_ID = "User_ID";
    public static final String PREF_PROFILE_USERNAME = "ProfileUsername";

    public static void loadPrefs(String... keys){
        if (context == null){
            Log.e(TAG, "Context not initialized. Call Preferences.init(context) in your Application class or MainActivity");
            return;
        }
        if (sharedPreferences == null){
            // Attempt to initialize if null, though init() should ideally be called first.
            sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        }

        for(String keyVal : keys){
            // Check if preference exists, if not, set to default in static variable
            if(!sharedPreferences.contains(keyVal)) {
                switch (keyVal) {
                    case PREF_IS_LOGGED_IN:
                        MainActivity.isLoggedIn = false; // Default
                        break;
                    case PREF_PREFERRED_LANGUAGE:
                        MainActivity.preferredLanguage = 0; // Default
                        break;
                    case PREF_USER_ID:
                        MainActivity.userId = 0;            // Default
                        break;
                    case PREF_PROFILE_USERNAME:
                        MainActivity.username = "";   // Default
                        break;
                    default:
                        Log.w(TAG, "Unknown preference key: " + keyVal);
                        break;
                }
            } else {
                // Key exists, load its value into the static variable
                switch (keyVal) {
                    // An unsupported key that exists in the file matches no case here and changes
                    // nothing, with no warning logged.
                    case PREF_IS_LOGGED_IN:
                        MainActivity.isLoggedIn = sharedPreferences.getBoolean(keyVal, false);
                        break;
                    case PREF_PREFERRED_LANGUAGE:
                        MainActivity.preferredLanguage = sharedPreferences.getInt(keyVal, 0);
                        break;
                    case PREF_USER_ID:
                        MainActivity.userId = sharedPreferences.getInt(keyVal, 0);
                        break;
                    case PREF_PROFILE_USERNAME:
                        MainActivity.username = sharedPreferences.getString(keyVal, "");
                        break;
                }
            }
        }
    }
}
