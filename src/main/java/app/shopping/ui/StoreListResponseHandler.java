/*
 * Receives the store-list request's Volley result and turns it into StoreFragment state. On
 * success it parses the JSON stores into fragment.storeList and shows either the RecyclerView or a
 * message. The server's success flag and store count decide which one appears. Parse errors and
 * network errors both empty the list and show an error message instead. Every path that runs hides
 * the progress bar first and ends by pushing fragment.storeList to the fragment's StoreAdapter,
 * which copies it.
 */
package app.shopping.ui;

import android.util.Log;
import android.view.View;

import com.fahd.loulou.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both success and failure of the store-list request. Both paths do nothing unless
 * fragment.isAdded() is true and fragment.getContext() is non-null.
 */
public final class StoreListResponseHandler implements com.android.volley.Response.Listener, com.android.volley.Response.ErrorListener {

    public final StoreFragment fragment;

    public StoreListResponseHandler(StoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object response) {
        // The cast runs before the isAdded check, so the request must deliver a String response.
        String responseString = (String) response;
        if (fragment.isAdded() && fragment.getContext() != null) {
            if (fragment.progressBar != null) fragment.progressBar.setVisibility(View.GONE);

            Log.d("StoreFragment", "Available Stores Response: " + responseString);

            try {
                JSONObject jsonResponse = new JSONObject(responseString);
                // The list is cleared before parsing, so the stores shown are only those from this
                // response.
                fragment.storeList.clear();

                // A missing success key counts as failure.
                boolean success = jsonResponse.optBoolean("success", false);

                if (success) {
                    JSONArray storesArray = jsonResponse.optJSONArray("stores");
                    // A successful reply with a missing or empty stores array is treated like no
                    // stores. It shows the server's message, or no_stores_available when there is
                    // none.
                    if (storesArray != null && storesArray.length() > 0) {
                        for (int i = 0; i < storesArray.length(); i++) {
                            JSONObject storeObj = storesArray.getJSONObject(i);

                            // getString and getInt throw when the key is missing or has the wrong
                            // type, so one bad entry sends the whole reply to the parse-error
                            // branch. The storefront image name is optional and is null when
                            // absent.
                            String storeName = storeObj.getString("store_name_from_api");
                            int creatorUserId = storeObj.getInt("User_ID");
                            String imageName = storeObj.optString("storefront_image_name", null);

                            fragment.storeList.add(new StorefrontItem(storeName, imageName, creatorUserId));
                        }

                        if (fragment.recyclerView != null) fragment.recyclerView.setVisibility(View.VISIBLE);
                        if (fragment.noStoresMessage != null) fragment.noStoresMessage.setVisibility(View.GONE);
                    } else {

                        String noStoresServerMessage = jsonResponse.optString("message", fragment.getString(R.string.no_stores_available));
                        if (fragment.noStoresMessage != null) {
                            fragment.noStoresMessage.setText(noStoresServerMessage);
                            fragment.noStoresMessage.setVisibility(View.VISIBLE);
                        }
                        if (fragment.recyclerView != null) fragment.recyclerView.setVisibility(View.GONE);
                    }
                } else {

                    String errorMessage = jsonResponse.optString("message", fragment.getString(R.string.failed_to_load_stores));
                    Log.e("StoreFragment", "API Error fetching available stores: " + errorMessage);
                    if (fragment.noStoresMessage != null) {
                        fragment.noStoresMessage.setText(errorMessage);
                        fragment.noStoresMessage.setVisibility(View.VISIBLE);
                    }
                    if (fragment.recyclerView != null) fragment.recyclerView.setVisibility(View.GONE);
                }

                // StoreAdapter copies this list into its own lists, so the fragment's list and the
                // adapter's are never the same object.
                if (fragment.storeAdapter != null) {
                    fragment.storeAdapter.updateData(fragment.storeList);
                }

            } catch (JSONException e) {
                // Entries added before a parse failure are dropped by clearing the list again.
                Log.e("StoreFragment", "JSON parsing error in fetchAvailableStores: " + e.getMessage(), e);
                if (fragment.noStoresMessage != null) {
                    fragment.noStoresMessage.setText(R.string.error_parsing_data);
                    fragment.noStoresMessage.setVisibility(View.VISIBLE);
                }
                if (fragment.recyclerView != null) fragment.recyclerView.setVisibility(View.GONE);
                fragment.storeList.clear();
                if (fragment.storeAdapter != null) fragment.storeAdapter.updateData(fragment.storeList);
            }
        }
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        if (fragment.isAdded() && fragment.getContext() != null) {
            if (fragment.progressBar != null) fragment.progressBar.setVisibility(View.GONE);
            // The message shown is the error_network_generic string, ": ", and the text
            // VolleyErrorHelper derives from the error.
            String errorMessage = com.example.shopping02.VolleyErrorHelper.getMessage(error, fragment.requireContext());
            Log.e("StoreFragment", "Volley error in fetchAvailableStores: " + errorMessage, error);
            if (fragment.noStoresMessage != null) {
                fragment.noStoresMessage.setText(fragment.getString(R.string.error_network_generic) + ": " + errorMessage);
                fragment.noStoresMessage.setVisibility(View.VISIBLE);
            }
            if (fragment.recyclerView != null) fragment.recyclerView.setVisibility(View.GONE);
            fragment.storeList.clear();
            if (fragment.storeAdapter != null) fragment.storeAdapter.updateData(fragment.storeList);
        }
    }
}
