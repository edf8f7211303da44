/*
 * Hosts the app's single fragment container, toolbar and bottom navigation, and keeps the login
 * flag, user ID, username and language in static fields that onCreate loads from Preferences.
 * loadFragment either resets the back stack for a top-level destination or pushes a screen onto
 * it. Login deep links reach handleDeepLink from onCreate or onNewIntent; a valid one saves the
 * session, refreshes the profile icon and selects the profile tab. The toolbar defaults captured
 * in onCreate are what restoreDefaultToolbar puts back after showUpScreen. The options menu must
 * be inflated before setSearchItemsVisible has any effect.
 */
package com.example.shopping02;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import callbacks.ResponseCallback;

import com.fahd.loulou.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import navigation.ItemSelectedListener;

import app.shopping.ui.BackClickListener;
import app.shopping.ui.BackPressCallback;
import app.shopping.ui.CartFragment;
import app.shopping.ui.MessengerFragment;
import app.shopping.ui.ProfileFragment;
import app.shopping.ui.SearchMenuListener;
import app.shopping.ui.StoreFragment;
import app.shopping.ui.MyStoreFragment;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    /**
     * These fields are static so static code such as updateProfileIcon can reach them without an
     * instance; they outlive a recreated activity in the same process, and each onCreate reloads
     * the preference-backed ones.
     */
    public static String username;
    public static int userId;
    /**
     * Assigned in onCreate; until then updateProfileIcon logs an error and returns.
     */
    public static BottomNavigationView bottomNavigationView;
    /**
     * Compared against the LANG_ codes; onCreate sets it to 2, LANG_ENGLISH, when
     * preferred_language is not stored.
     */
    public static int preferredLanguage;
    /**
     * Kept from onCreateOptionsMenu so setSearchItemsVisible can show or hide it; null until the
     * menu is inflated.
     */
    public static MenuItem languageParentMenuItem;
    // Language codes
    private static final int LANG_ARABIC = 0;
    private static final int LANG_FRENCH = 1;
    private static final int LANG_ENGLISH = 2;

    /**
     * A boxed Boolean that is null before the first onCreate, which is why updateProfileIcon tests
     * it with Boolean.TRUE.equals and treats null as logged off.
     */
    public static Boolean isLoggedIn;

    public Toolbar toolbar;
    /**
     * title and showUp are the toolbar defaults captured in onCreate and reapplied by
     * restoreDefaultToolbar after showUpScreen overrides them.
     */
    public CharSequence title;
    public boolean showUp;
    public SearchView searchView;
    public MenuItem searchMenuItem;
    public BackPressCallback backPressedCallback;

    /**
     * Picks the logged-in or logged-off drawable for the profile tab from isLoggedIn; it logs and
     * does nothing if the view or the menu_profile item is missing.
     */
    public static void updateProfileIcon() {
        if (bottomNavigationView == null) {
            Log.e(TAG, "updateProfileIcon: BottomNavigationView is null. Cannot update icon.");
            return;
        }

        MenuItem profileMenuItem = bottomNavigationView.getMenu().findItem(R.id.menu_profile);

        if (profileMenuItem != null) {
            if (Boolean.TRUE.equals(isLoggedIn)) {
                Log.d(TAG, "Updating profile icon to: Logged In (ic_profile_loggedin)");
                profileMenuItem.setIcon(R.drawable.ic_profile_loggedin);
            } else {
                Log.d(TAG, "Updating profile icon to: Logged Off (ic_profile_loggedoff)");
                profileMenuItem.setIcon(R.drawable.ic_profile_loggedoff);
            }
        } else {
            Log.e(TAG, "updateProfileIcon: Profile menu item (R.id.menu_profile) not found in BottomNavigationView.");
        }
    }

    /**
     * True only for the six root destination types; because instanceof is used, subclasses of them
     * also match.
     */
    public static boolean isTopLevelFragment(Fragment fragment) {
        return fragment instanceof HomeFragment || fragment instanceof MyStoreFragment || fragment instanceof ProfileFragment
                || fragment instanceof MessengerFragment || fragment instanceof CartFragment
                || fragment instanceof StoreFragment;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(TAG, "onCreate: Activity starting.");


        // init must run first because every read below goes through the static
        // Preferences.sharedPreferences; the null check turns a failed init into an immediate
        // crash instead of a later NullPointerException.
        Preferences.init(getApplicationContext());
        SharedPreferences preferences = Preferences.sharedPreferences;
        if (preferences == null) {
            throw new IllegalStateException("Preferences.init(context) must be called before any other preference operation.");
        }
        // Missing keys give: logged out, user ID 0, empty username and language 2 (LANG_ENGLISH).
        isLoggedIn = preferences.getBoolean("isLoggedIn", false);
        userId = Preferences.sharedPreferences.getInt("User_ID", 0);
        username = Preferences.sharedPreferences.getString("ProfileUsername", "");
        preferredLanguage = Preferences.sharedPreferences.getInt("preferred_language", 2);
        Log.d("Preferences", "Preferences loaded into MainActivity: isLoggedIn=" + isLoggedIn + ", UserID=" + userId);


        toolbar = findViewById(R.id.mainToolbar);
        // Install the toolbar as the support action bar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Falls back to the app name when the theme gave no title, and records whether the up
            // arrow was on, so restoreDefaultToolbar can return to exactly this state.
            title = (actionBar.getTitle() == null) ? getString(R.string.app_name) : actionBar.getTitle();
            // 4 is the "display home as up" option flag
            showUp = (actionBar.getDisplayOptions() & 4) != 0;
            if (actionBar.getTitle() == null) {
                actionBar.setTitle(title);
            }
        } else {
            title = getString(R.string.app_name);
        }

        bottomNavigationView = findViewById(R.id.bottomNavigationView);

        bottomNavigationView.setOnItemSelectedListener(new ItemSelectedListener(9, this));


        // Runs only after bottomNavigationView is assigned; any earlier call would just log and
        // return.
        updateProfileIcon();

        // Registered with this activity as lifecycle owner, so the dispatcher routes back presses
        // to it only while the activity is started and removes it when the activity is destroyed.
        backPressedCallback = new BackPressCallback(this);
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        // A fresh start loads HomeFragment as top-level, so it has no back-stack entry; after
        // recreation the FragmentManager restores the earlier fragments instead.
        if (savedInstanceState == null) {
            Log.d(TAG, "onCreate: No saved instance state, loading HomeFragment by default.");
            loadFragment(new HomeFragment(), true, HomeFragment.class.getSimpleName());
        }

        // Handle initial deep link from the intent that started the activity. A recreated
        // activity gets that same intent again, and its link was already applied.
        if (savedInstanceState == null) {
            handleDeepLink(getIntent());
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu: Inflating menu.");
        getMenuInflater().inflate(R.menu.options_menu, menu);
        // Kept for setSearchItemsVisible, which null-checks it because this callback runs after
        // onCreate.
        languageParentMenuItem = menu.findItem(R.id.language_parent_menu_item);

        searchMenuItem = menu.findItem(R.id.search);
        if (searchMenuItem != null) {
            searchView = (SearchView) searchMenuItem.getActionView();
            if (searchView != null) {
                searchView.setQueryHint(getString(R.string.search));
                searchView.setOnQueryTextListener(new ResponseCallback(7, com.example.shopping02.MainActivity.this));
                searchMenuItem.setOnActionExpandListener(new SearchMenuListener(com.example.shopping02.MainActivity.this));
            } else {
                Log.e(TAG, "onCreateOptionsMenu: SearchView is null!");
            }
        } else {
            Log.e(TAG, "onCreateOptionsMenu: R.id.search item not found!");
        }
        // Returning true is what makes the menu appear.
        return true;
    }
    @Override
    public final void onResume() {
        super.onResume();
        // Turns the back callback on again if something disabled it, unless the activity is
        // finishing.
        if (backPressedCallback != null && !backPressedCallback.isEnabled() && !isFinishing()) {
            backPressedCallback.setEnabled(true);
        }

        // Refreshed on every return so the icon reflects isLoggedIn as it stands at that moment.
        updateProfileIcon();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Runs when the system delivers a new intent to this existing instance instead of creating
        // a new one, so login links reach handleDeepLink here as well.
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: Received new intent, checking for deep link.");
        handleDeepLink(intent);
    }


    public final void handleDeepLink(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return; // No intent or data, nothing to do
        }

        Uri uri = intent.getData();
        if ("loulou".equals(uri.getScheme()) && "login".equals(uri.getHost()) && "/success".equals(uri.getPath())) {
            Log.d(TAG, "handleDeepLink: Login success deep link received!");

            String token = uri.getQueryParameter("token");
            String userIdStr = uri.getQueryParameter("userId");
            String username = uri.getQueryParameter("username");

            // Both userId and username must be non-empty; a non-numeric userId such as x7 fails
            // parseInt, so the catch shows a toast and nothing is saved.
            if (!TextUtils.isEmpty(userIdStr) && !TextUtils.isEmpty(username)) {
                try {
                    // These locals shadow the static userId and username fields; this method
                    // passes them only to Preferences.saveSession.
                    int userId = Integer.parseInt(userIdStr);

                    // Save the session data
                    Preferences.saveSession(username, userId);

                    Log.d(TAG, "handleDeepLink: Session saved for user " + username + " (ID: " + userId + ")");

                    Log.d(TAG, "onLoginStateChanged: Login state has changed. Updating UI elements.");
                    updateProfileIcon();

                    Toast.makeText(this, "Welcome back, " + username, Toast.LENGTH_LONG).show();

                    // Selecting the profile tab runs the listener installed in onCreate, just as a
                    // tap would.
                    bottomNavigationView.setSelectedItemId(R.id.menu_profile);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "handleDeepLink: Failed to parse user ID from deep link: " + userIdStr, e);
                    Toast.makeText(this, "Login failed: Invalid user data from server.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.e(TAG, "handleDeepLink: Deep link is missing required parameters (userId or username).");
                Toast.makeText(this, "Login failed: Incomplete data from server.", Toast.LENGTH_SHORT).show();
            }
            // Clear the intent data
            setIntent(null);
        }
    }

    /**
     * For a top-level destination the call is skipped if the container already shows a fragment of
     * the same class; otherwise the whole back stack is popped and the fragment goes in with no
     * back-stack entry. Other fragments are pushed, using tag as both fragment tag and back-stack
     * name. Example: Home, then two detail screens, gives a count of 2; loading Cart as top-level
     * pops both, so back from Cart never reaches a detail screen.
     */
    public final void loadFragment(Fragment fragment, boolean isTopLevel, String tag) {
        Log.d(TAG, "loadFragment: Attempting to load " + tag + ", isTopLevel: " + isTopLevel);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragmentContainer);
        if (isTopLevel) {
            // Classes are compared by name, so a new instance of the same class with different
            // arguments is still skipped.
            if (currentFragment != null && currentFragment.getClass().getName().equals(fragment.getClass().getName())) {
                Log.d(TAG, "loadFragment: Already displaying " + tag + " (top-level). Skipping.");
                return;
            }
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the stack.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Log.d(TAG, "loadFragment: Popped entire back stack for top-level destination " + tag);
        }

        // Perform the fragment transaction
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragmentContainer, fragment, tag);
        if (!isTopLevel) {
            transaction.addToBackStack(tag); // Add to back stack if it's not a top-level destination
            // The +1 is needed because commit is asynchronous and the count does not include this
            // entry yet.
            Log.d(TAG, "loadFragment: Added " + tag + " to back stack. New Count: "
                    + (fragmentManager.getBackStackEntryCount() + 1));
        }
        // commit throws IllegalStateException once the activity's state has been saved; the
        // transaction is then logged and dropped, not retried.
        try {
            transaction.commit();
        } catch (IllegalStateException e) {
            Log.e(TAG, "loadFragment: IllegalStateException for " + tag, e);
        }
    }

    /**
     * Shows titleStr with an up arrow for a sub-screen; title and showUp are left untouched so
     * restoreDefaultToolbar can undo this.
     */
    public final void showUpScreen(String titleStr) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(titleStr);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new BackClickListener(this, 0));
        }
    }

    /**
     * Reapplies the onCreate defaults and clears the navigation click listener when no up arrow
     * was on by default. Search and language items are made visible even when there is no action
     * bar.
     */
    public final void restoreDefaultToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(showUp);
            actionBar.setDisplayShowHomeEnabled(showUp);

            if (showUp) {
                toolbar.setNavigationOnClickListener(new BackClickListener(this, 1));
            } else {
                toolbar.setNavigationOnClickListener(null);
            }
            Log.d(TAG, "Default toolbar restored. Title: " + title + ", Up: " + showUp);
        }
        setSearchItemsVisible(true);
    }


    /**
     * Both items stay null until onCreateOptionsMenu runs, so a call before then does nothing.
     */
    public final void setSearchItemsVisible(boolean visible) {
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(visible);
        }
        if (languageParentMenuItem != null) {
            languageParentMenuItem.setVisible(visible);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int oldLanguagePreference = preferredLanguage;
        // -1 marks an item that is not a language choice.
        int newLanguagePreference = -1;
        int itemId = item.getItemId();

        if (itemId == R.id.lang_arabic) {
            newLanguagePreference = LANG_ARABIC; // 0
        } else if (itemId == R.id.lang_french) {
            newLanguagePreference = LANG_FRENCH; // 1
        } else if (itemId == R.id.lang_english) {
            newLanguagePreference = LANG_ENGLISH; // 2
        } else if (itemId == android.R.id.home) { // Handle back arrow
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }

        if (newLanguagePreference != -1) {
            // The value is saved before recreate() because the new instance's onCreate reads
            // preferred_language back from preferences. Picking the current language again changes
            // nothing but still consumes the click.
            if (oldLanguagePreference != newLanguagePreference) {
                preferredLanguage = newLanguagePreference;
                Log.d(TAG, "Language preference changed to: " + newLanguagePreference);
                Preferences.saveSetting("preferred_language");
                recreate();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Falls back to the SearchView's text field when nothing has focus, so a keyboard opened by
     * search can still be hidden; when neither is available it does nothing.
     */
    public static void hideKeyboard(com.example.shopping02.MainActivity activity) {
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null) currentFocus = activity.searchView != null ? activity.searchView.findViewById(R.id.search_src_text) : null;

        if (currentFocus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(com.example.shopping02.MainActivity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

}
