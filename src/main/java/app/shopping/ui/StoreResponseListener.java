/*
 * Handles the two network replies of StoreProfileFragment, the store's product list and its store
 * details, and opens a product's details screen when one is clicked. Each instance is tied to one
 * fragment and to a mode fixed at construction that picks which reply it parses. Both parse paths
 * write into the fragment's fields and views and then call fragment.markLoaded with the flag pair
 * for their request. Replies arrive as JSON text, and nothing is written while the fragment is
 * detached, except on the mode 1 error path, which reports the product failure with no attach
 * check.
 */
package app.shopping.ui;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.example.shopping02.MainActivity;
import com.example.shopping02.Product;
import com.fahd.loulou.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Listener for product and store details responses in StoreProfileFragment.
public final class StoreResponseListener implements com.android.volley.Response.Listener, com.android.volley.Response.ErrorListener, ProductClickListener {

    /**
     * Mode selects the response handled: in onResponse, 0 parses the product list and any other
     * value parses store details; in onErrorResponse, 1 marks products as attempted and any other
     * value reports a store-details error.
     */
    public final int mode;
    /**
     * The fragment whose products list, views and load flags this listener writes.
     */
    public final StoreProfileFragment fragment;

    // Constructor
    public StoreResponseListener(StoreProfileFragment fragment, int i){
        this.mode = i;
        this.fragment = fragment;
    }

    @Override
    public void onProductClick(Product product) { // Implementation of ProductClickListener
        // Clicks that arrive while the fragment is detached are ignored, as are null products.
        if (fragment.isAdded()&& fragment.getContext() != null) {
            if (product != null) {
                // Open the details of the clicked product
                ProductDetailsFragment detailsFragment = ProductDetailsFragment.newInstance(product.getProductId());

                // The parent manager holds this store fragment, so the details screen takes its
                // place in R.id.fragmentContainer.
                FragmentManager fragmentManager = fragment.getParentFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragmentContainer, detailsFragment, null);
                // The named back-stack entry lets Back pop the details screen and bring the store
                // profile back.
                transaction.addToBackStack("StoreProfileFragment_to_Detail");
                transaction.commit();
            }
        }
    }

    @Override
    public void onResponse(Object obj){
        switch (this.mode) {
            case 0:
                // The body comes as a String here, unlike the JSONObject reply of the details
                // screen, so it is parsed into a JSONObject below.
                String response = (String)obj;
                if (fragment.isAdded()&& fragment.getContext() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Cleared before the success check, so a failed or empty reply leaves no
                        // products from an earlier load.
                        fragment.products.clear();
                        if (jsonObject.optBoolean("success", false)) {
                            JSONArray productsArray = jsonObject.optJSONArray("products");
                            // A missing or empty array is handled like a store with no products
                            // and shows the this_store_has_no_products text.
                            if (productsArray != null && productsArray.length() > 0) {
                                for (int i = 0; i < productsArray.length(); i++) {
                                    // product_id, product_name, user_id, quantity and price are
                                    // required. If one is missing, JSONException leaves the loop
                                    // and the catch shows the load as failed.
                                    JSONObject productJson = productsArray.getJSONObject(i);
                                    // Optional fields fall back to 0, empty text or null, so a
                                    // product without like_count starts with 0 likes.
                                    Product product = new Product(
                                            productJson.getInt("product_id"),
                                            productJson.getString("product_name"),
                                            productJson.optInt("category_id", 0),
                                            productJson.optInt("subcategory_id", 0),
                                            productJson.optString("product_description", ""),
                                            productJson.getInt("user_id"),
                                            productJson.getInt("quantity"),
                                            productJson.getDouble("price"),
                                            productJson.optString("product_date", ""),
                                            productJson.optString("image_filename", null),
                                            productJson.optInt("like_count", 0),
                                            productJson.optInt("unlike_count", 0),
                                            productJson.optInt("share_count", 0),
                                            productJson.optInt("view_count", 0),
                                            productJson.optInt("currentUserVoteStatus", 0)
                                    );
                                    fragment.products.add(product);
                                }
                                if (fragment.productsRecyclerView != null) fragment.productsRecyclerView.setVisibility(View.VISIBLE);
                                if (fragment.noProductsView != null) fragment.noProductsView.setVisibility(View.GONE);
                            } else {
                                if (fragment.noProductsView != null && fragment.getContext() != null) {
                                    fragment.noProductsView.setText(fragment.getString(R.string.this_store_has_no_products));
                                    fragment.noProductsView.setVisibility(View.VISIBLE);
                                }
                                if (fragment.productsRecyclerView != null) fragment.productsRecyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            // API returned success:false or other error
                            String message = jsonObject.optString("message", fragment.getString(R.string.failed_to_load_products));
                            // The server's message is shown in place of the list; a reply without
                            // one shows the failed_to_load_products text.
                            if (fragment.noProductsView != null && fragment.getContext() != null) {
                                fragment.noProductsView.setText(message); // Show message to user
                                fragment.noProductsView.setVisibility(View.VISIBLE);
                            }
                            if (fragment.productsRecyclerView != null) fragment.productsRecyclerView.setVisibility(View.GONE);
                        }
                        // Runs after success, empty and failure replies alike, so the adapter gets
                        // the cleared or refilled list whenever the JSON parsed.
                        if (fragment.productAdapter != null) {
                            fragment.productAdapter.updateData(fragment.products); // Update adapter
                        }
                    } catch (JSONException e) {
                        // Reached when the body is not valid JSON or a product lacks a required
                        // field.
                        fragment.showProductsLoadFailure();
                    } finally {
                        // finally runs after success and after a JSONException, so the products
                        // flag (second argument) is set on every reply that arrives while
                        // attached; a detached fragment gets no mark.
                        fragment.markLoaded(false, true); // Mark products as loaded (or attempted)
                    }
                }
                break;

            default:
                String detailsText = (String) obj;
                if (fragment.isAdded()&& fragment.getContext() != null) {
                    Log.d("StoreProfileFragment", "Full Store Details Response: " + detailsText);
                    try {
                        JSONObject responseDetails = new JSONObject(detailsText);
                        if (responseDetails.optBoolean("success")) {
                            // Falls back to the name the fragment already holds when the reply has
                            // no storefront_name.
                            String storeName = responseDetails.optString("storefront_name", fragment.storeName);
                            // Only a name that differs from the shown text is applied, so the view
                            // and the activity's showUpScreen call change once per new name; a
                            // reply repeating "Shop A" while "Shop A" is shown changes nothing.
                            if (fragment.storeNameView != null && storeName != null && !storeName.equals(fragment.storeNameView.getText().toString())) {
                                fragment.storeNameView.setText(storeName);
                                if (fragment.getActivity() instanceof MainActivity) {
                                    ((MainActivity) fragment.getActivity()).showUpScreen(storeName);
                                }
                            }

                            String description = responseDetails.optString("store_description", "");
                            if (fragment.storeDescriptionView != null) {
                                fragment.storeDescriptionView.setText(description);
                                // An empty description hides the view instead of leaving a blank
                                // line.
                                fragment.storeDescriptionView.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);
                            }

                            // Defaults to "Seller", so the owner row is hidden only when the
                            // server sends an empty name.
                            fragment.ownerDisplayName = responseDetails.optString("owner_display_name", "Seller");
                            // 0 when the reply has no owner_actual_id.
                            fragment.ownerActualId = responseDetails.optInt("owner_actual_id", 0);
                            if (fragment.storeOwnerNameView != null) {
                                fragment.storeOwnerNameView.setText(fragment.ownerDisplayName);
                                if (fragment.storeOwnerInfoLayout != null && !fragment.ownerDisplayName.isEmpty()) {
                                    fragment.storeOwnerInfoLayout.setVisibility(View.VISIBLE);
                                } else if (fragment.storeOwnerInfoLayout != null) {
                                    fragment.storeOwnerInfoLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // optString without a fallback gives an empty string, so a reply with
                            // no message shows "Failed to load store details: ".
                            fragment.showError("Failed to load store details: " + responseDetails.optString("message"));
                        }
                    } catch (JSONException e) {
                        Log.e("StoreProfileFragment", "JSON parsing error for store details: " + e.getMessage());
                        fragment.showError("Error parsing store data.");
                    } finally {
                        // The store flag (first argument) is set after success, server failure and
                        // parse failure alike, but only while the fragment is attached.
                        fragment.markLoaded(true, false); // Mark store details as loaded (or attempted)
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
        switch (this.mode){
            // Mode 1 shows the products as failed and marks them attempted. Other modes,
            // including 0, report a store-details error only while the check passes.
            case 1:
                // This path runs without the attach check used in the default branch.
                fragment.showProductsLoadFailure();
                fragment.markLoaded(false, true);
                break;
            default:
                // A detached fragment gets neither the error message nor the load mark here.
                if (fragment.isAdded() && fragment.getContext() != null) {
                    Log.e("StoreProfileFragment", "Volley error fetching store details: " + volleyError.toString());
                    fragment.showError("Network error loading store details.");
                    fragment.markLoaded(true, false); // Mark store details as loaded (or attempted) despite error
                }
                break;
        }
    }
}
