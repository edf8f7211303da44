/*
 * Shows a home screen of four horizontal product rows, each with its own adapter, progress bar and
 * section container. HomeViewModel owns the lists and loading flags as observable values.
 * onViewCreated subscribes to them with the view lifecycle owner, then asks the ViewModel to load
 * all four using the base URL read in onCreate. Each products observer feeds its adapter, shows or
 * hides its section and re-runs checkIfAllDataIsEmpty, which shows one shared no-data message only
 * when every list is empty and none is loading. A refresh menu item reloads all sections, and
 * tapping a product replaces the fragment container with its details screen.
 */
package com.example.shopping02;

import com.fahd.loulou.R;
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

import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements ProductIconAdapter.OnProductClickListener, MenuProvider {

    private static final String TAG = "HomeFragment";

    private RecyclerView recommendedRecyclerView;
    private RecyclerView popularRecyclerView;
    private RecyclerView newArrivalsRecyclerView;
    private RecyclerView randomExploreRecyclerView;

    private ProductIconAdapter recommendedAdapter;
    private ProductIconAdapter popularAdapter;
    private ProductIconAdapter newArrivalsAdapter;
    private ProductIconAdapter randomExploreAdapter;

    private ProgressBar recommendedProgressBar;
    private ProgressBar popularProgressBar;
    private ProgressBar newArrivalsProgressBar;
    private ProgressBar randomExploreProgressBar;

    /**
     * These stay null when the layout view is missing or is not a RelativeLayout; every use checks
     * for null, so such a section's visibility is simply never changed.
     */
    private RelativeLayout layoutRecommended;
    private RelativeLayout layoutPopular;
    private RelativeLayout layoutNewArrivals;
    private RelativeLayout layoutRandomExplore;
    private TextView textViewNoData; // To show if all lists are empty

    /**
     * Obtained with this fragment as owner, so it outlives view recreation and keeps its loaded
     * lists between views.
     */
    private HomeViewModel homeViewModel;
    /**
     * An empty value marks a configuration failure; onViewCreated and the refresh item both check
     * for it and skip all loading.
     */
    private String BASE_URL;


    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: Initializing HomeFragment");
        // Any exception from the resource lookup leaves BASE_URL empty, which later switches the
        // screen to the configuration-error message instead of loading.
        try {
            BASE_URL = getString(R.string.base_url); // Get base URL from strings.xml
        } catch (Exception e) {
            BASE_URL = ""; // Fallback or handle error
            if (getContext() !=null) Toast.makeText(getContext(), "Configuration error: Base URL not found.", Toast.LENGTH_LONG).show();
        }

        // ViewModelProvider hands back the same instance while this fragment lives;
        // initRequestQueue receives the context here, ahead of the load calls made in
        // onViewCreated.
        homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        if (getContext() != null) {
            homeViewModel.initRequestQueue(requireContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        Log.d(TAG, "onCreateView: Inflating layout");

        // Initialize RecyclerViews
        recommendedRecyclerView = view.findViewById(R.id.recyclerViewRecommended);
        popularRecyclerView = view.findViewById(R.id.recyclerViewPopular);
        newArrivalsRecyclerView = view.findViewById(R.id.recyclerViewNewArrivals);
        randomExploreRecyclerView = view.findViewById(R.id.recyclerViewRandomExplore);

        // Initialize ProgressBars
        recommendedProgressBar = view.findViewById(R.id.progressBarRecommended);
        popularProgressBar = view.findViewById(R.id.progressBarPopular);
        newArrivalsProgressBar = view.findViewById(R.id.progressBarNewArrivals);
        randomExploreProgressBar = view.findViewById(R.id.progressBarRandomExplore);

        // Initialize container Layouts for visibility control (use RelativeLayout if that's the root)
        View potentialRecommendedLayout = view.findViewById(R.id.layoutRecommended);
        if (potentialRecommendedLayout instanceof RelativeLayout) {
            layoutRecommended = (RelativeLayout) potentialRecommendedLayout;
        }
        View potentialPopularLayout = view.findViewById(R.id.layoutPopular);
        if (potentialPopularLayout instanceof RelativeLayout) {
            layoutPopular = (RelativeLayout) potentialPopularLayout;
        }
        View potentialNewArrivalsLayout = view.findViewById(R.id.layoutNewArrivals);
        if (potentialNewArrivalsLayout instanceof RelativeLayout) {
            layoutNewArrivals = (RelativeLayout) potentialNewArrivalsLayout;
        }
        View potentialRandomExploreLayout = view.findViewById(R.id.layoutRandomExplore);
        if (potentialRandomExploreLayout instanceof RelativeLayout) {
            layoutRandomExplore = (RelativeLayout) potentialRandomExploreLayout;
        }
        textViewNoData = view.findViewById(R.id.textViewNoData);


        // Initialize Adapters
        recommendedAdapter = new ProductIconAdapter(getContext(), new ArrayList<>(), this);
        popularAdapter = new ProductIconAdapter(getContext(), new ArrayList<>(), this);
        newArrivalsAdapter = new ProductIconAdapter(getContext(), new ArrayList<>(), this);
        randomExploreAdapter = new ProductIconAdapter(getContext(), new ArrayList<>(), this);

        // Setup RecyclerViews
        setupRecyclerView(recommendedRecyclerView, recommendedAdapter, RecyclerView.HORIZONTAL);
        setupRecyclerView(popularRecyclerView, popularAdapter, RecyclerView.HORIZONTAL);
        setupRecyclerView(newArrivalsRecyclerView, newArrivalsAdapter, RecyclerView.HORIZONTAL);
        setupRecyclerView(randomExploreRecyclerView, randomExploreAdapter, RecyclerView.HORIZONTAL);

        return view;
    }

    /**
     * Attaches a non-reversed LinearLayoutManager in the given orientation; a null view, adapter
     * or context only logs, leaving that row without a layout manager or adapter.
     */
    private void setupRecyclerView(RecyclerView recyclerView, ProductIconAdapter adapter, int orientation) {
        if (recyclerView == null || adapter == null || getContext() == null) {
            Log.e(TAG, "RecyclerView, its adapter, or context is null during setup for: " + (recyclerView != null ? recyclerView.getId() : "unknown"));
            return;
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), orientation, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: Setting up MenuProvider and Observers");

        // The menu is shown only while the view is RESUMED and is removed when the view lifecycle
        // ends, so the refresh item never outlives this screen.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

        // Observers use the view lifecycle owner, so each recreation of the view gets one fresh
        // set of subscriptions, and the old set is dropped with the old view.
        observeRecommendedProducts();
        observePopularProducts();
        observeNewArrivalsProducts();
        observeRandomExploreProducts();

        // Only non-empty messages produce a Toast; a null or empty value from the ViewModel is
        // ignored.
        homeViewModel.getErrorMessage().observe(getViewLifecycleOwner(), errorMsg -> {
            if (errorMsg != null && !errorMsg.isEmpty() && getContext() != null) {
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                Log.e(TAG, "ViewModel Error: " + errorMsg);
            }
        });

        // Loads are requested on every view creation, including a return from the details screen
        // via the back stack.
        if (BASE_URL != null && !BASE_URL.isEmpty()) {
            Log.d(TAG, "onViewCreated: Requesting ViewModel to load initial data.");
            homeViewModel.loadRecommendedProducts(BASE_URL);
            homeViewModel.loadPopularProducts(BASE_URL);
            homeViewModel.loadNewArrivalsProducts(BASE_URL);
            homeViewModel.loadRandomExploreProducts(BASE_URL);
        } else {
            Log.e(TAG, "BASE_URL is not set. Cannot load data.");
            if (textViewNoData != null) {
                textViewNoData.setText("Configuration error. Cannot load products.");
                textViewNoData.setVisibility(View.VISIBLE);
            }
            hideAllSectionsAndProgress(); // Hide sections if config is broken
        }

        // Initial check for no data in case loading is very fast or API returns empty arrays immediately
        checkIfAllDataIsEmpty();
    }

    /**
     * Pairs the list observer with the loading observer for one row; the other three observe
     * methods repeat this pattern with their own views and LiveData.
     */
    private void observeRecommendedProducts() {
        homeViewModel.getRecommendedProducts().observe(getViewLifecycleOwner(), products -> {
            Log.d(TAG, "Observer: Recommended products updated, count: " + (products != null ? products.size() : "null"));
            if (recommendedAdapter != null) {
                recommendedAdapter.updateProducts(products);
            }
            updateSectionVisibility(layoutRecommended, products);
            checkIfAllDataIsEmpty();
        });
        // While loading, the section container is hidden. When loading ends, visibility is
        // recomputed from the current list: for example, a finished load with three products shows
        // the section, and one with zero hides it.
        homeViewModel.getIsRecommendedLoading().observe(getViewLifecycleOwner(), isLoading -> {
            if (recommendedProgressBar != null) {
                recommendedProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
            if (layoutRecommended != null) {
                if (isLoading) {
                    layoutRecommended.setVisibility(View.GONE); // Hide section container when loading
                } else {
                    // After loading, determine visibility based on data (will be handled by products observer too, but good for clarity)
                    updateSectionVisibility(layoutRecommended, homeViewModel.getRecommendedProducts().getValue());
                }
            }
            Log.d(TAG, "Observer: Recommended loading state: " + isLoading);
        });
    }

    /**
     * Same wiring as the recommended row, applied to the popular adapter, spinner and container.
     */
    private void observePopularProducts() {
        homeViewModel.getPopularProducts().observe(getViewLifecycleOwner(), products -> {
            Log.d(TAG, "Observer: Popular products updated, count: " + (products != null ? products.size() : "null"));
            if (popularAdapter != null) {
                popularAdapter.updateProducts(products);
            }
            updateSectionVisibility(layoutPopular, products);
            checkIfAllDataIsEmpty();
        });
        // Hidden while loading, then shown only if the popular list holds at least one product.
        homeViewModel.getIsPopularLoading().observe(getViewLifecycleOwner(), isLoading -> {
            if (popularProgressBar != null) {
                popularProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
            if (layoutPopular != null) {
                if (isLoading) {
                    layoutPopular.setVisibility(View.GONE);
                } else {
                    updateSectionVisibility(layoutPopular, homeViewModel.getPopularProducts().getValue());
                }
            }
            Log.d(TAG, "Observer: Popular loading state: " + isLoading);
        });
    }

    /**
     * Same wiring as the recommended row, applied to the new-arrivals views.
     */
    private void observeNewArrivalsProducts() {
        homeViewModel.getNewArrivalsProducts().observe(getViewLifecycleOwner(), products -> {
            Log.d(TAG, "Observer: New Arrivals products updated, count: " + (products != null ? products.size() : "null"));
            if (newArrivalsAdapter != null) {
                newArrivalsAdapter.updateProducts(products);
            }
            updateSectionVisibility(layoutNewArrivals, products);
            checkIfAllDataIsEmpty();
        });
        // Hidden while loading, then shown only if the new-arrivals list is non-empty.
        homeViewModel.getIsNewArrivalsLoading().observe(getViewLifecycleOwner(), isLoading -> {
            if (newArrivalsProgressBar != null) {
                newArrivalsProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
            if (layoutNewArrivals != null) {
                if (isLoading) {
                    layoutNewArrivals.setVisibility(View.GONE);
                } else {
                    updateSectionVisibility(layoutNewArrivals, homeViewModel.getNewArrivalsProducts().getValue());
                }
            }
            Log.d(TAG, "Observer: New Arrivals loading state: " + isLoading);
        });
    }

    /**
     * Same wiring as the recommended row, applied to the random-explore views.
     */
    private void observeRandomExploreProducts() {
        homeViewModel.getRandomExploreProducts().observe(getViewLifecycleOwner(), products -> {
            Log.d(TAG, "Observer: Random Explore products updated, count: " + (products != null ? products.size() : "null"));
            if (randomExploreAdapter != null) {
                randomExploreAdapter.updateProducts(products);
            }
            updateSectionVisibility(layoutRandomExplore, products);
            checkIfAllDataIsEmpty();
        });
        // Hidden while loading, then shown only if the random-explore list is non-empty.
        homeViewModel.getIsRandomExploreLoading().observe(getViewLifecycleOwner(), isLoading -> {
            if (randomExploreProgressBar != null) {
                randomExploreProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
            if (layoutRandomExplore != null) {
                if (isLoading) {
                    layoutRandomExplore.setVisibility(View.GONE);
                } else {
                    updateSectionVisibility(layoutRandomExplore, homeViewModel.getRandomExploreProducts().getValue());
                }
            }
            Log.d(TAG, "Observer: Random Explore loading state: " + isLoading);
        });
    }

    /**
     * A null list (nothing delivered yet) and an empty list both hide the section; a null layout
     * is ignored.
     */
    private void updateSectionVisibility(View sectionLayout, List<Product> productList) {
        if (sectionLayout != null) {
            boolean hasData = (productList != null && !productList.isEmpty());
            sectionLayout.setVisibility(hasData ? View.VISIBLE : View.GONE);
            Log.d(TAG, "updateSectionVisibility for " + sectionLayout.getResources().getResourceEntryName(sectionLayout.getId()) + ": " + (hasData ? "VISIBLE" : "GONE"));
        }
    }

    /**
     * Used only when the base URL is missing: it hides every container and spinner, so only the
     * no-data message remains.
     */
    private void hideAllSectionsAndProgress() {
        if (layoutRecommended != null) layoutRecommended.setVisibility(View.GONE);
        if (layoutPopular != null) layoutPopular.setVisibility(View.GONE);
        if (layoutNewArrivals != null) layoutNewArrivals.setVisibility(View.GONE);
        if (layoutRandomExplore != null) layoutRandomExplore.setVisibility(View.GONE);
        if (recommendedProgressBar != null) recommendedProgressBar.setVisibility(View.GONE);
        if (popularProgressBar != null) popularProgressBar.setVisibility(View.GONE);
        if (newArrivalsProgressBar != null) newArrivalsProgressBar.setVisibility(View.GONE);
        if (randomExploreProgressBar != null) randomExploreProgressBar.setVisibility(View.GONE);
        Log.d(TAG, "hideAllSectionsAndProgress called.");
    }


    /**
     * Worked case: recommended holds 0 items, popular is still null, the other two are empty, and
     * no loading flag is true, so the message is shown. If popular's flag were still true, the
     * message would stay hidden until a later products update re-ran this check.
     */
    private void checkIfAllDataIsEmpty() {
        // Ensure ViewModel and the "No Data" view are available
        if (homeViewModel == null || textViewNoData == null) return;

        boolean recommendedEmptyOrNotLoaded = (homeViewModel.getRecommendedProducts().getValue() == null || homeViewModel.getRecommendedProducts().getValue().isEmpty());
        boolean popularEmptyOrNotLoaded = (homeViewModel.getPopularProducts().getValue() == null || homeViewModel.getPopularProducts().getValue().isEmpty());
        boolean newArrivalsEmptyOrNotLoaded = (homeViewModel.getNewArrivalsProducts().getValue() == null || homeViewModel.getNewArrivalsProducts().getValue().isEmpty());
        boolean randomExploreEmptyOrNotLoaded = (homeViewModel.getRandomExploreProducts().getValue() == null || homeViewModel.getRandomExploreProducts().getValue().isEmpty());

        // Check if any section is currently loading
        boolean isRecommendedLoading = homeViewModel.getIsRecommendedLoading().getValue() != null && homeViewModel.getIsRecommendedLoading().getValue();
        boolean isPopularLoading = homeViewModel.getIsPopularLoading().getValue() != null && homeViewModel.getIsPopularLoading().getValue();
        boolean isNewArrivalsLoading = homeViewModel.getIsNewArrivalsLoading().getValue() != null && homeViewModel.getIsNewArrivalsLoading().getValue();
        boolean isRandomExploreLoading = homeViewModel.getIsRandomExploreLoading().getValue() != null && homeViewModel.getIsRandomExploreLoading().getValue();

        boolean isAnythingLoading = isRecommendedLoading || isPopularLoading || isNewArrivalsLoading || isRandomExploreLoading;

        // Only show "No Data" if all lists are empty AND all sections are done loading
        if (recommendedEmptyOrNotLoaded && popularEmptyOrNotLoaded && newArrivalsEmptyOrNotLoaded && randomExploreEmptyOrNotLoaded && !isAnythingLoading) {
            Log.d(TAG, "All sections appear empty and not loading. Showing 'No Data' message.");
            textViewNoData.setVisibility(View.VISIBLE);
            // Hide any active progress bars if we are showing the "no data" message as a final state
            if (recommendedProgressBar != null) recommendedProgressBar.setVisibility(View.GONE);
            if (popularProgressBar != null) popularProgressBar.setVisibility(View.GONE);
            if (newArrivalsProgressBar != null) newArrivalsProgressBar.setVisibility(View.GONE);
            if (randomExploreProgressBar != null) randomExploreProgressBar.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "Some data exists or sections are loading. Hiding 'No Data' message.");
            textViewNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        // Supplies the menu that holds the refresh item handled below.
        menuInflater.inflate(R.menu.home_fragment_menu, menu);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Returns true for the refresh item even when the refresh is refused, so the event is
        // consumed; returning false lets other providers handle other items.
        if (itemId == R.id.action_refresh_home) {
            Log.d(TAG, "Refresh menu item selected.");
            if (BASE_URL != null && !BASE_URL.isEmpty() && homeViewModel != null) {
                if (getContext() != null) Toast.makeText(getContext(), "Refreshing data...", Toast.LENGTH_SHORT).show();
                homeViewModel.refreshAllSections(BASE_URL);
            } else {
                if (getContext() != null) Toast.makeText(getContext(), "Cannot refresh: Configuration error.", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }


    @Override
    public void onProductClick(Product product) {
        // isAdded guards against taps delivered after detachment, when getParentFragmentManager
        // would throw.
        if (product != null && getContext() != null && isAdded()) {
            Log.d(TAG, "Product clicked: ID " + product.getProductId() + ", Name: " + product.getProductName());
            ProductDetailsFragment detailFragment = ProductDetailsFragment.newInstance(product.getProductId());

            // The replace targets fragmentContainer in the activity layout; if that id is absent,
            // navigation is skipped with a Toast instead of committing a transaction that has no
            // view to host the details fragment.
            if (getActivity() != null && getActivity().findViewById(R.id.fragmentContainer) != null) {
                getParentFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainer, detailFragment)
                        .addToBackStack("HomeToDetail") // Give it a unique tag
                        .commit();
            } else {
                Log.e(TAG, "Cannot navigate: Activity or container is null.");
                if (getContext() != null) Toast.makeText(getContext(),"Error navigating.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.w(TAG, "Product click ignored: Product null or fragment not ready.");
        }
    }

    /**
     * The adapters are cleared along with the views because onCreateView builds new ones. After
     * this, any late call relies on the null checks: for example, checkIfAllDataIsEmpty returns
     * early because textViewNoData is null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: Cleaning up view references.");
        recommendedRecyclerView = null;
        popularRecyclerView = null;
        newArrivalsRecyclerView = null;
        randomExploreRecyclerView = null;
        recommendedAdapter = null;
        popularAdapter = null;
        newArrivalsAdapter = null;
        randomExploreAdapter = null;
        recommendedProgressBar = null;
        popularProgressBar = null;
        newArrivalsProgressBar = null;
        randomExploreProgressBar = null;
        layoutRecommended = null;
        layoutPopular = null;
        layoutNewArrivals = null;
        layoutRandomExplore = null;
        textViewNoData = null;
        // ViewModel is scoped to the fragment's lifecycle, so no need to nullify it here.
    }
}
