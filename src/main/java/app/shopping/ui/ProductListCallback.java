/*
 * Volley success listener that parses a JSON string into Product objects and publishes them to a
 * LiveData after first clearing the loading flag. onComplete runs only when parsing succeeds. A
 * JSONException instead sets an error message on the view model and publishes an empty list.
 */
package app.shopping.ui;

import com.example.shopping02.Product;

import java.util.ArrayList;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProductListCallback implements Response.Listener {
    /**
     * Runs after products are published, including when success is false and the list is empty,
     * but not after a parse error.
     */
    public final Runnable onComplete;
    public final String description;
    public final ProductListViewModel errorReporter;
    public final androidx.lifecycle.MutableLiveData loadingState;
    public final androidx.lifecycle.MutableLiveData productsLiveData;

    public ProductListCallback(ProductListViewModel errorReporter,
                               androidx.lifecycle.MutableLiveData loadingState,
                               androidx.lifecycle.MutableLiveData productsLiveData,
                               Runnable onComplete,
                               String description) {
        this.errorReporter = errorReporter;
        this.loadingState = loadingState;
        this.productsLiveData = productsLiveData;
        this.onComplete = onComplete;
        this.description = description;
    }

    @Override
    public final void onResponse(Object response) {
        // A non-String response throws ClassCastException here, before the loading flag is
        // cleared.
        String json = (String) response;

        // The loading flag is cleared before parsing, so the spinner stops even when the JSON is
        // malformed.
        this.loadingState.setValue(Boolean.FALSE);
        try {
            JSONObject root = new JSONObject(json);
            ArrayList<Product> products = new ArrayList<>();
            // A missing or false success flag, or a missing products array, publishes an empty
            // list.
            if (root.optBoolean("success", false)) {
                JSONArray array = root.optJSONArray("products");
                if (array != null) {
                    for (int index = 0; index < array.length(); index++) {
                        JSONObject item = array.getJSONObject(index);
                        // The opt getters fill in defaults for missing fields: an absent
                        // product_id becomes 0, an absent name becomes an empty string, and an
                        // absent price becomes NaN.
                        products.add(new Product(item.optInt("product_id"), item.optString("product_name"),
                                item.optInt("category_id"), item.optInt("subcategory_id"),
                                item.optString("product_description"), item.optInt("user_id"),
                                item.optInt("quantity"), item.optDouble("price"),
                                item.optString("product_date"), item.optString("default_image_filename"),
                                item.optInt("like_count", 0), item.optInt("unlike_count", 0),
                                item.optInt("share_count", 0), item.optInt("view_count", 0),
                                item.optInt("currentUserVoteStatus", 0)));
                    }
                }
            }
            productsLiveData.setValue(products);
            onComplete.run();
        } catch (JSONException e) {
            // The description field fills this message, so each callback instance reports errors
            // for its own request.
            errorReporter.errorMessage.setValue("Error parsing data for " + this.description + ".");
            productsLiveData.setValue(new ArrayList<>());
        }
    }
}
