package app.shopping.ui;

import android.util.Log;
import android.view.View;

import com.example.shopping02.Product;

public final class SearchResponseListener implements ProductClickListener, p1.o_2 {
    public final SearchFragment fragment;

    public SearchResponseListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProductClick(Product product) {
        if (!fragment.o() || fragment.i() == null) return;
        ProductDetailsFragment detailsFragment = ProductDetailsFragment.newInstance(product.getProductId());
        androidx.fragment.app.h0_2 fragmentManager = fragment.k();
        // Show the details fragment and add the transaction to the back stack
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
        transaction.h(detailsFragment, null);
        transaction.c(null);
        transaction.e(false);
    }

    @Override
    public void d(p1.s_2 error) {
        SearchFragment fragment = this.fragment;
        if (!fragment.o() || fragment.i() == null) return;
        if (fragment.progressBar != null) fragment.progressBar.setVisibility(View.GONE);
        Log.e("SearchFragment", "SearchFragment API Volley error: " + v3.a_2.o(error), error);
        if (fragment.noResultsMessage != null) {
            fragment.noResultsMessage.setText("Network error during search. Please try again.");
            fragment.noResultsMessage.setVisibility(View.VISIBLE);
        }
        fragment.clearAdapter();
    }
}
