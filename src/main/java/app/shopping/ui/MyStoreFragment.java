/*
 * Shows the store of the user given by MainActivity.userId: storefront name, description and
 * image, plus a two-column grid of their products, with buttons to edit the image and details and
 * to add a product. onCreate builds the ApiClient, the product list and the stores URL, and
 * registers an activity-result launcher and a "productSaved" fragment-result listener.
 * onCreateView binds the views and builds the adapter, and onViewCreated then requests the
 * storefront details and the products. Replies and clicks go to MyStoreCallbacks,
 * StorefrontClickListener and ClickListenerAdapter objects that receive this fragment. Image
 * uploads are compressed and encoded on the calling thread, then run as UploadTask on a new
 * thread, with progress views changed through runOnUiThread.
 */
package app.shopping.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.shopping02.ApiClient;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clicks.ClickListenerAdapter;
import com.bumptech.glide.Glide;
import com.example.shopping02.MainActivity;
import com.fahd.loulou.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class MyStoreFragment extends Fragment {

    private static final String TAG = "MyStoreFragment";

    public ImageView storefrontImage;
    public TextView storeNameText, storeDescriptionText;
    public FloatingActionButton editImageButton;
    public com.google.android.material.button.MaterialButton editDetailsButton;
    public RecyclerView productsRecyclerView;
    public FloatingActionButton addProductButton;
    public TextView noProductsText;

    public ProductAdapter productAdapter;
    /**
     * Raw list handed to ProductAdapter in setupRecyclerView. onCreate assigns an empty list on
     * both of its paths, so the later null checks only matter when onCreate has not run.
     */
    public ArrayList productList;
    public ApiClient apiClient;

    // Progress indicator views
    public LinearLayout uploadStatusContainer;
    public TextView uploadStatusText;
    public LinearProgressIndicator uploadProgressBar;

    // Image picker launcher
    public ActivityResultLauncher<Intent> imagePickerLauncher;
    // The file the camera writes to, read back when the camera returns
    public Uri cameraPhotoUri;
    /**
     * Holds base_url plus "stores/", or an empty string if the string resources could not be read.
     * It stays null if onCreate returned early because the context was missing.
     */
    public String storesUrl;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Context availability
        if (getContext() == null) {
            Log.e(TAG, "Context is null in onCreate. Cannot initialize.");
            productList = new ArrayList<>();
            return;
        }

        apiClient = new ApiClient(requireContext());
        productList = new ArrayList<>();

        try {
            // base_url is joined as it is, so it must end with a slash for "stores/" to form its
            // own path segment.
            String baseUrl = getString(R.string.base_url);
            storesUrl = baseUrl + "stores/";
            getString(R.string.full_product_images_url);
        } catch (Exception e) {
            Log.e(TAG, "Error getting string resources for URLs: " + e.getMessage());
            storesUrl = ""; // fallback to prevent null
        }

        // Register the launcher for picking images
        imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MyStoreCallbacks(this, 8));

        // Passing this fragment as the LifecycleOwner means a "productSaved" result is delivered
        // only while the fragment is at least started, and the listener is removed when the
        // fragment is destroyed.
        getParentFragmentManager().setFragmentResultListener("productSaved", this, new MyStoreCallbacks(this, 9));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_store, container, false);

        // Any of these lookups gives null if the layout lacks that id. Of the buttons, only
        // addProductButton is null-checked below, so the layout must contain both edit buttons.
        storefrontImage = view.findViewById(R.id.imageViewMyStorefront);
        storeNameText = view.findViewById(R.id.textViewMyStoreName);
        storeDescriptionText = view.findViewById(R.id.textViewMyStoreDescription);
        editImageButton = view.findViewById(R.id.fabEditStorefrontImage);
        editDetailsButton = view.findViewById(R.id.buttonEditStoreDetails);
        productsRecyclerView = view.findViewById(R.id.recyclerViewMyProducts);
        addProductButton = view.findViewById(R.id.buttonAddProduct);
        noProductsText = view.findViewById(R.id.textViewNoProducts);

        // Initialize Progress Indicator Views
        uploadStatusContainer = view.findViewById(R.id.upload_status_container);
        uploadStatusText = view.findViewById(R.id.textViewUploadStatus);
        uploadProgressBar = view.findViewById(R.id.linearUploadProgressBar);

        // Called after the views are found, so setupRecyclerView sees a non-null RecyclerView and
        // can set the empty-list visibility at once.
        setupRecyclerView();

        // Set OnClickListener for image editing
        editImageButton.setOnClickListener(new StorefrontClickListener(this, 0));

        // OnClickListener for "Edit Store Details" button
        editDetailsButton.setOnClickListener(new StorefrontClickListener(this, 1));

        if (addProductButton != null) {
            addProductButton.setOnClickListener(new ClickListenerAdapter(5, this));
        }
        return view;
    }

    /**
     * Attaches a two-column grid and a new ProductAdapter over productList, passing two
     * MyStoreCallbacks and true. It needs onCreateView to have assigned productsRecyclerView
     * first; otherwise it logs and returns.
     */
    public final void setupRecyclerView() {
        // Ensure Context and RecyclerView are available
        if (getContext() == null || productsRecyclerView == null) {
            Log.e(TAG, "Context or RecyclerView is null in setupRecyclerView.");
            return; // Cannot setup if context or view is missing
        }

        // Covers the path where onCreate did not create the list, so the adapter is never given
        // null.
        if (productList == null) {
            productList = new ArrayList<>();
        }

        productsRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        productAdapter = new ProductAdapter(productList, requireContext(), new MyStoreCallbacks(this, 1),
                new MyStoreCallbacks(this, 2), true);
        productsRecyclerView.setAdapter(productAdapter);
        Log.d(TAG,"RecyclerView adapter set up.");
        // The list is normally still empty here, so the grid is hidden and the no-products text is
        // shown until products arrive.
        updateProductViewsVisibility();
    }

    // Loads the storefront details, then the user's products
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // apiClient is null when onCreate returned early, which sends this call to the placeholder
        // branch.
        if (apiClient != null && getContext() != null) {
            // Read at call time, so a change of MainActivity.userId takes effect on the next
            // onViewCreated().
            final int userIdToLoad = MainActivity.userId;
            Log.d(TAG, "Loading storefront data for User ID: " + userIdToLoad);

            // For user 42 this builds buildUrl(path) + "?user_id=42". The id is an int, so it
            // needs no encoding.
            String url = apiClient.buildUrl(apiClient.context.getString(R.string.api_path_get_storefront_details))
                    + "?user_id=" + userIdToLoad;
            apiClient.getData(url, new MyStoreCallbacks(this, 6), new MyStoreCallbacks(this, 7));
        } else {
            Log.w(TAG, "ApiClient or Context is null in loadStorefrontData.");
            setDefaultStorefrontViews(getString(R.string.store_details_unavailable));
        }
        // Runs on both branches and does not wait for the storefront request, so the storefront
        // and product replies may arrive in either order.
        loadUserProducts();
    }

    /**
     * Fills name, description and image with placeholders, with errorMessage shown as the
     * description; does nothing unless isAdded() is true and getContext() is non-null.
     */
    public final void setDefaultStorefrontViews(String errorMessage) {
        if (!isAdded() || getContext() == null) return;
        if (storeNameText != null) {
            String defaultName;
            // If the lookup fails, the failure is shown as visible text in the name field instead
            // of being thrown.
            try {
                defaultName = getString(R.string.default_store_name);
            } catch (Exception e) {
                Log.e(TAG, "setDefaultStorefrontViews: FAILED to get R.string.default_store_name", e);
                defaultName = "Error: R.string.default_store_name missing";
            }
            Log.d(TAG, "setDefaultStorefrontViews: Attempting to set Name to: '" + defaultName + "'");
            storeNameText.setText(defaultName);
        }
        if (storeDescriptionText != null) {
            Log.d(TAG, "setDefaultStorefrontViews: Attempting to set Description to: '" + errorMessage + "'");
            storeDescriptionText.setText(errorMessage);
        }
        if (storefrontImage != null) {
            final Context ctx = requireContext();
            // requireContext() cannot throw here, because the check on entry already returned when
            // the fragment had no context.
            Glide.with(ctx)
                 .load(R.drawable.ic_store_placeholder_default)
                 .into(storefrontImage);
        }
        Log.d(TAG, "Set default storefront views. Description/Prompt: " + errorMessage);
    }

    public final void loadUserProducts() {
        if (apiClient == null || getContext() == null) {
            Log.e(TAG, "ApiClient or Context is null in loadUserProducts.");
            updateProductViewsVisibility();
            return;
        }
        // Read on each call, so a reload after MainActivity.userId changes requests the new user's
        // products.
        final int userIdToLoad = MainActivity.userId;
        Log.d(TAG, "Loading user products for User ID: " + userIdToLoad);
        apiClient.getUserProducts(userIdToLoad, new MyStoreCallbacks(this, 0), new MyStoreCallbacks(this, 3));
    }

    public final void updateProductViewsVisibility() {
        if (noProductsText == null || productsRecyclerView == null) {
             Log.w(TAG, "UI elements for product visibility not initialized in updateProductViewsVisibility.");
             return;
        }
        // A null or empty list hides the grid and shows noProductsText. A list with one or more
        // products does the reverse.
        if (productList == null || productList.isEmpty()) {
            productsRecyclerView.setVisibility(View.GONE);
            noProductsText.setVisibility(View.VISIBLE);
        } else {
            productsRecyclerView.setVisibility(View.VISIBLE);
            noProductsText.setVisibility(View.GONE);
        }
    }

    /**
     * Uploads the given image to the server.
     *
     * @param bitmap the image to upload
     */
    public final void uploadImage(Bitmap bitmap) {
        // A null bitmap or a missing context ends here with the progress container hidden, so no
        // earlier status stays on screen.
        if (getContext() == null || bitmap == null) {
            Log.e(TAG, "Context or Bitmap is null, cannot upload image.");
            hideUploadProgress(); // Hide progress UI if we can't proceed
            return;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Compression and Base64 encoding run on the calling thread before any worker starts. JPEG
        // quality is 85 of 100, and Base64.DEFAULT inserts line breaks into the encoded text.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
        String encodedByte = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);

        // The starting status is requested before the upload thread exists.
        showUploadProgress("Uploading 0%...", false); // Initial status

        // Every call starts a new Thread, which runs UploadTask with this fragment, the encoded
        // image and 0.
        new Thread(new UploadTask(this, encodedByte, 0)).start();
    }

    // Helper methods to show/hide progress UI
    public final void showUploadProgress(final String message, final boolean isError) {
        // All three views and a host activity are required; otherwise the method only logs. The
        // view changes are posted with runOnUiThread, so this method can be called from a worker
        // thread.
        if (uploadStatusContainer != null && uploadStatusText != null && uploadProgressBar != null && getActivity() != null) {
            getActivity().runOnUiThread(new ShowProgressRunnable(this, message, isError));
        } else {
            Log.w(TAG, "Progress UI elements not all initialized or activity null in showUploadProgress.");
        }
    }

    public final void hideUploadProgress() {
        // Only the container and the activity are checked. The hiding work is posted to the UI
        // thread as MyStoreFragmentTask with 1.
        if (uploadStatusContainer != null && getActivity() != null) {
            getActivity().runOnUiThread(new MyStoreFragmentTask(this, 1));
        } else {
            Log.w(TAG, "uploadStatusContainer not initialized or activity null in hideUploadProgress.");
        }
    }
}
