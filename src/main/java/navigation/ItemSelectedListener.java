/*
 * Maps each bottom navigation item to a newly created top-level fragment and loads it through
 * MainActivity, tagged with the fragment's class name; unknown items are refused.
 */
package navigation;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.example.shopping02.HomeFragment;
import com.example.shopping02.MainActivity;
import com.fahd.loulou.R;
import com.google.android.material.navigation.NavigationBarView;

import app.shopping.ui.CartFragment;
import app.shopping.ui.MessengerFragment;
import app.shopping.ui.ProfileFragment;
import app.shopping.ui.StoreFragment;

/**
 * The bottom navigation: each item shows its top-level screen, which clears the back stack.
 */
public final class ItemSelectedListener implements NavigationBarView.OnItemSelectedListener {
    public final int type;
    public final MainActivity activity;

    public ItemSelectedListener(int type, MainActivity activity) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        Fragment fragment;
        if (itemId == R.id.menu_home) {
            fragment = new HomeFragment();
        } else if (itemId == R.id.menu_stores) {
            fragment = new StoreFragment();
        } else if (itemId == R.id.menu_messenger) {
            fragment = new MessengerFragment();
        } else if (itemId == R.id.menu_cart) {
            fragment = new CartFragment();
        } else if (itemId == R.id.menu_profile) {
            fragment = new ProfileFragment();
        } else {
            // Returning false leaves an item outside these five unselected in the bar.
            return false;
        }
        // A new fragment is made on every selection, so going back to a tab rebuilds its screen.
        // The class name serves as the fragment's tag.
        activity.loadFragment(fragment, true, fragment.getClass().getSimpleName());
        return true;
    }
}
