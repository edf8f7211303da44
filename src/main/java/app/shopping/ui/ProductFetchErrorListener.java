/*
 * Volley error handler for one product section of ProductListViewModel: it clears that section's
 * loading flag, publishes an error naming the section, and sets the section's list to an empty one
 * so observers stop waiting. Example: label "Popular" with an error that has no message gives
 * "Network error fetching Popular: Network error".
 */
package app.shopping.ui;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

public final class ProductFetchErrorListener implements com.android.volley.Response.ErrorListener {
    public final ProductListViewModel viewModel;
    public final MutableLiveData loadingData;
    public final String label;
    public final MutableLiveData listData;

    public ProductFetchErrorListener(ProductListViewModel viewModel, MutableLiveData loadingData, String label, MutableLiveData listData) {
        this.viewModel = viewModel;
        this.loadingData = loadingData;
        this.label = label;
        this.listData = listData;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError error) {
        this.loadingData.setValue(Boolean.FALSE);
        String message = "Network error";
        if (error != null && error.getMessage() != null) {
            message = error.getMessage();
        }
        viewModel.errorMessage.setValue("Network error fetching " + this.label + ": " + message);
        this.listData.setValue(new ArrayList<>());
    }
}
