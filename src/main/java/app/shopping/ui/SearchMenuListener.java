/*
 * Keeps MainActivity's toolbar in step with its search action view. Expanding hides the shared
 * language menu item and opens the keyboard on the search text field. Collapsing shows the item
 * again, hides the keyboard, pops a visible SearchFragment off the back stack, and restores the
 * default toolbar when the remaining fragment is top-level or absent. Both callbacks return true,
 * which lets the item expand and collapse.
 */
package app.shopping.ui;

import android.content.Context;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.example.shopping02.MainActivity;
import com.fahd.loulou.R;

public final class SearchMenuListener implements MenuItem.OnActionExpandListener {
    public final MainActivity activity;

    public SearchMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        if (MainActivity.languageParentMenuItem != null) {
            MainActivity.languageParentMenuItem.setVisible(false);
        }
        activity.searchView.requestFocus();
        View searchTextView = activity.searchView.findViewById(R.id.search_src_text);
        // The keyboard is requested only if the inner text field exists and accepted focus.
        // SHOW_IMPLICIT is a soft request the system may decline.
        if (searchTextView != null && searchTextView.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(searchTextView, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        return true;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        if (MainActivity.languageParentMenuItem != null) {
            MainActivity.languageParentMenuItem.setVisible(true);
        }

        MainActivity.hideKeyboard(activity);

        if (activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof SearchFragment) {
            androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // The back-stack entry is looked up by the class's simple name, so the SearchFragment
            // transaction must have been added under that same name. POP_BACK_STACK_INCLUSIVE
            // removes that entry as well as anything above it.
            String searchTag = SearchFragment.class.getSimpleName();
            // Pop the search fragment's back stack entry
            fragmentManager.popBackStackImmediate(searchTag, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // The container is read again after the pop because it now holds the fragment that was
        // underneath the search screen.
        androidx.fragment.app.Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);

        if (currentFragment == null || MainActivity.isTopLevelFragment(currentFragment)) {
            if (activity.getSupportActionBar() != null) {
                Log.d("MainActivity", "Restoring default toolbar state because current fragment is top-level or null.");
                activity.restoreDefaultToolbar();
            }
        }

        return true;
    }
}
