/*
 * Shows one store's profile and a grid of its products. onCreate reads the owner id, name and
 * banner filename from the arguments and builds the API client and the store image base URL.
 * onCreateView binds views, loads the banner with Glide, sets up a two-column product grid, then
 * starts the details request and the products request. Replies arrive through
 * StoreResponseListener objects whose type number selects the handling: 0 and 1 for products, 3
 * and 4 for details, and 2 for the product adapter. markLoaded hides the shared progress bar only
 * after both loads have reported. onResume puts the toolbar in Up mode with the store name, and
 * onPause hands it back.
 */
package app.shopping.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.shopping02.MainActivity;
import com.example.shopping02.Product;
import com.fahd.loulou.R;

import java.util.ArrayList;

public class StoreProfileFragment extends Fragment {

    /**
     * Taken from the "storeOwnerId" argument; a value of 0 or less stops both loads and shows an
     * error instead.
     */
    public int storeOwnerId;
    public String storeName;
    public String storeImageFilename; // Used for initial banner

    public ImageView bannerImage;
    public TextView storeNameView, storeDescriptionView;
    public LinearLayout storeOwnerInfoLayout, storeOwnerNameLayout;
    public TextView storeOwnerNameView;

    // Products Section
    public RecyclerView productsRecyclerView;
    public ProductAdapter productAdapter;
    public ArrayList<Product> products;
    public TextView noProductsView;

    // ProgressBar
    public ProgressBar progressBar; // General progress bar for all loading

    public com.example.shopping02.ApiClient storeLoader;
    public String baseStoreUrl;

    // The owner as the details reply names them
    public int ownerActualId = 0;
    public String ownerDisplayName = null;
    /**
     * Completion flags for the two loads, read and reset only by markLoaded.
     */
    public boolean detailsLoaded = false;
    public boolean productsLoaded = false;

    /**
     * Each call sets only the flags passed as true; the bar hides once both are set. For example,
     * markLoaded(true, false) alone leaves the bar showing, and a later markLoaded(false, true)
     * hides it and clears both flags, so a reload must again report twice. When progressBar is
     * null, the flags are left set. synchronized serializes calls on this instance.
     */
    public final synchronized void markLoaded(boolean details, boolean products) {
        if (details) detailsLoaded = true;
        if (products) productsLoaded = true;

        if (detailsLoaded && productsLoaded) {
            // Both essential loads are done
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                // Reset for potential future re-loads
                detailsLoaded = false;
                productsLoaded = false;
            }
        }
    }

    /**
     * A products reply that fails or cannot be read empties the list and says so in its place.
     */
    public final void showProductsLoadFailure() {
        // getString throws when the fragment is not attached, so a late reply after leaving the
        // screen is dropped here.
        if (!isAdded() || getContext() == null) return;
        products.clear();
        // The adapter receives the same list object just cleared, so the grid shows no items.
        if (productAdapter != null) productAdapter.updateData(products);
        if (noProductsView != null) {
            noProductsView.setText(getString(R.string.failed_to_load_products));
            noProductsView.setVisibility(View.VISIBLE);
        }
        if (productsRecyclerView != null) productsRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Hides the bar directly without touching the load flags, and shows the message both as a
     * toast and in the no-products text.
     */
    public final void showError(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (noProductsView != null) { // Use noProductsView as a general place to show critical errors
            noProductsView.setText(message);
            noProductsView.setVisibility(View.VISIBLE);
        }
        if (productsRecyclerView != null) productsRecyclerView.setVisibility(View.GONE);

        // Keep title in Up navigation mode
        if (storeNameView != null && storeName != null) {
            storeNameView.setText(storeName);
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showUpScreen(storeName);
            }
        } else if (storeNameView != null && getContext() != null) {
            storeNameView.setText(getString(R.string.store_name_not_available)); // Use string resource
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showUpScreen(getString(R.string.store_name_not_available));
            }
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, storeOwnerId stays 0, so onCreateView goes straight to showError.
        if (getArguments() != null) {
            storeOwnerId = getArguments().getInt("storeOwnerId");
            storeName = getArguments().getString("storeName"); // Initial name from args
            storeImageFilename = getArguments().getString("storeImageFilename"); // Initial banner from args
        }

        if (getContext() != null) {
            storeLoader = new com.example.shopping02.ApiClient(requireContext());
            try {
                // getString can throw when resources are unavailable; the empty fallback makes
                // onCreateView skip the remote banner and load the default placeholder.
                this.baseStoreUrl = getString(R.string.base_url) + "stores/";
            } catch (Exception e) {
                Log.e("StoreProfileFragment", "Error getting base URL string: " + e.getMessage());
                this.baseStoreUrl = "";
            }
        }
        // Created once here, so the adapter and showProductsLoadFailure share this list across
        // view recreations.
        products = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_profile_and_products, container, false);

        bannerImage = view.findViewById(R.id.imageViewStoreProfileBanner);
        storeNameView = view.findViewById(R.id.textViewStoreProfileName);
        storeDescriptionView = view.findViewById(R.id.textViewStoreProfileDescription);

        storeOwnerInfoLayout = view.findViewById(R.id.layoutStoreOwnerInfo);
        storeOwnerNameLayout = view.findViewById(R.id.clickableLayoutStoreOwnerName);
        storeOwnerNameView = view.findViewById(R.id.textViewStoreOwnerName); // Just for displaying name
        TextView ownerCompanyView = view.findViewById(R.id.textViewOwnerCompanyName);
        TextView ownerPhoneView = view.findViewById(R.id.textViewOwnerPhoneMain);
        TextView ownerEmailView = view.findViewById(R.id.textViewOwnerEmail);
        TextView ownerAddressView = view.findViewById(R.id.textViewOwnerAddressMain);
        TextView ownerWilayaView = view.findViewById(R.id.textViewOwnerWilaya);


        productsRecyclerView = view.findViewById(R.id.recyclerViewStoreProfileProducts);
        noProductsView = view.findViewById(R.id.textViewNoProductsStoreProfile);
        progressBar = view.findViewById(R.id.progressBarStoreProfile); // Link to XML

        // Set initial data if passed
        if (storeNameView != null && storeName != null) storeNameView.setText(storeName);
        // The banner URL is base_url + "stores/" + filename. A missing or empty filename or base
        // URL falls through to the local placeholder drawable.
        if (bannerImage != null && storeImageFilename != null && !storeImageFilename.isEmpty() && this.baseStoreUrl != null && !this.baseStoreUrl.isEmpty()) {
            String bannerUrl = this.baseStoreUrl + storeImageFilename;
            Log.d("StoreProfileFragment", "Loading initial store banner: " + bannerUrl);
            if (getContext() != null) {
                Context context = requireContext();
                com.bumptech.glide.Glide.with(context)
                        .load(bannerUrl)
                        .placeholder(R.drawable.ic_store_placeholder_default)
                        .error(R.drawable.ic_store_placeholder_error)
                        .into(bannerImage);
            }
        } else if (bannerImage != null && getContext() != null) {
            Context context = requireContext();
            com.bumptech.glide.Glide.with(context)
                    .load(R.drawable.ic_store_placeholder_default).into(bannerImage);
        }


        // Setup Products Section RecyclerView
        if (getContext() != null && productsRecyclerView != null) {
            // Listener type 2 is handed to the adapter for callbacks from the product rows.
            StoreResponseListener listener = new StoreResponseListener(this, 2);
            productAdapter = new ProductAdapter(products, requireContext(), listener, null, false);
            // Two columns per row in the product grid.
            productsRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            productsRecyclerView.setAdapter(productAdapter);
        } else {
            Log.e("StoreProfileFragment", "Context or RecyclerView is null. Cannot setup product adapter.");
        }

        // storeLoader is null when onCreate had no context, which also leads to showError.
        if (storeOwnerId > 0 && storeLoader != null) {
            // Fetch full store details
            fetchFullStoreDetails();

            // Fetch store products
            if (storeLoader != null && storeOwnerId > 0) {
                fetchStoreProducts();
            } else {
                markLoaded(false, true); // Mark products as "loaded" to unblock progress bar
            }
        } else {
            showError("Store information unavailable.");
        }

        // A tap on the owner name goes to OwnerClickListener type 1 with this fragment.
        storeOwnerNameLayout.setOnClickListener(new OwnerClickListener(this, 1));

        return view;
    }

    /**
     * Shows the bar and requests the storefront details for storeOwnerId; replies go to listener
     * types 3 and 4.
     */
    private void fetchFullStoreDetails() {
        if (storeOwnerId <= 0) {
            // Reports details as done, so the products load alone can still clear the progress
            // bar.
            markLoaded(true, false);
            return;
        }
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        // Built from base_url directly rather than baseStoreUrl, with the owner id as the user_id
        // query value.
        String detailsUrl = getString(R.string.base_url)
                + "PHP/get_storefront_details.php?user_id=" + storeOwnerId;
        Log.d("StoreProfileFragment", "Fetching full store details from: " + detailsUrl);
        storeLoader.getData(detailsUrl,
                new StoreResponseListener(this, 3),
                new StoreResponseListener(this, 4));
    }

    /**
     * Requests the products for storeOwnerId; replies go to listener types 0 and 1.
     */
    private void fetchStoreProducts() {
        // The bar is only switched on if hidden, since fetchFullStoreDetails may already have
        // shown it.
        if (progressBar != null && progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Hides any message left by an earlier failure while the new request runs.
        if(noProductsView != null) noProductsView.setVisibility(View.GONE);

        storeLoader.getUserProducts(storeOwnerId, new StoreResponseListener(this, 0), new StoreResponseListener(this, 1));
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            // Uses "Store Profile" as the title when no store name was passed.
            activity.showUpScreen(storeName == null ? "Store Profile" : storeName);
            // While this screen is resumed, the toolbar's navigation icon goes to
            // OwnerClickListener type 0, and the search items are hidden.
            OwnerClickListener backListener = new OwnerClickListener(this, 0);
            if(activity.toolbar != null) activity.toolbar.setNavigationOnClickListener(backListener);
            activity.setSearchItemsVisible(false);
            Log.d("StoreProfileFragment", "MainActivity toolbar configured by StoreProfileAndProductsFragment.");
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).restoreDefaultToolbar();
            Log.d("StoreProfileFragment", "MainActivity toolbar restored by StoreProfileAndProductsFragment.");
        }
    }
}
