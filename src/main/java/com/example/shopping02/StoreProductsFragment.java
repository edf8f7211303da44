/*
 * Shows the products of one store owner in a two-column grid. newInstance puts the owner id into
 * the arguments bundle, onCreate reads it back (using -1 when absent) and creates the API client
 * and product list. onCreateView builds the adapter, then fetches only when the id is positive and
 * the client exists, otherwise it shows a reason. The fetch callbacks rebuild the shared product
 * list, push it to the adapter and switch between progress bar, grid and message. Tapping a
 * product opens its detail fragment, the remove action only shows a Toast, and onDestroyView drops
 * the view references so late callbacks skip UI work.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreProductsFragment extends Fragment {

    private static final String TAG = "StoreProductsFragment";
    /**
     * Bundle key written by newInstance and read by onCreate; both must use the same key.
     */
    private static final String ARG_STORE_OWNER_ID = "storeOwnerId";

    // Parameter
    private int storeOwnerId;

    // UI Elements
    private RecyclerView productsRecyclerView;
    /**
     * Created in setupRecyclerView over productList; stays null if the context or RecyclerView was
     * missing, and every updateData call checks for that.
     */
    private ProductAdapter productAdapter;
    /**
     * Shared with the adapter and refilled in place, so the list the adapter was built with stays
     * the same object.
     */
    private List<Product> productList;

    private TextView textViewNoProductsMessage;
    private ProgressBar progressBarProducts;
    /**
     * Null when onCreate ran without a context; onCreateView then shows an error instead of
     * calling fetchProductsForStore, which would otherwise fail on it.
     */
    private ApiClient apiClient;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided storeOwnerId.
     *
     * @param storeOwnerId Parameter 1.
     * @return A new instance of fragment StoreProductsFragment.
     */
    public static StoreProductsFragment newInstance(int storeOwnerId) {
        // The id travels in the arguments bundle, which the framework keeps when it recreates the
        // fragment through its no-argument constructor.
        StoreProductsFragment fragment = new StoreProductsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STORE_OWNER_ID, storeOwnerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            storeOwnerId = getArguments().getInt(ARG_STORE_OWNER_ID);
        } else {
            Log.e(TAG, "No arguments found for StoreProductsFragment. StoreOwnerId will be invalid.");
            // -1 fails the positive-id check in onCreateView, so no request is made and the
            // invalid-id message appears.
            storeOwnerId = -1; // Handle error case for missing argument
        }
        // Context-dependent initializations
        if (getContext() != null) {
            apiClient = new ApiClient(requireContext());
        } else {
            Log.e(TAG, "Context is null during onCreate. ApiClient will not be initialized.");
        }
        productList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // REMEMBER: fragment_store_products.xml must contain:
        // 1. R.id.recyclerViewStoreProducts (the RecyclerView)
        // 2. R.id.textViewNoProductsMessageStore (TextView to show messages when no products)
        // 3. R.id.progressBarStoreProducts (ProgressBar to show loading state)
        View view = inflater.inflate(R.layout.fragment_store_products, container, false);

        // Initialize UI components from the layout
        productsRecyclerView = view.findViewById(R.id.recyclerViewStoreProducts);
        textViewNoProductsMessage = view.findViewById(R.id.textViewNoProductsMessageStore);
        progressBarProducts = view.findViewById(R.id.progressBarStoreProducts);

        setupRecyclerView(); // Sets up the RecyclerView and its adapter

        // Id 0 also counts as invalid. The id check is tested first: with id 0 and no client the
        // reason is "Invalid Store Owner ID."; with id 5 and no client it is "API Client not
        // initialized.".
        if (storeOwnerId > 0 && apiClient != null) {
            Log.d(TAG, "Fetching products for owner ID: " + storeOwnerId);
            fetchProductsForStore(); // Call method to load data
        } else {
            String errorReason = (storeOwnerId <= 0) ? "Invalid Store Owner ID." : "API Client not initialized.";
            Log.e(TAG, "Cannot fetch products: " + errorReason);
            if (textViewNoProductsMessage != null) {
                // Use a more descriptive message from strings.xml
                textViewNoProductsMessage.setText(getString(R.string.cannot_load_products_for_store, errorReason));
                textViewNoProductsMessage.setVisibility(View.VISIBLE);
            }
            if (progressBarProducts != null) progressBarProducts.setVisibility(View.GONE);
            if (productsRecyclerView != null) productsRecyclerView.setVisibility(View.GONE);
        }
        return view;
    }

    private void setupRecyclerView() {
        // Returning here leaves productAdapter null; the fetch callbacks then skip updateData
        // through their null checks.
        if (getContext() == null || productsRecyclerView == null) {
            Log.e(TAG, "Context or RecyclerView is null in setupRecyclerView. Cannot setup adapter.");
            return;
        }

        productAdapter = new ProductAdapter(
                productList,
                requireContext(),
                clickedProduct -> { // OnProductClickListener
                    // Ignores taps while detached or with no product, since the transaction needs
                    // an attached fragment.
                    if (!isAdded() || getContext() == null || clickedProduct == null) {
                        Log.w(TAG, "Product click ignored: Fragment not added, context null, or product null.");
                        return;
                    }
                    Log.d(TAG, "Product clicked in StoreProductsFragment: ID " + clickedProduct.getProductId() + ", Name: " + clickedProduct.getProductName());
                    // Open the product's detail page
                    ProductDetailsFragment detailFragment = ProductDetailsFragment.newInstance(clickedProduct.getProductId());
                    // The detail fragment replaces this one in fragmentContainer, and the
                    // back-stack entry lets Back return to the grid.
                    getParentFragmentManager().beginTransaction()
                            .replace(R.id.fragmentContainer, detailFragment)
                            .addToBackStack("StoreProductsToDetail")
                            .commit();
                },
                productToRemove -> { // OnRemoveProductClickListener
                    // Only shows a Toast; neither productList nor the adapter is changed.
                    if (!isAdded() || getContext() == null) return;
                    // Removing is not offered for another store's products.
                    Log.d(TAG, "Remove action clicked for product: " + productToRemove.getProductName() + " (Placeholder - should be hidden)");
                    Toast.makeText(getContext(), "Remove not available for this store's products.", Toast.LENGTH_SHORT).show();
                },
                false // not the user's own products view
        );

        // 2-column grid display
        productsRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The two-column GridLayoutManager set just above places products side by side.
        productsRecyclerView.setAdapter(productAdapter);
    }

    /**
     * Requires a non-null apiClient; onCreateView calls this only after checking it and a positive
     * storeOwnerId.
     */
    private void fetchProductsForStore() {
        if (progressBarProducts != null) progressBarProducts.setVisibility(View.VISIBLE);
        if (textViewNoProductsMessage != null) textViewNoProductsMessage.setVisibility(View.GONE);
        if (productsRecyclerView != null) productsRecyclerView.setVisibility(View.GONE);

        apiClient.getUserProducts(
                storeOwnerId,
                response -> {
                    // While this fragment sits on the back stack it can still be added with its
                    // view destroyed, so the view fields below may be null and each use is
                    // checked.
                    if (!isAdded() || getContext() == null) {
                        Log.w(TAG, "Fragment not added or context gone after product fetch response.");
                        return;
                    }
                    if (progressBarProducts != null) progressBarProducts.setVisibility(View.GONE);
                    Log.d(TAG, "Products for store (Owner ID: " + storeOwnerId + ") response: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Clear previous data
                        productList.clear();

                        if (jsonObject.optBoolean("success", false)) {
                            JSONArray productsArray = jsonObject.optJSONArray("products");
                            if (productsArray != null && productsArray.length() > 0) {
                                for (int i = 0; i < productsArray.length(); i++) {
                                    JSONObject productObj = productsArray.getJSONObject(i);
                                    // Required keys (product_id, product_name, user_id, quantity,
                                    // price) throw JSONException when missing, which sends the
                                    // whole response to the catch block. The others fall back to 0
                                    // or "". An explicit JSON null for image_filename is turned
                                    // into a Java null by the isNull check before optString is
                                    // consulted.
                                    Product product = new Product(
                                            productObj.getInt("product_id"),
                                            productObj.getString("product_name"),
                                            productObj.optInt("category_id", 0), // Provide default if missing
                                            productObj.optInt("subcategory_id", 0), // Provide default
                                            productObj.optString("product_description", ""), // Provide default
                                            productObj.getInt("user_id"), // This is store_owner_id from DB perspective
                                            productObj.getInt("quantity"),
                                            productObj.getDouble("price"),
                                            productObj.optString("product_date", ""), // Provide default
                                            productObj.isNull("image_filename") ? null : productObj.optString("image_filename", null),
                                            productObj.optInt("like_count", 0), // Provide default
                                            productObj.optInt("unlike_count", 0), // Provide default
                                            productObj.optInt("share_count", 0), // Provide default
                                            productObj.optInt("view_count", 0), // Provide default
                                            productObj.optInt("currentUserVoteStatus", 0) // Provide default
                                    );
                                    productList.add(product);
                                }
                                // The adapter is refreshed before the grid is made visible, so the
                                // grid appears already filled.
                                if(productAdapter != null) productAdapter.updateData(productList);
                                if (productsRecyclerView != null) productsRecyclerView.setVisibility(View.VISIBLE);
                                if (textViewNoProductsMessage != null) textViewNoProductsMessage.setVisibility(View.GONE);
                            } else {
                                // Use a more specific message if available from API, else fallback
                                String message = jsonObject.optString("message", getString(R.string.this_store_has_no_products));
                                if (textViewNoProductsMessage != null) {
                                    textViewNoProductsMessage.setText(message);
                                    textViewNoProductsMessage.setVisibility(View.VISIBLE);
                                }
                                if (productsRecyclerView != null) productsRecyclerView.setVisibility(View.GONE);
                                if(productAdapter != null) productAdapter.updateData(productList); // Update with empty list
                            }
                        } else { // success is false
                            // success false: shows the server's message or the failed-to-load
                            // resource. productList was already cleared above, so the adapter
                            // empties.
                            String message = jsonObject.optString("message", getString(R.string.failed_to_load_products));
                            Log.e(TAG, "API error fetching products (success=false): " + message);
                            if (textViewNoProductsMessage != null) {
                                textViewNoProductsMessage.setText(message);
                                textViewNoProductsMessage.setVisibility(View.VISIBLE);
                            }
                            if (productsRecyclerView != null) productsRecyclerView.setVisibility(View.GONE);
                            if(productAdapter != null) productAdapter.updateData(productList);
                        }
                    } catch (JSONException e) {
                        // Reached when the body is not JSON or a product lacks a required field;
                        // products added before the failure are discarded by the clear below.
                        Log.e(TAG, "JSONException parsing products for owner ID " + storeOwnerId + ": " + e.getMessage(), e);
                        if (textViewNoProductsMessage != null) {
                            textViewNoProductsMessage.setText(R.string.error_parsing_product_data);
                            textViewNoProductsMessage.setVisibility(View.VISIBLE);
                        }
                        if (productsRecyclerView != null) productsRecyclerView.setVisibility(View.GONE);
                        productList.clear();
                        if(productAdapter != null) productAdapter.updateData(productList);
                    }
                },
                error -> { // Volley error listener
                    if (!isAdded() || getContext() == null) {
                        Log.w(TAG, "Fragment not added or context gone after product fetch error.");
                        return;
                    }
                    if (progressBarProducts != null) progressBarProducts.setVisibility(View.GONE);
                    // A Volley error may carry no message; then the network_error_occurred string
                    // is used, and either text is formatted into error_network_loading_products.
                    String errorMsg = (error.getMessage() != null) ? error.getMessage() : getString(R.string.network_error_occurred);
                    Log.e(TAG, "Volley error fetching products for owner ID " + storeOwnerId + ": " + errorMsg, error);
                    if (textViewNoProductsMessage != null) {
                        textViewNoProductsMessage.setText(getString(R.string.error_network_loading_products, errorMsg));
                        textViewNoProductsMessage.setVisibility(View.VISIBLE);
                    }
                    if (productsRecyclerView != null) productsRecyclerView.setVisibility(View.GONE);
                    productList.clear();
                    if(productAdapter != null) productAdapter.updateData(productList);
                }
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so callbacks arriving after the view is gone find null views and skip them; the
        // adapter and productList are kept and reused when onCreateView runs again.
        productsRecyclerView = null;
        textViewNoProductsMessage = null;
        progressBarProducts = null;
        Log.d(TAG, "onDestroyView called for StoreProductsFragment with ownerId: " + storeOwnerId);
    }
}
