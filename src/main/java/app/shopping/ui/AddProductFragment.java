/*
 * Fragment screen for entering a new product: it builds the form, loads the category list over
 * HTTP with Volley, and lets the user pick a photo from storage or take one with the camera.
 * Clicks, Volley responses and activity results go to helper objects that are handed this
 * fragment, and image work is queued on one background thread through ImageProcessingTask. Static
 * helpers decode an upright, downsampled bitmap from a Uri, cap its size and pass it through JPEG,
 * stamp faint rotated text on it, and derive a file name for a Uri. onCreate creates the request
 * queue and result launchers before any view exists; onDestroyView cancels network work and stops
 * the executor, and onCreateView starts a fresh executor when the view is rebuilt.
 */
package app.shopping.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;

import com.example.shopping02.MainActivity;
import com.fahd.loulou.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import tasks.ImageProcessingTask;
import widget.CategorySelectionListener;

/**
 * Most fields are public so the click listeners, callbacks and image task built with this fragment
 * can reach its views, launchers and selected Uris.
 */
public class AddProductFragment extends androidx.fragment.app.Fragment {

    private static final String TAG = "AddProductFragment";
    private static final String SUBCATEGORIES_REQUEST_TAG = "SubCategoriesTag";

    public ImageView productImageView;
    public Button selectFromStorageButton, takePictureButton, finalAddProductButton;
    public CheckBox isDefaultImageCheckbox;
    public EditText productNameEditText, productDescriptionEditText, priceEditText, quantityEditText;
    public Spinner categorySpinner, subcategorySpinner;
    public LinearProgressIndicator progressIndicator;

    /**
     * Each launcher is registered in onCreate, and each routes its result to its own
     * AddProductCallbacks instance.
     */
    public ActivityResultLauncher<String> requestPermissionLauncher;
    public ActivityResultLauncher<Intent> galleryLauncher;
    public ActivityResultLauncher<Intent> cameraIntentLauncher;

    /**
     * Uri of an image picked from storage; clearForm resets it to null.
     */
    public Uri selectedImageUri;
    /**
     * Content Uri given to the camera app as its output target. openCamera sets it before
     * launching, and it is kept across recreation through onSaveInstanceState, because the capture
     * result does not have to carry it.
     */
    public Uri cameraImageUri;

    /**
     * Created in onCreate and stays null if the context was missing there, in which case
     * onCreateView shows an error instead of loading categories.
     */
    public com.android.volley.RequestQueue requestQueue;
    public OkHttpClient httpClient;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread, where views
     * may be touched.
     */
    public final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * A single thread runs the image tasks one after another, never in parallel.
     * onDestroyView shuts it down and onCreateView starts a new one for a rebuilt view.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();


    /**
     * Backing list of the category spinner. The adapter wraps this same list, so changes need
     * notifyDataSetChanged on the adapter, and index 0 holds the hint entry added in onCreateView.
     */
    public final ArrayList<NamedItem> categoryOptions = new ArrayList<>();
    /**
     * Backing list of the subcategory spinner. onCreateView and clearForm both reset it to the
     * single hint entry.
     */
    public final ArrayList<NamedItem> subcategoryOptions = new ArrayList<>();
    public ArrayAdapter<NamedItem> categoryAdapter;
    public ArrayAdapter<NamedItem> subcategoryAdapter;

    public final AddProductCallbacks callbacks = new AddProductCallbacks(this, 4);

    private static final String WATERMARK_TEXT = "ShopMark";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera may outlive this activity; onSaveInstanceState kept the file it writes to.
        if (savedInstanceState != null) cameraImageUri = savedInstanceState.getParcelable(CAMERA_IMAGE_URI_KEY);
        // Ensure context is not null before initializing services that need it
        if (getContext() == null) {
            Log.e(TAG, "Context is null in onCreate. Cannot initialize services.");
            return;
        }
        // The application context is used so the queue does not keep a reference to the activity.
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(requireContext().getApplicationContext());

        // HTTP client timeouts, in seconds
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(90L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .build();

        // Activity Result launchers must be registered before the fragment is created; registering
        // them later, for example from a click, throws IllegalStateException. Each launcher gets
        // an AddProductCallbacks built with a different number.
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new AddProductCallbacks(this, 5));
        galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new AddProductCallbacks(this, 6));
        cameraIntentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new AddProductCallbacks(this, 7));
    }

    private static final String CAMERA_IMAGE_URI_KEY = "cameraImageUri";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This may store null, for example after clearForm or before any photo was taken, and
        // onCreate then restores null.
        outState.putParcelable(CAMERA_IMAGE_URI_KEY, cameraImageUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_product, container, false);
        // onDestroyView shuts the executor down, so a view rebuilt from the back stack would
        // otherwise submit image work to an executor that refuses it.
        if (executor.isShutdown()) executor = Executors.newSingleThreadExecutor();

        productImageView = view.findViewById(R.id.productImageView);
        selectFromStorageButton = view.findViewById(R.id.SelectFromStorageButton);
        takePictureButton = view.findViewById(R.id.takePictureButton);
        isDefaultImageCheckbox = view.findViewById(R.id.isDefaultImageCheckbox);
        productNameEditText = view.findViewById(R.id.ProductNameEditText);
        categorySpinner = view.findViewById(R.id.categorySpinner);
        subcategorySpinner = view.findViewById(R.id.subcategorySpinner);
        productDescriptionEditText = view.findViewById(R.id.ProductDescriptionEditText);
        priceEditText = view.findViewById(R.id.PriceEditText);
        quantityEditText = view.findViewById(R.id.QuantityEditText);
        finalAddProductButton = view.findViewById(R.id.FinalAddProductButton);
        progressIndicator = view.findViewById(R.id.linearProgressBarAddProduct);

        // Ensure context is valid before setting up adapters
        if (getContext() != null) {
            // The option lists are fields, and fields survive when only the view is destroyed and
            // recreated. Clearing them first keeps the hint entry from being added twice.
            categoryOptions.clear();
            categoryOptions.add(new NamedItem(getString(R.string.select_category_hint), 0));
            categoryAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, categoryOptions);
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categorySpinner.setAdapter(categoryAdapter);

            subcategoryOptions.clear();
            subcategoryOptions.add(new NamedItem(getString(R.string.select_subcategory_hint), 0));
            subcategoryAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, subcategoryOptions);
            subcategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            subcategorySpinner.setAdapter(subcategoryAdapter);
            // The subcategory spinner starts disabled and holds only its hint.
            subcategorySpinner.setEnabled(false);
        }


        if (requestQueue != null) {
            // Load categories only while the fragment is attached
            if (getContext() != null && isAdded()) {
                String url = getString(R.string.base_url) + "PHP/get_categories.php";
                String languageParam;
                if (getContext() == null) {
                    languageParam = String.valueOf(2);
                } else {
                    // A stored 5, for example, sends lang=2, while 1 sends lang=1.
                    int language = MainActivity.preferredLanguage;
                    // Unknown language values fall back to 2
                    languageParam = language != 0 && language != 1 && language != 2
                            ? String.valueOf(2) : String.valueOf(language);
                }
                // appendQueryParameter encodes the value. For language 1 this gives base_url
                // followed by PHP/get_categories.php?lang=1.
                String requestUrl = Uri.parse(url).buildUpon().appendQueryParameter("lang", languageParam).build().toString();
                // The two AddProductCallbacks objects fill the Volley success listener, which
                // receives the JSON array, and the error listener. No tag is set, so
                // onDestroyView's tag-based cancel does not match this request, but its match-all
                // cancel does.
                JsonArrayRequest categoriesRequest = new JsonArrayRequest(Request.Method.GET, requestUrl, null, new AddProductCallbacks(this, 0), new AddProductCallbacks(this, 1));
                requestQueue.add(categoriesRequest);
            }
        } else {
            Log.e(TAG, "VolleyRequestQueue not initialized in onCreateView. Categories will not load.");
            if (getContext() != null) {
                Toast.makeText(getContext(), "Error: Could not initialize network service.", Toast.LENGTH_SHORT).show();
            }
        }

        // All three buttons share one listener class, built with 0, 1 and 2 respectively.
        selectFromStorageButton.setOnClickListener(new AddProductClickListener(this, 0));
        takePictureButton.setOnClickListener(new AddProductClickListener(this, 1));
        finalAddProductButton.setOnClickListener(new AddProductClickListener(this, 2));
        productNameEditText.addTextChangedListener(new EmptyTextWatcher());
        categorySpinner.setOnItemSelectedListener(new CategorySelectionListener(2, this));

        return view;
    }

    /**
     * Does nothing unless fragment.getContext() is non-null and fragment.isAdded() is true.
     */
    public static void clearForm(AddProductFragment fragment) {
        // The method is static, so it reaches the list through the fragment; subcategoryAdapter
        // wraps this same list.
        ArrayList<NamedItem> subcategoryOptions = fragment.subcategoryOptions;
        if (fragment.getContext() != null && fragment.isAdded()) {
            Log.d(TAG, "Clearing form.");
            fragment.productNameEditText.setText("");
            fragment.productDescriptionEditText.setText("");
            fragment.priceEditText.setText("");
            fragment.quantityEditText.setText("");
            // Error markers are cleared explicitly, so a reset form shows no leftover validation
            // messages.
            fragment.productNameEditText.setError(null);
            fragment.productDescriptionEditText.setError(null);
            fragment.priceEditText.setError(null);
            fragment.quantityEditText.setError(null);
            // Selection 0 is the hint entry, and the count check keeps setSelection off an empty
            // spinner.
            if (fragment.categorySpinner.getAdapter() != null && fragment.categorySpinner.getCount() > 0) {
                fragment.categorySpinner.setSelection(0);
            }
            // Subcategories go back to just the hint, and notifyDataSetChanged makes the spinner
            // show the shortened list.
            subcategoryOptions.clear();
            if (fragment.getContext() != null) {
                subcategoryOptions.add(new NamedItem(fragment.getString(R.string.select_subcategory_hint), 0));
            }
            if (fragment.subcategoryAdapter != null) {
                fragment.subcategoryAdapter.notifyDataSetChanged();
            }
            if (fragment.subcategorySpinner != null && fragment.subcategorySpinner.getAdapter() != null
                    && fragment.subcategorySpinner.getCount() > 0) {
                fragment.subcategorySpinner.setSelection(0);
                fragment.subcategorySpinner.setEnabled(false);
            }
            if (fragment.productImageView != null) {
                // Glide.clear cancels any pending load into the view, so a late result cannot
                // repaint the emptied preview.
                com.bumptech.glide.Glide.with(fragment).clear(fragment.productImageView);
                fragment.productImageView.setImageDrawable(null);
                fragment.productImageView.setVisibility(View.GONE);
            }
            // Both Uris are dropped, so the next onSaveInstanceState stores null for the camera
            // file.
            fragment.selectedImageUri = null;
            fragment.cameraImageUri = null;
            fragment.isDefaultImageCheckbox.setChecked(false);
            fragment.productNameEditText.requestFocus();
        }
    }

    /**
     * Returns a new ARGB_8888 copy with the text drawn across its center, and leaves the source
     * bitmap as it was for the caller. If the copy fails, the source comes back without a mark.
     */
    public static Bitmap addWatermark(Bitmap source) {
        Bitmap mutableBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (mutableBitmap == null) {
            Log.e(TAG, "Failed to create mutable copy for watermarking.");
            return source;
        }
        Canvas canvas = new Canvas(mutableBitmap);
        // Text size examples: a 1080x1920 image gives 1080/10 = 108, inside 40..180, so 162 after
        // the 1.5 factor. A 300x300 image hits the floor, so 40 becomes 60. A 4000x3000 image hits
        // the cap, so 180 becomes 270.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        paint.setColor(Color.WHITE);
        // An alpha of 70 out of 255 gives white at roughly 27 percent opacity.
        paint.setAlpha(70);
        // A tenth of the shorter side, kept between 40 and 180, then enlarged by half
        paint.setTextSize(Math.max(40.0F, Math.min(Math.min(mutableBitmap.getWidth(), mutableBitmap.getHeight()) / 10.0F, 180.0F))
                * 1.5F);
        // Centered alignment makes centerX the middle of the text rather than its left edge.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        float centerX = mutableBitmap.getWidth() / 2.0F;
        float centerY = mutableBitmap.getHeight() / 2.0F;
        // save and restore confine the -35 degree turn about the image center to this one
        // drawText.
        canvas.save();
        canvas.rotate(-35.0F, centerX, centerY);
        // Center the text vertically around the middle of the image
        canvas.drawText(WATERMARK_TEXT, centerX, centerY - (paint.descent() + paint.ascent()) / 2.0F, paint);
        canvas.restore();
        return mutableBitmap;
    }

    /**
     * Creates an empty file for the camera app to write into, exposes it as a content Uri, and
     * launches the capture through cameraIntentLauncher, whose callback runs when the camera app
     * returns.
     */
    public final void openCamera() {
        if (getContext() == null || getActivity() == null) {
            Log.w(TAG, "openCamera: Context or Activity is null.");
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            Log.e(TAG, "Error creating image file for camera", ex);
            if (getContext() != null)
                Toast.makeText(getContext(), R.string.error_preparing_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        if (photoFile != null) {
            // The authority, the package name plus .provider, has to match a FileProvider declared
            // in the manifest, otherwise getUriForFile throws IllegalArgumentException.
            // cameraImageUri is set before launch so the result callback and the saved state can
            // find the file.
            cameraImageUri = FileProvider.getUriForFile(requireContext(),
                    requireContext().getPackageName() + ".provider",
                    photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            // resolveActivity returns null when no installed app handles image capture; in that
            // case only a toast is shown.
            if (takePictureIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
                cameraIntentLauncher.launch(takePictureIntent);
            } else {
                if (getContext() != null)
                    Toast.makeText(getContext(), R.string.no_camera_app_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final File createImageFile() throws IOException {
        // Ensure context is available
        if (getActivity() == null || getContext() == null) throw new IOException("Activity or Context is null, cannot create image file.");

        // Locale.US keeps the yyyyMMdd_HHmmss stamp in ASCII digits whatever the device locale.
        // createTempFile then adds a random part and .jpg after the JPEG_CAM_ prefix, so two shots
        // in the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_CAM_" + timeStamp + "_";
        File storageDir;

        // Try app-specific pictures dir first
        storageDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // A directory is used only if it exists or can be created, and is writable. The order is
        // app-specific external pictures, then internal cache, then an IOException that openCamera
        // turns into a toast.
        if (storageDir == null || (!storageDir.exists() && !storageDir.mkdirs()) || !storageDir.canWrite()) {
            Log.w(TAG,"External pictures directory not available or not writable. Using cache dir.");
            storageDir = requireContext().getCacheDir(); // Fallback to internal cache
            if (storageDir == null || (!storageDir.exists() && !storageDir.mkdirs()) || !storageDir.canWrite()) {
                throw new IOException("Cannot get a writable directory for image file.");
            }
        }
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }


    /**
     * Runs only when getContext() is non-null, isAdded() is true and the Uri is non-null. Otherwise a toast is
     * shown and the progress bar is hidden, so a bar left over from an earlier call does not keep
     * spinning.
     */
    public final void processAndDisplayImage(Uri inputUri) {
        if (getContext() == null || !isAdded() || inputUri == null) {
            Log.w(TAG, "processAndDisplayImage: Context/Fragment not ready or inputUri is null.");
            if (getContext() != null)
                Toast.makeText(getContext(), R.string.error_processing_image_general, Toast.LENGTH_SHORT).show();
            if (progressIndicator != null) progressIndicator.setVisibility(View.GONE);
            return;
        }
        Log.d(TAG, "processAndDisplayImage URI: " + inputUri);
        if (progressIndicator != null) {
            progressIndicator.setVisibility(View.VISIBLE);
            progressIndicator.setIndeterminate(true);
        }
        if (productImageView != null) {
            com.bumptech.glide.Glide.with(this).clear(productImageView);
            productImageView.setImageDrawable(null); // Clear previous image
            productImageView.setVisibility(View.GONE); // Hide while processing
        }

        // The task runs on the single background thread, so a second image waits behind the first
        // rather than running beside it. The executor must be live, meaning this is called while
        // the view exists: execute on a shut-down executor throws RejectedExecutionException.
        executor.execute(new ImageProcessingTask(this, 4, inputUri));
    }




    /**
     * Unlike createImageFile, this tries the internal cache before the external cache and checks
     * only that the directory exists or can be made, not that it is writable. Names start with
     * PRODUCT_PROCESSED_.
     */
    public final File createProcessedImageFile() throws IOException {
        if (getActivity() == null) throw new IOException("Activity is null, cannot create image file.");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "PRODUCT_PROCESSED_" + timeStamp + "_";

        File storageDir = requireActivity().getCacheDir();
        if (storageDir == null || (!storageDir.exists() && !storageDir.mkdirs())) {
            Log.w(TAG, "Cache directory not available. Using external cache dir.");
            storageDir = requireActivity().getExternalCacheDir();
            if (storageDir == null || (!storageDir.exists() && !storageDir.mkdirs())) {
                throw new IOException("Cannot get a writable cache directory for image file.");
            }
        }

        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        Log.d(TAG, "Temporary image file created: " + image.getAbsolutePath());
        return image;
    }

    /**
     * Opens the Uri three times, because each read consumes its stream: once for the bounds, once
     * for EXIF and once for the pixels. It returns null when the final decode fails, so callers
     * must check for that.
     */
    public static Bitmap loadOrientedBitmap(Context context, Uri uri) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        if (input == null) throw new IOException("Unable to open input stream for URI: " + uri);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels. If the bounds
        // cannot be read, they stay -1 and no downsampling happens below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, options);
        input.close();


        int orientation = 0; // Default orientation
        boolean hasMediaStoreOrientation = false;
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.ORIENTATION};
            // A MediaStore orientation is already in degrees and wins over EXIF when present. A
            // query that fails or has no row is logged or skipped and leads to the EXIF path.
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int mediaStoreOrientation = cursor.getInt(0);
                if (mediaStoreOrientation != -1) { // -1 means no usable value, EXIF is tried instead
                    orientation = mediaStoreOrientation;
                    hasMediaStoreOrientation = true;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not get orientation from MediaStore. Trying EXIF. URI: " + uri, e);
        } finally {
            if (cursor != null) cursor.close();
        }


        // EXIF codes 6, 3 and 8 map to 90, 180 and 270 degrees. Every other code, including the
        // mirrored ones, leaves the orientation at 0, so flips are not applied.
        if (!hasMediaStoreOrientation) {
            try (InputStream exifInput = context.getContentResolver().openInputStream(uri)) {
                if (exifInput != null) {
                    ExifInterface exifInterface = new ExifInterface(exifInput);
                    int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (exifOrientation) {
                        case 6: // rotate 90
                            orientation = 90;
                            break;
                        case 3: // rotate 180
                            orientation = 180;
                            break;
                        case 8: // rotate 270
                            orientation = 270;
                            break;
                        default:
                            break;
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "Could not get EXIF orientation for URI: " + uri, e);
            }
        }


        InputStream imageStream = context.getContentResolver().openInputStream(uri);
        if (imageStream == null)
            throw new IOException("Unable to open input stream for URI: " + uri);

        int MAX_DIMENSION_FOR_LOADING = 2048; // Max dimension for initial load
        int inSampleSize = 1;

        // The sizes here are from before rotation, but only the larger side counts, so rotation
        // does not change the result. A 4000-pixel side gives log(2048/4000)/log(0.5) ≈ 0.97,
        // rounded to 1: inSampleSize 2, about 2000 pixels. 6000 gives ≈ 1.55, rounded to 2:
        // inSampleSize 4, 1500 pixels. 2800 gives ≈ 0.45, rounded to 0: inSampleSize 1, and the
        // full 2800 stays.
        if (options.outHeight > MAX_DIMENSION_FOR_LOADING || options.outWidth > MAX_DIMENSION_FOR_LOADING) {
            // Power of two that brings the larger side close to the limit
            int initialRatio = (int)Math.round(Math.log(MAX_DIMENSION_FOR_LOADING / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5));
            inSampleSize = (int) Math.pow(2, initialRatio);
        }

        BitmapFactory.Options loadOptions = new BitmapFactory.Options();
        loadOptions.inSampleSize = inSampleSize;
        // ARGB_8888 uses 4 bytes per pixel, the same format addWatermark copies into.
        loadOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap originalBitmap = BitmapFactory.decodeStream(imageStream, null, loadOptions);
        imageStream.close();

        if (originalBitmap == null) {
            Log.e(TAG, "BitmapFactory.decodeStream returned null for " + uri);
            return null;
        }
        Log.d(TAG, "Decoded bitmap with inSampleSize " + inSampleSize + ", dimensions: " + originalBitmap.getWidth() + "x" + originalBitmap.getHeight());

        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            // Filtering smooths the rotated pixels, and at 90 or 270 degrees the width and height
            // swap.
            Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
            if (rotatedBitmap != originalBitmap) {
                originalBitmap.isRecycled(); // The unrotated bitmap is not recycled here
            }
            originalBitmap = rotatedBitmap;
            Log.d(TAG, "Bitmap rotated by " + orientation + " degrees.");
        }
        return originalBitmap;
    }

    /**
     * Width is capped at 1080 if it is larger; otherwise height is capped at 1080, keeping the
     * aspect ratio. So 4000x3000 becomes 1080x810 and 800x2000 becomes 432x1080. The result is
     * then written as JPEG at quality 80 and decoded back; if an Exception is thrown, the original
     * is returned unchanged.
     */
    public static Bitmap resizeAndCompressProductImage(Bitmap originalBitmap) {
        try {
            Bitmap newScaledBitmap;
            int TARGET_SHORTER_DIMENSION = 1080;

            int originalWidth = originalBitmap.getWidth();
            int originalHeight = originalBitmap.getHeight();
            float ratio = (float) originalHeight / (float) originalWidth;

            int newWidth = originalWidth;
            int newHeight = originalHeight;

            // Limit the width first; otherwise limit the height. The other side scales proportionally.
            if (originalWidth > TARGET_SHORTER_DIMENSION) {
                newWidth = TARGET_SHORTER_DIMENSION;
                newHeight = (int) (newWidth * ratio);
            } else if (originalHeight > TARGET_SHORTER_DIMENSION) {
                newHeight = TARGET_SHORTER_DIMENSION;
                newWidth = (int) (newHeight / ratio);
            }


            // Avoid zero or negative dimensions
            if (newWidth <= 0 && originalWidth > 0)
                newWidth = originalWidth;
            if (newWidth <= 0)
                newWidth = Math.max(originalWidth / 2, 1);

            // For a 5000x2 bitmap, the height becomes (int)(1080 * 0.0004) = 0, and this guard
            // turns it into max(2/2, 1) = 1.
            if (newHeight <= 0)
                newHeight = Math.max(originalHeight / 2, 1);


            // When neither side exceeds 1080, the same bitmap is compressed without scaling, but
            // it still passes through JPEG.
            if (newWidth != originalWidth || newHeight != originalHeight) {
                Log.d(TAG, "Resizing product image from " + originalWidth + "x" + originalHeight + " to " + newWidth + "x" + newHeight);
                newScaledBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
            } else {
                Log.d(TAG, "No resizing needed for product image.");
                newScaledBitmap = originalBitmap;
            }

            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            int quality = 80;

            newScaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outstr);
            Log.d(TAG, "Product image compressed with quality " + quality + ". Size: " + outstr.size());

            // Decoding the JPEG bytes yields a new bitmap that carries the compression artifacts,
            // not the scaled bitmap itself.
            return BitmapFactory.decodeStream(new ByteArrayInputStream(outstr.toByteArray()));
        } catch (OutOfMemoryError oom) {
            Log.e(TAG, "OOM in resizeAndCompressProductImage", oom);
            try {
                // Compress the original at a lower quality, not below 40
                ByteArrayOutputStream fallbackStream = new ByteArrayOutputStream();
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(60, 40), fallbackStream);
                return BitmapFactory.decodeStream(new ByteArrayInputStream(fallbackStream.toByteArray()));
            } catch (Exception e) {
                Log.e(TAG, "Failed to compress original on OOM fallback.", e);
                // If the fallback also fails, the caller gets the original bitmap back.
                return originalBitmap;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in resizeAndCompressProductImage", e);
            return originalBitmap;
        }
    }

    /**
     * For content Uris, this prefers the provider's display name and returns it unsanitized;
     * otherwise it sanitizes the last path segment. For example, a segment my photo (1).JPG
     * becomes my_photo__1_.JPG. A null Uri gives unknown_file.jpg.
     */
    public static String getFileName(Context context, Uri uri) {
        if (uri == null) {
            return "unknown_file.jpg";
        }
        String result = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // getColumnIndex gives -1 when the provider lacks the column, which leaves
                    // result null for the path fallback.
                    if (columnIndex > -1) {
                        result = cursor.getString(columnIndex);
                    }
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
                // Sanitize: replace characters other than letters, numbers, '.', '-', '_' and space with '_'.
                // Then trim and replace whitespace runs with a single underscore.
                result = result.replaceAll("[^a-zA-Z0-9.\\-_ ]", "_").trim().replaceAll("\\s+", "_");
                // Stripping edge underscores can leave an empty string, for instance from a
                // segment made only of symbols. The check below replaces it with image_, the
                // current milliseconds and .jpg.
                result = result.replaceAll("^_+|_+$", ""); // Remove leading/trailing underscores
            }
        }

        if (result == null || result.isEmpty()) { // Ensure filename is not empty after sanitization
            result = "image_" + System.currentTimeMillis() + ".jpg";
        }
        return result;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only work tied to the view is stopped here. requestQueue and httpClient are created in
        // onCreate, so they are kept for the next onCreateView.
        if (requestQueue != null) {
            // The tag-based cancel covers requests tagged for subcategories, and the match-all
            // filter after it also catches the untagged category request.
            requestQueue.cancelAll(SUBCATEGORIES_REQUEST_TAG);
            // Cancel every request still tracked by the queue
            requestQueue.cancelAll(request -> true);
        }

        if (httpClient != null) {
            // Cancel queued, running and synchronous calls
            httpClient.dispatcher().cancelAll();
        }
        if (executor != null && !executor.isShutdown()) {
            // shutdownNow interrupts a running image task and drops queued ones. onCreateView
            // replaces the executor when the view comes back.
            executor.shutdownNow();
        }
        Log.d(TAG, "onDestroyView: Requests cancelled, executor shutdown.");
    }
}
