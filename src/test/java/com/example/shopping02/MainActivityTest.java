/*
 * Checks MainActivity's own behaviour: restoring a saved login, the profile icon, bottom
 * navigation and the back stack, the up arrow and back, keeping the language choice across a
 * restart, and login deep links. Tests read MainActivity's static fields (userId, username,
 * isLoggedIn, preferredLanguage) directly after start(). Stored state is checked through the
 * "MyPrefs" shared preferences.
 */
package com.example.shopping02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fahd.loulou.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.shopping.ui.CartFragment;
import app.shopping.ui.MessengerFragment;
import app.shopping.ui.ProfileFragment;
import app.shopping.ui.StoreFragment;

public class MainActivityTest extends AppTestBase {

    private int profileIcon() {
        BottomNavigationView nav = controller.get().findViewById(R.id.bottomNavigationView);
        // Robolectric's drawable shadow records the resource the icon was inflated from, so it can
        // be compared with the drawable ids.
        return shadowOf(nav.getMenu().findItem(R.id.menu_profile).getIcon()).getCreatedFromResId();
    }

    @Test
    public void startRestoresTheSavedLoginAndShowsHome() {
        loggedInAs(7, "amina");
        MainActivity a = start();
        assertEquals("Loulou", a.getSupportActionBar().getTitle());
        assertTrue(shown() instanceof HomeFragment);
        assertEquals(7, MainActivity.userId);
        assertEquals("amina", MainActivity.username);
        assertEquals(R.drawable.ic_profile_loggedin, profileIcon());
    }

    @Test
    public void guestStartShowsTheLoggedOffIcon() {
        start();
        assertEquals(Boolean.FALSE, MainActivity.isLoggedIn);
        assertEquals(R.drawable.ic_profile_loggedoff, profileIcon());
    }

    @Test
    public void bottomNavigationShowsEachScreenAndClearsTheBackStack() {
        MainActivity a = start();
        a.loadFragment(new CartFragment(), false, "CartFragment");
        idle();
        // loadFragment with false still adds a back stack entry here; selecting a bottom item must
        // clear it to zero.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        navigate(R.id.menu_messenger);
        assertTrue(shown() instanceof MessengerFragment);
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Messenger Fragment", text(R.id.text_messenger));
        navigate(R.id.menu_cart);
        assertEquals("Cart Fragment", text(R.id.text_cart));
        navigate(R.id.menu_stores);
        assertTrue(shown() instanceof StoreFragment);
        navigate(R.id.menu_profile);
        assertTrue(shown() instanceof ProfileFragment);
        navigate(R.id.menu_home);
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void upArrowAndBackReturnAndBackOnHomeLeaves() {
        MainActivity a = start();
        a.loadFragment(new CartFragment(), false, "CartFragment");
        idle();
        a.showUpScreen("Cart");
        // The toolbar's up arrow is an ImageButton child, so clicking every ImageButton presses
        // it.
        for (int i = 0; i < a.toolbar.getChildCount(); i++) {
            if (a.toolbar.getChildAt(i) instanceof android.widget.ImageButton) a.toolbar.getChildAt(i).performClick();
        }
        idle();
        assertTrue(shown() instanceof HomeFragment);
        a.loadFragment(new CartFragment(), false, "CartFragment");
        idle();
        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(shown() instanceof HomeFragment);
        // Back from the cart returns home without finishing; a second back on home finishes the
        // activity.
        assertFalse(a.isFinishing());
        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void languageChoiceIsSavedAndSurvivesARestart() {
        MainActivity a = start();
        MenuItem french = a.toolbar.getMenu().findItem(R.id.lang_french);
        assertTrue(a.onOptionsItemSelected(french));
        idle();
        assertEquals(1, MainActivity.preferredLanguage);
        controller.pause().stop().destroy();
        // The field is overwritten before restarting, so reading 1 again proves the choice was
        // loaded from storage and not left over in memory.
        MainActivity.preferredLanguage = 2;
        start();
        assertEquals(1, MainActivity.preferredLanguage);
    }

    @Test
    public void loginDeepLinkSavesTheSessionOnce() {
        // The link carries userId 7 and username "amina"; it must show a welcome toast, store the
        // session and open the profile screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("loulou://login/success?userId=7&username=amina&token=x"));
        controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        idle();
        assertEquals("Welcome back, amina", ShadowToast.getTextOfLatestToast());
        assertEquals(7, MainActivity.userId);
        assertEquals(R.drawable.ic_profile_loggedin, profileIcon());
        assertTrue(shown() instanceof ProfileFragment);
        assertEquals(7, RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt("User_ID", 0));
        ShadowToast.reset();
        controller.recreate();
        idle();
        // After recreate the same intent is still attached, yet no new toast appears, so the link
        // is handled only once.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badDeepLinksAreRefused() {
        MainActivity a = start();
        // A userId that is not a number and a missing userId each give their own toast, and
        // neither one logs the user in.
        a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("loulou://login/success?userId=x7&username=amina")));
        assertEquals("Login failed: Invalid user data from server.", ShadowToast.getTextOfLatestToast());
        a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("loulou://login/success?username=amina")));
        assertEquals("Login failed: Incomplete data from server.", ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.FALSE, MainActivity.isLoggedIn);
    }
}
