/*
 * Handles three kinds of taps on the add-product screen, chosen by the action number given at
 * construction: 0 opens the system image picker, 1 opens the camera or asks for camera permission,
 * and any other value checks the form and posts it as a multipart request. All state comes from
 * the AddProductFragment passed in: its edit texts, spinners, checkbox, selected image URI,
 * launchers, handler, progress indicator and HTTP client. For the upload, a content URI becomes a
 * readable file, either through the MediaStore data column or by copying it into the cache
 * directory, and the file is attached with a MIME type. The request is enqueued and its reply goes
 * to UploadCallback, while problems found before sending are shown on the fields, in a toast or
 * through the fragment's main handler.
 */
package app.shopping.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.example.shopping02.MainActivity;
import com.fahd.loulou.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import androidx.core.content.ContextCompat;
import androidx.media3.common.util.Util;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class AddProductClickListener implements View.OnClickListener {
    public final int action;
    public final AddProductFragment fragment;

    public AddProductClickListener(AddProductFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                fragment.galleryLauncher.launch(intent);
                return;
            case 1:
                // The null check keeps requireContext in the next line from throwing when the
                // fragment is detached.
                if (fragment.getContext() != null) {
                    // The camera opens only when the permission is granted. Otherwise the
                    // permission is requested, and the camera does not open here.
                    if (ContextCompat.checkSelfPermission(fragment.requireContext(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                        fragment.openCamera();
                    } else {
                        fragment.requestPermissionLauncher.launch("android.permission.CAMERA");
                    }
                }
                return;
            default:
                // Submission runs only while the fragment is attached; otherwise the click does
                // nothing.
                if (fragment.getContext() != null && fragment.isAdded()) {
                    Log.d("AddProductFragment", "addProductOkHttp: Initiated.");
                    // The name is the only required field; a blank or whitespace-only name marks
                    // the field and stops before anything else is read.
                    String productName = fragment.productNameEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(productName)) {
                        fragment.productNameEditText.setError(fragment.getString(R.string.product_name_required));
                        fragment.productNameEditText.requestFocus();
                        return;
                    }
                    String description = fragment.productDescriptionEditText.getText().toString().trim();
                    String priceText = fragment.priceEditText.getText().toString().trim();
                    String quantityText = fragment.quantityEditText.getText().toString().trim();
                    double price;
                    try {
                        // Empty text counts as 0.0 and "12.5" parses to 12.5. Text such as "abc"
                        // throws NumberFormatException and is reported as an invalid price.
                        price = !priceText.isEmpty() ? Double.parseDouble(priceText) : 0.0d;
                        if (price < 0.0d) {
                            fragment.priceEditText.setError("Price cannot be negative");
                            fragment.priceEditText.requestFocus();
                            return;
                        }
                    } catch (NumberFormatException e) {
                        fragment.priceEditText.setError("Invalid price");
                        fragment.priceEditText.requestFocus();
                        return;
                    }
                    int quantity;
                    try {
                        // Quantity follows the same rule as a whole number: empty means 0, and
                        // "3.5" fails parseInt and is reported as an invalid quantity.
                        quantity = !quantityText.isEmpty() ? Integer.parseInt(quantityText) : 0;
                        if (quantity < 0) {
                            fragment.quantityEditText.setError("Quantity cannot be negative");
                            fragment.quantityEditText.requestFocus();
                            return;
                        }
                    } catch (NumberFormatException e) {
                        fragment.quantityEditText.setError("Invalid quantity");
                        fragment.quantityEditText.requestFocus();
                        return;
                    }
                    NamedItem categoryItem = (NamedItem) fragment.categorySpinner.getSelectedItem();
                    NamedItem subcategoryItem = (NamedItem) fragment.subcategorySpinner.getSelectedItem();
                    // An item with id 0 counts as no choice and its field is left out of the
                    // request. The subcategory is sent only when a category is sent, so category
                    // id 5 with subcategory id 0 posts only category_id=5, and a subcategory never
                    // goes alone.
                    Integer categoryId = (categoryItem == null || categoryItem.id == 0) ? null : Integer.valueOf(categoryItem.id);
                    Integer subcategoryId = (categoryId == null || subcategoryItem == null || subcategoryItem.id == 0) ? null : Integer.valueOf(subcategoryItem.id);
                    boolean isChecked = fragment.isDefaultImageCheckbox.isChecked();
                    // The base_url string is joined directly with the path, so it must carry its
                    // own trailing separator.
                    String url = fragment.getString(R.string.base_url) + "PHP/add_product.php";
                    MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    // The user id is read from MainActivity's static field at click time, not when
                    // the listener is built.
                    bodyBuilder.addFormDataPart("user_id", String.valueOf(MainActivity.userId));
                    bodyBuilder.addFormDataPart("product_name", productName);
                    bodyBuilder.addFormDataPart("description", description);
                    // The price goes out as a Java double string, so an entered 12 is sent as
                    // "12.0".
                    bodyBuilder.addFormDataPart("price", String.valueOf(price));
                    bodyBuilder.addFormDataPart("quantity", String.valueOf(quantity));
                    bodyBuilder.addFormDataPart("is_default_image", isChecked ? "1" : "0");
                    if (categoryId != null) {
                        bodyBuilder.addFormDataPart("category_id", String.valueOf(categoryId));
                    }
                    if (subcategoryId != null) {
                        bodyBuilder.addFormDataPart("subcategory_id", String.valueOf(subcategoryId));
                    }
                    // With an image chosen, the URI must resolve to an existing local file before
                    // a part can be added; every failure below returns before the progress
                    // indicator is shown.
                    if (fragment.selectedImageUri != null) {
                        Context context = fragment.requireContext();
                        String pathFromUri;
                        Uri uri = fragment.selectedImageUri;
                        if (uri != null) {
                            // A file URI already names a path. A content URI is looked up and
                            // copied if needed. Any other scheme leaves the path null, which later
                            // posts an error.
                            if ("file".equals(uri.getScheme())) {
                                pathFromUri = uri.getPath();
                            } else if ("content".equals(uri.getScheme())) {
                                pathFromUri = null;
                                Cursor cursor = null;
                                try {
                                    // The query asks for the MediaStore "_data" column, which
                                    // holds a file path. A failed query or an empty cursor leaves
                                    // the path null, so the copy step below runs.
                                    cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                                    if (cursor != null && cursor.moveToFirst()) {
                                        pathFromUri = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                    }
                                } catch (Exception e2) {
                                    Log.w("AddProductFragment", "getPathFromUri (MediaStore query failed for " + uri + "): " + e2.getMessage());
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                                // No direct file path from MediaStore: copy the content into a cache file instead
                                if (pathFromUri == null) {
                                    InputStream inputStream = null;
                                    FileOutputStream fileOutputStream = null;
                                    File file = null;
                                    try {
                                        inputStream = context.getContentResolver().openInputStream(uri);
                                        if (inputStream != null) {
                                            // A missing name, an empty name or "unknown_file" is
                                            // replaced with a timestamped name, so the cache file
                                            // always has a name.
                                            String fileName = AddProductFragment.getFileName(context, uri);
                                            if (fileName == null || fileName.isEmpty() || fileName.equals("unknown_file")) {
                                                fileName = "temp_copy_" + System.currentTimeMillis();
                                            }
                                            // Characters outside letters, digits, dot, underscore
                                            // and hyphen become underscores, then leading and
                                            // trailing underscores are trimmed. Example: "my photo
                                            // (1).jpg" becomes "my_photo__1_.jpg", stored as
                                            // "uri_to_path_cache_my_photo__1_.jpg.tmp".
                                            file = new File(context.getCacheDir(), "uri_to_path_cache_" + fileName.replaceAll("[^a-zA-Z0-9._\\-]", "_").replaceAll("^_+|_+$", "") + ".tmp");
                                            // A cached copy left from an earlier upload with the
                                            // same name is removed before writing.
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            fileOutputStream = new FileOutputStream(file);
                                            // The content is copied in 8 KB chunks until read
                                            // returns -1 at end of stream.
                                            byte[] buffer = new byte[8192];
                                            while (true) {
                                                int read = inputStream.read(buffer);
                                                if (read == -1) {
                                                    break;
                                                }
                                                fileOutputStream.write(buffer, 0, read);
                                            }
                                            fileOutputStream.flush();
                                            Log.d("AddProductFragment", "Copied content URI to temp file: " + file.getAbsolutePath());
                                            pathFromUri = file.getAbsolutePath();
                                        }
                                    } catch (Exception e3) {
                                        // A partly written copy is deleted on failure and the path
                                        // stays null, so the upload stops with an error below.
                                        Log.e("AddProductFragment", "getPathFromUri (Copy to Temp failed for " + uri + "): ", e3);
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }
                                    } finally {
                                        // Both streams are closed here whether the copy succeeded
                                        // or not, without throwing on close errors.
                                        Util.closeQuietly(inputStream);
                                        Util.closeQuietly(fileOutputStream);
                                    }
                                }
                            } else {
                                Log.w("AddProductFragment", "Could not determine path for URI: " + uri);
                                pathFromUri = null;
                            }
                        } else {
                            pathFromUri = null;
                        }
                        // Last chance for a file URI with a path; otherwise the error is posted to
                        // the main handler and nothing is sent.
                        if (pathFromUri == null) {
                            if ("file".equals(fragment.selectedImageUri.getScheme()) && fragment.selectedImageUri.getPath() != null) {
                                pathFromUri = fragment.selectedImageUri.getPath();
                            } else {
                                fragment.mainHandler.post(new UploadErrorRunnable(fragment, "Error: Image path not found for upload."));
                                return;
                            }
                        }
                        // The resolved path may point to a file that no longer exists, so it is
                        // checked before building the body.
                        File imageFile = new File(pathFromUri);
                        if (!imageFile.exists()) {
                            fragment.mainHandler.post(new UploadErrorRunnable(fragment, "Error: Processed image file not found for upload at " + pathFromUri));
                            return;
                        }
                        String imageFileName = AddProductFragment.getFileName(fragment.requireContext(), fragment.selectedImageUri);
                        // The MIME type comes from the content resolver first, then from the URL
                        // extension, for example "a.PNG" gives "png" and so "image/png", and
                        // otherwise falls back to application/octet-stream.
                        String type = fragment.requireContext().getContentResolver().getType(fragment.selectedImageUri);
                        if (type == null || type.isEmpty()) {
                            String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(fragment.selectedImageUri.toString());
                            if (fileExtensionFromUrl != null) {
                                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl.toLowerCase());
                            }
                            if (type == null) {
                                type = "application/octet-stream";
                            }
                        }
                        Log.d("AddProductFragment", "Uploading image: " + imageFileName + ", MIME: " + type);
                        MediaType mediaType = null;
                        try {
                            mediaType = MediaType.get(type);
                        } catch (IllegalArgumentException e) {
                            // An unparsable MIME type leaves the media type unset
                        }
                        // If the media type is still null, the part is created without a
                        // Content-Type.
                        RequestBody fileBody = RequestBody.create(mediaType, imageFile);
                        // The file body is wrapped in UploadProgressBody with the fragment's
                        // callbacks, and the part is sent under the field name "image".
                        bodyBuilder.addFormDataPart("image", imageFileName, new UploadProgressBody(fileBody, fragment.callbacks));
                    } else {
                        // Without an image, submission is allowed only when the default-image box
                        // is checked; otherwise a toast is shown and no request is made.
                        Log.d("AddProductFragment", "No image selected for upload. 'is_default_image' is " + isChecked);
                        if (!isChecked) {
                            Toast.makeText(fragment.getContext(), "Please select an image or mark as default.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The bar counts the image bytes sent; UploadResponseRunnable hides it again.
                    fragment.progressIndicator.setIndeterminate(fragment.selectedImageUri == null);
                    fragment.progressIndicator.setVisibility(View.VISIBLE);
                    // build() throws when the body has no part.
                    MultipartBody requestBody = bodyBuilder.build();
                    Request request = new Request.Builder().url(url).post(requestBody).build();
                    // The call runs asynchronously, and UploadCallback receives the fragment so
                    // the reply can update the screen.
                    fragment.httpClient.newCall(request).enqueue(new UploadCallback(fragment));
                }
                return;
        }
    }
}
