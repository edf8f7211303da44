/*
 * Shows the logged-in user's own store: it fetches the storefront name, description and banner
 * image plus the user's products from the server, and lets the user replace the banner and open
 * screens to add, edit or delete products and edit store details. onCreate builds the ApiClient,
 * one shared activity-result launcher for camera and gallery, and two fragment-result listeners;
 * onCreateView binds the views, wires a two-column product grid over productList and starts both
 * loads. A new banner flows from the chooser dialog to the camera or gallery, back through the
 * launcher, then is decoded to a Bitmap, posted as Base64 JPEG, and the storefront is reloaded.
 * productList is shared by the adapter, the load and the delete paths, and the static
 * MainActivity.userId gates every server call.
 */
package com.example.shopping02;

import com.fahd.loulou.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigation to other screens always replaces the view in R.id.fragmentContainer of the parent
 * fragment manager and adds the transaction to the back stack, so Back returns here.
 */
public class MyStoreFragment extends Fragment {

    private static final String TAG = "MyStoreFragment";

    /**
     * A screen that saves a product must post a result under this request key with
     * BUNDLE_KEY_SAVED set to true; a false or missing flag is ignored and no reload happens.
     */
    public static final String REQUEST_KEY_PRODUCT_SAVED = "productSaved";
    public static final String BUNDLE_KEY_SAVED = "saved"; // Used for product saved

    // For Storefront Image Upload
    private static final String STOREFRONT_IMAGE_UPLOAD_SCRIPT = "update_storefront_image.php";
    /**
     * Must equal the authority under which the app's FileProvider is declared, otherwise
     * FileProvider.getUriForFile throws IllegalArgumentException and the camera cannot be started.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.fahd.loulou.provider";
    /**
     * File.createTempFile puts random characters between this prefix and the suffix, so each
     * capture gets its own file name.
     */
    private static final String TEMP_IMAGE_PREFIX = "STOREFRONT_JPEG_";
    private static final String TEMP_IMAGE_SUFFIX = ".jpg";
    /**
     * Set only just before launching the camera and cleared on every outcome; the launcher
     * callback treats a non-null value as meaning the result came from the camera.
     */
    private Uri cameraPhotoUri; // To store URI from camera

    private ImageView imageViewMyStorefront;
    private TextView textViewMyStoreName, textViewMyStoreDescription, textViewNoProducts;
    private FloatingActionButton fabEditStorefrontImage;
    private MaterialButton buttonEditStoreDetails;
    private RecyclerView productsRecyclerView;
    private ProductAdapter productAdapter;
    private List<Product> productList;
    private FloatingActionButton addProductButton;
    /**
     * Shown spinning during an upload; the image button is disabled at the same time, so only one
     * upload can run from this screen.
     */
    private ProgressBar storefrontUploadProgressBar; // For upload progress

    private ApiClient apiClient;
    /**
     * Left empty when the base URL resource cannot be read; loadStorefrontData then skips the
     * network image and shows the placeholder.
     */
    private String BASE_STOREFRONT_IMAGE_URL; // Base for storefront images (base_url + "stores/")

    /**
     * One launcher serves both image sources, so the callback has to tell them apart from the
     * returned Intent and cameraPhotoUri.
     */
    private ActivityResultLauncher<Intent> pickImageLauncher; // Launcher for gallery/camera

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves apiClient and pickImageLauncher null; onCreateView and the
        // dispatch methods check for that instead of crashing.
        if (getContext() == null) {
            Log.e(TAG, "Context is null in onCreate. Cannot initialize.");
            return;
        }
        apiClient = new ApiClient(requireContext());
        try {
            // The relative path returned as storefront_image_url is appended to this, e.g.
            // base_url + "stores/" + "abc.jpg".
            BASE_STOREFRONT_IMAGE_URL = getString(R.string.base_url) + "stores/";
        } catch (Exception e) {
            Log.e(TAG, "Error getting string resources for URLs: " + e.getMessage());
            BASE_STOREFRONT_IMAGE_URL = ""; // Set to empty to prevent crashes with Glide
        }


        // Initialize ActivityResultLauncher for picking/capturing image
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The result can arrive after the fragment was detached, and the Toasts below
                    // need a Context.
                    if (!isAdded() || getContext() == null) {
                        Log.w(TAG, "Launcher result: Fragment not added or context null.");
                        return;
                    }
                    Log.d(TAG, "ActivityResult received. Result Code: " + result.getResultCode());
                    Uri imageUriToProcess = null;
                    boolean fromCamera = false;

                    // Any result other than RESULT_OK or RESULT_CANCELED is treated as a failure
                    // and also clears the pending camera URI.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        // Camera result: no data URI returned, but a camera output URI is pending
                        fromCamera = (data == null || data.getData() == null) && cameraPhotoUri != null;

                        if (fromCamera) {
                            imageUriToProcess = cameraPhotoUri;
                            Log.d(TAG, "Image URI from camera output: " + imageUriToProcess);
                        } else if (data != null && data.getData() != null) {
                            imageUriToProcess = data.getData();
                            Log.d(TAG, "Image URI from gallery: " + imageUriToProcess);
                        } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                            // This is for cases where the camera returns a thumbnail Bitmap directly
                            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                            Log.w(TAG, "Camera returned thumbnail. Processing low-resolution image.");
                            // Reached only when the camera returned a small preview Bitmap in the
                            // "data" extra instead of writing to a file, so this bitmap is
                            // uploaded as is with no URI to read.
                            if (thumbnail != null) uploadStorefrontImage(thumbnail);
                            else Log.e(TAG, "Thumbnail from camera data is null.");
                            cameraPhotoUri = null; // Reset
                            // Returns before the URI block below, because there is no URI to
                            // decode here.
                            return;
                        }

                        if (imageUriToProcess != null) {
                            try {
                                if (getActivity() != null && getActivity().getContentResolver() != null) {
                                    // Decodes the full-size image into memory; it throws
                                    // IOException when the URI cannot be read and
                                    // SecurityException when the app lacks permission for it.
                                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(requireActivity().getContentResolver(), imageUriToProcess);
                                    if (bitmap != null) {
                                        Log.d(TAG, "Bitmap created successfully from URI: " + imageUriToProcess);
                                        uploadStorefrontImage(bitmap);
                                    } else {
                                        Log.e(TAG, "Failed to load bitmap from URI: " + imageUriToProcess);
                                        Toast.makeText(getContext(), "Failed to load image.", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Log.e(TAG, "Cannot access content resolver or activity is null.");
                                    Toast.makeText(getContext(), "Error accessing image data.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                Log.e(TAG, "IOException processing selected image: " + e.getMessage(), e);
                                Toast.makeText(getContext(), "Failed to process image.", Toast.LENGTH_SHORT).show();
                            } catch (SecurityException se) {
                                Log.e(TAG, "SecurityException processing selected image: " + se.getMessage(), se);
                                Toast.makeText(getContext(), "Permission denied for image.", Toast.LENGTH_SHORT).show();
                            } finally {
                                // Cleared whether decoding worked or not, so a later gallery
                                // result is not mistaken for a camera result.
                                cameraPhotoUri = null; // Reset after use
                            }
                        } else if (result.getResultCode() == Activity.RESULT_OK) { // Still RESULT_OK but no URI/Bitmap
                            Log.w(TAG, "Image URI is null after Activity.RESULT_OK and not a thumbnail case.");
                            Toast.makeText(getContext(), "Failed to retrieve image.", Toast.LENGTH_SHORT).show();
                        }

                    } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                        Log.d(TAG, "Image selection/capture cancelled by user.");
                        // Clearing on cancel matters because fromCamera only checks that this
                        // field is non-null; a stale value would misroute the next result.
                        cameraPhotoUri = null; // Reset on cancel
                    } else {
                        Log.w(TAG, "Image selection/capture failed. Result code: " + result.getResultCode());
                        Toast.makeText(getContext(), "Failed to get image.", Toast.LENGTH_SHORT).show();
                        cameraPhotoUri = null; // Reset on failure
                    }
                });

        // Listener for store details saved results
        getParentFragmentManager().setFragmentResultListener("storeDetailsSaved", this, (requestKey, bundle) -> {
            // The store-details editor must post a boolean under "storeSavedSuccess" with request
            // key "storeDetailsSaved"; with "this" as lifecycle owner, the result is delivered
            // only while this fragment is at least started.
            boolean success = bundle.getBoolean("storeSavedSuccess", false);
            if (success && isAdded()) {
                Log.d(TAG, "Store details saved successfully, refreshing storefront data.");
                Toast.makeText(getContext(), "Store info updated!", Toast.LENGTH_SHORT).show();
                // Only the storefront block is refetched; products are unaffected by store
                // details.
                loadStorefrontData(); // Reload data to get the potentially new name
            }
        });

        // Listener for product saved results
        getParentFragmentManager().setFragmentResultListener(REQUEST_KEY_PRODUCT_SAVED, this, (requestKey, bundle) -> {
            // Only the product list is reloaded; the storefront header stays as is.
            boolean saved = bundle.getBoolean(BUNDLE_KEY_SAVED, false);
            if (saved && isAdded()) {
                Log.d(TAG, "Product saved or updated, reloading user products.");
                Toast.makeText(getContext(), "Product list updated.", Toast.LENGTH_SHORT).show();
                loadUserProducts();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my_store, container, false);

        imageViewMyStorefront = view.findViewById(R.id.imageViewMyStorefront);
        textViewMyStoreName = view.findViewById(R.id.textViewMyStoreName);
        textViewMyStoreDescription = view.findViewById(R.id.textViewMyStoreDescription);

        fabEditStorefrontImage = view.findViewById(R.id.fabEditStorefrontImage);

        buttonEditStoreDetails = view.findViewById(R.id.buttonEditStoreDetails);

        productsRecyclerView = view.findViewById(R.id.recyclerViewMyProducts);
        // GridLayoutManager for 2 products per row
        productsRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // A new list is made each time the view is created; this same list object is later cleared
        // and refilled by loadUserProducts and shrunk by deleteProductFromApi, and
        // updateNoProductsViewVisibility reads it.
        productList = new ArrayList<>();
        // The first callback opens the editor for the clicked product's id; the second looks the
        // product up in productList and asks for delete confirmation.
        productAdapter = new ProductAdapter(productList, requireContext(),
                product -> {
                    if (!isAdded()) return;
                    EditProductFragment editProductFragment = EditProductFragment.newInstance(product.getProductId());
                    loadFragment(editProductFragment, true);
                },
                product -> {
                    if (!isAdded()) return;
                    // indexOf depends on Product's equals; -1 means the item is no longer in
                    // productList, for example after a reload, and passing -1 on makes the delete
                    // path reload the list instead of removing by index.
                    int position = productList.indexOf(product);
                    if (position != -1 && position < productList.size()) {
                        confirmAndDeleteProduct(productList.get(position), position);
                    } else {
                        if (getContext() != null) {
                            Log.w(TAG, "Product for removal not found at expected position, attempting delete with provided product object.");
                            confirmAndDeleteProduct(product, -1);
                        }
                    }
                }, true);

        productsRecyclerView.setAdapter(productAdapter);

        // Null-checked so a layout without this button still works.
        addProductButton = view.findViewById(R.id.buttonAddProduct);
        if (addProductButton != null) {
            addProductButton.setOnClickListener(v -> {
                if (!isAdded()) return;
                AddProductFragment addProductFragment = new AddProductFragment();
                loadFragment(addProductFragment, true);
            });
        }
        textViewNoProducts = view.findViewById(R.id.textViewNoProducts);
        storefrontUploadProgressBar = view.findViewById(R.id.storefrontUploadProgressBar);

        // Set OnClickListener for the FAB to show image source options
        if (fabEditStorefrontImage != null) {
            fabEditStorefrontImage.setOnClickListener(v -> {
                if (!isAdded() || getContext() == null) {
                    Log.w(TAG, "FAB clicked but fragment not added or context is null.");
                    return;
                }
                openImageSourceChooser();
            });
        }

        if (buttonEditStoreDetails != null) {
            buttonEditStoreDetails.setOnClickListener(v -> {
                if (!isAdded() || getContext() == null) return;
                // Sends the texts currently on screen as the editor's starting values; these may
                // be fallback strings such as the default store name or the no-description message
                // rather than real store data.
                String currentName = textViewMyStoreName.getText().toString();
                String currentDesc = textViewMyStoreDescription.getText().toString();

                EditStoreDetailsFragment editStoreDetailsFragment =
                        EditStoreDetailsFragment.newInstance(currentName, currentDesc);

                // Same target container and back-stack behaviour as loadFragment, so Back returns
                // to this store screen.
                getParentFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragmentContainer, editStoreDetailsFragment)
                        .addToBackStack(null)
                        .commit();
            });
        }

        // apiClient is null only when onCreate returned early for lack of a Context.
        if (apiClient != null) {
            // The two requests run independently, so the storefront header and the product grid
            // may fill in either order.
            loadStorefrontData();
            loadUserProducts();
        } else {
            Log.e(TAG, "ApiClient is null in onCreateView. Data cannot be loaded.");
            if (getContext() != null) Toast.makeText(getContext(), "Service error.", Toast.LENGTH_LONG).show();
            setDefaultStorefrontDisplayUI();
        }

        return view;
    }

    private void openImageSourceChooser() {
        if (getContext() == null || !isAdded()) return;

        // The tapped item is matched by its label text, so changing a label here means changing
        // the matching string comparison below as well.
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("Select Storefront Image");
        builder.setItems(options, (dialog, item) -> {
            if (options[item].equals("Take Photo")) {
                dispatchTakePictureIntent();
            } else if (options[item].equals("Choose from Gallery")) {
                dispatchPickFromGalleryIntent();
            } else if (options[item].equals("Cancel")) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void dispatchPickFromGalleryIntent() {
        if (getContext() == null || !isAdded()) return;
        // ACTION_PICK on the external images collection returns the chosen item as the result's
        // data URI, which the launcher callback handles as a gallery pick.
        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhotoIntent.setType("image/*");
        if (pickImageLauncher != null) {
            pickImageLauncher.launch(pickPhotoIntent);
        } else {
            Log.e(TAG, "pickImageLauncher is null, cannot pick from gallery.");
        }
    }

    private void dispatchTakePictureIntent() {
        if (getContext() == null || !isAdded() || getActivity() == null) {
            Log.e(TAG, "Context or Activity is null in dispatchTakePictureIntent.");
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles image capture, and the else
        // branch then tells the user.
        if (takePictureIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
            File photoFile;
            try {
                photoFile = createImageFileInCache();
            } catch (IOException ex) {
                Log.e(TAG, "Error creating image file for camera", ex);
                Toast.makeText(getContext(), "Could not prepare for camera.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (photoFile != null) {
                // Converts the cache file into a content URI the camera app can write to;
                // getUriForFile throws IllegalArgumentException if the file is not under a path
                // configured for this provider.
                cameraPhotoUri = FileProvider.getUriForFile(requireContext(),
                        FILE_PROVIDER_AUTHORITY, // Use the constant
                        photoFile);
                Log.d(TAG, "Camera output URI: " + cameraPhotoUri + " with authority: " + FILE_PROVIDER_AUTHORITY);
                // EXTRA_OUTPUT asks the camera to save the full-size photo into the file, which is
                // why the result usually carries no data and the callback falls back to
                // cameraPhotoUri.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);
                if (pickImageLauncher != null) {
                    pickImageLauncher.launch(takePictureIntent);
                } else {
                    Log.e(TAG, "pickImageLauncher is null, cannot take picture.");
                }
            }
        } else {
            Toast.makeText(getContext(), "No camera app found.", Toast.LENGTH_SHORT).show();
        }
    }

    private File createImageFileInCache() throws IOException {
        if (getContext() == null) {
            throw new IOException("Context is null, cannot create image file.");
        }
        // The timestamp plus the random part added by createTempFile keeps names apart, even for
        // two captures in the same second.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = TEMP_IMAGE_PREFIX + timeStamp + "_";
        // getExternalCacheDir returns null when shared storage is unavailable; internal cache is
        // used then.
        File storageDir = requireContext().getExternalCacheDir(); // Use app-specific cache dir
        if (storageDir == null) {
            storageDir = requireContext().getCacheDir(); // Fallback to internal cache
        }
        File imagePathParent = new File(storageDir, "storefront_images"); // Optional subfolder
        // The exists check comes first because mkdirs returns false when the directory is already
        // there, which would otherwise be treated as an error.
        if (!imagePathParent.exists()) {
            if(!imagePathParent.mkdirs()){
                Log.e(TAG, "Failed to create storefront_images directory in cache");
                throw new IOException("Failed to create image directory");
            }
        }
        // Produces a name of the form STOREFRONT_JPEG_<timestamp>_<random>.jpg inside the
        // storefront_images subfolder.
        File image = File.createTempFile(imageFileName, TEMP_IMAGE_SUFFIX, imagePathParent);
        Log.d(TAG, "Created temp image file for storefront: " + image.getAbsolutePath());
        return image;
    }

    /**
     * Each failure before the request exits with a Toast; once the spinner is shown and the button
     * disabled, every later exit path (compression failure, success, error) restores both.
     */
    private void uploadStorefrontImage(Bitmap bitmap) {
        if (getContext() == null || !isAdded()) {
            Log.w(TAG, "uploadStorefrontImage: Context null or fragment not added.");
            return;
        }
        if (apiClient == null) {
            Toast.makeText(getContext(), "Service not available. Cannot upload.", Toast.LENGTH_SHORT).show();
            return;
        }
        // MainActivity.userId is a static field; zero or a negative value means no one is logged
        // in.
        if (MainActivity.userId <= 0) {
            Toast.makeText(getContext(), "Please log in to update storefront.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (bitmap == null) {
            Toast.makeText(getContext(), "Image data is missing, cannot upload.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (storefrontUploadProgressBar != null) {
            storefrontUploadProgressBar.setVisibility(View.VISIBLE);
            storefrontUploadProgressBar.setIndeterminate(true);
        }
        if (fabEditStorefrontImage != null) fabEditStorefrontImage.setEnabled(false);


        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // JPEG quality 80; compress returns false if encoding fails, and the whole result is held
        // in memory.
        boolean compressionSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        if (!compressionSuccess) {
            Log.e(TAG, "Failed to compress bitmap for upload.");
            Toast.makeText(getContext(), "Error preparing image.", Toast.LENGTH_SHORT).show();
            if (storefrontUploadProgressBar != null) storefrontUploadProgressBar.setVisibility(View.GONE);
            if (fabEditStorefrontImage != null) fabEditStorefrontImage.setEnabled(true);
            return;
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // Base64 grows the payload by about a third, and DEFAULT also inserts line breaks, e.g.
        // 300,000 JPEG bytes become roughly 400,000 characters plus newlines in the image_data
        // field.
        String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        Log.d(TAG, "Compressed image size for upload: " + byteArray.length + " bytes");

        Map<String, String> params = new HashMap<>();
        String currentUserId = String.valueOf(MainActivity.userId);
        params.put("user_id", currentUserId);
        params.put("image_data", encodedImage);
        // For user 42 this gives "storefront_uid42_" followed by the current time in milliseconds.
        params.put("filename_suggestion", "storefront_uid" + currentUserId + "_" + System.currentTimeMillis());

        String fullUploadUrl = apiClient.buildUrl(STOREFRONT_IMAGE_UPLOAD_SCRIPT);
        Log.d(TAG, "Attempting to upload storefront image to: " + fullUploadUrl);

        apiClient.postData(fullUploadUrl, params,
                response -> {
                    // If the fragment is gone, the response is ignored and nothing is shown.
                    if (!isAdded() || getContext() == null) {
                        Log.w(TAG, "Upload success callback: Fragment not added or context null.");
                        return;
                    }
                    // The spinner and button are restored before parsing, so a malformed response
                    // still leaves the screen usable.
                    if (storefrontUploadProgressBar != null) storefrontUploadProgressBar.setVisibility(View.GONE);
                    if (fabEditStorefrontImage != null) fabEditStorefrontImage.setEnabled(true);
                    Log.d(TAG, "Upload Response: " + response);
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // A missing success field counts as failure, and the server's message, or
                        // a generic one, is shown.
                        boolean success = jsonResponse.optBoolean("success", false);
                        String message = jsonResponse.optString("message", "An unknown error occurred.");
                        if (success) {
                            Toast.makeText(getContext(), "Storefront image updated successfully!", Toast.LENGTH_SHORT).show();
                            // Refetching picks up the new storefront_image_url from the server
                            // instead of showing the local bitmap.
                            loadStorefrontData(); // Reload to show new image
                        } else {
                            Toast.makeText(getContext(), "Upload failed: " + message, Toast.LENGTH_LONG).show();
                            Log.e(TAG, "Server failed to update storefront image: " + message);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Error parsing upload response: " + e.getMessage(), e);
                        Toast.makeText(getContext(), "Error processing server response.", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    if (!isAdded() || getContext() == null) {
                        Log.w(TAG, "Upload error callback: Fragment not added or context null.");
                        return;
                    }
                    if (storefrontUploadProgressBar != null) storefrontUploadProgressBar.setVisibility(View.GONE);
                    if (fabEditStorefrontImage != null) fabEditStorefrontImage.setEnabled(true);
                    // VolleyErrorHelper turns the network error into the text shown to the user;
                    // the raw error goes only to the log.
                    String errorMessage = VolleyErrorHelper.getMessage(error, getContext());
                    Log.e(TAG, "Volley error uploading storefront image: " + error.toString() + " | Custom Msg: " + errorMessage, error);
                    Toast.makeText(getContext(), "Upload error: " + errorMessage, Toast.LENGTH_LONG).show();
                }
        );
    }

    /**
     * The header is filled in layers: a fallback name from MainActivity.username or the default
     * resource is set first, then the server's storefront_name replaces it only on success with a
     * usable value.
     */
    private void loadStorefrontData() {
        if (!isAdded() || getContext() == null) {
            Log.w(TAG, "loadStorefrontData: Fragment not added or context null.");
            return;
        }
        if (apiClient == null) {
            Log.e(TAG, "loadStorefrontData: ApiClient is null.");
            setDefaultStorefrontDisplayUI();
            Toast.makeText(getContext(), "Service error (ApiClient null).", Toast.LENGTH_LONG).show();
            return;
        }

        int userId = MainActivity.userId;
        // When not logged in, no request is made; the default display is shown with a log-in
        // prompt as the description.
        if (userId <= 0) {
            Log.w(TAG, "loadStorefrontData: Invalid User ID (" + userId + ").");
            setDefaultStorefrontDisplayUI();
            if (textViewMyStoreName != null) textViewMyStoreName.setText(MainActivity.username != null && !MainActivity.username.isEmpty() ? MainActivity.username : getString(R.string.default_store_name));
            if (textViewMyStoreDescription != null) {
                textViewMyStoreDescription.setText(getString(R.string.please_log_in_for_store_details));
                textViewMyStoreDescription.setVisibility(View.VISIBLE);
            }
            if (imageViewMyStorefront != null) Glide.with(requireContext()).load(R.drawable.ic_store_placeholder_default).into(imageViewMyStorefront);
            return;
        }

        Log.d(TAG, "loadStorefrontData: Fetching storefront data for User ID: " + userId);
        String scriptName = "get_storefront_details.php";
        // The store is looked up by the user_id query parameter, e.g.
        // get_storefront_details.php?user_id=42.
        final String url = apiClient.buildUrl(scriptName) + "?user_id=" + userId;
        Log.d(TAG, "loadStorefrontData URL: " + url);

        apiClient.getData(url,
                response -> {
                    if (!isAdded() || getContext() == null) {
                        Log.w(TAG, "loadStorefrontData - Success callback: Fragment not added or context null.");
                        return;
                    }
                    Log.d(TAG, "loadStorefrontData - Raw JSON Response: " + response);
                    try {
                        JSONObject jsonResponse = new JSONObject(response);

                        // Initial setting of store name from MainActivity as a fallback
                        if (textViewMyStoreName != null) {
                            // Runs only after the response parsed as JSON, so on a parse error the
                            // name keeps whatever it showed before.
                            if (MainActivity.username != null && !MainActivity.username.isEmpty()) {
                                textViewMyStoreName.setText(MainActivity.username);
                                Log.d(TAG, "Set Store Name initially from ProfileUsername: " + MainActivity.username);
                            } else {
                                textViewMyStoreName.setText(getString(R.string.default_store_name));
                            }
                        }


                        // optBoolean with no fallback returns false when success is missing,
                        // sending the response to the failure branch.
                        if (jsonResponse.optBoolean("success")) {
                            // --- Storefront Name ---
                            // Prefer 'storefront_name' from API if available.
                            // If 'storefront_name' is explicitly null, empty, or missing,
                            // we keep what's set (which is MainActivity.username or default from above).
                            String actualStorefrontName = jsonResponse.optString("storefront_name", null);
                            String storeDescription = jsonResponse.optString("store_description", "");
                            String imageUrlPath = jsonResponse.optString("storefront_image_url", null);

                            // org.json's optString returns the text "null" for a JSON null value
                            // instead of the fallback, hence the extra equals("null") check here
                            // and in the checks below.
                            if (actualStorefrontName != null && !actualStorefrontName.isEmpty() && !actualStorefrontName.equals("null")) {
                                if (textViewMyStoreName != null) textViewMyStoreName.setText(actualStorefrontName);
                            }

                            if (textViewMyStoreDescription != null) {
                                // An empty or JSON-null description shows the no-description
                                // resource string instead of a blank line.
                                textViewMyStoreDescription.setText(storeDescription.isEmpty() || storeDescription.equals("null") ? getString(R.string.no_store_description_provided) : storeDescription);
                                textViewMyStoreDescription.setVisibility(View.VISIBLE);
                            }

                            // All checks must pass before a network load; an empty base URL,
                            // missing path or "null" path falls through to the default
                            // placeholder.
                            if (imageViewMyStorefront != null && imageUrlPath != null && !imageUrlPath.isEmpty() && !imageUrlPath.equals("null") && BASE_STOREFRONT_IMAGE_URL != null && !BASE_STOREFRONT_IMAGE_URL.isEmpty()) {
                                String fullImageUrl = BASE_STOREFRONT_IMAGE_URL + imageUrlPath;
                                Log.d(TAG, "Loading MyStorefront image: " + fullImageUrl);
                                // Glide shows the default placeholder while loading and switches
                                // to the error drawable if the URL cannot be loaded.
                                Glide.with(requireContext())
                                        .load(fullImageUrl)
                                        .placeholder(R.drawable.ic_store_placeholder_default)
                                        .error(R.drawable.ic_store_placeholder_error)
                                        .into(imageViewMyStorefront);
                            } else if (imageViewMyStorefront != null) {
                                Log.d(TAG, "No valid storefront image URL from API, using default placeholder.");
                                Glide.with(requireContext()).load(R.drawable.ic_store_placeholder_default).into(imageViewMyStorefront);
                            }
                        } else { // success is false from API
                            // The server's message, or a default text, replaces the description so
                            // the user sees why details are missing.
                            String message = jsonResponse.optString("message", "Could not load store details.");
                            Log.w(TAG, "loadStorefrontData unsuccessful: " + message);
                            // Name already set from MainActivity fallback
                            if (textViewMyStoreDescription != null) {
                                textViewMyStoreDescription.setText(message);
                                textViewMyStoreDescription.setVisibility(View.VISIBLE);
                            }
                            if (imageViewMyStorefront != null) {
                                Glide.with(requireContext()).load(R.drawable.ic_store_placeholder_default).into(imageViewMyStorefront);
                            }
                        }
                    } catch (JSONException e) {
                        // Only the JSONObject constructor can throw here, so the name is left as
                        // it was and only the description and image show the error state.
                        Log.e(TAG, "Error parsing storefront data: " + e.getMessage(), e);
                        if (textViewMyStoreDescription != null) {
                            textViewMyStoreDescription.setText(getString(R.string.error_loading_store_details));
                            textViewMyStoreDescription.setVisibility(View.VISIBLE);
                        }
                        if (imageViewMyStorefront != null) {
                            Glide.with(requireContext()).load(R.drawable.ic_store_placeholder_error).into(imageViewMyStorefront);
                        }
                    }
                },
                error -> {
                    // On a network error the name falls back to the username or default, and the
                    // description and image show the network-error state.
                    if (!isAdded() || getContext() == null) return;
                    Log.e(TAG, "Volley error loading storefront data: " + error.toString());
                    if (textViewMyStoreName != null) {
                        textViewMyStoreName.setText(MainActivity.username != null && !MainActivity.username.isEmpty() ? MainActivity.username : getString(R.string.default_store_name));
                    }
                    if (textViewMyStoreDescription != null) {
                        textViewMyStoreDescription.setText(getString(R.string.error_network_store_details));
                        textViewMyStoreDescription.setVisibility(View.VISIBLE);
                    }
                    if (imageViewMyStorefront != null) {
                        Glide.with(requireContext()).load(R.drawable.ic_store_placeholder_error).into(imageViewMyStorefront);
                    }
                }
        );
    }

    /**
     * Besides resetting the header, this empties the product grid, so it also hides products
     * already shown.
     */
    private void setDefaultStorefrontDisplayUI() {
        if (!isAdded() || getContext() == null) return;
        if (textViewMyStoreName != null) {
            textViewMyStoreName.setText(MainActivity.username != null && !MainActivity.username.isEmpty() ? MainActivity.username : getString(R.string.default_store_name));
        }
        if (textViewMyStoreDescription != null) {
            textViewMyStoreDescription.setText(getString(R.string.store_details_unavailable));
            textViewMyStoreDescription.setVisibility(View.VISIBLE);
        }
        if (imageViewMyStorefront != null && getContext() != null) {
            Glide.with(requireContext()).load(R.drawable.ic_store_placeholder_default).into(imageViewMyStorefront);
        }
        if (productList != null) productList.clear();
        if (productAdapter != null) productAdapter.notifyDataSetChanged();
        updateNoProductsViewVisibility();
    }

    private void loadUserProducts() {
        // When any of these fail, only the empty-state view is refreshed from the current list,
        // which may still hold earlier products.
        if (!isAdded() || getContext() == null || apiClient == null || MainActivity.userId <= 0) {
            Log.w(TAG, "Cannot load user products: Fragment not ready, API client null, or user not logged in.");
            updateNoProductsViewVisibility();
            return;
        }
        int currentUserId = MainActivity.userId;
        Log.d(TAG, "Loading products for user ID: " + currentUserId);
        String scriptName = "get_user_products.php";
        // Products are requested by the owner_id query parameter, e.g.
        // get_user_products.php?owner_id=42.
        final String url = apiClient.buildUrl(scriptName) + "?owner_id=" + currentUserId;
        Log.d(TAG, "loadUserProducts URL: " + url);

        apiClient.getData(url,
                response -> {
                    if (!isAdded() || getContext() == null) return;
                    Log.d(TAG, "User Products Response: " + response);
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // Cleared before parsing, so success=false or a missing products array
                        // ends with an empty grid.
                        productList.clear();
                        if (jsonResponse.optBoolean("success", false)) {
                            JSONArray productsArray = jsonResponse.optJSONArray("products");
                            if (productsArray != null) {
                                for (int i = 0; i < productsArray.length(); i++) {
                                    JSONObject productObj = productsArray.getJSONObject(i);
                                    // getInt, getString and getDouble throw on missing or
                                    // wrong-typed fields, stopping the loop, while opt fields
                                    // default to 0 or an empty string; if the third item lacks
                                    // product_id, the first two stay in the list and are shown.
                                    Product product = new Product(
                                            productObj.getInt("product_id"),
                                            productObj.getString("product_name"),
                                            productObj.optInt("category_id"),
                                            productObj.optInt("subcategory_id"),
                                            productObj.optString("product_description"),
                                            productObj.getInt("user_id"),
                                            productObj.getInt("quantity"),
                                            productObj.getDouble("price"),
                                            productObj.optString("product_date"),
                                            productObj.optString("image_filename"),
                                            productObj.optInt("like_count"),
                                            productObj.optInt("unlike_count"),
                                            productObj.optInt("share_count"),
                                            productObj.optInt("view_count"),
                                            productObj.optInt("currentUserVoteStatus")
                                    );
                                    productList.add(product);
                                }
                            }
                        } else {
                            String message = jsonResponse.optString("message", "Failed to load products.");
                            Log.w(TAG, "loadUserProducts API success=false: " + message);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Error parsing user products: " + e.getMessage(), e);
                    } finally {
                        // Runs after success, success=false and parse errors alike, so the adapter
                        // and the empty-state view always match productList.
                        productAdapter.updateData(productList);
                        updateNoProductsViewVisibility();
                    }
                },
                error -> {
                    if (!isAdded() || getContext() == null) return;
                    Log.e(TAG, "Volley error loading user products: " + error.toString());
                    // A network error empties the grid rather than keeping the earlier list.
                    productList.clear();
                    productAdapter.updateData(productList);
                    updateNoProductsViewVisibility();
                }
        );
    }

    private void updateNoProductsViewVisibility() {
        // Both views being set means onCreateView has run, and it creates productList first, so
        // the list is not null here.
        if (textViewNoProducts != null && productsRecyclerView != null) {
            if (productList.isEmpty()) {
                textViewNoProducts.setVisibility(View.VISIBLE);
                productsRecyclerView.setVisibility(View.GONE);
            } else {
                textViewNoProducts.setVisibility(View.GONE);
                productsRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Nothing is sent until the user confirms; Cancel simply closes the dialog.
     */
    private void confirmAndDeleteProduct(Product product, int position) {
        if (getContext() == null || !isAdded()) return;
        new AlertDialog.Builder(requireContext())
                .setTitle("Delete Product")
                .setMessage("Are you sure you want to delete '" + product.getProductName() + "'?")
                .setPositiveButton("Delete", (dialog, which) -> {
                    deleteProductFromApi(product, position);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * On success the row is removed by index only when that index still holds a product with the
     * same id; otherwise the whole list is reloaded, e.g. position 3 after a reload left two items
     * falls back to loadUserProducts.
     */
    private void deleteProductFromApi(Product product, int position) {
        if (apiClient == null || getContext() == null || !isAdded()) {
            Toast.makeText(getContext(), "Service error, cannot delete.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The request carries the product id and the current static user id.
        apiClient.deleteProduct(product.getProductId(), MainActivity.userId, new ApiClient.VolleyCallback() {
            @Override
            public void onSuccess(String message) {
                if (!isAdded() || getContext() == null) return;
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                if (position != -1 && position < productList.size() && productList.get(position).getProductId() == product.getProductId()) {
                    productList.remove(position);
                    // The list is already shortened, so the adapter is told about one removal at
                    // that index instead of rebinding everything.
                    productAdapter.notifyItemRemoved(position);
                } else {
                    Log.w(TAG, "Position for delete was tricky, reloading products.");
                    loadUserProducts();
                }
                // Refreshed so that deleting the last product shows the empty message.
                updateNoProductsViewVisibility();
            }

            @Override
            public void onError(String error) {
                if (!isAdded() || getContext() == null) return;
                // On error the list is left unchanged and the failure text is shown.
                Toast.makeText(getContext(), "Delete failed: " + error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Skipped when the fragment is detached, because there would be no valid parent fragment
     * manager to commit to.
     */
    private void loadFragment(Fragment fragment, boolean addToBackStack) {
        if (getActivity() == null || !isAdded()) {
            Log.w(TAG, "Cannot load fragment, activity or context is null or fragment not added.");
            return;
        }
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, fragment);
        if (addToBackStack) transaction.addToBackStack(null);
        transaction.commit();
    }
}
