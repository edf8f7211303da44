/*
 * Checks searching from the toolbar. Submitting a query opens SearchFragment with its results in a
 * two-column grid. The tabs repeat the search by type, a result opens its details, voting needs a
 * login, and collapsing the search returns home. Every test first calls search, which starts the
 * activity, stores it in a, expands the search item and submits the query. Replies are varied
 * through answers, and the URLs that were sent are checked in requests.
 */
package com.example.shopping02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fahd.loulou.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.shopping.ui.ProductDetailsFragment;
import app.shopping.ui.SearchFragment;

public class SearchTest extends AppTestBase {

    private MainActivity a;

    /**
     * Looked up again on each call because the shown fragment, and with it the view, can change
     * between calls.
     */
    private RecyclerView results() {
        return shown().requireView().findViewById(R.id.recyclerViewSearchResults);
    }

    /**
     * Idles after expanding so the search UI is in place before the query is submitted with
     * setQuery(..., true).
     */
    private void search(String query) {
        a = start();
        a.searchMenuItem.expandActionView();
        idle();
        a.searchView.setQuery(query, true);
        idle();
    }

    private String firstRowText(int id) {
        // If row 0 has no view with this id, findViewById returns null and getText throws a
        // NullPointerException.
        return ((TextView) results().getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void submittingAQueryShowsTheResultsInTwoColumns() {
        // The spaces around the query are trimmed: the request carries query=scarf.
        search(" scarf ");
        assertTrue(shown() instanceof SearchFragment);
        assertEquals("Search results", a.getSupportActionBar().getTitle());
        waitFor(() -> results().getChildCount() == 1);
        assertEquals("Red scarf", firstRowText(R.id.productNameTextView));
        // The results grid has two columns.
        assertEquals(2, ((GridLayoutManager) results().getLayoutManager()).getSpanCount());
        // type=all belongs to the default tab.
        assertTrue(requests.stream().anyMatch(r -> r.contains("/PHP/search_api.php?query=scarf&type=all&lang=2")));
    }

    @Test
    public void emptyQueryNoMatchAndFailuresShowTheirTexts() {
        search("scarf");
        // SearchView itself drops a blank query; the listener behind it shows the prompt.
        new callbacks.ResponseCallback(7, a).onQueryTextSubmit("   ");
        assertEquals("Please enter a search term.", text(R.id.textViewNoResultsMessage));
        // A success reply with both lists empty gives a no-results text that quotes the query.
        answers.put("search_api", "{\"success\":true,\"results\":{\"products\":[],\"storefront\":[]}}");
        a.searchView.setQuery("zzz", true);
        waitFor(() -> text(R.id.textViewNoResultsMessage).equals("No results for \"zzz\""));
        // The message of a failure reply is shown as it is.
        answers.put("search_api", "{\"success\":false,\"message\":\"Search is closed.\"}");
        a.searchView.setQuery("zzz", true);
        waitFor(() -> text(R.id.textViewNoResultsMessage).equals("Search is closed."));
        // A server error shows the generic network text rather than any message.
        answers.put("search_api", "HTTP500");
        a.searchView.setQuery("zzz", true);
        waitFor(() -> text(R.id.textViewNoResultsMessage).equals("Network error during search. Please try again."));
    }

    @Test
    public void tabsSearchAgainByTypeAndTheStoresTabShowsStores() {
        search("scarf");
        waitFor(() -> results().getChildCount() == 1);
        TabLayout tabs = shown().requireView().findViewById(R.id.tabLayoutSearchType);
        // Tab 2 searches storefronts. Store rows use a different layout, so the wait also checks
        // that row 0 has textViewStoreItemName.
        tabs.getTabAt(2).select();
        waitForRequest("type=storefront");
        waitFor(() -> results().getChildCount() == 1 && results().getChildAt(0).findViewById(R.id.textViewStoreItemName) != null);
        assertEquals("Amina Shop", firstRowText(R.id.textViewStoreItemName));
        // Tab 1 searches products only, and the rows switch back to the product layout.
        tabs.getTabAt(1).select();
        waitForRequest("type=products");
        waitFor(() -> results().getChildCount() == 1 && results().getChildAt(0).findViewById(R.id.productNameTextView) != null);
        // Under All, stores show when no product matched.
        answers.put("search_api", "{\"success\":true,\"results\":{\"products\":[],\"storefront\":[{\"user_id\":7,\"store_name\":\"Amina Shop\"}]}}");
        // Selecting All again sends the reply above, which has no products, so a store row is
        // expected.
        tabs.getTabAt(0).select();
        waitFor(() -> results().getChildCount() == 1 && results().getChildAt(0).findViewById(R.id.textViewStoreItemName) != null);
    }

    @Test
    public void aResultOpensItsDetailsAndBackReturns() {
        search("scarf");
        waitFor(() -> results().getChildCount() == 1);
        ((TabLayout) shown().requireView().findViewById(R.id.tabLayoutSearchType)).getTabAt(1).select();
        waitForRequest("type=products");
        // The reply has a null main_image_url and a single gallery image.
        answers.put("get_product_details", "{\"error\":false,\"product\":{\"product_name\":\"Red scarf\",\"main_image_url\":null,\"images\":[\"scarf2.jpg\"]}}");
        results().getChildAt(0).performClick();
        idle();
        assertTrue(shown() instanceof ProductDetailsFragment);
        waitFor(() -> text(R.id.textViewProductNameDetails).equals("Red scarf"));
        // A null main image shows the first gallery image.
        Object main = shown().requireView().findViewById(R.id.imageViewMainProduct).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // The request Glide tagged on the main image view is read as text, and the test expects it
        // to name the gallery image's URL as its model.
        assertTrue(String.valueOf(main), String.valueOf(main).contains("model=http://127.0.0.1:8080/product_images/scarf2.jpg,"));
        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(shown() instanceof SearchFragment);
        // Back restores the Products tab and searchType products, not the default All.
        assertEquals(1, ((TabLayout) shown().requireView().findViewById(R.id.tabLayoutSearchType)).getSelectedTabPosition());
        assertEquals("products", ((SearchFragment) shown()).searchType);
    }

    @Test
    public void votingOnAResultCardNeedsALoginAndUpdatesTheCard() {
        search("scarf");
        waitFor(() -> results().getChildCount() == 1);
        results().getChildAt(0).findViewById(R.id.imageViewVoteUp).performClick();
        // The toast is checked at once, without waiting, so the refusal happens on the click
        // itself.
        assertEquals("Please log in to vote.", ShadowToast.getTextOfLatestToast());
        // Setting the static MainActivity.userId is enough for the card to treat the user as
        // logged in.
        MainActivity.userId = 7;
        results().getChildAt(0).findViewById(R.id.imageViewVoteUp).performClick();
        waitForToast("Vote recorded!");
        // After the vote the card's rating bar reads 4.
        assertEquals(4f, ((android.widget.RatingBar) results().getChildAt(0).findViewById(R.id.ratingBarProduct)).getRating(), 0.01);
    }

    @Test
    public void collapsingTheSearchBringsBackTheDefaultToolbar() {
        search("scarf");
        // While the search is open, either the language menu item is hidden or the search screen
        // is shown.
        assertTrue(!MainActivity.languageParentMenuItem.isVisible() || shown() instanceof SearchFragment);
        a.searchMenuItem.collapseActionView();
        idle();
        assertTrue(shown() instanceof HomeFragment);
        assertEquals("Loulou", a.getSupportActionBar().getTitle());
        assertTrue(MainActivity.languageParentMenuItem.isVisible());
        // The DISPLAY_HOME_AS_UP bit is clear, so no up arrow is shown.
        assertEquals(0, a.getSupportActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP);
    }
}
