/*
 * Shows a vertical list of stores fetched from the server and opens a store's profile when one is
 * tapped. onCreate builds the API client, the shared store list and the image URL prefix.
 * onCreateView inflates the layout, builds the adapter over that same list and only then starts
 * the fetch, so the adapter exists before any response arrives. The response callbacks refill the
 * list in place, push it to the adapter and switch between progress bar, message text and list.
 * Taps come back through onStoreClick, and filterStores passes search text to the adapter's
 * filter.
 */
package com.example.shopping02;

import com.fahd.loulou.R;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's click listener: setupRecyclerView passes this fragment to the
 * StoreAdapter constructor.
 */
public class StoreFragment extends Fragment implements StoreAdapter.OnStoreClickListener {

    private static final String TAG = "StoreFragment";
    private RecyclerView recyclerViewStores;
    private StoreAdapter storeAdapter;
    /**
     * One list shared with the adapter; it is cleared and refilled rather than replaced, and
     * onCreate creates it on both of its paths.
     */
    private List<Store> storeList;
    private ApiClient apiClient;
    private ProgressBar progressBarStores;
    private TextView textViewNoStoresMessage;
    /**
     * Prefix for storefront image file names, handed to the adapter; built from the base_url
     * resource followed by "stores/".
     */
    private String storefrontImageBaseUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a context only the list is created; apiClient stays null, which makes
        // onCreateView skip the fetch.
        if (getContext() == null) {
            Log.e(TAG, "Context is null in onCreate. Cannot initialize fully.");
            storeList = new ArrayList<>();
            return;
        }
        apiClient = new ApiClient(requireContext());
        storeList = new ArrayList<>();

        try {
            // Ensure R.string.base_url exists in your strings.xml
            storefrontImageBaseUrl = getString(R.string.base_url) + "stores/";
        } catch (Exception e) {
            // On any failure reading the resource a fixed prefix is used instead, so the adapter
            // never receives a null prefix from this method.
            Log.e(TAG, "Error getting base_url string resource: " + e.getMessage());
            storefrontImageBaseUrl = "https://your-default-base-url.com/stores/"; // Provide a fallback
            Toast.makeText(getContext(), "Configuration error: Base URL not found.", Toast.LENGTH_LONG).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        recyclerViewStores = view.findViewById(R.id.recyclerViewStores);
        progressBarStores = view.findViewById(R.id.progressBarStores);
        textViewNoStoresMessage = view.findViewById(R.id.textViewNoStoresMessage);

        // The adapter must exist before fetchAvailableStores runs, because the callbacks call
        // storeAdapter.updateData; if setup fails the adapter stays null and those calls are
        // skipped.
        setupRecyclerView(); // Adapter is created here

        if (apiClient != null) {
            fetchAvailableStores();
        }
        return view;
    }

    /**
     * Reads storefrontImageBaseUrl, so onCreate must have run first.
     */
    private void setupRecyclerView() {
        if (getContext() != null && recyclerViewStores != null) {
            // storeList is initialized in onCreate
            recyclerViewStores.setLayoutManager(new LinearLayoutManager(getContext()));
            storeAdapter = new StoreAdapter(getContext(), storeList, storefrontImageBaseUrl, this);
            recyclerViewStores.setAdapter(storeAdapter);
        } else {
            Log.e(TAG, "Context or RecyclerView is null in setupRecyclerView, cannot create adapter.");
        }
    }

    private void fetchAvailableStores() {
        // Falls back to the generic error text; the list is hidden only when the message view
        // exists.
        if (getContext() == null || apiClient == null) {
            Log.e(TAG, "Context or ApiClient is null in fetchAvailableStores.");
            if(progressBarStores != null) progressBarStores.setVisibility(View.GONE);
            if(textViewNoStoresMessage != null) {
                textViewNoStoresMessage.setText(getString(R.string.error_generic));
                textViewNoStoresMessage.setVisibility(View.VISIBLE);
                if(recyclerViewStores != null) recyclerViewStores.setVisibility(View.GONE);
            }
            return;
        }

        // Loading state: only the progress bar is visible until one of the callbacks hides it.
        if (progressBarStores != null) progressBarStores.setVisibility(View.VISIBLE);
        if (textViewNoStoresMessage != null) textViewNoStoresMessage.setVisibility(View.GONE);
        if (recyclerViewStores != null) recyclerViewStores.setVisibility(View.GONE);

        apiClient.getAvailableStores(
                response -> {
                    // Responses can arrive after the fragment is detached, and getString would
                    // then throw, so the callback returns without touching anything.
                    if (!isAdded() || getContext() == null) return;

                    if(progressBarStores != null) progressBarStores.setVisibility(View.GONE);

                    Log.d(TAG, "Available Stores Response: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Cleared before the success check so every outcome leaves the list
                        // matching this response; for example, success false ends with an empty
                        // list pushed to the adapter.
                        storeList.clear(); // Clear previous data

                        if (jsonObject.optBoolean("success", false)) {
                            JSONArray storesArray = jsonObject.optJSONArray("stores");
                            if (storesArray != null && storesArray.length() > 0) {
                                for (int i = 0; i < storesArray.length(); i++) {
                                    JSONObject storeJson = storesArray.getJSONObject(i);
                                    // getString and getInt throw JSONException on a missing key,
                                    // so one bad entry jumps to the catch block, which clears the
                                    // entries already added.
                                    String actualStoreName = storeJson.getString("store_name_from_api");
                                    storeList.add(new Store(
                                            storeJson.getInt("User_ID"),
                                            actualStoreName,
                                            storeJson.optString("storefront_image_name", null) // Pass null if not present
                                    ));
                                }
                                if(recyclerViewStores != null) recyclerViewStores.setVisibility(View.VISIBLE);
                                if(textViewNoStoresMessage != null) textViewNoStoresMessage.setVisibility(View.GONE);
                            } else {
                                // Success with a missing or empty "stores" array shows the
                                // server's "message" if present, else the no-stores resource.
                                String message = jsonObject.optString("message", getString(R.string.no_stores_available));
                                if(textViewNoStoresMessage != null) {
                                    textViewNoStoresMessage.setText(message);
                                    textViewNoStoresMessage.setVisibility(View.VISIBLE);
                                }
                                if(recyclerViewStores != null) recyclerViewStores.setVisibility(View.GONE);
                            }
                        } else {
                            String message = jsonObject.optString("message", getString(R.string.failed_to_load_stores));
                            Log.e(TAG, "API Error fetching available stores: " + message);
                            if(textViewNoStoresMessage != null) {
                                textViewNoStoresMessage.setText(message);
                                textViewNoStoresMessage.setVisibility(View.VISIBLE);
                            }
                            if(recyclerViewStores != null) recyclerViewStores.setVisibility(View.GONE);
                        }
                        // Always update adapter data, even if it's to show "no stores"
                        if(storeAdapter != null) storeAdapter.updateData(storeList);

                    } catch (JSONException e) {
                        // Parse failure: shows the parse-error text, hides the list and empties
                        // the adapter.
                        Log.e(TAG, "JSON parsing error in fetchAvailableStores: " + e.getMessage(), e);
                        if(textViewNoStoresMessage != null) {
                            textViewNoStoresMessage.setText(R.string.error_parsing_data);
                            textViewNoStoresMessage.setVisibility(View.VISIBLE);
                        }
                        if(recyclerViewStores != null) recyclerViewStores.setVisibility(View.GONE);
                        storeList.clear();
                        if(storeAdapter != null) storeAdapter.updateData(storeList);
                    }
                },
                error -> {
                    if (!isAdded() || getContext() == null) return;

                    if(progressBarStores != null) progressBarStores.setVisibility(View.GONE);
                    // Volley failure: the helper's text is appended after the generic network
                    // string with ": ", and the adapter is emptied.
                    String errorMsg = VolleyErrorHelper.getMessage(error, getContext());
                    Log.e(TAG, "Volley error in fetchAvailableStores: " + errorMsg, error);
                    if(textViewNoStoresMessage != null) {
                        textViewNoStoresMessage.setText(getString(R.string.error_network_generic) + ": " + errorMsg);
                        textViewNoStoresMessage.setVisibility(View.VISIBLE);
                    }
                    if(recyclerViewStores != null) recyclerViewStores.setVisibility(View.GONE);
                    storeList.clear();
                    if(storeAdapter != null) storeAdapter.updateData(storeList);
                }
        );
    }

    @Override
    public void onStoreClick(Store store) {
        // Ignores taps while detached or with no store, since the transaction and the Toast need
        // an attached fragment.
        if (!isAdded() || getContext() == null || store == null) {
            Log.w(TAG, "onStoreClick: Fragment not ready or store is null.");
            return;
        }

        Log.d(TAG, "onStoreClick - Navigating for store: " + store.getStoreName() +
                " (Owner ID: " + store.getUserId() +
                ", ImageFile: " + store.getStoreFrontImage() + ")");

        // Create an instance of StoreProfileAndProductsFragment
        StoreProfileAndProductsFragment profileFragment = StoreProfileAndProductsFragment.newInstance(
                store.getUserId(),
                store.getStoreName(),
                store.getStoreFrontImage()
        );

        // Perform the fragment transaction
        if (getActivity() != null && getActivity().findViewById(R.id.fragmentContainer) != null) {
            // The profile replaces this list in fragmentContainer and is added to the back stack
            // under TAG, so Back returns here; it runs only when the activity's layout has that
            // container.
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentContainer, profileFragment)
                    .addToBackStack(TAG) // Allows user to navigate back to StoreFragment
                    .commit();
        } else {
            Log.e(TAG, "Cannot perform fragment transaction: Activity or container is null.");
            Toast.makeText(getContext(), "Error navigating to store.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The host may call this before the view exists; then the adapter is null and the query is
     * dropped with a warning. The adapter's Filter does the matching asynchronously.
     */
    public void filterStores(String query) {
        Log.d(TAG, "StoreFragment: filterStores called with query: " + query);
        if (storeAdapter != null) {
            storeAdapter.getFilter().filter(query);
        } else {
            Log.w(TAG, "filterStores: storeAdapter is null!");
        }
    }
}
