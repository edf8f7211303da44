package app.shopping.ui;

import android.content.Context;
import android.content.Intent;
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

/**
 * Action picks the behaviour: 0 opens the gallery picker, 1 opens the camera or asks for its
 * permission, and any other value validates and submits the form.
 */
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
                AddProductFragment addProductFragment = this.fragment;
                Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                addProductFragment.takePictureLauncher.launch(intent);
                return;
            case 1:
                AddProductFragment addProductFragment2 = this.fragment;
                if (addProductFragment2.getContext() != null) {
                    // The camera opens only when this check returns 0. Any other result sends the
                    // permission name to pickImageLauncher and does not open the camera here.
                    if (ContextCompat.checkSelfPermission(addProductFragment2.requireContext(), "android.permission.CAMERA") == 0) {
                        addProductFragment2.openCamera();
                    } else {
                        addProductFragment2.pickImageLauncher.launch("android.permission.CAMERA");
                    }
                }
                return;
            default:
                final AddProductFragment addProductFragment3 = this.fragment;
                // Submission runs only while i() is non-null and o() is true; otherwise the click
                // does nothing.
                if (addProductFragment3.getContext() != null && addProductFragment3.isAdded()) {
                    Log.d("AddProductFragment", "addProductOkHttp: Initiated.");
                    String productName = addProductFragment3.productNameEditText.getText().toString().trim();
                    // Product name is the only required text field; description may be empty.
                    if (TextUtils.isEmpty(productName)) {
                        addProductFragment3.productNameEditText.setError(addProductFragment3.getString(R.string.product_name_required));
                        addProductFragment3.productNameEditText.requestFocus();
                        return;
                    }
                    String description = addProductFragment3.productDescriptionEditText.getText().toString().trim();
                    String priceText = addProductFragment3.priceEditText.getText().toString().trim();
                    String quantityText = addProductFragment3.quantityEditText.getText().toString().trim();
                    double parseDouble;
                    try {
                        // Blank price text counts as 0.0, so a blank price is accepted. Only
                        // negative or unparsable text stops the submit.
                        parseDouble = !priceText.isEmpty() ? Double.parseDouble(priceText) : 0.0d;
                        if (parseDouble < 0.0d) {
                            addProductFragment3.priceEditText.setError("Price cannot be negative");
                            addProductFragment3.priceEditText.requestFocus();
                            return;
                        }
                    } catch (NumberFormatException e) {
                        addProductFragment3.priceEditText.setError("Invalid price");
                        addProductFragment3.priceEditText.requestFocus();
                        return;
                    }
                    int parseInt;
                    try {
                        // Quantity follows the same rule: blank becomes 0. Text outside the int
                        // range throws NumberFormatException and is reported as invalid.
                        parseInt = !quantityText.isEmpty() ? Integer.parseInt(quantityText) : 0;
                        if (parseInt < 0) {
                            addProductFragment3.quantityEditText.setError("Quantity cannot be negative");
                            addProductFragment3.quantityEditText.requestFocus();
                            return;
                        }
                    } catch (NumberFormatException e) {
                        addProductFragment3.quantityEditText.setError("Invalid quantity");
                        addProductFragment3.quantityEditText.requestFocus();
                        return;
                    }
                    NamedItem categoryItem = (NamedItem) addProductFragment3.categorySpinner.getSelectedItem();
                    NamedItem subcategoryItem = (NamedItem) addProductFragment3.subcategorySpinner.getSelectedItem();
                    // A category id of 0 means no category, and the field is then left out. A
                    // subcategory is sent only when a category is, so a subcategory picked without
                    // a category is dropped.
                    Integer valueOf = (categoryItem == null || categoryItem.id == 0) ? null : Integer.valueOf(categoryItem.id);
                    Integer valueOf2 = (valueOf == null || subcategoryItem == null || subcategoryItem.id == 0) ? null : Integer.valueOf(subcategoryItem.id);
                    boolean isChecked = addProductFragment3.isDefaultImageCheckbox.isChecked();
                    String str = addProductFragment3.getString(R.string.base_url) + "PHP/add_product.php";
                    MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    bodyBuilder.addFormDataPart("user_id", String.valueOf(MainActivity.userId));
                    bodyBuilder.addFormDataPart("product_name", productName);
                    bodyBuilder.addFormDataPart("description", description);
                    // Price is sent in Java double form, so an input of "5" is sent as "5.0".
                    bodyBuilder.addFormDataPart("price", String.valueOf(parseDouble));
                    bodyBuilder.addFormDataPart("quantity", String.valueOf(parseInt));
                    bodyBuilder.addFormDataPart("is_default_image", isChecked ? "1" : "0");
                    if (valueOf != null) {
                        bodyBuilder.addFormDataPart("category_id", String.valueOf(valueOf));
                    }
                    if (valueOf2 != null) {
                        bodyBuilder.addFormDataPart("subcategory_id", String.valueOf(valueOf2));
                    }
                    // File URIs use their own path. Content URIs try the MediaStore "_data" column
                    // first, then copy the stream into a cache file. Any other scheme gives no
                    // path.
                    if (addProductFragment3.selectedImageUri != null) {
                        Context context = addProductFragment3.requireContext();
                        String pathFromUri;
                        Uri uri = addProductFragment3.selectedImageUri;
                        if (uri != null) {
                            if ("file".equals(uri.getScheme())) {
                                pathFromUri = uri.getPath();
                            } else if ("content".equals(uri.getScheme())) {
                                pathFromUri = null;
                                Cursor cursor = null;
                                try {
                                    // A missing "_data" column throws from getColumnIndexOrThrow
                                    // and is only logged. That, or a null value, leaves the path
                                    // null so the copy below runs.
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
                                    InputStream openInputStream = null;
                                    FileOutputStream fileOutputStream = null;
                                    File file = null;
                                    try {
                                        openInputStream = context.getContentResolver().openInputStream(uri);
                                        if (openInputStream != null) {
                                            String fileName = AddProductFragment.getFileName(context, uri);
                                            // "unknown_file" is treated like no name. The fallback
                                            // name includes the current time in milliseconds.
                                            if (fileName == null || fileName.isEmpty() || fileName.equals("unknown_file")) {
                                                fileName = "temp_copy_" + System.currentTimeMillis();
                                            }
                                            // Characters other than letters, digits, dot,
                                            // underscore and hyphen become "_", then leading and
                                            // trailing underscores are stripped. For example, "my
                                            // photo (1).jpg" gives
                                            // "uri_to_path_cache_my_photo__1_.jpg.tmp".
                                            file = new File(context.getCacheDir(), "uri_to_path_cache_" + fileName.replaceAll("[^a-zA-Z0-9._\\-]", "_").replaceAll("^_+|_+$", "") + ".tmp");
                                            // A leftover copy with the same name is removed first,
                                            // so the new content replaces it.
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            fileOutputStream = new FileOutputStream(file);
                                            // Copies in 8192-byte chunks until read returns -1 at
                                            // end of stream.
                                            byte[] bArr = new byte[8192];
                                            while (true) {
                                                int read = openInputStream.read(bArr);
                                                if (read == -1) {
                                                    break;
                                                }
                                                fileOutputStream.write(bArr, 0, read);
                                            }
                                            fileOutputStream.flush();
                                            Log.d("AddProductFragment", "Copied content URI to temp file: " + file.getAbsolutePath());
                                            pathFromUri = file.getAbsolutePath();
                                        }
                                    } catch (Exception e3) {
                                        Log.e("AddProductFragment", "getPathFromUri (Copy to Temp failed for " + uri + "): ", e3);
                                        // A failed copy deletes the partial file, and the path
                                        // stays null because it is only set after the flush.
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }
                                    } finally {
                                        Util.closeQuietly(openInputStream);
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
                        // With no resolved path, only a file URI's own path is tried again.
                        // Otherwise the submit stops after posting to mainHandler.
                        if (pathFromUri == null) {
                            if ("file".equals(addProductFragment3.selectedImageUri.getScheme()) && addProductFragment3.selectedImageUri.getPath() != null) {
                                pathFromUri = addProductFragment3.selectedImageUri.getPath();
                            } else {
                                addProductFragment3.mainHandler.post(new UploadErrorRunnable(addProductFragment3, "Error: Image path not found for upload."));
                                return;
                            }
                        }
                        File file2 = new File(pathFromUri);
                        // A path that does not exist on disk also stops the submit; the path is
                        // handed to the posted runnable.
                        if (!file2.exists()) {
                            addProductFragment3.mainHandler.post(new UploadErrorRunnable(addProductFragment3, "Error: Processed image file not found for upload at " + pathFromUri));
                            return;
                        }
                        // The part's file name and MIME type come from the picked URI, not the
                        // cache copy, so a ".tmp" copy still carries the original name and type.
                        String fileName2 = AddProductFragment.getFileName(addProductFragment3.requireContext(), addProductFragment3.selectedImageUri);
                        String type = addProductFragment3.requireContext().getContentResolver().getType(addProductFragment3.selectedImageUri);
                        // MIME fallback order is the resolver's type, then the lowercased
                        // extension of the URI string, then application/octet-stream.
                        if (type == null || type.isEmpty()) {
                            String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(addProductFragment3.selectedImageUri.toString());
                            if (fileExtensionFromUrl != null) {
                                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl.toLowerCase());
                            }
                            if (type == null) {
                                type = "application/octet-stream";
                            }
                        }
                        Log.d("AddProductFragment", "Uploading image: " + fileName2 + ", MIME: " + type);
                        MediaType mediaType = null;
                        try {
                            mediaType = MediaType.get(type);
                        } catch (IllegalArgumentException e) {
                            // An unparsable MIME type leaves the media type unset
                        }
                        // mediaType is still null here if parsing failed; the file part is built
                        // either way.
                        RequestBody fileBody = RequestBody.create(mediaType, file2);
                        // The file body is wrapped in UploadProgressBody with the fragment's
                        // callbacks, and the part is sent under the field name "image".
                        bodyBuilder.addFormDataPart("image", fileName2, new UploadProgressBody(fileBody, addProductFragment3.callbacks));
                    } else {
                        Log.d("AddProductFragment", "No image selected for upload. 'is_default_image' is " + isChecked);
                        // With no image, the form is sent only when the default-image box is
                        // checked.
                        if (!isChecked) {
                            Toast.makeText(addProductFragment3.getContext(), "Please select an image or mark as default.", 0).show();
                            return;
                        }
                    }
                    // The bar counts the image bytes sent; UploadResponseRunnable hides it again.
                    addProductFragment3.progressIndicator.setIndeterminate(addProductFragment3.selectedImageUri == null);
                    addProductFragment3.progressIndicator.setVisibility(View.VISIBLE);
                    // build() throws when the body has no part.
                    MultipartBody requestBody = bodyBuilder.build();
                    Request request = new Request.Builder().url(str).post(requestBody).build();
                    addProductFragment3.httpClient.newCall(request).enqueue(new UploadCallback(addProductFragment3));
                }
                return;
        }
    }
}
