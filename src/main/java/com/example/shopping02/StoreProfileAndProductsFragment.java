/*
 * Shows one store's profile and its products in a two-column grid, starting with the name and
 * banner passed in by newInstance and then replacing them with data from two network requests.
 * onCreateView binds the views, shows the passed-in data, builds the adapter, and then starts the
 * store-details request and the products request together. The replies can arrive in either order.
 * Each reply, success or failure, reports to checkAndHideProgressBar, which hides the shared
 * spinner only after both have reported. The owner name, once loaded, opens OwnerDetailsFragment,
 * and a product tap opens ProductDetailsFragment. onResume and onPause hand the activity toolbar
 * back and forth.
 */
package com.example.shopping02;

import com.fahd.loulou.R;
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

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreProfileAndProductsFragment extends Fragment {

    private static final String TAG = "StoreProfileFragment"; // General TAG
    /**
     * Argument keys are written by newInstance and read back in onCreate, so the two must use the
     * same constants.
     */
    private static final String ARG_STORE_OWNER_ID = "storeOwnerId";
    private static final String ARG_STORE_NAME = "storeName";
    private static final String ARG_STORE_IMAGE_FILENAME = "storeImageFilename";

    // UI Elements from fragment_store_profile_and_products.xml
    private ImageView imageViewStoreProfileBanner;
    private TextView textViewStoreProfileName;
    private TextView textViewStoreProfileDescription;
    private LinearLayout layoutStoreOwnerInfo;
    private LinearLayout clickableLayoutStoreOwnerName;
    private TextView textViewStoreOwnerName;
    private TextView textViewOwnerCompanyName;
    private TextView textViewOwnerPhoneMain;
    private TextView textViewOwnerEmail;
    private TextView textViewOwnerAddressMain;
    private TextView textViewOwnerWilaya;
    private RecyclerView productsRecyclerView;
    private TextView textViewNoProductsStoreProfile;
    private ProgressBar progressBarStoreProfile;

    private ProductAdapter productAdapter;
    private List<Product> productList;
    private ApiClient apiClient;
    /**
     * Stays 0 when the fragment was created without arguments. Any value of 0 or less sends
     * onCreateView to the error path instead of starting requests.
     */
    private int storeOwnerId;
    private String initialStoreName; // Name passed initially
    private String initialStoreImageFilename; // Image filename passed initially

    /**
     * Stays 0 until a successful details reply supplies owner_actual_id. The owner-name click
     * handler treats 0 as "not loaded yet".
     */
    private int fetchedOwnerActualId = 0;
    private String fetchedOwnerDisplayName = null;
    /**
     * Is base_url plus "stores/", or an empty string if the resource lookup threw. An empty value
     * makes displayInitialStoreData load the default placeholder instead of a remote banner.
     */
    private String storefrontImageBaseUrl;

    /**
     * Each flag records that one of the two requests has reported back. checkAndHideProgressBar
     * clears both flags once it has seen both set.
     */
    private boolean detailsApiCallFinished = false;
    private boolean productsApiCallFinished = false;

    public StoreProfileAndProductsFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the id, name and image filename into the arguments bundle, which the framework keeps
     * when it recreates the fragment. onCreate reads them back from there.
     */
    public static StoreProfileAndProductsFragment newInstance(int storeOwnerId, String storeName, String storeImageFilename) {
        StoreProfileAndProductsFragment fragment = new StoreProfileAndProductsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STORE_OWNER_ID, storeOwnerId);
        args.putString(ARG_STORE_NAME, storeName);
        args.putString(ARG_STORE_IMAGE_FILENAME, storeImageFilename);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false); // This fragment adds no options menu of its own
        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key, which later counts as "no store".
            storeOwnerId = getArguments().getInt(ARG_STORE_OWNER_ID);
            initialStoreName = getArguments().getString(ARG_STORE_NAME);
            initialStoreImageFilename = getArguments().getString(ARG_STORE_IMAGE_FILENAME);
        }
        // apiClient is created only when a context is attached here. If it stays null,
        // onCreateView skips both requests and shows the error state.
        if (getContext() != null) {
            apiClient = new ApiClient(requireContext());
            try {
                // Constructing storefront image base URL
                storefrontImageBaseUrl = getString(R.string.base_url) + "stores/";
            } catch (Exception e) {
                Log.e(TAG, "Error getting base URL string: " + e.getMessage());
                storefrontImageBaseUrl = ""; // Fallback
            }
        }
        // This one list is handed to the adapter and refilled in place by the products reply and
        // by showProductsLoadFailure.
        productList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_profile_and_products, container, false);

        // Initialize Views
        imageViewStoreProfileBanner = view.findViewById(R.id.imageViewStoreProfileBanner);
        textViewStoreProfileName = view.findViewById(R.id.textViewStoreProfileName);
        textViewStoreProfileDescription = view.findViewById(R.id.textViewStoreProfileDescription);
        layoutStoreOwnerInfo = view.findViewById(R.id.layoutStoreOwnerInfo);
        clickableLayoutStoreOwnerName = view.findViewById(R.id.clickableLayoutStoreOwnerName);
        textViewStoreOwnerName = view.findViewById(R.id.textViewStoreOwnerName);
        textViewOwnerCompanyName = view.findViewById(R.id.textViewOwnerCompanyName);
        textViewOwnerPhoneMain = view.findViewById(R.id.textViewOwnerPhoneMain);
        textViewOwnerEmail = view.findViewById(R.id.textViewOwnerEmail);
        textViewOwnerAddressMain = view.findViewById(R.id.textViewOwnerAddressMain);
        textViewOwnerWilaya = view.findViewById(R.id.textViewOwnerWilaya);
        productsRecyclerView = view.findViewById(R.id.recyclerViewStoreProfileProducts);
        textViewNoProductsStoreProfile = view.findViewById(R.id.textViewNoProductsStoreProfile);
        progressBarStoreProfile = view.findViewById(R.id.progressBarStoreProfile);

        // Passed-in data is shown first so the name and banner appear before any reply arrives.
        // The adapter is built before the requests so it exists when the products reply calls
        // updateData.
        displayInitialStoreData();
        setupProductRecyclerView();

        // Both requests start at once without waiting for each other. This is why the spinner is
        // controlled by a pair of flags rather than by either callback alone.
        if (storeOwnerId > 0 && apiClient != null) {
            fetchFullStoreDetailsAndOwner();
            fetchProductsForStore();
        } else {
            // This path shows a toast and an error message and never starts a request, so the
            // spinner is not shown here.
            handleErrorState("Store information unavailable.");
        }

        clickableLayoutStoreOwnerName.setOnClickListener(v -> {
            // Both values are set only by a successful details reply. Tapping before it arrives,
            // or after a failed one, shows a toast instead of navigating.
            if (fetchedOwnerActualId > 0 && fetchedOwnerDisplayName != null) {
                OwnerDetailsFragment ownerDetailsFragment = OwnerDetailsFragment.newInstance(fetchedOwnerActualId, fetchedOwnerDisplayName);
                // Navigation happens only when the activity's fragmentContainer exists. The
                // transaction is named TAG, so popping the back stack returns to this store.
                if (getActivity() != null && getActivity().findViewById(R.id.fragmentContainer) != null) {
                    getParentFragmentManager().beginTransaction()
                            .replace(R.id.fragmentContainer, ownerDetailsFragment)
                            .addToBackStack(TAG)
                            .commit();
                } else {
                    Log.e(TAG, "Cannot navigate to OwnerDetails: Activity or container is null.");
                }
            } else {
                Toast.makeText(getContext(), "Owner details not yet loaded.", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            // Set the main toolbar title to the store name and enable up navigation
            mainActivity.showUpScreen(initialStoreName != null ? initialStoreName : "Store Profile");
            // The toolbar's up arrow pops the back stack, which returns the user to the screen
            // that opened this store.
            mainActivity.toolbar.setNavigationOnClickListener(v -> {
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
            mainActivity.setSearchItemsVisible(false); // Hide main actions like cart, chat, etc.
            Log.d(TAG, "MainActivity toolbar configured by StoreProfileAndProductsFragment.");
        }
    }

    @Override
    public void onPause() {
        // Restores the toolbar that onResume changed, so the next fragment starts from the
        // activity's default toolbar.
        super.onPause();
        // When this fragment is paused, restore MainActivity's toolbar to its default state
        // as another fragment will take over.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).restoreDefaultToolbar();
            Log.d(TAG, "MainActivity toolbar restored by StoreProfileAndProductsFragment.");
        }
    }

    private void displayInitialStoreData() {
        if (textViewStoreProfileName != null && initialStoreName != null) {
            textViewStoreProfileName.setText(initialStoreName);
        }
        // A remote banner is loaded only when a filename and a non-empty base URL are both
        // present. Otherwise the else branch shows the default store drawable.
        if (imageViewStoreProfileBanner != null && initialStoreImageFilename != null && !initialStoreImageFilename.isEmpty() && storefrontImageBaseUrl != null && !storefrontImageBaseUrl.isEmpty()) {
            // For example, the filename "shop1.png" becomes base_url + "stores/shop1.png". Glide
            // shows the placeholder while loading and the error drawable if the load fails.
            String fullBannerUrl = storefrontImageBaseUrl + initialStoreImageFilename;
            Log.d(TAG, "Loading initial store banner: " + fullBannerUrl);
            if (getContext() != null) {
                Glide.with(requireContext())
                        .load(fullBannerUrl)
                        .placeholder(R.drawable.ic_store_placeholder_default)
                        .error(R.drawable.ic_store_placeholder_error)
                        .into(imageViewStoreProfileBanner);
            }
        } else if (imageViewStoreProfileBanner != null && getContext() != null) {
            // Load default placeholder if no initial image
            Glide.with(requireContext()).load(R.drawable.ic_store_placeholder_default).into(imageViewStoreProfileBanner);
        }
    }

    private void fetchFullStoreDetailsAndOwner() {
        // Even when the request is skipped, this side is marked done, so the products reply alone
        // can still hide the spinner.
        if (apiClient == null || storeOwnerId <= 0) {
            checkAndHideProgressBar(true, false); // Mark details call as done
            return;
        }
        if (progressBarStoreProfile != null) progressBarStoreProfile.setVisibility(View.VISIBLE);
        // The store is selected by the user_id query parameter, whose value is storeOwnerId.
        String url = getString(R.string.base_url) + "PHP/get_storefront_details.php?user_id=" + storeOwnerId;
        Log.d(TAG, "Fetching full store details from: " + url);

        apiClient.getData(url,
                response -> {
                    // Drops a reply that arrives after the fragment was detached, since getString
                    // and the views need an attached fragment. The progress flag is not updated in
                    // that case.
                    if (!isAdded() || getContext() == null) return;
                    Log.d(TAG, "Full Store Details Response: " + response);
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        if (jsonResponse.optBoolean("success")) {
                            // A missing storefront_name key keeps the passed-in name.
                            String fetchedStoreName = jsonResponse.optString("storefront_name", initialStoreName);
                            // The text and toolbar title change only when the fetched name differs
                            // from what is already shown.
                            if (textViewStoreProfileName != null && fetchedStoreName != null && !fetchedStoreName.equals(textViewStoreProfileName.getText().toString())) {
                                textViewStoreProfileName.setText(fetchedStoreName);
                                // Update toolbar title when the store name changed
                                if (getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity()).showUpScreen(fetchedStoreName);
                                }
                            }

                            String storeDesc = jsonResponse.optString("store_description", "");
                            if (textViewStoreProfileDescription != null) {
                                textViewStoreProfileDescription.setText(storeDesc);
                                textViewStoreProfileDescription.setVisibility(storeDesc.isEmpty() ? View.GONE : View.VISIBLE);
                            }

                            // After any successful reply the display name is non-null, because a
                            // missing key gives "Seller". The id falls back to 0, which still
                            // blocks owner navigation.
                            fetchedOwnerDisplayName = jsonResponse.optString("owner_display_name", "Seller");
                            fetchedOwnerActualId = jsonResponse.optInt("owner_actual_id", 0);

                            if (textViewStoreOwnerName != null) {
                                textViewStoreOwnerName.setText(fetchedOwnerDisplayName);
                                // The owner block is shown only for a non-empty name. If the name
                                // view itself is missing, the block's visibility is left as it
                                // was.
                                if (layoutStoreOwnerInfo != null && !fetchedOwnerDisplayName.isEmpty()) {
                                    layoutStoreOwnerInfo.setVisibility(View.VISIBLE);
                                } else if (layoutStoreOwnerInfo != null) {
                                    layoutStoreOwnerInfo.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // A details failure also hides the product grid and puts this message
                            // in the empty-products text. This happens even if the products reply
                            // has already filled the grid.
                            handleErrorState("Failed to load store details: " + jsonResponse.optString("message"));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON parsing error for store details: " + e.getMessage());
                        handleErrorState("Error parsing store data.");
                    } finally {
                        // Runs after success, a server-side failure or a parse error, so the
                        // details side is always marked done once a reply is handled.
                        checkAndHideProgressBar(true, false);
                    }
                },
                error -> {
                    if (!isAdded() || getContext() == null) return;
                    Log.e(TAG, "Volley error fetching store details: " + error.toString());
                    handleErrorState("Network error loading store details.");
                    // The network-error path reports to the flag pair here, after handleErrorState
                    // has already hidden the spinner directly.
                    checkAndHideProgressBar(true, false);
                });
    }

    private void setupProductRecyclerView() {
        if (getContext() == null || productsRecyclerView == null) {
            Log.e(TAG, "Context or RecyclerView is null. Cannot setup product adapter.");
            return;
        }
        // The click callback opens ProductDetailsFragment by product id under the back-stack name
        // TAG + "_to_Detail". It does nothing if the fragment has been detached or the product is
        // null.
        productAdapter = new ProductAdapter(productList, requireContext(),
                product -> {
                    if (isAdded() && getContext() != null && product != null) {
                        // Navigate to ProductDetailsFragment for the clicked product
                        Fragment detailFragment = ProductDetailsFragment.newInstance(product.getProductId());
                        getParentFragmentManager().beginTransaction()
                                .replace(R.id.fragmentContainer, detailFragment)
                                .addToBackStack(TAG + "_to_Detail")
                                .commit();
                    }
                }, null,
                false
        );
        // If the early return above was taken, productAdapter stays null and every later
        // updateData call is skipped by its null check.
        productsRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        productsRecyclerView.setAdapter(productAdapter);
    }

    private void fetchProductsForStore() {
        if (apiClient == null || storeOwnerId <= 0) {
            checkAndHideProgressBar(false, true); // Mark products call as done
            return;
        }
        // The spinner is made visible only when it is GONE. A spinner that is INVISIBLE keeps that
        // state.
        if (progressBarStoreProfile != null && progressBarStoreProfile.getVisibility() == View.GONE) {
            progressBarStoreProfile.setVisibility(View.VISIBLE);
        }
        if (textViewNoProductsStoreProfile != null) textViewNoProductsStoreProfile.setVisibility(View.GONE);

        // Use the ApiClient's method to get user-specific products (which fetches by storeOwnerId)
        apiClient.getUserProducts(storeOwnerId,
                response -> { // Success
                    if (!isAdded() || getContext() == null) return;
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        List<Product> fetchedProducts = new ArrayList<>();
                        // The list is cleared before parsing, so each reply replaces the previous
                        // products instead of adding to them.
                        productList.clear(); // Clear previous products

                        if (jsonResponse.optBoolean("success", false)) {
                            JSONArray productsArray = jsonResponse.optJSONArray("products");
                            if (productsArray != null && productsArray.length() > 0) {
                                for (int i = 0; i < productsArray.length(); i++) {
                                    JSONObject productObj = productsArray.getJSONObject(i);
                                    // product_id, product_name, user_id, quantity and price are
                                    // read with get methods and throw if missing or not numeric.
                                    // The other fields fall back to defaults. For example, one
                                    // product without "price" throws, and the catch shows the
                                    // load-failure message instead of a partial list.
                                    Product product = new Product(
                                            productObj.getInt("product_id"),
                                            productObj.getString("product_name"),
                                            productObj.optInt("category_id", 0),
                                            productObj.optInt("subcategory_id", 0),
                                            productObj.optString("product_description", ""),
                                            productObj.getInt("user_id"),
                                            productObj.getInt("quantity"),
                                            productObj.getDouble("price"),
                                            productObj.optString("product_date", ""),
                                            productObj.optString("image_filename", null),
                                            productObj.optInt("like_count", 0),
                                            productObj.optInt("unlike_count", 0),
                                            productObj.optInt("share_count", 0),
                                            productObj.optInt("view_count", 0),
                                            productObj.optInt("currentUserVoteStatus", 0)
                                    );
                                    fetchedProducts.add(product);
                                }
                                // Products are collected in a separate list and added in one step,
                                // so a parse error partway through never leaves half the items in
                                // productList.
                                productList.addAll(fetchedProducts);
                                if (productsRecyclerView != null) productsRecyclerView.setVisibility(View.VISIBLE);
                                if (textViewNoProductsStoreProfile != null) textViewNoProductsStoreProfile.setVisibility(View.GONE);
                            } else {
                                if (textViewNoProductsStoreProfile != null && getContext() != null) {
                                    textViewNoProductsStoreProfile.setText(getString(R.string.this_store_has_no_products));
                                    textViewNoProductsStoreProfile.setVisibility(View.VISIBLE);
                                }
                                if (productsRecyclerView != null) productsRecyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            // The server's message is used when present; otherwise the generic
                            // failed-to-load string is shown.
                            String message = jsonResponse.optString("message", getString(R.string.failed_to_load_products));
                            if (textViewNoProductsStoreProfile != null && getContext() != null) {
                                textViewNoProductsStoreProfile.setText(message);
                                textViewNoProductsStoreProfile.setVisibility(View.VISIBLE);
                            }
                            if (productsRecyclerView != null) productsRecyclerView.setVisibility(View.GONE);
                        }
                        // The adapter is notified on every branch, including the empty and failure
                        // branches, where it receives the cleared list.
                        if (productAdapter != null) productAdapter.updateData(productList);
                    } catch (JSONException e) {
                        // Only a JSONException is caught. The finally block still marks the
                        // products side done.
                        showProductsLoadFailure();
                    } finally {
                        checkAndHideProgressBar(false, true);
                    }
                },
                error -> { // Failure
                    // There is no attachment check here because showProductsLoadFailure has its
                    // own. So, unlike the success path, the flag pair is updated even after the
                    // fragment has been detached.
                    showProductsLoadFailure();
                    checkAndHideProgressBar(false, true);
                }
        );
    }

    /** A products reply that fails or cannot be read empties the list and says so in its place. */
    private void showProductsLoadFailure() {
        // The guard is needed because getString would throw on a detached fragment.
        if (!isAdded() || getContext() == null) return;
        productList.clear();
        if (productAdapter != null) productAdapter.updateData(productList);
        if (textViewNoProductsStoreProfile != null) {
            textViewNoProductsStoreProfile.setText(getString(R.string.failed_to_load_products));
            textViewNoProductsStoreProfile.setVisibility(View.VISIBLE);
        }
        if (productsRecyclerView != null) productsRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Shows the message as a toast and in the empty-products text, hides the spinner and the grid,
     * and resets the store name. It is used by the details request and by onCreateView's
     * missing-store path.
     */
    private void handleErrorState(String message) {
        if (getContext() != null) Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        if (progressBarStoreProfile != null) progressBarStoreProfile.setVisibility(View.GONE);
        // Update UI to reflect error
        if (textViewNoProductsStoreProfile != null) {
            textViewNoProductsStoreProfile.setText(message);
            textViewNoProductsStoreProfile.setVisibility(View.VISIBLE);
        }
        if (productsRecyclerView != null) productsRecyclerView.setVisibility(View.GONE);
        // A passed-in name overwrites any name a details reply had already shown. Without a
        // passed-in name, the "not available" string is used for both the header and the toolbar
        // title.
        if (textViewStoreProfileName != null && initialStoreName != null) {
            textViewStoreProfileName.setText(initialStoreName); // Keep initial name
            // Update toolbar title
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showUpScreen(initialStoreName);
            }
        } else if (textViewStoreProfileName != null && getContext() != null) {
            textViewStoreProfileName.setText(getString(R.string.store_name_not_available));
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showUpScreen(getString(R.string.store_name_not_available));
            }
        }
    }
    /**
     * Each caller marks only its own side. For example, if the details reply arrives first, the
     * call (true, false) sets one flag and the spinner stays. The later (false, true) call sees
     * both flags set and hides it. The method is synchronized, so the flag writes and the check
     * run as one step against other calls on this fragment.
     */
    private synchronized void checkAndHideProgressBar(boolean doneDetailsCall, boolean doneProductsCall) {
        if (doneDetailsCall) this.detailsApiCallFinished = true;
        if (doneProductsCall) this.productsApiCallFinished = true;
        if (this.detailsApiCallFinished && this.productsApiCallFinished && progressBarStoreProfile != null) {
            progressBarStoreProfile.setVisibility(View.GONE);
            // Clearing both flags means a later pair of requests must again both report before the
            // spinner is hidden.
            this.detailsApiCallFinished = false; // Reset for next use
            this.productsApiCallFinished = false;
        }
    }
}
