/*
 * Searches a server for products and stores and shows the results in a two-column grid, with tabs
 * for the search type. onCreate builds the ApiClient and reads an optional initial query.
 * onCreateView binds the views, the ProductAdapter and the tabs. onViewCreated or
 * handleSearchQuery then calls performSearch, which sends a GET request through ApiClient with a
 * ResponseHandler and a SearchResponseListener. add() parses a response JSON object into the
 * shared products and storefronts lists, picks the adapter to show and sets visibility. The query,
 * searchType and both lists are shared state read and rewritten by these methods.
 */
package app.shopping.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.shopping02.MainActivity;
import com.example.shopping02.Product;
import com.fahd.loulou.R;
import com.google.android.material.tabs.TabLayout;

import handlers.ResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    private static final String TAG_SF = "SearchFragment";

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView noResultsMessage;
    public TabLayout tabLayout;
    public ProductAdapter adapter;
    public com.example.shopping02.ApiClient apiClient;
    /**
     * Always stored trimmed; an empty string means no search is run and the prompt is shown
     * instead.
     */
    public String query = "";
    /**
     * Holds "all", "products" or "storefront", the same values used as tab tags. It is sent as the
     * type parameter and decides how add() fills the screen.
     */
    public String searchType = "all";

    /**
     * The ProductAdapter is built from this same list in onCreateView; methods here clear and
     * refill it in place.
     */
    public final ArrayList products = new ArrayList<>();
    /**
     * Passed to a new StoreAdapter each time add() picks store results.
     */
    public final ArrayList storefronts = new ArrayList<>();

    /**
     * Leaves storefronts untouched and clears products only when an adapter exists; the adapter
     * then receives a fresh empty list.
     */
    public final void clearAdapterData() {
        if (adapter != null) {
            products.clear();
            adapter.updateData(new ArrayList<>());
        }
        Log.d(TAG_SF, "Adapter data cleared.");
    }

    /**
     * Resets to the pre-search state: both lists are emptied, the list and spinner are hidden, and
     * the prompt text is shown.
     */
    public final void showInitialMessage() {
        Log.d(TAG_SF, "Clearing results and showing initial message.");
        products.clear();
        storefronts.clear();
        if (adapter != null) {
            adapter.updateData(new ArrayList<>());
        }
        if (recyclerView != null) recyclerView.setVisibility(View.GONE);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (noResultsMessage != null) {
            // When getContext() is null, a fixed English text replaces the string resource.
            if (getContext() != null) {
                noResultsMessage.setText(getString(R.string.please_enter_search_term));
            } else {
                noResultsMessage.setText("Please enter a search term.");
            }
            noResultsMessage.setVisibility(View.VISIBLE);
        }
    }

    public final void handleSearchQuery(String newQuery) {
        // The query is stored before the isAdded() check, so one that arrives early is kept and searched
        // once onViewCreated runs.
        this.query = (newQuery != null) ? newQuery.trim() : "";
        Log.d(TAG_SF, "SearchFragment: handleSearchQuery from Activity. New query: '" + this.query + "'");
        if (!isAdded()) {
            Log.w(TAG_SF, "SearchFragment not added, cannot process query yet.");
            return;
        }
        if (!TextUtils.isEmpty(this.query)) {
            performSearch(this.query);
        } else {
            showInitialMessage();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG_SF, "onViewCreated: Current query: '" + this.query + "'");
        if (!TextUtils.isEmpty(this.query)) {
            performSearch(this.query);
        } else {
            showInitialMessage();
        }
    }

    /**
     * Replaces the results with the response's "products" and "storefront" arrays. Missing keys
     * become 0, "" or NaN through the opt getters. Non-object entries are skipped. Product fields
     * absent from the JSON are passed as zeros and empty strings.
     */
    public final void add(JSONObject json, String currentQuery) {
        // Clearing first makes each response replace the previous results rather than append to
        // them.
        products.clear();
        storefronts.clear();
        JSONArray productsArray = json.optJSONArray("products");
        if (productsArray != null) {
            for (int i = 0; i < productsArray.length(); i++) {
                JSONObject obj = productsArray.optJSONObject(i);
                if (obj != null) {
                    products.add(new Product(
                            obj.optInt("product_id"), obj.optString("product_name"), 0, 0,
                            obj.optString("product_description"),
                            obj.optInt("owner_id"), 0, obj.optDouble("price"), "",
                            obj.optString("image_filename"), 0, 0, 0, 0, 0
                    ));
                }
            }
        }
        JSONArray storefrontsArray = json.optJSONArray("storefront");
        if (storefrontsArray != null) {
            for (int i = 0; i < storefrontsArray.length(); i++) {
                JSONObject obj = storefrontsArray.optJSONObject(i);
                if (obj != null) {
                    // The store's user_id becomes the item's storeId.
                    storefronts.add(new StorefrontItem(
                            obj.optString("store_name"),
                            obj.optString("storefront_image_name"),
                            obj.optInt("user_id")
                    ));
                }
            }
        }
        Log.d(TAG_SF, "Parsed " + products.size() + " products and " + storefronts.size() + " storefronts.");

        // True when either list has an entry; only the "all" branch reads it.
        boolean resultsVisible = !(products.isEmpty() && storefronts.isEmpty());
        // Example: type "all" with 0 products and 3 stores gets a new StoreAdapter on base_url +
        // "stores/". With 2 products it keeps the ProductAdapter, and the stores are not shown.
        if (recyclerView != null) {
            // Under "all", the stores show when no product matched.
            recyclerView.setAdapter(searchType.equals("storefront") || (searchType.equals("all") && products.isEmpty())
                    ? new StoreAdapter(requireContext(), storefronts, getString(R.string.base_url) + "stores/", this) : adapter);
        }
        if (searchType.equals("products")) {
            // Updated before the empty check; when empty, showNoResults clears the adapter again
            // through clearAdapterData.
            adapter.updateData(products);
            if (products.isEmpty()) {
                showNoResults(currentQuery);
            } else {
                if (noResultsMessage != null) noResultsMessage.setVisibility(View.GONE);
                if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
            }
        } else if (searchType.equals("storefront")) {

            // The StoreAdapter installed above already holds storefronts, so no data update is
            // needed here.
            if (storefronts.isEmpty()) {
                showNoResults(currentQuery);
            } else {

                if (noResultsMessage != null) noResultsMessage.setVisibility(View.GONE);
                if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
            }

        } else { // "all"

            if (!resultsVisible) {
                showNoResults(currentQuery);
            } else {
                if (noResultsMessage != null) noResultsMessage.setVisibility(View.GONE);
                if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);

                // When products is empty the StoreAdapter is on screen, so this only hands the
                // hidden ProductAdapter an empty list.
                adapter.updateData(products);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() != null) {
            apiClient = new com.example.shopping02.ApiClient(requireContext());
        } else {
            Log.e(TAG_SF, "Context is null in onCreate. ApiClient not initialized.");
        }
        Bundle args = getArguments();
        if (args != null) {
            String qFromArgs = args.getString("initial_query");
            if (qFromArgs != null) {
                this.query = qFromArgs.trim();
            }
        }
        Log.d(TAG_SF, "onCreate: Initial query set to: '" + this.query + "'");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        progressBar = view.findViewById(R.id.progressBarSearch);
        recyclerView = view.findViewById(R.id.recyclerViewSearchResults);
        noResultsMessage = view.findViewById(R.id.textViewNoResultsMessage);
        tabLayout = view.findViewById(R.id.tabLayoutSearchType);
        if (getContext() != null && recyclerView != null) {
            Context context = requireContext();
            adapter = new ProductAdapter(products, context, new SearchResponseListener(this), null, false);
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            Log.d(TAG_SF, "RecyclerView setup complete.");
        } else {
            Log.e(TAG_SF, "Cannot setup RecyclerView: context or RecyclerView is null");
        }
        if (tabLayout != null) {
            // Tabs are added only when the layout has none, so tabs already present are not
            // duplicated; their tags equal the searchType values.
            if (tabLayout.getTabCount() == 0) {
                tabLayout.addTab(tabLayout.newTab().setText("All").setTag("all"));
                tabLayout.addTab(tabLayout.newTab().setText("Products").setTag("products"));
                tabLayout.addTab(tabLayout.newTab().setText("Stores").setTag("storefront"));
            }
            // A rebuilt view shows the tab of the type still searched, not the first one.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                if (searchType.equals(tabLayout.getTabAt(i).getTag())) tabLayout.getTabAt(i).select();
            }

            // Added after the selection loop, so restoring the selected tab does not reach this
            // listener.
            tabLayout.addOnTabSelectedListener(new SearchFragmentCallback(this));
            Log.d(TAG_SF, "TabLayout setup complete.");
        } else {
            Log.w(TAG_SF, "TabLayoutSearchType is null. Cannot set up tabs.");
        }
        return view;
    }

    /**
     * Trims again so callers may pass untrimmed text. Empty text shows the prompt and a missing
     * ApiClient shows an error, neither sending a request. Otherwise the list and message are
     * hidden and the spinner shown until a result arrives.
     */
    public final void performSearch(String queryToSearch) {
        String trimmedQuery = queryToSearch.trim();
        if (TextUtils.isEmpty(trimmedQuery)) {
            Log.d(TAG_SF, "PerformSearch: Query is empty. Aborting API call.");
            showInitialMessage();
            return;
        }
        if (apiClient == null) {
            Log.e(TAG_SF, "PerformSearch: ApiClient is null.");
            if(noResultsMessage != null) {
                noResultsMessage.setText("Search service unavailable.");
                noResultsMessage.setVisibility(View.VISIBLE);
            }
            if(progressBar != null) progressBar.setVisibility(View.GONE);
            return;
        }

        Log.i(TAG_SF, "Performing search for: '" + trimmedQuery + "', type: " + searchType + ", lang: " + MainActivity.preferredLanguage);
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        if (noResultsMessage != null) noResultsMessage.setVisibility(View.GONE);
        if (recyclerView != null) recyclerView.setVisibility(View.GONE);

        // Emptied before the request; add() clears them again when a response is parsed.
        products.clear();
        storefronts.clear();

        // The client, type and language are read once, so the request uses the values current at
        // the moment of the call.
        com.example.shopping02.ApiClient client = apiClient;
        String type = searchType;
        int language = MainActivity.preferredLanguage;
        // The response handler gets this fragment, the constant 4 and the query; errors go to a
        // SearchResponseListener bound to this fragment.
        ResponseHandler onResponse = new ResponseHandler(this, 4, trimmedQuery);
        SearchResponseListener onError = new SearchResponseListener(this);
        // Builds the search GET request: query, type and language as query parameters.
        String path;
        // The endpoint path comes from a string resource; if the lookup throws, "search_api.php"
        // is used.
        try {
            path = client.context.getString(R.string.api_path_search);
        } catch (Exception e) {
            Log.w("ApiClient", "R.string.api_path_search not found, using default 'search_api.php'.");
            path = "search_api.php";
        }
        String queryParam = trimmedQuery == null ? "" : trimmedQuery;
        // A blank or null type is sent as "all".
        String typeParam = type == null || type.trim().isEmpty() ? "all" : type;
        // appendQueryParameter percent-encodes each value. For example, query "red shoes", type
        // "products" and lang 1 append ?query=red%20shoes&type=products&lang=1 to the built base
        // URL.
        Uri.Builder builder = Uri.parse(client.buildUrl(path)).buildUpon();
        builder.appendQueryParameter("query", queryParam);
        builder.appendQueryParameter("type", typeParam);
        builder.appendQueryParameter("lang", String.valueOf(language));
        String url = builder.build().toString();
        Log.d("ApiClient", "ApiClient: Executing search with GET URL: " + url);
        client.getData(url, onResponse, onError);
    }

    public final void showNoResults(String query) {
        // When getContext() is null the message text stays as it was, but the list is still hidden and the
        // adapter cleared.
        if (noResultsMessage != null && getContext() != null) {
            // The formatted resource inserts the query text into the message.
            noResultsMessage.setText(getResources().getString(R.string.no_results_for_query, query));
            noResultsMessage.setVisibility(View.VISIBLE);
        }
        if (recyclerView != null) recyclerView.setVisibility(View.GONE);
        // This clears products and the ProductAdapter whichever adapter is attached; storefronts
        // keep their entries.
        clearAdapterData();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The title and search items are set only when the host is a MainActivity; any other host
        // gets neither.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showUpScreen(getString(R.string.search_results_title));
            ((MainActivity) getActivity()).setSearchItemsVisible(true);
        }
        Log.d(TAG_SF, "onResume: SearchFragment resumed.");
    }

    @Override
    public final void onPause() {
        super.onPause();
        Log.d(TAG_SF, "onPause: SearchFragment paused.");
    }
}
