package app.shopping.ui;

import androidx.lifecycle.y_2;

import java.util.ArrayList;

/**
 * Error handler for one product-list fetch: it ends loading, reports the error with its label and
 * replaces the list with an empty one.
 */
public final class ProductFetchErrorListener implements p1.o_2 {
    public final ProductListViewModel viewModel;
    public final y_2 loadingData;
    public final String label;
    public final y_2 listData;

    public ProductFetchErrorListener(ProductListViewModel viewModel, y_2 loadingData, String label, y_2 listData) {
        this.viewModel = viewModel;
        this.loadingData = loadingData;
        this.label = label;
        this.listData = listData;
    }

    @Override
    public final void d(p1.s_2 error) {
        ProductListViewModel viewModel = this.viewModel;
        this.loadingData.g(Boolean.FALSE);
        // A null error or message falls back to "Network error", giving for example "Network error
        // fetching Popular: Network error".
        String str = "Network error";
        if (error != null && error.getMessage() != null) {
            str = error.getMessage();
        }
        viewModel.errorMessage.g("Network error fetching " + this.label + ": " + str);
        this.listData.g(new ArrayList<>());
    }
}
