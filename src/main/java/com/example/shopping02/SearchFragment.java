/*
 * Shows search results for a text query in a two-column grid, with tabs that choose whether
 * products, stores or both are searched. A query comes in through the creation arguments or later
 * through handleSearchQuery. Nonempty queries and tab changes go through performSearch, which
 * calls ApiClient.search with the query, the selected tab's type and
 * MainActivity.preferredLanguage. The JSON answer is parsed into productList and storeList by
 * parseAndDisplayResults, which picks the product adapter or a fresh StoreAdapter and switches
 * between the progress bar, the grid and the message view. currentQuery and currentSearchType are
 * shared by all these paths, and the callbacks compare against them so that only the latest
 * search's answer is shown.
 */
package com.example.shopping02;

import com.fahd.loulou.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    private static final String TAG = "SearchFragment";
    /**
     * Argument key under which newInstance stores the query that onCreate reads back.
     */
    private static final String ARG_INITIAL_QUERY = "initial_query";

    private ProgressBar progressBarSearch;
    private RecyclerView recyclerViewSearchResults;
    private TextView textViewNoResultsMessage;
    private TabLayout tabLayoutSearchType;

    private ProductAdapter productResultsAdapter;
    private StoreAdapter storeResultsAdapter;

    private ApiClient apiClient;
    /**
     * Always stored trimmed; the empty string means there is no query, and the callbacks compare
     * each response's query against this value.
     */
    private String currentQuery = "";
    /**
     * Holds one of the tab tags "all", "products" or "storefront"; the default equals the first
     * tab's tag.
     */
    private String currentSearchType = "all";
    /**
     * Filled by parseAndDisplayResults and cleared at the start of every search; the product
     * adapter is built over this list in setupRecyclerView.
     */
    private List<Product> productList = new ArrayList<>();
    /**
     * Store results of the latest parse; each parse hands this list to a new StoreAdapter, which
     * copies it into its own lists.
     */
    private List<Store> storeList = new ArrayList<>();

    /**
     * The query goes into the arguments bundle rather than a field, so it is available again when
     * the system recreates the fragment from its arguments.
     */
    public static SearchFragment newInstance(String initialQuery) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_INITIAL_QUERY, initialQuery);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a context the client stays null, and performSearch then shows the unavailable
        // message instead of calling the service.
        if (getContext() != null) {
            apiClient = new ApiClient(requireContext());
        } else {
            Log.e(TAG, "Context is null in onCreate. ApiClient not initialized.");
        }

        if (getArguments() != null) {
            String queryFromArgs = getArguments().getString(ARG_INITIAL_QUERY);
            if (queryFromArgs != null) {
                // Trimmed here so that onViewCreated treats a blank argument such as "  " as no
                // query.
                currentQuery = queryFromArgs.trim();
            }
        }
        Log.d(TAG, "onCreate: Initial query set to: '" + currentQuery + "'");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        progressBarSearch = view.findViewById(R.id.progressBarSearch);
        recyclerViewSearchResults = view.findViewById(R.id.recyclerViewSearchResults);
        textViewNoResultsMessage = view.findViewById(R.id.textViewNoResultsMessage);
        tabLayoutSearchType = view.findViewById(R.id.tabLayoutSearchType);

        // Both setup steps need the views found above, so they run after the lookups; a missing
        // view makes them log and return.
        setupRecyclerView();
        setupTabLayout();

        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: Current query: '" + currentQuery + "'");
        // The search starts here rather than in onCreate because its callbacks write into the
        // views, which exist only once onCreateView has returned.
        if (!TextUtils.isEmpty(currentQuery)) {
            performSearch(currentQuery);
        } else {
            clearResultsAndShowInitialMessage();
        }
    }
    private void setupRecyclerView() {
        if (getContext() == null || recyclerViewSearchResults == null) {
            Log.e(TAG, "Cannot setup RecyclerView: context or RecyclerView is null");
            return;
        }
        // Clicking a product opens its details in fragmentContainer, and the back stack entry lets
        // Back return to these results. The isAdded check skips clicks that arrive after the
        // fragment has been detached.
        productResultsAdapter = new ProductAdapter(productList, requireContext(), product -> {
            if (isAdded() && getContext() != null) {
                ProductDetailsFragment detailFragment = ProductDetailsFragment.newInstance(product.getProductId());
                getParentFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainer, detailFragment)
                        .addToBackStack(null)
                        .commit();
            }
        }, null, false);

        recyclerViewSearchResults.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerViewSearchResults.setAdapter(productResultsAdapter);
        Log.d(TAG, "RecyclerView setup complete.");
    }

    // Helper to get the storefront image base URL
    private String getStorefrontBaseUrl() {
        // Returns an empty string when there is no context or the resource lookup fails;
        // StoreAdapter then builds each image URL from the filename alone.
        if (getContext() == null) return "";
        try {
            // The base_url string resource followed by stores/; StoreAdapter appends each store's
            // image filename to it.
            return getString(R.string.base_url) + "stores/";
        } catch (Exception e) {
            Log.e(TAG, "Error getting base_url for storefront: " + e.getMessage());
            return "";
        }
    }

    private void setupTabLayout() {
        if (tabLayoutSearchType == null) {
            Log.w(TAG, "TabLayoutSearchType is null. Cannot set up tabs.");
            return;
        }
        // Add tabs only if the TabLayout is empty (e.g. first time view is created)
        if (tabLayoutSearchType.getTabCount() == 0) {
            // The tags, not the labels, are sent as the search type and checked in
            // parseAndDisplayResults, so a new tab needs a tag those checks know.
            tabLayoutSearchType.addTab(tabLayoutSearchType.newTab().setText("All").setTag("all"));
            tabLayoutSearchType.addTab(tabLayoutSearchType.newTab().setText("Products").setTag("products"));
            tabLayoutSearchType.addTab(tabLayoutSearchType.newTab().setText("Stores").setTag("storefront"));
        }
        // A rebuilt view shows the tab of the type still searched, not the first one.
        for (int i = 0; i < tabLayoutSearchType.getTabCount(); i++) {
            if (currentSearchType.equals(tabLayoutSearchType.getTabAt(i).getTag())) tabLayoutSearchType.getTabAt(i).select();
        }

        // The listener is attached only after the tab matching currentSearchType has been
        // selected, so restoring that tab does not start a search of its own.
        tabLayoutSearchType.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String selectedTag = (String) tab.getTag();
                // A tag equal to the current type is ignored, so the type already shown is not
                // searched a second time.
                if (selectedTag != null && !selectedTag.equals(currentSearchType)) {
                    currentSearchType = selectedTag;
                    Log.d(TAG, "Search type changed to: " + currentSearchType);
                    if (!TextUtils.isEmpty(currentQuery)) {
                        performSearch(currentQuery); // Re-perform search with new type
                    } else {
                        clearResultsAndShowInitialMessage();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Re-trigger the search on re-selection
                if (!TextUtils.isEmpty(currentQuery)) {
                    performSearch(currentQuery);
                }
            }
        });
        Log.d(TAG, "TabLayout setup complete.");
    }

    public void handleSearchQuery(String query) {
        // A null query is stored as empty, which clears the results below instead of searching.
        currentQuery = (query != null) ? query.trim() : "";
        Log.d(TAG, "SearchFragment: handleSearchQuery from Activity. New query: '" + currentQuery + "'");

        if (!isAdded()) {
            Log.w(TAG, "SearchFragment not added, cannot process query yet.");
            // Query will be picked up by onViewCreated
            return;
        }

        if (!TextUtils.isEmpty(currentQuery)) {
            performSearch(currentQuery);
        } else {
            clearResultsAndShowInitialMessage();
        }
    }

    /**
     * Resets the screen to its idle state: both lists emptied, grid and spinner hidden, prompt
     * shown. Each view is null-checked because this can run before the view has been created.
     */
    private void clearResultsAndShowInitialMessage() {
        Log.d(TAG, "Clearing results and showing initial message.");
        productList.clear();
        storeList.clear();
        if (productResultsAdapter != null) productResultsAdapter.updateData(new ArrayList<>()); // Pass new list

        if (recyclerViewSearchResults != null) recyclerViewSearchResults.setVisibility(View.GONE);
        if (progressBarSearch != null) progressBarSearch.setVisibility(View.GONE);
        if (textViewNoResultsMessage != null) {
            if (getContext() != null) {
                textViewNoResultsMessage.setText(getString(R.string.please_enter_search_term));
            } else {
                textViewNoResultsMessage.setText("Please enter a search term."); // Fallback
            }
            textViewNoResultsMessage.setVisibility(View.VISIBLE);
        }
    }

    private void performSearch(String query) {
        // Trimmed again so the empty check sees the same string that the callbacks later compare
        // against currentQuery.
        String queryToSearch = query.trim();
        if (TextUtils.isEmpty(queryToSearch)) {
            Log.d(TAG, "PerformSearch: Query is empty. Aborting API call.");
            clearResultsAndShowInitialMessage();
            return;
        }
        // With no client, the call is skipped and a fixed message is shown; lists and adapters are
        // left as they were.
        if (apiClient == null) {
            Log.e(TAG, "PerformSearch: ApiClient is null.");
            if (textViewNoResultsMessage != null) {
                textViewNoResultsMessage.setText("Search service unavailable.");
                textViewNoResultsMessage.setVisibility(View.VISIBLE);
            }
            if (progressBarSearch != null) progressBarSearch.setVisibility(View.GONE);
            return;
        }

        Log.i(TAG, "Performing search for: '" + queryToSearch + "', type: " + currentSearchType + ", lang: " + MainActivity.preferredLanguage);
        // While loading, only the progress bar is visible; both callbacks hide it again.
        if (progressBarSearch != null) progressBarSearch.setVisibility(View.VISIBLE);
        if (textViewNoResultsMessage != null) textViewNoResultsMessage.setVisibility(View.GONE);
        if (recyclerViewSearchResults != null) recyclerViewSearchResults.setVisibility(View.GONE); // Hide while loading

        productList.clear();
        storeList.clear(); // Clear previous store results as well

        // Captured now because a tab change before the answer arrives rewrites currentSearchType.
        // Example: search "shoe" under all and then switch to Stores; the first answer is dropped
        // because searchedType is "all" while currentSearchType is "storefront".
        final String searchedType = this.currentSearchType;
        apiClient.search(queryToSearch, this.currentSearchType, MainActivity.preferredLanguage,
                responseString -> {
                    // An answer to an earlier query or type is dropped; the newer search shows.
                    if (!queryToSearch.equals(currentQuery) || !searchedType.equals(currentSearchType)) return;
                    // The staleness test runs first so that a dropped answer leaves the newer
                    // search's progress bar running. This check then keeps a late answer from
                    // touching views or resources once the fragment is detached.
                    if (!isAdded() || getContext() == null) {
                        Log.w(TAG, "SearchFragment not added or context null after API response.");
                        return;
                    }
                    if (progressBarSearch != null) progressBarSearch.setVisibility(View.GONE);
                    Log.d(TAG, "SearchFragment Raw API Response: " + responseString);

                    try {
                        JSONObject responseJson = new JSONObject(responseString);
                        Log.d(TAG, "SearchFragment Parsed JSON: " + responseJson.toString(2)); // Pretty print JSON

                        // A missing success field counts as failure, so the server's message, or
                        // the default text, is shown.
                        if (responseJson.optBoolean("success", false)) {
                            // results must be an object holding the products and storefront
                            // arrays; without it the no-results message is shown.
                            JSONObject resultsData = responseJson.optJSONObject("results");
                            if (resultsData != null) {
                                parseAndDisplayResults(resultsData, queryToSearch);
                            } else {
                                Log.e(TAG, "SearchFragment: 'results' object is null in successful response!");
                                showNoResultsMessage(queryToSearch);
                            }
                        } else {
                            String phpMessage = responseJson.optString("message", "Search failed (as per PHP).");
                            Log.w(TAG, "SearchFragment: PHP reported search unsuccessful: " + phpMessage);
                            if (textViewNoResultsMessage != null) {
                                textViewNoResultsMessage.setText(phpMessage);
                                textViewNoResultsMessage.setVisibility(View.VISIBLE);
                            }
                            clearAdapterData(); // Clear product list and adapter
                        }
                    } catch (JSONException e) {
                        // Malformed JSON shows a generic message and empties the product list; the
                        // store adapter is not touched.
                        Log.e(TAG, "SearchFragment: JSON parsing error: " + e.getMessage(), e);
                        if (textViewNoResultsMessage != null) {
                            textViewNoResultsMessage.setText("Error processing search results.");
                            textViewNoResultsMessage.setVisibility(View.VISIBLE);
                        }
                        clearAdapterData(); // Clear product list and adapter
                    }
                },
                error -> {
                    // Same staleness and attachment checks as the success path, for the same
                    // reasons.
                    if (!queryToSearch.equals(currentQuery) || !searchedType.equals(currentSearchType)) return;
                    if (!isAdded() || getContext() == null) {
                        return;
                    }
                    if (progressBarSearch != null) progressBarSearch.setVisibility(View.GONE);
                    // The helper's message goes only to the log; the user sees a fixed network
                    // text.
                    String errorMsg = VolleyErrorHelper.getMessage(error, getContext());
                    Log.e(TAG, "SearchFragment API Volley error: " + errorMsg, error);
                    if (textViewNoResultsMessage != null) {
                        textViewNoResultsMessage.setText("Network error during search. Please try again.");
                        textViewNoResultsMessage.setVisibility(View.VISIBLE);
                    }
                    clearAdapterData(); // Clear product list and adapter
                }
        );
    }

    /**
     * Rebuilds both lists from resultsData, then picks by currentSearchType which adapter the grid
     * shows and whether the grid or the no-results message is visible.
     */
    private void parseAndDisplayResults(JSONObject resultsData, String originalQuery) {
        productList.clear();
        storeList.clear();

        // A missing products array leaves productList empty; entries that are not objects are
        // skipped.
        JSONArray productsArray = resultsData.optJSONArray("products");
        if (productsArray != null) {
            for (int i = 0; i < productsArray.length(); i++) {
                JSONObject productObj = productsArray.optJSONObject(i);
                if (productObj != null) {
                    // Fields the search answer does not carry are filled with 0 or an empty
                    // string. org.json's optInt and optString give 0 and "" for missing keys, and
                    // optDouble gives NaN for a missing price.
                    Product product = new Product(
                            productObj.optInt("product_id"),
                            productObj.optString("product_name"),
                            0,
                            0,
                            productObj.optString("product_description"),
                            productObj.optInt("owner_id"),
                            0,
                            productObj.optDouble("price"),
                            "",
                            productObj.optString("image_filename"),
                            0,
                            0,
                            0,
                            0,
                            0
                    );
                    productList.add(product);
                }
            }
        }

        // Store entries come from the storefront key, each giving an owner user id, a name and an
        // image filename.
        JSONArray storefrontsArray = resultsData.optJSONArray("storefront");
        if (storefrontsArray != null) {
            for (int i = 0; i < storefrontsArray.length(); i++) {
                JSONObject storeObj = storefrontsArray.optJSONObject(i);
                if (storeObj != null) {
                    Store store = new Store(
                            storeObj.optInt("user_id"),
                            storeObj.optString("store_name"),
                            storeObj.optString("storefront_image_name")
                    );
                    storeList.add(store);
                }
            }
        }

        Log.d(TAG, "Parsed " + productList.size() + " products and " + storeList.size() + " storefronts.");

        boolean resultsActuallyFound = !productList.isEmpty() || !storeList.isEmpty();
        // Stores show through their own adapter: under "storefront", and under "all" when no
        // product matched.
        if (recyclerViewSearchResults != null) {
            // A new StoreAdapter is made on every pass because it copies storeList when it is
            // built. Example: type "all" with 0 products and 3 stores shows it; with 2 products
            // and 5 stores the product adapter is shown and the stores are not.
            storeResultsAdapter = new StoreAdapter(requireContext(), storeList, getStorefrontBaseUrl(), null);
            recyclerViewSearchResults.setAdapter(currentSearchType.equals("storefront") || (currentSearchType.equals("all") && productList.isEmpty())
                    ? storeResultsAdapter : productResultsAdapter);
        }

        // Under products, the product adapter receives the new list even when it is empty, and an
        // empty list shows the message naming the query.
        if (currentSearchType.equals("products")) {
            productResultsAdapter.updateData(productList);
            if (productList.isEmpty()) {
                showNoResultsMessage(originalQuery);
            } else {
                if (textViewNoResultsMessage != null) textViewNoResultsMessage.setVisibility(View.GONE);
                if (recyclerViewSearchResults != null) recyclerViewSearchResults.setVisibility(View.VISIBLE);
            }
        } else if (currentSearchType.equals("storefront")) {
            // The StoreAdapter built above already holds storeList, so only visibility changes
            // here.
            if (storeList.isEmpty()) {
                showNoResultsMessage(originalQuery);
            } else {
                if (textViewNoResultsMessage != null) textViewNoResultsMessage.setVisibility(View.GONE);
                if (recyclerViewSearchResults != null) recyclerViewSearchResults.setVisibility(View.VISIBLE);
            }
        } else { // "all" search type
            // Under all, the message appears only when both lists are empty. When only stores
            // matched, the product adapter receives an empty list while the grid shows the store
            // adapter.
            if (!resultsActuallyFound) {
                showNoResultsMessage(originalQuery);
            } else {
                if (textViewNoResultsMessage != null) textViewNoResultsMessage.setVisibility(View.GONE);
                if (recyclerViewSearchResults != null) recyclerViewSearchResults.setVisibility(View.VISIBLE);

                // For "all", products show; stores only when no product matched (set above).
                productResultsAdapter.updateData(productList);
            }
        }
    }

    /**
     * Fills the no_results_for_query text with the query, hides the grid and empties the product
     * list; the message is skipped when there is no context for the resource lookup.
     */
    private void showNoResultsMessage(String originalQuery) {
        if (textViewNoResultsMessage != null && getContext() != null) {
            textViewNoResultsMessage.setText(getString(R.string.no_results_for_query, originalQuery));
            textViewNoResultsMessage.setVisibility(View.VISIBLE);
        }
        if (recyclerViewSearchResults != null) recyclerViewSearchResults.setVisibility(View.GONE);
        clearAdapterData(); // Ensure adapters are cleared
    }

    /**
     * Only productList and its adapter are emptied; storeList and any StoreAdapter keep their
     * contents, and nothing changes when the product adapter was never created.
     */
    private void clearAdapterData() {
        // Clear the main product list and update its adapter
        if (productResultsAdapter != null) {
            productList.clear();
            productResultsAdapter.updateData(new ArrayList<>());
        }
        Log.d(TAG, "Adapter data cleared.");
    }
    @Override
    public void onResume() {
        super.onResume();
        // Only a MainActivity host gets its title set to the search results title and its search
        // items made visible, each time this fragment resumes.
        if (getActivity() instanceof MainActivity) {
            // Ensure the Activity's title and toolbar state are correct for this Fragment
            ((MainActivity) getActivity()).showUpScreen(getString(R.string.search_results_title));
            ((MainActivity) getActivity()).setSearchItemsVisible(true);
        }
        Log.d(TAG, "onResume: SearchFragment resumed.");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: SearchFragment paused.");
    }
}
