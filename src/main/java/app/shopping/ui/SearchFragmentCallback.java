/*
 * Tab listener for SearchFragment, where each tab's tag holds a search type. Choosing a different
 * type stores it and reruns the current query, or shows the start message when the query is empty.
 * Reselecting a tab reruns a non-empty query.
 */
package app.shopping.ui;

public final class SearchFragmentCallback implements com.google.android.material.tabs.TabLayout.OnTabSelectedListener {
    public final SearchFragment fragment;

    public SearchFragmentCallback(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(com.google.android.material.tabs.TabLayout.Tab tab) {
        String type = (String) tab.getTag();
        // A null tag, or one equal to the current type, changes nothing.
        if (type != null && !type.equals(fragment.searchType)) {
            fragment.searchType = type;
            if (!fragment.query.isEmpty()) {
                fragment.performSearch(fragment.query);
            } else {
                fragment.showInitialMessage();
            }
        }
    }

    @Override
    public void onTabUnselected(com.google.android.material.tabs.TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(com.google.android.material.tabs.TabLayout.Tab tab) {
        if (!fragment.query.isEmpty()) {
            fragment.performSearch(fragment.query);
        }
    }
}
