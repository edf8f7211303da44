/*
 * Builds a home screen of four horizontal product rows: recommended, popular, new arrivals and
 * random explore. Each row is fed by LiveData on a fragment-scoped ProductListViewModel. onCreate
 * reads the base URL and makes sure the view model has a Volley queue. onCreateView binds the
 * views and gives each row an empty adapter. onViewCreated attaches observers and then starts the
 * four fetches. Every product or loading update redraws its own row and then recomputes one shared
 * "no data" message. A refresh menu action re-requests all rows, and onDestroyView drops every
 * view reference so a fragment kept without a view holds none.
 */
package app.shopping.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.shopping02.Product;
import com.fahd.loulou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements MenuProvider so that the activity's menu host can ask this fragment for the refresh
 * action and pass it the item selections.
 */
public class HomeFragment extends androidx.fragment.app.Fragment implements MenuProvider {

    private static final String TAG = "HomeFragment";

    /**
     * Obtained with ViewModelProvider(this), so the same instance comes back when the view is
     * rebuilt and already loaded lists can outlive the views.
     */
    public ProductListViewModel viewModel;

    public RecyclerView recommendedRecyclerView;
    public RecyclerView popularRecyclerView;
    public RecyclerView newArrivalsRecyclerView;
    public RecyclerView randomRecyclerView;

    public ProductIconAdapter recommendedAdapter;
    public ProductIconAdapter popularAdapter;
    public ProductIconAdapter newArrivalsAdapter;
    public ProductIconAdapter randomAdapter;

    public ProgressBar recommendedProgress;
    public ProgressBar popularProgress;
    public ProgressBar newArrivalsProgress;
    public ProgressBar randomProgress;

    public RelativeLayout recommendedLayout;
    public RelativeLayout popularLayout;
    public RelativeLayout newArrivalsLayout;
    public RelativeLayout randomLayout;
    public TextView noDataText;

    /**
     * Set once in onCreate. An empty value means the configuration could not be read, and both the
     * initial fetch and the refresh action check for it before using it.
     */
    public String baseUrl;

    /**
     * Hides a whole row with GONE when its list is null or empty, so the row takes no space. For
     * example, a list of 3 products makes it VISIBLE, and an empty list makes it GONE. A null
     * layout is ignored.
     */
    public static void updateSectionVisibility(View sectionLayout, List<Product> products) {
        if (sectionLayout == null) {
            return;
        }

        boolean showSection = products != null && !products.isEmpty();
        int visibility = showSection ? View.VISIBLE : View.GONE;


        sectionLayout.setVisibility(visibility);
        Log.d(TAG, "updateSectionVisibility for " +
                sectionLayout.getResources().getResourceEntryName(sectionLayout.getId()) +
                ": " + (showSection ? "VISIBLE" : "GONE"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: Initializing HomeFragment");

        try {
            // If the resource lookup throws, baseUrl becomes "" so later checks can tell the
            // configuration is missing. The toast appears only while a context is attached.
            baseUrl = getString(R.string.base_url);
        } catch (Exception e) {
            baseUrl="";
            if (getContext() != null) {
                Toast.makeText(getContext(), "Configuration error: Base URL not found.", Toast.LENGTH_LONG).show();
            }
        }

        // ViewModelProvider(this) scopes the view model to this fragment, so configuration changes
        // and view recreation reuse the same instance.
        viewModel = new ViewModelProvider(this).get(ProductListViewModel.class);

        if (getContext() != null){
            ProductListViewModel model = viewModel;
            Context context = requireContext();
            // The queue is created only once per view model, so a reused view model keeps its
            // queue. It is built from the application context so that it does not hold onto this
            // fragment's activity.
            if (model.requestQueue == null) {
                model.requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context.getApplicationContext());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        Log.d(TAG, "onCreateView: Inflating layout");
        recommendedRecyclerView = root.findViewById(R.id.recyclerViewRecommended);
        popularRecyclerView = root.findViewById(R.id.recyclerViewPopular);
        newArrivalsRecyclerView = root.findViewById(R.id.recyclerViewNewArrivals);
        randomRecyclerView = root.findViewById(R.id.recyclerViewRandomExplore);
        recommendedProgress = root.findViewById(R.id.progressBarRecommended);
        popularProgress = root.findViewById(R.id.progressBarPopular);
        newArrivalsProgress = root.findViewById(R.id.progressBarNewArrivals);
        randomProgress = root.findViewById(R.id.progressBarRandomExplore);
        // Find Layouts, RelativeLayouts
        View recommendedSection = root.findViewById(R.id.layoutRecommended);
        // The field is assigned only when the found view really is a RelativeLayout, and otherwise
        // stays null. Every later use of the section layouts checks for null.
        if (recommendedSection instanceof RelativeLayout) recommendedLayout = (RelativeLayout) recommendedSection; // Cast for type safety
        View popularSection = root.findViewById(R.id.layoutPopular);
        if (popularSection instanceof RelativeLayout) popularLayout = (RelativeLayout) popularSection;
        View newArrivalsSection = root.findViewById(R.id.layoutNewArrivals);
        if (newArrivalsSection instanceof RelativeLayout) newArrivalsLayout = (RelativeLayout) newArrivalsSection;
        View randomSection = root.findViewById(R.id.layoutRandomExplore);
        if (randomSection instanceof RelativeLayout) randomLayout = (RelativeLayout) randomSection;
        noDataText = root.findViewById(R.id.textViewNoData);


        // Each row gets its own adapter, starting with an empty list. The products arrive later
        // through the observers set up in onViewCreated.
        recommendedAdapter = new ProductIconAdapter(getContext(), new ArrayList<>(), this, 0);
        popularAdapter = new ProductIconAdapter(getContext(), new ArrayList<>(), this, 0);
        newArrivalsAdapter = new ProductIconAdapter(getContext(), new ArrayList<>(), this, 0);
        randomAdapter = new ProductIconAdapter(getContext(), new ArrayList<>(), this, 0);

        setupRecyclerView(recommendedRecyclerView, recommendedAdapter);
        setupRecyclerView(popularRecyclerView, popularAdapter);
        setupRecyclerView(newArrivalsRecyclerView, newArrivalsAdapter);
        setupRecyclerView(randomRecyclerView, randomAdapter);

        return root;
    }

    /**
     * Gives a row a horizontal, non-reversed LinearLayoutManager and attaches its adapter. If the
     * RecyclerView, the adapter or the context is missing, it only logs the view id, or "unknown",
     * and leaves the row unconfigured.
     */
    public void setupRecyclerView(RecyclerView recyclerView, ProductIconAdapter adapter) {
        if (recyclerView != null && adapter != null && getContext() != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            Log.e(TAG, "RecyclerView, its adapter, or context is null during setup for: " + (recyclerView != null ? recyclerView.getId() : "unknown"));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu provider is registered with Lifecycle.State.RESUMED, so the refresh item exists
        // only while the fragment is resumed and is removed with the view.
        Log.d(TAG, "onViewCreated: Setting up MenuProvider and Observers");

        // Register this fragment with the activity's menu host, tied to the view lifecycle
        requireActivity().addMenuProvider(this, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

        // Observers are bound to getViewLifecycleOwner, so they stop before onDestroyView nulls
        // the adapters. On a new view, LiveData hands each new observer its latest value, which
        // refills the rows.
        viewModel.recommendedProducts.observe(getViewLifecycleOwner(), products -> {
            recommendedAdapter.updateProducts(products);
            updateSectionVisibility(recommendedLayout, products);
            updateNoDataVisibility();
        });
        // Loading state is part of the empty-screen rule, so every change re-runs
        // updateNoDataVisibility after the row's progress bar is toggled.
        viewModel.recommendedLoading.observe(getViewLifecycleOwner(), isLoading -> {
            if (recommendedProgress != null) recommendedProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            updateNoDataVisibility();
        });

        viewModel.popularProducts.observe(getViewLifecycleOwner(), products -> {
            popularAdapter.updateProducts(products);
            updateSectionVisibility(popularLayout, products);
            updateNoDataVisibility();
        });
        viewModel.popularLoading.observe(getViewLifecycleOwner(), isLoading -> {
            if (popularProgress != null) popularProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            updateNoDataVisibility();
        });

        viewModel.newArrivals.observe(getViewLifecycleOwner(), products -> {
            newArrivalsAdapter.updateProducts(products);
            updateSectionVisibility(newArrivalsLayout, products);
            updateNoDataVisibility();
        });
        viewModel.newArrivalsLoading.observe(getViewLifecycleOwner(), isLoading -> {
            if (newArrivalsProgress != null) newArrivalsProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            updateNoDataVisibility();
        });

        viewModel.randomExplore.observe(getViewLifecycleOwner(), products -> {
            randomAdapter.updateProducts(products);
            updateSectionVisibility(randomLayout, products);
            updateNoDataVisibility();
        });
        viewModel.randomExploreLoading.observe(getViewLifecycleOwner(), isLoading -> {
            if (randomProgress != null) randomProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            updateNoDataVisibility();
        });

        viewModel.errorMessage.observe(getViewLifecycleOwner(), message -> {
            // A null or empty message shows no toast, but the empty-screen state is still
            // re-evaluated.
            if (message != null && !message.isEmpty() && getContext() != null) {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
            updateNoDataVisibility();
        });

        // The four fetches start only when a base URL is available, and they are requested on
        // every view creation.
        if (baseUrl != null && !baseUrl.isEmpty()) {
            Log.d(TAG, "onViewCreated: Requesting ViewModel to load initial data.");
            viewModel.fetchRecommended(baseUrl);
            viewModel.fetchPopular(baseUrl);
            viewModel.fetchNewArrivals(baseUrl);
            viewModel.fetchRandomExplore(baseUrl);
        } else {
            Log.e(TAG, "BASE_URL is not set. Cannot load data.");
            // Without a base URL, every row and spinner is hidden and the text view is turned into
            // a configuration error message.
            hideAllSectionsAndProgress();
            if (noDataText != null) {
                noDataText.setText("Configuration error. Cannot load products.");
                noDataText.setVisibility(View.VISIBLE);
            }
        }

        // This changes only visibility, never text, so the configuration message set just above is
        // kept. With all lists empty and nothing loading, that message stays visible.
        updateNoDataVisibility();
    }

    private void hideAllSectionsAndProgress() {
        if (recommendedLayout != null) recommendedLayout.setVisibility(View.GONE);
        if (popularLayout != null) popularLayout.setVisibility(View.GONE);
        if (newArrivalsLayout != null) newArrivalsLayout.setVisibility(View.GONE);
        if (randomLayout != null) randomLayout.setVisibility(View.GONE);

        if (recommendedProgress != null) recommendedProgress.setVisibility(View.GONE);
        if (popularProgress != null) popularProgress.setVisibility(View.GONE);
        if (newArrivalsProgress != null) newArrivalsProgress.setVisibility(View.GONE);
        if (randomProgress != null) randomProgress.setVisibility(View.GONE);
        Log.d(TAG, "hideAllSectionsAndProgress called.");
    }

    /**
     * Shows the shared message only when all four product lists are null or empty and none of the
     * four loading flags is true. A null flag counts as not loading. For example, if recommended
     * is empty and popular is loading, the message is hidden. Once popular stops loading with an
     * empty list, the message is shown and all progress bars are forced to GONE.
     */
    public void updateNoDataVisibility() {
        if (viewModel == null || noDataText == null) return;

        boolean allRecommendedEmpty = viewModel.recommendedProducts.getValue() == null || viewModel.recommendedProducts.getValue().isEmpty();
        boolean allPopularEmpty = viewModel.popularProducts.getValue() == null || viewModel.popularProducts.getValue().isEmpty();
        boolean allNewArrivalsEmpty = viewModel.newArrivals.getValue() == null || viewModel.newArrivals.getValue().isEmpty();
        boolean allRandomEmpty = viewModel.randomExplore.getValue() == null || viewModel.randomExplore.getValue().isEmpty();

        boolean anySectionIsLoading = (viewModel.recommendedLoading.getValue() != null && viewModel.recommendedLoading.getValue()) ||
                (viewModel.popularLoading.getValue() != null && viewModel.popularLoading.getValue()) ||
                (viewModel.newArrivalsLoading.getValue() != null && viewModel.newArrivalsLoading.getValue()) ||
                (viewModel.randomExploreLoading.getValue() != null && viewModel.randomExploreLoading.getValue());


        if (allRecommendedEmpty && allPopularEmpty && allNewArrivalsEmpty && allRandomEmpty && !anySectionIsLoading) {
            Log.d(TAG, "All sections appear empty and not loading. Showing 'No Data' message.");
            noDataText.setVisibility(View.VISIBLE);

            if (recommendedProgress != null) recommendedProgress.setVisibility(View.GONE);
            if (popularProgress != null) popularProgress.setVisibility(View.GONE);
            if (newArrivalsProgress != null) newArrivalsProgress.setVisibility(View.GONE);
            if (randomProgress != null) randomProgress.setVisibility(View.GONE);


        } else {
            Log.d(TAG, "Some data exists or sections are loading. Hiding 'No Data' message.");
            noDataText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.home_fragment_menu, menu);
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        // The refresh item is consumed (true is returned) even when the configuration is missing.
        // Any other item returns false so that other menu providers can handle it.
        if (menuItem.getItemId() == R.id.action_refresh_home) {
            if (baseUrl != null && !baseUrl.isEmpty() && viewModel != null) {
                if (getContext() != null) Toast.makeText(getContext(), "Refreshing data...", Toast.LENGTH_SHORT).show();
                viewModel.refreshAllSections(baseUrl);
            } else {
                if (getContext() != null) Toast.makeText(getContext(), "Cannot refresh: Configuration error.", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: Cleaning up view references.");
        // Nulling the fields releases the destroyed view hierarchy while the fragment itself may
        // live on, for example on the back stack. onCreateView rebuilds all of them, and every
        // other method null-checks them.
        recommendedRecyclerView = null;
        popularRecyclerView = null;
        newArrivalsRecyclerView = null;
        randomRecyclerView = null;

        recommendedAdapter = null;
        popularAdapter = null;
        newArrivalsAdapter = null;
        randomAdapter = null;

        recommendedProgress = null;
        popularProgress = null;
        newArrivalsProgress = null;
        randomProgress = null;

        recommendedLayout = null;
        popularLayout = null;
        newArrivalsLayout = null;
        randomLayout = null;

        noDataText = null;
    }
}
