/*
 * Listens to the toolbar SearchView and acts only on submit. It hides the keyboard, then either
 * hands the query to the SearchFragment already in the container or opens a new one with the query
 * as its argument.
 */
package callbacks;

import android.os.Bundle;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.example.shopping02.MainActivity;
import com.fahd.loulou.R;

import app.shopping.ui.SearchFragment;

/**
 * The toolbar search field: a submitted query opens the search results, or goes to the results
 * already shown.
 */
public final class ResponseCallback implements SearchView.OnQueryTextListener {
    public final int type;
    public final MainActivity activity;

    public ResponseCallback(int type, MainActivity activity) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        MainActivity.hideKeyboard(activity);
        Fragment current = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Reusing the results screen already shown avoids adding another one for each search.
        if (current instanceof SearchFragment) {
            ((SearchFragment) current).handleSearchQuery(query);
        } else {
            SearchFragment searchFragment = new SearchFragment();
            Bundle args = new Bundle();
            args.putString("initial_query", query);
            searchFragment.setArguments(args);
            // SearchMenuListener pops the results by this same name.
            activity.loadFragment(searchFragment, false, SearchFragment.class.getSimpleName());
        }
        // True marks the submit as handled, so the SearchView skips its default action; text
        // changes return false and are left to the default.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
