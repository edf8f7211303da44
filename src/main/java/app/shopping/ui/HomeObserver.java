/*
 * Pushes LiveData updates from the home screen's view model into its views, with kind, fixed at
 * construction, telling which value an instance receives. Four product sections each have a list
 * branch and a loading branch. The list branch hands the new list to the section adapter, sets the
 * section's visibility through HomeFragment.updateSectionVisibility, and then calls
 * fragment.updateNoDataVisibility. The loading branch toggles the section's progress view and
 * hides the section while loading. When loading ends, visibility is recomputed from the view
 * model's current list, so the outcome does not depend on which of the two updates arrives first.
 */
package app.shopping.ui;

import android.view.View;

import androidx.lifecycle.Observer;

import com.example.shopping02.Product;

import java.util.List;

public final class HomeObserver implements Observer {
    /**
     * Kinds 0 to 7 each have their own case; any other value falls into the new-arrivals loading
     * branch.
     */
    public final int kind;
    public final HomeFragment fragment;

    public HomeObserver(HomeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /*
        Kind mapping:
        0: error
        1: randomProducts
        2: isRandomLoading
        3: recommendedProducts
        4: isRecommendedLoading
        5: popularProducts
        6: isPopularLoading
        7: newArrivalsProducts
        8: isNewArrivalsLoading
    */

    @Override
    public void onChanged(Object data) {
        switch (kind) {
                case 0: // error
                String msg = (String) data;
                // Null or empty messages are ignored, and nothing is shown or logged while
                // fragment.getContext() returns null.
                if (msg != null && !msg.isEmpty() && fragment.getContext() != null) {
                    android.widget.Toast.makeText(fragment.getContext(), msg, android.widget.Toast.LENGTH_LONG).show();
                    android.util.Log.e("HomeFragment", "ViewModel Error: " + msg);
                }
                return;

                case 1: // randomProducts
                // The list may be null: the log then prints "null" instead of a size, and the null
                // is passed on unchanged to the adapter and to updateSectionVisibility.
                List<Product> randomProducts = (List<Product>) data;
                android.util.Log.d("HomeFragment", "Observer: Random Explore products updated, count: " + (randomProducts != null ? randomProducts.size() : "null"));

                if (fragment.randomAdapter != null) {
                fragment.randomAdapter.updateProducts(randomProducts);
                }
                // Visibility is set even when no adapter exists yet, and the fragment-wide no-data
                // state is refreshed after every list change.
                HomeFragment.updateSectionVisibility(fragment.randomLayout, randomProducts);

                fragment.updateNoDataVisibility();
                return;

                case 2: { // isRandomLoading
                // While loading, the section is hidden even if it already holds a list, so only
                // the progress view shows.
                Boolean isLoading = (Boolean) data;
                if (fragment.randomProgress != null) {
                fragment.randomProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                }
                if (fragment.randomLayout != null) {
                    if (isLoading) {
                        fragment.randomLayout.setVisibility(View.GONE);
                    } else {
                        // This update carries only the flag, so the list is read back from
                        // fragment.viewModel.randomExplore, and the section reappears according to
                        // its current value.
                        HomeFragment.updateSectionVisibility(fragment.randomLayout, fragment.viewModel.randomExplore.getValue());
                    }
                }
                android.util.Log.d("HomeFragment", "Observer: Random Explore loading state: " + isLoading);
                return;
                }

                case 3: // recommendedProducts
                // Same steps as the random section, using the recommended adapter and layout.
                List<Product> recommendedProducts = (List<Product>) data;
                android.util.Log.d("HomeFragment", "Observer: Recommended products updated, count: " + (recommendedProducts != null ? recommendedProducts.size() : "null"));

                if (fragment.recommendedAdapter != null) {
                fragment.recommendedAdapter.updateProducts(recommendedProducts);
                }
                HomeFragment.updateSectionVisibility(fragment.recommendedLayout, recommendedProducts);
                fragment.updateNoDataVisibility();
                return;

                case 4: { // isRecommendedLoading
                // Loading true shows recommendedProgress and hides the section; false hides the
                // progress view and defers visibility to the current list.
                Boolean isLoading = (Boolean) data;
                if (fragment.recommendedProgress != null) {
                fragment.recommendedProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                }
                if (fragment.recommendedLayout != null) {
                    if (isLoading) {
                        fragment.recommendedLayout.setVisibility(View.GONE);
                    } else {
                        // Reads fragment.viewModel.recommendedProducts because the loading update
                        // carries no list.
                        HomeFragment.updateSectionVisibility(fragment.recommendedLayout, fragment.viewModel.recommendedProducts.getValue());
                    }
                }
                android.util.Log.d("HomeFragment", "Observer: Recommended loading state: " + isLoading);
                return;
                }

                case 5: // popularProducts
                // Same steps as the other list branches, for the popular section.
                List<Product> popularProducts = (List<Product>) data;
                android.util.Log.d("HomeFragment", "Observer: Popular products updated, count: " + (popularProducts != null ? popularProducts.size() : "null"));

                if (fragment.popularAdapter != null) {
                fragment.popularAdapter.updateProducts(popularProducts);
                }
                HomeFragment.updateSectionVisibility(fragment.popularLayout, popularProducts);
                fragment.updateNoDataVisibility();
                return;

                case 6: { // isPopularLoading
                // Mirrors the other loading branches for the popular section's progress view and
                // layout.
                Boolean isLoading = (Boolean) data;
                if (fragment.popularProgress != null) {
                fragment.popularProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                }
                if (fragment.popularLayout != null) {
                    if (isLoading) {
                        fragment.popularLayout.setVisibility(View.GONE);
                    } else {
                        // Visibility comes from the view model's current popularProducts value,
                        // not from this update.
                        HomeFragment.updateSectionVisibility(fragment.popularLayout, fragment.viewModel.popularProducts.getValue());
                    }
                }
                android.util.Log.d("HomeFragment", "Observer: Popular loading state: " + isLoading);
                return;
                }

                case 7: // newArrivalsProducts
                // The new-arrivals list branch refreshes the adapter, the section visibility and
                // the no-data state in the same order as the other sections.
                List<Product> newArrivalsProducts = (List<Product>) data;
                android.util.Log.d("HomeFragment", "Observer: New Arrivals products updated, count: " + (newArrivalsProducts != null ? newArrivalsProducts.size() : "null"));

                if (fragment.newArrivalsAdapter != null) {
                fragment.newArrivalsAdapter.updateProducts(newArrivalsProducts);
                }
                HomeFragment.updateSectionVisibility(fragment.newArrivalsLayout, newArrivalsProducts);
                fragment.updateNoDataVisibility();
                return;

                default: { // isNewArrivalsLoading
                // Reached for kind 8 and for every kind not listed above.
                Boolean isLoading = (Boolean) data;
                if (fragment.newArrivalsProgress != null) {
                fragment.newArrivalsProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                }
                if (fragment.newArrivalsLayout != null) {
                    if (isLoading) {
                        fragment.newArrivalsLayout.setVisibility(View.GONE);
                    } else {
                        // The current value of fragment.viewModel.newArrivals decides whether the
                        // section shows once loading ends.
                        HomeFragment.updateSectionVisibility(fragment.newArrivalsLayout, fragment.viewModel.newArrivals.getValue());
                    }
                }
                android.util.Log.d("HomeFragment", "Observer: New Arrivals loading state: " + isLoading);
                return;
                }

        }
    }
}
