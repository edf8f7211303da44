/*
 * Collects a new product's name, description, price, quantity, category, subcategory and photo,
 * then posts them as one multipart form to add_product.php. Categories load through Volley when
 * the view is built, and each category pick fetches that category's subcategories into the second
 * spinner. A gallery or camera photo goes to a single worker thread that fixes its EXIF
 * orientation, downscales it, watermarks it and writes a cache JPEG, whose URI becomes
 * selectedImageUri. On submit that URI is resolved to a file and uploaded through OkHttp with
 * progress, and a success clears the form and posts a fragment result. onDestroyView cancels
 * requests and stops the worker.
 */
package com.example.shopping02;

import com.fahd.loulou.R;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.media3.common.util.Util;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddProductFragment extends Fragment {

    private static final String TAG = "AddProductFragment";

    private EditText editTextProductName;
    private Spinner spinnerCategory;
    private Spinner spinnerSubCategory;
    private EditText editTextPrice;
    private EditText editTextQuantity;
    private ImageView imageViewSelectedImage;
    private Button buttonSelectImage;
    private Button buttonAddProduct;
    private CheckBox isDefaultImageCheckbox;
    private Button buttonTakePicture;
    private ProgressBar progressBar;

    /**
     * Built in onCreate from the application context; it stays null only when onCreate found no
     * context, which loadCategories and the category listener check before use.
     */
    private RequestQueue volleyRequestQueue;
    /**
     * Sends the product upload; onDestroyView cancels every call on its dispatcher, not just the
     * upload.
     */
    private OkHttpClient okHttpClient;
    /**
     * Network and worker callbacks post their UI work here, because views may only be touched on
     * the main thread; most posted blocks recheck isAdded because the fragment can detach before
     * they run.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Backs categoryArrayAdapter by reference: the code clears and refills this same list and then
     * calls notifyDataSetChanged, so assigning a new list would leave the spinner showing the old
     * entries. Entry 0 is the hint row with id 0, meaning no category.
     */
    private List<Category> categoryList = new ArrayList<>();
    private ArrayAdapter<Category> categoryArrayAdapter;
    /**
     * Same pattern as categoryList; entry 0 with id 0 is the hint, and the spinner is enabled only
     * when real entries follow it.
     */
    private List<SubCategory> subCategoryList = new ArrayList<>();
    private ArrayAdapter<SubCategory> subCategoryArrayAdapter;

    /**
     * The image to upload: after processing it is a FileProvider URI of the cache JPEG, or the raw
     * gallery or camera URI when processing failed. Null means no image, which addProductOkHttp
     * accepts only when the default-image box is checked.
     */
    private Uri selectedImageUri;
    /**
     * File URI handed to the camera app as EXTRA_OUTPUT; the camera result carries no image URI,
     * so cameraLauncher reads the photo back from here.
     */
    private Uri originalCameraOutputUri;

    private ActivityResultLauncher<String> requestPermissionLauncher;
    private ActivityResultLauncher<Intent> galleryLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;

    /**
     * Put on each subcategory request so a newer category pick can cancel the older request.
     */
    private static final String TAG_SUB_CATEGORIES = "SubCategoriesTag";
    /**
     * Values accepted for MainActivity.preferredLanguage and sent as the lang query parameter;
     * getLanguageCodeParameter maps anything else to English (2).
     */
    private static final int LANG_CODE_ARABIC = 0;
    private static final int LANG_CODE_FRENCH = 1;
    private static final int LANG_CODE_ENGLISH = 2;
    private static final int DEFAULT_LANG_CODE = LANG_CODE_ENGLISH;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera may outlive this activity; onSaveInstanceState kept the file it writes to.
        if (savedInstanceState != null) originalCameraOutputUri = savedInstanceState.getParcelable(CAMERA_OUTPUT_URI_KEY);
        // Without a context the method returns before creating the queue, the HTTP client or any
        // launcher.
        if (getContext() == null) {
            Log.e(TAG, "Context is null in onCreate. Cannot initialize services.");
            return;
        }
        // The application context keeps the queue from holding on to the activity.
        volleyRequestQueue = Volley.newRequestQueue(requireContext().getApplicationContext());

        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        // The write timeout is the longest because it covers sending the image body; the read
        // timeout covers the wait for the server's reply after that.
        okHttpBuilder.connectTimeout(30, TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(90, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(60, TimeUnit.SECONDS);
        this.okHttpClient = okHttpBuilder.build();

        // Launchers must be registered here, before the fragment is started, because registering
        // later throws. A granted camera permission goes straight on to openCamera.
        requestPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if (isGranted) {
                        openCamera();
                    } else {
                        if (getContext() != null) Toast.makeText(getContext(), R.string.camera_permission_denied, Toast.LENGTH_SHORT).show();
                    }
                });

        galleryLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Gallery results need RESULT_OK plus a data URI; cancelling the picker ends
                    // here with nothing changed.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Uri rawUri = result.getData().getData();
                        if (rawUri != null) {
                            processAndDisplayImage(rawUri);
                        }
                    }
                });

        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The camera app writes into originalCameraOutputUri and returns no URI, so
                    // only the result code is checked.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (originalCameraOutputUri != null) {
                            processAndDisplayImage(originalCameraOutputUri);
                        } else {
                            Log.w(TAG, "cameraLauncher: originalCameraOutputUri is null.");
                            if(getContext() != null) Toast.makeText(getContext(), R.string.error_processing_camera_image, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    // Shut down in onDestroyView; onCreateView starts a new one for a view rebuilt from the back stack.
    private ExecutorService imageProcessingExecutor = Executors.newSingleThreadExecutor();

    /**
     * Shows the progress bar and blanks the preview, then runs getProcessedImageUri on the worker,
     * since decoding, rotating, scaling and compressing a full photo would block the UI. The
     * result comes back through mainThreadHandler, which sets selectedImageUri and loads the
     * preview with Glide. Tasks queue on one worker thread, so two quick picks finish in order and
     * the later one sets selectedImageUri last.
     */
    private void processAndDisplayImage(Uri inputUri) {
        if (getContext() == null || !isAdded() || inputUri == null) {
            Log.w(TAG, "processAndDisplayImage: Context/Fragment not ready or inputUri is null.");
            return;
        }
        Log.d(TAG, "processAndDisplayImage URI: " + inputUri);

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }
        if (imageViewSelectedImage != null) {
            // Clearing cancels any Glide load still pending for the view, so an earlier image
            // cannot appear over this one.
            Glide.with(this).clear(imageViewSelectedImage);
            imageViewSelectedImage.setImageDrawable(null);
        }

        imageProcessingExecutor.execute(() -> {
            Uri processedFileUri = getProcessedImageUri(inputUri);
            // getProcessedImageUri returns its input on every failure path, so success means a
            // different URI came back, e.g. a gallery content URI in and a FileProvider cache URI
            // out.
            boolean processingSuccess = (processedFileUri != null && !processedFileUri.equals(inputUri));
            final Uri finalUriToShow = processedFileUri != null ? processedFileUri : inputUri;

            mainThreadHandler.post(() -> {
                // The fragment may have left its activity while the worker ran, and getContext and
                // Glide need it attached.
                if (getContext() == null || !isAdded()) return;

                if (progressBar != null) progressBar.setVisibility(View.GONE);
                // Set before the preview loads, so the upload uses the processed file even if
                // Glide fails to draw it.
                selectedImageUri = finalUriToShow;

                if (imageViewSelectedImage != null) {
                    Glide.with(this)
                            .load(finalUriToShow)
                            .placeholder(R.drawable.ic_non_available)
                            .error(R.drawable.ic_non_available)
                            .into(imageViewSelectedImage);
                    imageViewSelectedImage.setVisibility(View.VISIBLE);
                }
                // A failed run still keeps the original as selectedImageUri and only warns the
                // user with a toast.
                if (!processingSuccess && getContext() != null && !inputUri.equals(finalUriToShow) ) {
                    Toast.makeText(getContext(), R.string.error_processing_image_using_original, Toast.LENGTH_SHORT).show();
                } else if (!processingSuccess && getContext() != null && inputUri.equals(finalUriToShow)) {
                    Toast.makeText(getContext(), R.string.failed_to_process_image_no_changes, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    /**
     * Bundle key shared by onSaveInstanceState and the restore in onCreate.
     */
    private static final String CAMERA_OUTPUT_URI_KEY = "originalCameraOutputUri";

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, in which case the restore also yields null.
        outState.putParcelable(CAMERA_OUTPUT_URI_KEY, originalCameraOutputUri);
    }

    /**
     * Builds the view, binds every widget field, resets both spinners and starts the category
     * load. The click handlers use the launchers and clients made in onCreate, so that must have
     * run first. It runs again for each new view, refilling the shared lists and replacing both
     * adapters each time.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_product, container, false);
        if (imageProcessingExecutor.isShutdown()) imageProcessingExecutor = Executors.newSingleThreadExecutor();

        imageViewSelectedImage = view.findViewById(R.id.productImageView);
        buttonSelectImage = view.findViewById(R.id.SelectFromStorageButton);
        buttonTakePicture = view.findViewById(R.id.takePictureButton);
        isDefaultImageCheckbox = view.findViewById(R.id.isDefaultImageCheckbox);
        editTextProductName = view.findViewById(R.id.ProductNameEditText);
        spinnerCategory = view.findViewById(R.id.categorySpinner);
        spinnerSubCategory = view.findViewById(R.id.subcategorySpinner);
        editTextDescription = view.findViewById(R.id.ProductDescriptionEditText);
        editTextPrice = view.findViewById(R.id.PriceEditText);
        editTextQuantity = view.findViewById(R.id.QuantityEditText);
        buttonAddProduct = view.findViewById(R.id.FinalAddProductButton);
        progressBar = view.findViewById(R.id.progressBarAddProduct);

        // Adapters are set before loadCategories so its reply has a categoryArrayAdapter to
        // notify.
        setupSpinners();

        if (volleyRequestQueue != null) {
            loadCategories();
        } else {
            Log.e(TAG, "VolleyRequestQueue not initialized in onCreateView. Categories will not load.");
            if (getContext() != null) Toast.makeText(getContext(), "Error: Could not initialize network service.", Toast.LENGTH_SHORT).show();
        }

        buttonSelectImage.setOnClickListener(v -> openGallery());
        buttonTakePicture.setOnClickListener(v -> checkCameraPermissionAndOpenCamera());
        buttonAddProduct.setOnClickListener(v -> addProductOkHttp());

        editTextProductName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Id 0 is the hint row: the subcategory list drops back to its hint and that spinner is
        // disabled, since there is no category to list subcategories for. A real category triggers
        // a fetch, which itself disables the subcategory spinner until the reply arrives.
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (getContext() == null || !isAdded()) return;

                Category selectedCategory = (Category) parent.getItemAtPosition(position);
                if (selectedCategory == null || selectedCategory.getId() == 0) {
                    subCategoryList.clear();
                    if (getContext() != null) {
                        subCategoryList.add(new SubCategory(0, getString(R.string.select_subcategory_hint)));
                    }
                    if (subCategoryArrayAdapter != null) subCategoryArrayAdapter.notifyDataSetChanged();
                    if (spinnerSubCategory != null) {
                        spinnerSubCategory.setSelection(0);
                        spinnerSubCategory.setEnabled(false);
                    }
                } else {
                    if (volleyRequestQueue != null) {
                        loadSubCategories(selectedCategory.getId());
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (spinnerSubCategory != null) spinnerSubCategory.setEnabled(false);
            }
        });

        return view;
    }

    /**
     * Puts both lists back to just their hint rows and wraps them in fresh adapters; the
     * subcategory spinner stays disabled until a category's subcategories arrive.
     */
    private void setupSpinners() {
        if (getContext() == null) return;

        categoryList.clear();
        categoryList.add(new Category(0, getString(R.string.select_category_hint)));
        categoryArrayAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, categoryList);
        categoryArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(categoryArrayAdapter);

        subCategoryList.clear();
        subCategoryList.add(new SubCategory(0, getString(R.string.select_subcategory_hint)));
        subCategoryArrayAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, subCategoryList);
        subCategoryArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSubCategory.setAdapter(subCategoryArrayAdapter);
        spinnerSubCategory.setEnabled(false);
    }

    /**
     * GETs get_categories.php with a lang parameter, expecting a JSON array of objects holding
     * category_id and category_name. The reply replaces categoryList's contents with the hint
     * followed by one entry per element, then selects the hint, so any earlier pick is dropped.
     */
    private void loadCategories() {
        if (getContext() == null || !isAdded() || volleyRequestQueue == null) return;

        String baseUrl = getString(R.string.base_url) + "PHP/get_categories.php";
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

        String langCodeParam = getLanguageCodeParameter();

        Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();
        uriBuilder.appendQueryParameter("lang", langCodeParam);
        String finalUrl = uriBuilder.build().toString();

        JsonArrayRequest request = new JsonArrayRequest(com.android.volley.Request.Method.GET, finalUrl, null,
                response -> {
                    if (getContext() == null || !isAdded()) return;
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                    // Rebuilt from scratch on every reply, so repeated loads never duplicate
                    // entries.
                    categoryList.clear();
                    categoryList.add(new Category(0, getString(R.string.select_category_hint)));
                    try {
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject catObj = response.getJSONObject(i);
                            categoryList.add(new Category(catObj.getInt("category_id"), catObj.getString("category_name")));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Category parsing error", e);
                    }
                    if (categoryArrayAdapter != null) categoryArrayAdapter.notifyDataSetChanged();
                    if (spinnerCategory != null && spinnerCategory.getAdapter() != null && spinnerCategory.getCount() > 0) {
                        spinnerCategory.setSelection(0);
                    }
                },
                error -> {
                    if (getContext() == null || !isAdded()) return;
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                    Log.e(TAG, "Error loading categories: ", error);
                    if (getContext() != null) Toast.makeText(getContext(), getString(R.string.failed_to_load_categories), Toast.LENGTH_SHORT).show();
                });
        volleyRequestQueue.add(request);
    }

    /**
     * Expects a JSON object with a boolean success and, when it is true, a subcategories array of
     * objects holding sub_category_id and sub_category_name. For category 7 and language 1 the
     * query string is category_id=7&lang=1.
     */
    private void loadSubCategories(int categoryId) {
        if (getContext() == null || !isAdded() || volleyRequestQueue == null) return;

        String baseUrl = getString(R.string.base_url) + "PHP/get_subcategories.php";
        Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();
        uriBuilder.appendQueryParameter("category_id", String.valueOf(categoryId));
        // Unlike loadCategories, this sends MainActivity.preferredLanguage without the mapping in
        // getLanguageCodeParameter, so values outside 0 to 2 are sent as they are.
        uriBuilder.appendQueryParameter("lang", String.valueOf(MainActivity.preferredLanguage));
        String fullUrl = uriBuilder.build().toString();

        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        // Disabled while loading so the user cannot pick from the previous category's list.
        if (spinnerSubCategory != null) spinnerSubCategory.setEnabled(false);

        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.GET, fullUrl, null,
                response -> {
                    if (getContext() == null || !isAdded()) return;
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                    subCategoryList.clear();
                    subCategoryList.add(new SubCategory(0, getString(R.string.select_subcategory_hint)));
                    try {
                        // success false leaves only the hint; a missing success key throws into
                        // the catch with the same outcome.
                        if (response.getBoolean("success")) {
                            JSONArray subcategoriesArray = response.getJSONArray("subcategories");
                            for (int i = 0; i < subcategoriesArray.length(); i++) {
                                JSONObject subObj = subcategoriesArray.getJSONObject(i);
                                subCategoryList.add(new SubCategory(subObj.getInt("sub_category_id"), subObj.getString("sub_category_name")));
                            }
                        } else {
                            Log.w(TAG, "Load subcategories API error: " + response.optString("message"));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "SubCategory parsing error", e);
                    }
                    if (subCategoryArrayAdapter != null) subCategoryArrayAdapter.notifyDataSetChanged();
                    if (spinnerSubCategory != null && spinnerSubCategory.getAdapter() != null && spinnerSubCategory.getCount() > 0) {
                        spinnerSubCategory.setSelection(0);
                        // Enabled only when at least one real subcategory follows the hint, so an
                        // empty reply keeps it disabled.
                        spinnerSubCategory.setEnabled(subCategoryList.size() > 1);
                    }
                },
                error -> {
                    if (getContext() == null || !isAdded()) return;
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                    Log.e(TAG, "Error loading subcategories: ", error);
                    if (getContext() != null) Toast.makeText(getContext(), getString(R.string.failed_to_load_subcategories), Toast.LENGTH_SHORT).show();
                    if (spinnerSubCategory != null) spinnerSubCategory.setEnabled(false);
                });
        request.setTag(TAG_SUB_CATEGORIES);
        // An older category's request still waiting is dropped, so its answer cannot land last.
        volleyRequestQueue.cancelAll(TAG_SUB_CATEGORIES);
        volleyRequestQueue.add(request);
    }

    /**
     * Opens the system picker on the MediaStore images collection; the chosen item's URI comes
     * back through galleryLauncher.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        galleryLauncher.launch(intent);
    }

    /**
     * Opens the camera at once if CAMERA is already granted; otherwise the answer to the
     * permission dialog decides, through requestPermissionLauncher.
     */
    private void checkCameraPermissionAndOpenCamera() {
        if (getContext() == null) return;
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            requestPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    /**
     * Creates an empty JPEG file, exposes it through FileProvider and passes that URI as
     * EXTRA_OUTPUT, so the camera app writes the full-size photo there. The URI is stored in
     * originalCameraOutputUri before launch because the result callback has only the result code
     * to go by.
     */
    private void openCamera() {
        if (getContext() == null || getActivity() == null) {
            Log.w(TAG, "openCamera: Context or Activity is null.");
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
            photoFile = createImageFileForCamera();
        } catch (IOException ex) {
            Log.e(TAG, "Error creating image file for camera", ex);
            if (getContext() != null) Toast.makeText(getContext(), R.string.error_preparing_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        if (photoFile != null) {
            // FileProvider accepts only an authority declared for a provider in the manifest and a
            // file under one of its configured paths; otherwise getUriForFile throws
            // IllegalArgumentException.
            originalCameraOutputUri = FileProvider.getUriForFile(
                    requireContext(),
                    requireContext().getPackageName() + ".provider",
                    photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, originalCameraOutputUri);
            // Without an app that handles ACTION_IMAGE_CAPTURE the intent cannot launch, so the
            // user gets a toast instead.
            if (takePictureIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
                cameraLauncher.launch(takePictureIntent);
            } else {
                if (getContext() != null) Toast.makeText(getContext(), R.string.no_camera_app_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Prefers the app's external Pictures directory and falls back to the internal cache when that
     * is missing, cannot be created or is not writable; throws IOException when neither works.
     */
    private File createImageFileForCamera() throws IOException {
        if (getActivity() == null || getContext() == null) {
            throw new IOException("Activity or Context is null, cannot create image file.");
        }
        // Locale.US keeps the digits ASCII whatever the device locale; createTempFile adds random
        // characters after the prefix, so two shots in the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_CAM_" + timeStamp + "_";
        File storageDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (storageDir == null || (!storageDir.exists() && !storageDir.mkdirs()) || !storageDir.canWrite()) {
            Log.w(TAG, "External pictures directory not available or not writable. Using cache dir.");
            storageDir = requireContext().getCacheDir();
            if (storageDir == null || (!storageDir.exists() && !storageDir.mkdirs())|| !storageDir.canWrite()) {
                throw new IOException("Cannot get a writable directory for image file.");
            }
        }
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Runs on the worker thread. Each stage hands its bitmap on: decode, orientation fix,
     * downscale, watermark, then JPEG into a new cache file, and each stage recycles the bitmap it
     * replaced. Returns a FileProvider URI for the new file, or originalRawUri on any failure;
     * processAndDisplayImage detects success by comparing the two.
     */
    private Uri getProcessedImageUri(Uri originalRawUri) {
        if (getContext() == null || originalRawUri == null) {
            Log.w(TAG, "getProcessedImageUri: Context or originalRawUri is null.");
            return originalRawUri;
        }
        Log.d(TAG, "Starting processing for URI: " + originalRawUri);

        Bitmap initialBitmap = null;
        Bitmap correctlyOrientedBitmap = null;
        Bitmap watermarkedBitmap = null;
        File processedImageFile = null;

        try {
            // Decoding consumes this stream, so getCorrectlyOrientedBitmap opens a second one to
            // read EXIF.
            try (InputStream initialStream = requireContext().getContentResolver().openInputStream(originalRawUri)) {
                if (initialStream == null) {
                    Log.e(TAG, "Cannot open initial stream from URI: " + originalRawUri);
                    return originalRawUri;
                }
                initialBitmap = BitmapFactory.decodeStream(initialStream);
            }

            if (initialBitmap == null) {
                Log.e(TAG, "Failed to decode initial bitmap from URI: " + originalRawUri);
                return originalRawUri;
            }
            Log.d(TAG, "Initial bitmap decoded: " + initialBitmap.getWidth() + "x" + initialBitmap.getHeight());

            Log.d(TAG, "Attempting to correct orientation for: " + originalRawUri);

            // rotateBitmap recycles initialBitmap whenever it builds a rotated copy, so
            // initialBitmap is unusable afterwards unless it came back as the result.
            correctlyOrientedBitmap = getCorrectlyOrientedBitmap(requireContext(), originalRawUri, initialBitmap);

            if (correctlyOrientedBitmap == null) {
                Log.e(TAG, "Orientation correction failed for URI: " + originalRawUri + ". Using initialBitmap as fallback (if available).");
                if (initialBitmap != null && !initialBitmap.isRecycled()) { // Check recycled status for initialBitmap too
                    correctlyOrientedBitmap = initialBitmap;
                } else {
                    Log.e(TAG, "Cannot proceed: correctlyOrientedBitmap is null and initialBitmap is unusable for URI: " + originalRawUri);
                    return originalRawUri; // Cannot process further
                }
            }

            Log.d(TAG, "Oriented bitmap dimensions: " + correctlyOrientedBitmap.getWidth() + "x" + correctlyOrientedBitmap.getHeight());

            // Only inSampleSize is used, as an integer divisor for createScaledBitmap; the bitmap
            // is already fully decoded, so no decoding option applies.
            BitmapFactory.Options scalingOptions = new BitmapFactory.Options();
            scalingOptions.inSampleSize = 1;

            // Doubles the divisor while the halved width would still reach 1080, up to 16. For
            // width 4000: 4000/2 = 2000 ≥ 1080 gives 2, then 4000/4 = 1000 < 1080 stops, so the
            // result is 2000 wide. A 1500-wide image keeps divisor 1 because 750 falls short, so
            // output width stays below 2160 unless the cap of 16 is reached.
            if (correctlyOrientedBitmap.getWidth() > COMPRESSION_TARGET_WIDTH) {
                final int originalBitmapWidth = correctlyOrientedBitmap.getWidth();
                while ((originalBitmapWidth / (scalingOptions.inSampleSize * 2)) >= COMPRESSION_TARGET_WIDTH
                        && scalingOptions.inSampleSize < 16) {
                    scalingOptions.inSampleSize *= 2;
                }
            }

            Log.d(TAG, "Scaling - Calculated inSampleSize: " + scalingOptions.inSampleSize);

            Bitmap scaledBitmap;
            if (scalingOptions.inSampleSize > 1) {
                // Both sides use the same divisor, keeping the aspect ratio: 4000x3000 with
                // divisor 2 becomes 2000x1500, with integer division rounding down.
                scaledBitmap = Bitmap.createScaledBitmap(
                        correctlyOrientedBitmap,
                        correctlyOrientedBitmap.getWidth() / scalingOptions.inSampleSize,
                        correctlyOrientedBitmap.getHeight() / scalingOptions.inSampleSize,
                        true
                );
                // Recycle correctlyOrientedBitmap if new scaledBitmap is different and correct one isn't already recycled
                if (scaledBitmap != correctlyOrientedBitmap && !correctlyOrientedBitmap.isRecycled()) {
                    Log.d(TAG, "Recycling correctlyOrientedBitmap after scaling.");
                    correctlyOrientedBitmap.recycle();
                }
            } else {
                scaledBitmap = correctlyOrientedBitmap; // No scaling needed
            }
            Log.d(TAG, "Scaled bitmap dimensions: " + scaledBitmap.getWidth() + "x" + scaledBitmap.getHeight());


            // addWatermark draws on a new copy, so scaledBitmap is released next; with an empty
            // app name it returns its input and nothing is recycled here.
            String appName = getString(R.string.app_name);
            watermarkedBitmap = addWatermark(scaledBitmap, appName);


            if (watermarkedBitmap != scaledBitmap && !scaledBitmap.isRecycled()) {
                Log.d(TAG, "Recycling scaledBitmap after watermarking.");
                scaledBitmap.recycle();
            }
            Log.d(TAG, "Watermarked bitmap ready.");


            // Output always goes to a fresh cache file, so the source file or content URI is never
            // overwritten.
            processedImageFile = createProcessedImageFile();

            try (FileOutputStream fos = new FileOutputStream(processedImageFile)) {
                // Quality 80 on JPEG's 0–100 scale; this file is both the preview and what gets
                // uploaded.
                watermarkedBitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, fos);
            }
            Log.d(TAG, "Processed image saved to: " + processedImageFile.getAbsolutePath());
            return FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", processedImageFile);

        } catch (IOException | OutOfMemoryError | IllegalStateException e) {
            // IllegalStateException: the fragment left its activity while this ran on the worker.
            Log.e(TAG, "Error during image processing for URI (" + originalRawUri + "):", e);
            // A partly written output file is deleted so only complete outputs remain in the
            // cache.
            if (processedImageFile != null && processedImageFile.exists()) {
                processedImageFile.delete();
            }
            return originalRawUri;
        } finally {
            // initialBitmap is skipped when it became correctlyOrientedBitmap, because the scaling
            // or watermark step then owned it and recycled it.
            if (initialBitmap != null && !initialBitmap.isRecycled() && initialBitmap != correctlyOrientedBitmap) {
                Log.d(TAG, "Final recycle: initialBitmap (if not same as correctlyOriented)");
                initialBitmap.recycle();
            }
            // Its pixels are already compressed into the file, so the last bitmap can go.
            if (watermarkedBitmap != null && !watermarkedBitmap.isRecycled()) {
                Log.d(TAG, "Final recycle: watermarkedBitmap");
                watermarkedBitmap.recycle();
            }

        }
    }


    /**
     * Always the internal cache, which needs no storage permission; the PROCESSED_ prefix keeps
     * these apart from camera files and getPathFromUri copies.
     */
    private File createProcessedImageFile() throws IOException {
        if (getActivity() == null || getContext() == null) {
            throw new IOException("Activity or Context is null, cannot create processed image file.");
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "PROCESSED_" + timeStamp + "_";
        File storageDir = requireContext().getCacheDir();
        if (storageDir == null || (!storageDir.exists() && !storageDir.mkdirs())|| !storageDir.canWrite()) {
            throw new IOException("Cannot get a writable cache directory for processed image file.");
        }
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }


    /**
     * Reads the EXIF orientation tag from a second stream on photoUri and applies it through
     * rotateBitmap. Any read failure returns preDecodedBitmap unchanged, so a photo without
     * readable EXIF keeps its decoded orientation.
     */
    private Bitmap getCorrectlyOrientedBitmap(Context context, Uri photoUri, Bitmap preDecodedBitmap) {
        if (preDecodedBitmap == null) {
            Log.e(TAG, "getCorrectlyOrientedBitmap: preDecodedBitmap is null.");
            return null;
        }
        InputStream exifInputStream = null;
        try {
            exifInputStream = context.getContentResolver().openInputStream(photoUri);
            if (exifInputStream == null) {
                Log.w(TAG, "Cannot open input stream for EXIF data from URI: " + photoUri);
                return preDecodedBitmap;
            }

            ExifInterface exifInterface = new ExifInterface(exifInputStream);
            // A missing tag yields ORIENTATION_UNDEFINED, which rotateBitmap treats as no change.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Log.d(TAG, "EXIF Orientation: " + orientation + " for URI: " + photoUri);

            return rotateBitmap(preDecodedBitmap, orientation);

        } catch (IOException e) {
            Log.e(TAG, "Error reading EXIF data from URI: " + photoUri, e);
            return preDecodedBitmap;
        } finally {
            Util.closeQuietly(exifInputStream);
        }
    }

    /**
     * Maps the EXIF orientation value to a Matrix and draws a transformed copy. Normal, undefined
     * or unknown values return the input untouched. When a new copy is made the input is recycled,
     * so callers must treat the argument as consumed; on OutOfMemoryError the untransformed input
     * comes back still usable.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        if (bitmap == null) {
            Log.e(TAG, "rotateBitmap: Input bitmap is null.");
            return null;
        }
        Matrix matrix = new Matrix();

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.preScale(-1.0f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.preScale(1.0f, -1.0f);
                break;
            // Transpose is a 90° turn followed by a horizontal mirror, and transverse does the
            // same with 270°; both swap width and height, as do the 90 and 270 cases.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(270);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            default:
                Log.d(TAG, "No rotation needed or EXIF orientation undefined/normal.");
                return bitmap;
        }

        try {
            Log.d(TAG, "Attempting to create rotated bitmap.");
            // filter true smooths the resampling; a 4000x3000 input turned by 90° comes out
            // 3000x4000.
            Bitmap rotatedBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            if (rotatedBmp != bitmap) {
                Log.d(TAG, "Bitmap rotation successful. A new bitmap instance was created. Recycling original input to rotateBitmap.");
                bitmap.recycle();
            } else {
                Log.d(TAG, "Bitmap rotation resulted in the same bitmap instance (no actual rotation or matrix was identity).");
                // If matrix is identity, Bitmap.createBitmap might return the original.
                // In this case, bitmap (input to rotateBitmap) is the one to return and not recycle here.
            }
            return rotatedBmp;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError during bitmap rotation", e);
            return bitmap;
        }
    }

    /**
     * Draws the text in translucent white with a dark shadow at the bottom-right of a mutable
     * copy, leaving the source untouched. A null or recycled source, or null or empty text,
     * returns the source itself, and callers compare identity to know whether a copy was made.
     */
    private Bitmap addWatermark(Bitmap sourceBitmap, String watermarkText) {
        if (sourceBitmap == null || sourceBitmap.isRecycled() || watermarkText == null || watermarkText.isEmpty()) {
            return sourceBitmap;
        }
        // copy with true returns a mutable bitmap, which Canvas needs; an immutable source is
        // copied as ARGB_8888.
        Bitmap.Config config = sourceBitmap.isMutable() ? sourceBitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap finalBitmap = sourceBitmap.copy(config, true);

        Canvas canvas = new Canvas(finalBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 100 of 255 makes the text about 39% opaque.
        paint.setColor(Color.argb(100, 255, 255, 255));
        float density = getResources().getDisplayMetrics().density;
        // 12 dp in pixels: on a density-2.0 screen the text is 24 px, whatever the bitmap's own
        // size.
        paint.setTextSize((int) (12 * density));

        paint.setShadowLayer(1.0f, 0.0f, 1.0f, Color.DKGRAY);

        Rect textBounds = new Rect();
        paint.getTextBounds(watermarkText, 0, watermarkText.length(), textBounds);

        int padding = (int) (10 * density);
        // Example: a 2000x1500 bitmap at density 2.0 gives padding 20; with text bounds 150 wide
        // and bottom 6, x = 2000 - 150 - 20 = 1830 and the baseline y = 1500 - 6 - 20 = 1474.
        int x = finalBitmap.getWidth() - textBounds.width() - padding;
        // The text's lowest pixel sits padding above the bottom edge.
        int y = finalBitmap.getHeight() - textBounds.bottom - padding;

        canvas.drawText(watermarkText, x, y, paint);
        Log.d(TAG, "Watermark added.");
        return finalBitmap;
    }

    /**
     * Bound in onCreateView with the other form fields and sent as the description part.
     */
    private EditText editTextDescription;

    /**
     * Validates the form on the main thread, builds the multipart body and enqueues it on
     * okHttpClient. Nothing is sent unless every check passes, and the first failing field gets an
     * error and focus. The image is uploaded from a plain file, so its URI is first turned into a
     * path by getPathFromUri.
     */
    private void addProductOkHttp() {
        if (getContext() == null || !isAdded()) return;

        Log.d(TAG, "addProductOkHttp: Initiated.");

        String productNameStr = editTextProductName.getText().toString().trim();
        if (TextUtils.isEmpty(productNameStr)) {
            editTextProductName.setError(getString(R.string.product_name_required));
            editTextProductName.requestFocus();
            return;
        }

        String descriptionStr = editTextDescription.getText().toString().trim();
        String priceStr = editTextPrice.getText().toString().trim();
        String quantityStr = editTextQuantity.getText().toString().trim();

        // An empty price is allowed and sent as 0.0; anything Double.parseDouble accepts passes,
        // e.g. 12.50 is sent as 12.5.
        double price_double = 0.0;
        if (!priceStr.isEmpty()) {
            try {
                price_double = Double.parseDouble(priceStr);
                if (price_double < 0) {
                    editTextPrice.setError("Price cannot be negative");
                    editTextPrice.requestFocus();
                    return;
                }
            } catch (NumberFormatException e) {
                editTextPrice.setError("Invalid price");
                editTextPrice.requestFocus();
                return;
            }
        }

        // An empty quantity becomes 0; decimals such as 2.5 fail parseInt and are rejected as
        // invalid.
        int quantity_int = 0;
        if (!quantityStr.isEmpty()) {
            try {
                quantity_int = Integer.parseInt(quantityStr);
                if (quantity_int < 0) {
                    editTextQuantity.setError("Quantity cannot be negative");
                    editTextQuantity.requestFocus();
                    return;
                }
            } catch (NumberFormatException e) {
                editTextQuantity.setError("Invalid quantity");
                editTextQuantity.requestFocus();
                return;
            }
        }

        Category selectedCategoryObj = (Category) spinnerCategory.getSelectedItem();
        SubCategory selectedSubCategoryObj = (SubCategory) spinnerSubCategory.getSelectedItem();

        // The hint row's id 0 becomes null, which leaves the field out of the form entirely. A
        // subcategory is sent only together with a category.
        Integer categoryId = (selectedCategoryObj != null && selectedCategoryObj.getId() != 0) ? selectedCategoryObj.getId() : null;
        Integer subCategoryId = (categoryId != null && selectedSubCategoryObj != null && selectedSubCategoryObj.getId() != 0) ? selectedSubCategoryObj.getId() : null;

        boolean isDefault = isDefaultImageCheckbox.isChecked();

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            progressBar.setProgress(0);
        }

        String serverUrl = getString(R.string.base_url) + "PHP/add_product.php";

        // user_id comes from MainActivity.userId, and every value travels as a text part.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user_id", String.valueOf(MainActivity.userId))
                .addFormDataPart("product_name", productNameStr)
                .addFormDataPart("description", descriptionStr)
                .addFormDataPart("price", String.valueOf(price_double))
                .addFormDataPart("quantity", String.valueOf(quantity_int))
                .addFormDataPart("is_default_image", isDefault ? "1" : "0");

        if (categoryId != null) {
            multipartBuilder.addFormDataPart("category_id", String.valueOf(categoryId));
        }
        if (subCategoryId != null) {
            multipartBuilder.addFormDataPart("subcategory_id", String.valueOf(subCategoryId));
        }

        if (selectedImageUri != null) {
            // For file URIs this is the path itself; for content URIs it is the MediaStore DATA
            // column or, failing that, a copy in the cache.
            String imagePath = getPathFromUri(requireContext(), selectedImageUri);
            if (imagePath == null) {
                if ("file".equals(selectedImageUri.getScheme()) && selectedImageUri.getPath() != null) {
                    imagePath = selectedImageUri.getPath();
                } else {
                    mainThreadHandler.post(() -> {
                        if (getContext() != null) Toast.makeText(getContext(), "Error: Image path not found for upload.", Toast.LENGTH_LONG).show();
                        if (progressBar != null) progressBar.setVisibility(View.GONE);
                    });
                    return;
                }
            }

            File imageFile = new File(imagePath);
            String finalImagePath = imagePath;
            // Covers a cache file that was removed after the image was chosen.
            if (!imageFile.exists()) {
                mainThreadHandler.post(() -> {
                    if (getContext() != null) Toast.makeText(getContext(), "Error: Processed image file not found for upload at " + finalImagePath, Toast.LENGTH_LONG).show();
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                });
                return;
            }

            // The part's filename is the display name or a sanitized last path segment, not the
            // path found above.
            String originalFilename = getFileNameFromUri(requireContext(), selectedImageUri);
            String mimeType = requireContext().getContentResolver().getType(selectedImageUri);
            // When the resolver gives no type, it is guessed from the URI's extension, e.g. jpg
            // gives image/jpeg; anything unknown is sent as application/octet-stream.
            if (mimeType == null || mimeType.isEmpty()) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(selectedImageUri.toString());
                mimeType = (extension != null) ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()) : null;
                if (mimeType == null) mimeType = "application/octet-stream";
            }

            Log.d(TAG, "Uploading image: " + originalFilename + ", MIME: " + mimeType);
            RequestBody baseFileBody = RequestBody.create(MediaType.parse(mimeType), imageFile);
            // The wrapper is given imageUploadProgressListener, whose (bytesWritten,
            // contentLength) calls drive the percentage on the bar.
            ProgressRequestBody progressFileBody = new ProgressRequestBody(baseFileBody, imageUploadProgressListener);
            multipartBuilder.addFormDataPart("image", originalFilename, progressFileBody);
            if (progressBar != null) progressBar.setIndeterminate(false);
        } else {
            Log.d(TAG, "No image selected for upload. 'is_default_image' is " + isDefault);
            // With no image the default-image flag must be set; otherwise the upload is refused
            // before anything is sent.
            if (!isDefault) {
                Toast.makeText(getContext(), "Please select an image or mark as default.", Toast.LENGTH_SHORT).show();
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                return;
            }
        }

        RequestBody requestBody = multipartBuilder.build();
        Request okHttpRequest = new Request.Builder().url(serverUrl).post(requestBody).build();

        // enqueue runs the call off the main thread and calls back on OkHttp's threads, so each
        // callback posts its UI work to mainThreadHandler.
        okHttpClient.newCall(okHttpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, "OkHttp onFailure: ", e);
                mainThreadHandler.post(() -> {
                    if (getContext() == null || !isAdded()) return;
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                    String errorMsg = e.getMessage();
                    // Timeouts and unknown hosts get translated messages; other failures show the
                    // exception's own message.
                    if (e instanceof SocketTimeoutException) {
                        errorMsg = getString(R.string.error_network_timeout);
                    } else if (e instanceof UnknownHostException) {
                        errorMsg = getString(R.string.error_network_no_internet);
                    }
                    Toast.makeText(getContext(), "Upload Failed: " + errorMsg, Toast.LENGTH_LONG).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read and the response closed on the callback thread, before posting,
                // since string() reads from the network and close frees the connection.
                final String responseBodyString = response.body() != null ? response.body().string() : null;
                final boolean success = response.isSuccessful();
                final int statusCode = response.code();
                response.close();

                mainThreadHandler.post(() -> {
                    if (getContext() == null || !isAdded()) return;
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                    Log.i(TAG, "OkHttp onResponse Code: " + statusCode + ", Success: " + success + ", Body: " + responseBodyString);
                    if (success && responseBodyString != null) {
                        try {
                            JSONObject jsonResponse = new JSONObject(responseBodyString);
                            // A reply without an error key counts as failed; only error false
                            // clears the form and reports the save.
                            boolean error = jsonResponse.optBoolean("error", true);
                            String message = jsonResponse.optString("message", getString(R.string.an_error_occurred));
                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                            if (!error) {
                                clearForm();
                                // Send a result back to the listening fragment/activity
                                Bundle resultBundle = new Bundle();
                                resultBundle.putBoolean("isProductSaved", true);
                                if (getParentFragmentManager() != null) {
                                    // Listeners registered for productSavedRequest on the parent
                                    // FragmentManager receive isProductSaved set to true.
                                    getParentFragmentManager().setFragmentResult("productSavedRequest", resultBundle);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "OkHttp JSON parsing error: ", e);
                            Toast.makeText(getContext(), R.string.error_parsing_server_response, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // For a non-2xx status or a missing body the toast shows the status code
                        // and notes an empty reply.
                        Toast.makeText(getContext(), "Server Error: " + statusCode + (responseBodyString != null ? "" : " (Empty Response)"), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Turns a URI into a readable file path. file URIs return their path; content URIs first try
     * the MediaStore DATA column and, when that query fails or yields nothing, copy the stream
     * into the cache and return the copy's path. Any other scheme, or a failed copy, yields null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null || context == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                cursor = context.getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    String path = cursor.getString(column_index);
                    if (path != null) return path;
                }
            } catch (Exception e) {
                Log.w(TAG, "getPathFromUri (MediaStore query failed for " + uri + "): " + e.getMessage());
            } finally {
                if (cursor != null) cursor.close();
            }
            InputStream inputStream = null;
            File tempFile = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                if (inputStream == null) return null;
                String displayName = getFileNameFromUri(context, uri);
                // The copy is named from getFileNameFromUri, with a time-based name when that
                // gives nothing usable.
                if (displayName == null || displayName.isEmpty() || displayName.equals("unknown_file")) {
                    displayName = "temp_copy_" + System.currentTimeMillis();
                }
                // Characters other than letters, digits, dot, underscore and hyphen become
                // underscores, then edge underscores go: My Photo (1).jpg becomes
                // My_Photo__1_.jpg, copied as uri_to_path_cache_My_Photo__1_.jpg.tmp in the cache
                // directory.
                displayName = displayName.replaceAll("[^a-zA-Z0-9._\\-]", "_");
                displayName = displayName.replaceAll("^_+|_+$", "");
                tempFile = new File(context.getCacheDir(), "uri_to_path_cache_"+ displayName + ".tmp");
                // The same source name maps to the same cache file, so an older copy is replaced
                // rather than added to.
                if (tempFile.exists()) tempFile.delete();
                outputStream = new FileOutputStream(tempFile);
                // Copies in 8 KB chunks so the content never has to fit in memory at once.
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
                Log.d(TAG, "Copied content URI to temp file: " + tempFile.getAbsolutePath());
                return tempFile.getAbsolutePath();
            } catch (Exception e) {
                Log.e(TAG, "getPathFromUri (Copy to Temp failed for " + uri + "): ", e);
                // A partial copy is deleted so a later call does not find a truncated file.
                if (tempFile != null && tempFile.exists()) tempFile.delete();
                return null;
            } finally {
                Util.closeQuietly(inputStream); Util.closeQuietly(outputStream);
            }
        }
        Log.w(TAG, "Could not determine path for URI: " + uri);
        return null;
    }

    /**
     * Gives the upload part its filename. Content URIs ask for OpenableColumns.DISPLAY_NAME first;
     * otherwise, or on failure, the last path segment is sanitized, and if nothing usable remains
     * the name is image_ plus the current milliseconds plus .jpg. Null arguments give
     * unknown_file.jpg.
     */
    public static String getFileNameFromUri(Context context, Uri uri) {
        if (uri == null || context == null) return "unknown_file.jpg";
        String result = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (displayNameIndex > -1) result = cursor.getString(displayNameIndex);
                }
            } catch (Exception e) {
                Log.w(TAG, "getFileNameFromUri (Openable): " + e.getMessage());
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
            if (result != null) {
                // Keeps letters, digits, dot, hyphen, underscore and spaces, turns whitespace runs
                // into underscores and trims edge underscores: holiday photo (2).jpg becomes
                // holiday_photo__2_.jpg.
                result = result.replaceAll("[^a-zA-Z0-9.\\-_ ]", "_").trim().replaceAll("\\s+", "_").replaceAll("^_+|_+$", "");
            }
        }
        return (result == null || result.isEmpty()) ? "image_" + System.currentTimeMillis() + ".jpg" : result;
    }

    /**
     * Returns the form to its starting state after a successful save: empty fields without errors,
     * hint rows selected with subcategories disabled, no preview, no image URIs and the default
     * box unchecked.
     */
    private void clearForm() {
        if (getContext() == null || !isAdded()) return;
        Log.d(TAG, "Clearing form.");
        editTextProductName.setText("");
        editTextDescription.setText("");
        editTextPrice.setText("");
        editTextQuantity.setText("");
        editTextProductName.setError(null);
        editTextDescription.setError(null);
        editTextPrice.setError(null);
        editTextQuantity.setError(null);
        // setSelection does not call the listener when position 0 is already selected, so the
        // subcategory reset is also done here directly.
        if (spinnerCategory.getAdapter() != null && spinnerCategory.getCount() > 0) spinnerCategory.setSelection(0);
        subCategoryList.clear();
        if (getContext() != null)
            subCategoryList.add(new SubCategory(0, getString(R.string.select_subcategory_hint)));
        if (subCategoryArrayAdapter != null) subCategoryArrayAdapter.notifyDataSetChanged();
        if (spinnerSubCategory != null && spinnerSubCategory.getAdapter() != null && spinnerSubCategory.getCount() > 0) {
            spinnerSubCategory.setSelection(0);
            spinnerSubCategory.setEnabled(false);
        }
        if (imageViewSelectedImage != null) {
            Glide.with(this).clear(imageViewSelectedImage);
            imageViewSelectedImage.setImageDrawable(null);
            imageViewSelectedImage.setVisibility(View.GONE);
        }
        selectedImageUri = null;
        originalCameraOutputUri = null;
        isDefaultImageCheckbox.setChecked(false);
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }
        editTextProductName.requestFocus();
    }

    /**
     * Turns byte counts into a 0–100 value: 250,000 of 1,000,000 bytes gives 25. A length of 0 or
     * less means unknown and switches the bar back to indeterminate. The bar is changed only
     * inside the block posted to the main thread.
     */
    private final ProgressRequestBody.ProgressListener imageUploadProgressListener = (bytesWritten, contentLength) -> {
        if (getContext() == null || !isAdded() || progressBar == null) return;
        mainThreadHandler.post(() -> {
            if (contentLength > 0) {
                int progress = (int) ((bytesWritten * 100) / contentLength);
                progressBar.setIndeterminate(false);
                progressBar.setMax(100);
                progressBar.setProgress(progress);
            } else if (!progressBar.isIndeterminate()) {
                progressBar.setIndeterminate(true);
            }
        });
    };

    /**
     * Passes 0, 1 and 2 through and maps every other value, or a missing context, to 2; e.g.
     * preferredLanguage 5 is sent as lang=2.
     */
    private String getLanguageCodeParameter() {
        if (getContext() == null) return String.valueOf(DEFAULT_LANG_CODE);
        int appLang = MainActivity.preferredLanguage;
        switch (appLang) {
            case LANG_CODE_ARABIC: return String.valueOf(LANG_CODE_ARABIC);
            case LANG_CODE_FRENCH: return String.valueOf(LANG_CODE_FRENCH);
            case LANG_CODE_ENGLISH: return String.valueOf(LANG_CODE_ENGLISH);
            default: return String.valueOf(DEFAULT_LANG_CODE);
        }
    }

    /**
     * Target width in pixels for the downscaling in getProcessedImageUri.
     */
    private static final int COMPRESSION_TARGET_WIDTH = 1080;
    private static final int COMPRESSION_QUALITY = 80;

    /**
     * Stops everything tied to the old view: Volley requests, OkHttp calls including an upload in
     * progress, and the image worker, whose running task is interrupted. onCreateView starts a new
     * worker for the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (volleyRequestQueue != null) {
            volleyRequestQueue.cancelAll(TAG_SUB_CATEGORIES);
            // The predicate matches every request, so this also drops a category load still in
            // flight.
            volleyRequestQueue.cancelAll(request -> true);
        }
        if (okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
        }
        if (imageProcessingExecutor != null && !imageProcessingExecutor.isShutdown()) {
            imageProcessingExecutor.shutdownNow();
        }
        Log.d(TAG, "onDestroyView: Requests cancelled, executor shutdown.");
    }

    /**
     * One category spinner row: toString supplies the label ArrayAdapter shows, and id 0 marks the
     * hint row. Equality compares both id and name.
     */
    public static class Category {
        private final int id;
        private final String name;

        public Category(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @NonNull
        @Override
        public String toString() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Category category = (Category) o;
            return id == category.id && Objects.equals(name, category.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, name);
        }
    }

    /**
     * Same shape as Category, for the subcategory spinner; id 0 again marks the hint row.
     */
    public static class SubCategory {
        private final int id;
        private final String name;

        public SubCategory(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @NonNull
        @Override
        public String toString() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SubCategory that = (SubCategory) o;
            return id == that.id && Objects.equals(name, that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, name);
        }
    }
}
