/*
 * Serves SearchFragment twice: as the product click listener it opens the product's details, and
 * as the Volley error listener it reports a failed search. Both return early when the fragment is
 * detached or has no context, since clicks and network callbacks can arrive after the view is
 * gone.
 */
package app.shopping.ui;

import android.util.Log;
import android.view.View;

import com.example.shopping02.Product;

public final class SearchResponseListener implements ProductClickListener, com.android.volley.Response.ErrorListener {
    public final SearchFragment fragment;

    public SearchResponseListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProductClick(Product product) {
        if (!fragment.isAdded() || fragment.getContext() == null) return;
        ProductDetailsFragment detailsFragment = ProductDetailsFragment.newInstance(product.getProductId());
        androidx.fragment.app.FragmentManager fragmentManager = fragment.getParentFragmentManager();
        // Show the details fragment and add the transaction to the back stack
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replacing the container and adding the transaction to the back stack lets Back return to
        // the search results.
        transaction.replace(com.fahd.loulou.R.id.fragmentContainer, detailsFragment, null);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        if (!fragment.isAdded() || fragment.getContext() == null) return;
        // On error the progress bar is hidden, a retry message is shown and the adapter is
        // cleared, so no old results remain under the message.
        if (fragment.progressBar != null) fragment.progressBar.setVisibility(View.GONE);
        Log.e("SearchFragment", "SearchFragment API Volley error: " + com.example.shopping02.VolleyErrorHelper.getMessage(error, fragment.getContext()), error);
        if (fragment.noResultsMessage != null) {
            fragment.noResultsMessage.setText("Network error during search. Please try again.");
            fragment.noResultsMessage.setVisibility(View.VISIBLE);
        }
        fragment.clearAdapterData();
    }
}
