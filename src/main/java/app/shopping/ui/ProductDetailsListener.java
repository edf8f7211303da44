/*
 * Turns the JSON reply of the product details request into the state and views of the
 * ProductDetailsFragment it was built with. The fragment passes one instance as the success
 * listener and another as the error listener of the same request. Both hide the progress bar first
 * and touch the other views only while the fragment is attached. A successful reply fills the
 * text, owner, vote counts and image list, then redraws the rating and refreshes the gallery
 * adapter.
 */
package app.shopping.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fahd.loulou.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response and error listener for the product details request.
 * Fills the views of the owning ProductDetailsFragment with the received data.
 */
public final class ProductDetailsListener implements com.android.volley.Response.Listener, com.android.volley.Response.ErrorListener {
    public final ProductDetailsFragment fragment;

    public ProductDetailsListener(ProductDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object obj){
        // The raw Listener type delivers the body as Object; the cast holds because the fragment
        // sends a JsonObjectRequest.
        JSONObject response = (JSONObject) obj;
        ArrayList<String> imageUrls = fragment.imageUrls;
        // Hidden before the attach check, so the spinner stops even when the rest of the method is
        // skipped.
        if (fragment.progressBar != null) fragment.progressBar.setVisibility(View.GONE);
        if (fragment.isAdded()&& fragment.getContext() != null) {
            Log.d("ProductDetailsFragment", "Product Details Response received: " + response.toString());
            try {
                // A missing "error" key counts as an error because the default is true; only an
                // explicit false together with a "product" object reaches the parsing branch.
                if (!response.optBoolean("error", true) && response.has("product")) {
                    JSONObject data = response.getJSONObject("product");

                    fragment.productNameView.setText(data.optString("product_name", "N/A"));
                    // For a price of 12.5 this gives "$12.50"; the default locale picks the
                    // decimal separator, so some locales show "$12,50".
                    fragment.priceView.setText(String.format(Locale.getDefault(), "$%.2f", data.optDouble("price", 0.0)));
                    fragment.descriptionView.setText(data.optString("product_description", "No description available."));

                    fragment.ownerId = data.optInt("owner_id", 0);
                    fragment.ownerName = data.optString("owner_name", fragment.getString(R.string.unknown_owner));
                    fragment.ownerNameView.setText(fragment.ownerName);
                    // The owner row is shown only for a positive id, so a reply without owner_id
                    // (default 0) hides it.
                    fragment.ownerInfoLayout.setVisibility(fragment.ownerId > 0 ? View.VISIBLE : View.GONE);

                    fragment.likeCount = data.optInt("like_count", 0);
                    fragment.unlikeCount = data.optInt("unlike_count", 0);
                    fragment.userVoteStatus = data.optInt("currentUserVoteStatus", 0);
                    Log.d("ProductDetailsFragment", "Parsed from JSON -> Likes: " + fragment.likeCount + ", Unlikes: " + fragment.unlikeCount + ", UserVoteStatus: " + fragment.userVoteStatus);

                    // Reads the counts set just above; for 3 likes and 1 unlike the bar shows 3 /
                    // 4 × 5 = 3.75 stars.
                    fragment.updateRatingUI();
                    if (fragment.ratingActionsLayout != null) fragment.ratingActionsLayout.setVisibility(View.VISIBLE);

                    // optString gives a JSON null as the text "null", so isNull is asked first.
                    String mainImageFile = data.isNull("main_image_url") ? null : data.optString("main_image_url", null);
                    // A bare file name is joined to base_url plus "product_images/"; an empty or
                    // absent name leaves null here.
                    String mainImageUrl = mainImageFile != null && !mainImageFile.isEmpty() ?
                            fragment.getString(R.string.base_url) + "product_images/" + mainImageFile : null;

                    // Gallery entries take their prefix from a different string resource than the
                    // main image does.
                    String imagesUrl = fragment.getString(R.string.full_product_images_url);
                    JSONArray imagesArray = data.optJSONArray("images");
                    // Cleared before refilling, so a repeated reply replaces the gallery instead
                    // of appending to it; this is the fragment's list that onCreateView handed to
                    // the adapter.
                    imageUrls.clear();
                    if (imagesArray!= null) {
                        for (int i = 0; i < imagesArray.length(); i++) {
                            String imageName = imagesArray.optString(i, null);
                            // Null and empty names are skipped, so the gallery can be shorter than
                            // the array.
                            if (imageName != null && !imageName.isEmpty()) {
                                imageUrls.add(imagesUrl + imageName);
                            }
                        }
                    }

                    // Without a main image, fall back to the first gallery image
                    if (mainImageUrl == null && !imageUrls.isEmpty()) {
                        mainImageUrl = imageUrls.get(0);
                    }

                    // mainImageUrl is still null when there is neither a main image nor a gallery
                    // image; the same drawable serves as placeholder and as error image.
                    if (fragment.mainImageView != null) { // Check view exists
                        Context context = fragment.requireContext();
                        com.bumptech.glide.Glide.with(context)
                                .load(mainImageUrl)
                                .placeholder(R.drawable.ic_non_available)
                                .error(R.drawable.ic_non_available)
                                .into(fragment.mainImageView);
                    }

                    if (fragment.imagesAdapter != null) {
                        // A whole-list refresh fits here because the list was cleared and rebuilt
                        // above.
                        fragment.imagesAdapter.notifyDataSetChanged(); // Notify adapter of data change
                    }

                    fragment.imagesRecyclerView.setVisibility(imageUrls.isEmpty() ? View.GONE : View.VISIBLE);

                } else {
                    String errorMessage = response.optString("message", "Error fetching product details.");
                    Toast.makeText(fragment.getContext(), errorMessage, Toast.LENGTH_LONG).show();
                    Log.e("ProductDetailsFragment", "API Error or no product data: " + errorMessage);
                }
            } catch (JSONException e) {
                Log.e("ProductDetailsFragment", "JSON parsing error: ", e);
                Toast.makeText(fragment.getContext(), "Error parsing product data.", Toast.LENGTH_LONG).show();
            }
        } else {
            Log.w("ProductDetailsFragment", "Fragment not attached or context is null after network response.");
        }
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        // Same order as onResponse: spinner off first, then a message only while the fragment is
        // attached.
        if (fragment.progressBar != null) fragment.progressBar.setVisibility(View.GONE);
        if (fragment.isAdded() && fragment.getContext() != null) {
            Log.e("ProductDetailsFragment", "Volley error: ", error);
            Toast.makeText(fragment.getContext(), "Failed to fetch product details. Check network connection.", Toast.LENGTH_LONG).show();
        } else {
            Log.w("ProductDetailsFragment", "Fragment not attached or context is null after network error.");
        }
    }
}
