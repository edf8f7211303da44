/*
 * Lets a user edit one product's name, description, price and quantity, and manage its images,
 * through a remote HTTP API called with Volley, using endpoint URLs built from string resources.
 * onCreate resolves the endpoints, reads the product id argument and registers the image-picker
 * callback. onCreateView wires the form and a three-column image grid and, when an id is present,
 * starts the details load and the image-list load together. The tracked default picture id is
 * shared by both loads and by the click handlers: it comes from the details response, is pushed to
 * the adapter after either load, and blocks deleting or re-selecting that image. Saving posts the
 * form and, on success, publishes a fragment result and pops back; uploading or deleting an image
 * reloads the list on success.
 */
package com.example.shopping02;

import com.fahd.loulou.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProductFragment extends Fragment{

    private static final String TAG = "EditProductFragment";
    /**
     * Key under which newInstance stores the id and onCreate reads it back from the arguments
     * bundle.
     */
    private static final String ARG_PRODUCT_ID = "product_id";

    private String BASE_URL;
    /**
     * Prefix for image URLs handed to the adapter; it is set in onCreate and set again to the same
     * concatenation in setupRecyclerView.
     */
    private String BASE_IMAGE_URL;
    /**
     * Each endpoint is the base_url resource followed by a path resource, resolved once in
     * onCreate; the two GET endpoints get ?product_id= appended on every call.
     */
    private String API_URL_GET_PRODUCT_DETAILS;
    private String API_URL_GET_PRODUCT_IMAGES;
    private String API_URL_UPDATE_PRODUCT;
    private String API_URL_ADD_PRODUCT_IMAGE;
    private String API_URL_DELETE_PRODUCT_IMAGE;
    private String BASE_PHP_URL;
    private String API_URL_SET_DEFAULT_IMAGE;

    /**
     * -1 means no product was given: onCreateView then shows an error and pops back, and upload
     * and delete refuse to run.
     */
    private int currentProductId = -1;
    /**
     * Stays -1 until the details response reports one, and afterwards changes only when the server
     * confirms a set-default call.
     */
    private int mCurrentDefaultPictureId = -1;// tracking default image

    private EditText editTextProductName, editTextProductDescription, editTextPrice, editTextQuantity;
    private Button buttonSaveChanges, buttonAddImage;
    private RecyclerView recyclerViewProductImages;
    private ProductImagesAdapter productImagesAdapter;
    /**
     * The adapter receives this list at construction; loadProductDetails checks whether it is
     * empty before marking the default image.
     */
    private List<ProductImage> productImagesList = new ArrayList<>();
    private RequestQueue requestQueue;

    /**
     * Registered in onCreate because an activity-result launcher has to be registered before the
     * fragment is started; openImagePicker only launches it.
     */
    private ActivityResultLauncher<Intent> pickImageLauncher;

    public EditProductFragment() {
    }

    /**
     * The id goes into the arguments bundle rather than a field, so it is still available when the
     * system recreates the fragment.
     */
    public static EditProductFragment newInstance(int productId) {
        EditProductFragment fragment = new EditProductFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PRODUCT_ID, productId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //inite base URL and API endpoints
        BASE_URL = requireContext().getString(R.string.base_url);
        // getString needs an attached context, so these assignments must run no earlier than
        // onCreate.
        BASE_IMAGE_URL = getString(R.string.base_url) + getString(R.string.product_images_url);
        API_URL_GET_PRODUCT_DETAILS = getString(R.string.base_url) + getString(R.string.api_path_get_product_details);
        API_URL_GET_PRODUCT_IMAGES = getString(R.string.base_url) + getString(R.string.api_path_get_product_images);
        API_URL_UPDATE_PRODUCT = getString(R.string.base_url) + getString(R.string.api_path_update_product);
        API_URL_ADD_PRODUCT_IMAGE = getString(R.string.base_url) + getString(R.string.api_path_add_product_image);
        API_URL_DELETE_PRODUCT_IMAGE = getString(R.string.base_url) + getString(R.string.api_path_delete_product_image);
        API_URL_SET_DEFAULT_IMAGE = getString(R.string.base_url) + getString(R.string.api_path_set_default_product_image);


        // A missing bundle or a missing key leaves the id at -1, which onCreateView treats as an
        // error.
        if (getArguments() != null) {
            currentProductId = getArguments().getInt(ARG_PRODUCT_ID, -1);
        }


        // Every request in this fragment goes through this single queue, which onDestroy stops.
        requestQueue = Volley.newRequestQueue(requireContext());

        //Image picking
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled picker gives a non-OK code, and the returned intent or its URI
                    // can be null; only a real URI goes on to the upload.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getData() != null) {
                        Uri imageUri = result.getData().getData();
                        uploadImageToServer(imageUri);
                    } else {
                        Toast.makeText(getContext(), "No image selected", Toast.LENGTH_SHORT).show();
                    }
                });
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_edit_product, container, false);

        //ui elments initialization
        editTextProductName = view.findViewById(R.id.editTextEditProductName);
        editTextProductDescription = view.findViewById(R.id.editTextEditProductDescription);
        editTextPrice = view.findViewById(R.id.editTextEditProductPrice);
        editTextQuantity = view.findViewById(R.id.editTextEditProductQuantity);
        buttonSaveChanges = view.findViewById(R.id.buttonEditSaveChanges);
        buttonAddImage = view.findViewById(R.id.buttonEditAddImage);
        recyclerViewProductImages = view.findViewById(R.id.recyclerViewEditProductImages);

        // Has to come after the findViewById calls, since it sets the layout manager and adapter
        // on the RecyclerView found above.
        setupRecyclerView();//adapter

        buttonSaveChanges.setOnClickListener(v -> {
            saveProductChanges();
        });

        buttonAddImage.setOnClickListener(v -> {//add image button
            openImagePicker();
        });

        // The two requests run in parallel and may finish in either order, so each response
        // applies the default mark if the other has already arrived.
        if (currentProductId != -1) {
            loadProductDetails(currentProductId);
            loadProductImages(currentProductId);
        } else {
            Toast.makeText(getContext(), "Error: No Product ID found.", Toast.LENGTH_LONG).show();
            // With no product to edit, the screen is left right after the error toast.
            if (getParentFragmentManager() != null) getParentFragmentManager().popBackStack();
        }
        return view;
    }

    private void setupRecyclerView() {
        BASE_IMAGE_URL = getString(R.string.base_url) + requireContext().getString(R.string.product_images_url);

        // The first callback handles a tap as a set-as-default request; the second handles the
        // delete control.
        productImagesAdapter = new ProductImagesAdapter(productImagesList, requireContext(), BASE_IMAGE_URL,
                (productImage, position) -> { // OnImageClickListener//set as default
                    Log.d(TAG, "Image clicked: " + productImage.getPictureName() + " at position " + position + ". Attempting to set as default.");
                    // Example: the product is 7 and the default is 12. Tapping picture 15 calls
                    // the API with (7, 15), and tapping 12 shows the already-default toast. The
                    // last branch runs only when the product id is -1 and the tapped picture is
                    // not the default.
                    if (currentProductId != -1 && productImage.getPictureId() != mCurrentDefaultPictureId) {
                        Log.d(TAG, "Set as default triggered for image ID: " + productImage.getPictureId());
                        callApiToSetDefaultImage(currentProductId, productImage.getPictureId());
                    } else if (productImage.getPictureId() == mCurrentDefaultPictureId) {
                        Toast.makeText(getContext(), "This image is already the default.", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.w(TAG, "Cannot set as default. Product ID: " + currentProductId + ", Clicked Image ID: " + productImage.getPictureId() + ", Current Default ID: " + mCurrentDefaultPictureId);
                        Toast.makeText(getContext(), "Could not set image as default. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                },
                (imageToDelete, position) -> {
                    Log.d(TAG, "Delete clicked for image ID: " + imageToDelete.getPictureId());

                    // Checked against the locally tracked default only, so nothing is sent to the
                    // server; if the default is still -1, every image can be deleted.
                    if (imageToDelete.getPictureId() == mCurrentDefaultPictureId) {
                        Toast.makeText(getContext(), "Cannot delete the default image. Set another image as default first.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    deleteImageFromServer(imageToDelete, position);
                });

        // Three columns, so, for example, seven images take three rows.
        recyclerViewProductImages.setLayoutManager(new GridLayoutManager(getContext(), 3)); // 3-column grid
        recyclerViewProductImages.setAdapter(productImagesAdapter);
    }

    private void loadProductDetails(int productId) {
        String url = API_URL_GET_PRODUCT_DETAILS + "?product_id=" + productId;
        Log.d(TAG, "Loading product details from: " + url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    // The user left before the answer came: the view's fields are already null.
                    if (editTextProductName == null) return;
                    try {
                        Log.d(TAG, "Product Details Response: " + response.toString());

                        // This endpoint reports failure through a boolean "error" key, while the
                        // other endpoints here use "success". A usable reply needs "error" set to
                        // false and a "product" object.
                        if (response.has("error")) {
                            boolean hasError = response.getBoolean("error");
                            if (!hasError) {
                                if (response.has("product")) {
                                    JSONObject productObj = response.getJSONObject("product");
                                    Log.d(TAG, "Fetched product details successfully.");
                                    editTextProductName.setText(productObj.optString("product_name"));
                                    editTextProductDescription.setText(productObj.optString("product_description"));
                                    // optDouble gives NaN for a missing price, which then appears
                                    // in the field as the text NaN; optInt gives 0 for a missing
                                    // quantity.
                                    editTextPrice.setText(String.valueOf(productObj.optDouble("price")));
                                    editTextQuantity.setText(String.valueOf(productObj.optInt("quantity")));

                                    //get default image ID from product details
                                    mCurrentDefaultPictureId = productObj.optInt("default_picture_id", -1);
                                    Log.d(TAG, "Fetched default_picture_id from product details (if available in this endpoint): " + mCurrentDefaultPictureId);
                                    // Marks the adapter only if the images have already arrived;
                                    // otherwise loadProductImages applies the mark when its
                                    // response lands.
                                    if (productImagesAdapter != null && mCurrentDefaultPictureId != -1 && !productImagesList.isEmpty()) {
                                        productImagesAdapter.setDefaultImageSelected(mCurrentDefaultPictureId);
                                    }

                                } else {
                                    Log.e(TAG, "Product object missing in successful response.");
                                    Toast.makeText(getContext(), "Product data is incomplete.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                String message = response.optString("message", "Failed to load product details.");
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                Log.e(TAG, "API indicated an error: " + message);
                            }
                        } else {
                            String errorMessage = response.optString("message", "Malformed response from server (missing 'error' key).");
                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "API response missing 'error' key. Message: " + errorMessage);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON parsing error for product details", e);
                        Toast.makeText(getContext(), "Error parsing product data.", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    Log.e(TAG, "Volley error loading product details: " + error.toString(), error);
                    handleVolleyError(error, "Error loading product details.");
                });
        requestQueue.add(jsonObjectRequest);
    }


    private void loadProductImages(int productId) {
        String url = API_URL_GET_PRODUCT_IMAGES + "?product_id=" + productId;
        Log.d(TAG, "Loading product images from: " + url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                responseStr -> {
                    Log.d(TAG, "Product Images Response: " + responseStr);
                    try {
                        JSONObject jsonResponse = new JSONObject(responseStr);
                        // getBoolean throws if "success" is missing, which lands in the catch
                        // below and empties the grid.
                        boolean success = jsonResponse.getBoolean("success");
                        if (success) {
                            // A missing "images" array is treated as a product with no images, not
                            // as an error.
                            JSONArray imagesArray = jsonResponse.optJSONArray("images");
                            List<ProductImage> loadedImages = new ArrayList<>();
                            if (imagesArray != null) {
                                for (int i = 0; i < imagesArray.length(); i++) {
                                    JSONObject imgObj = imagesArray.getJSONObject(i);
                                    // Every field is required: one entry missing a key throws, and
                                    // the catch then discards the whole batch, including entries
                                    // that parsed.
                                    loadedImages.add(new ProductImage(
                                            imgObj.getInt("picture_id"),
                                            imgObj.getInt("product_id"),
                                            imgObj.getString("picture_name"),
                                            imgObj.getInt("is_default"),
                                            imgObj.getString("upload_date")
                                    ));
                                }
                            }
                            Log.d(TAG, "Loaded " + loadedImages.size() + " images from server.");
                            if (productImagesAdapter != null) {
                                productImagesAdapter.updateImageList(loadedImages);
                                // updateImageList replaces the shown images, so the default mark
                                // is applied again afterwards.
                                if (mCurrentDefaultPictureId != -1) {
                                    productImagesAdapter.setDefaultImageSelected(mCurrentDefaultPictureId);
                                }
                            }
                        } else {
                            Toast.makeText(getContext(), jsonResponse.optString("message", "Failed to load images."), Toast.LENGTH_SHORT).show();
                            if (productImagesAdapter != null) {
                                productImagesAdapter.updateImageList(new ArrayList<>());
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON parsing error for product images", e);
                        Toast.makeText(getContext(), "Error parsing image data.", Toast.LENGTH_SHORT).show();
                        if (productImagesAdapter != null) {
                            productImagesAdapter.updateImageList(new ArrayList<>());
                        }
                    }
                },
                error -> {
                    Log.e(TAG, "Volley error loading product images: " + error.toString(), error);
                    handleVolleyError(error, "Error loading product images.");
                    // On any failure the grid is emptied rather than left showing a previous list.
                    if (productImagesAdapter != null) {
                        productImagesAdapter.updateImageList(new ArrayList<>());
                    }
                });
        requestQueue.add(stringRequest);
    }

    private void saveProductChanges() {
        String productName = editTextProductName.getText().toString().trim();
        String productDescription = editTextProductDescription.getText().toString().trim();
        String priceStr = editTextPrice.getText().toString().trim();
        String quantityStr = editTextQuantity.getText().toString().trim();

        // Fields are trimmed first, so input made only of spaces counts as empty.
        if (productName.isEmpty() || productDescription.isEmpty() || priceStr.isEmpty() || quantityStr.isEmpty()) {
            Toast.makeText(getContext(), "Please fill in all fields.", Toast.LENGTH_SHORT).show();
            return;
        }

        double price;
        int quantity;
        try {
            // Example: price "12.5" and quantity "3" both parse. A quantity of "3.0" fails
            // parseInt and shows the format toast, so nothing is sent.
            price = Double.parseDouble(priceStr);
            quantity = Integer.parseInt(quantityStr);
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "Invalid price or quantity format.", Toast.LENGTH_SHORT).show();
            return;
        }

        // These key names are sent exactly as written, and they do not have to match the key names
        // the details response uses.
        JSONObject params = new JSONObject();
        try {
            params.put("product_id", currentProductId);
            params.put("product_name", productName);
            params.put("Product_description", productDescription);
            params.put("Price", price);
            params.put("Quantity", quantity);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating JSON for product update", e);
            Toast.makeText(getContext(), "Error preparing data for update.", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(TAG, "Updating product with data: " + params.toString());
        // Passing a JSONObject makes Volley send it as a JSON request body, unlike the
        // form-encoded StringRequests below.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, API_URL_UPDATE_PRODUCT, params,
                response -> {
                    try {
                        Log.d(TAG, "Update Product Response: " + response.toString());
                        boolean success = response.getBoolean("success");
                        String message = response.optString("message", "Update status unknown.");
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        if (success) {
                            //set result to the fragment manager to notify the previous fragment
                            Bundle result = new Bundle();
                            // The result is set before popping, so the listener in the fragment
                            // underneath receives it once that fragment is started again.
                            result.putBoolean(BUNDLE_KEY_SAVED, true);
                            getParentFragmentManager().setFragmentResult(REQUEST_KEY_PRODUCT_SAVED, result);
                            if (getParentFragmentManager() != null)
                                getParentFragmentManager().popBackStack();
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON parsing error on update response", e);
                        Toast.makeText(getContext(), "Error parsing update response.", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    Log.e(TAG, "Volley error updating product: " + error.toString(), error);
                    handleVolleyError(error, "Error updating product.");
                });
        requestQueue.add(jsonObjectRequest);
    }

    private void openImagePicker() {
        // Opens the gallery on external image content; the chosen URI comes back through the
        // launcher callback registered in onCreate.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickImageLauncher.launch(intent);
    }

    private void uploadImageToServer(Uri imageUri) {
        if (imageUri == null) {
            Toast.makeText(getContext(), "Image URI is null.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (currentProductId == -1) {
            Toast.makeText(getContext(), "Product ID is invalid. Cannot upload image.", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(TAG, "Attempting to upload image: " + imageUri.toString());
        String imageBase64;
        try {
            // The whole image is decoded into a bitmap and then re-encoded below as JPEG at
            // quality 80, so the uploaded bytes are a new encoding, not the original file.
            InputStream inputStream = requireContext().getContentResolver().openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // openInputStream can return null; decodeStream then yields null, which the bitmap
            // check below catches.
            if (inputStream != null) inputStream.close();

            if (bitmap == null) {
                Toast.makeText(getContext(), "Could not decode image.", Toast.LENGTH_SHORT).show();
                return;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            byte[] imageBytes = byteArrayOutputStream.toByteArray();
            // Base64.DEFAULT inserts line breaks into the output; the string is sent as-is as one
            // form field.
            imageBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        } catch (IOException e) {
            Log.e(TAG, "Error converting image to Base64", e);
            Toast.makeText(getContext(), "Error processing image.", Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL_ADD_PRODUCT_IMAGE,
                responseStr -> {
                    try {
                        Log.d(TAG, "Add Image Response: " + responseStr);
                        JSONObject response = new JSONObject(responseStr);
                        boolean success = response.getBoolean("success");
                        String message = response.optString("message", "Upload status unknown.");
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        if (success) {
                            // The list is fetched again, so the new image appears with the id the
                            // server assigned to it.
                            loadProductImages(currentProductId);//reload after successful image upload
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON parsing error on add image response", e);
                        Toast.makeText(getContext(), "Error parsing upload response.", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    Log.e(TAG, "Volley error uploading image: " + error.toString(), error);
                    handleVolleyError(error, "Error uploading image.");
                }) {
            // Volley calls getParams when it builds the body, so MainActivity.userId and the
            // product id are read at send time, not when the request is created.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("product_id", String.valueOf(currentProductId));
                params.put("user_id", String.valueOf(MainActivity.userId));
                params.put("image_data", imageBase64);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void deleteImageFromServer(ProductImage imageToDelete, int position) {
        // A null image or a missing product id stops the call before any request is built.
        if (imageToDelete == null || currentProductId == -1) {
            Toast.makeText(getContext(), "Cannot delete image: Invalid data.", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d(TAG, "Attempting to delete image ID: " + imageToDelete.getPictureId() + " for product ID: " + currentProductId);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL_DELETE_PRODUCT_IMAGE,
                responseStr -> {
                    try {
                        Log.d(TAG, "Delete Image Response: " + responseStr);
                        JSONObject response = new JSONObject(responseStr);
                        boolean success = response.getBoolean("success");
                        String message = response.optString("message", "Delete status unknown.");
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        // The list is fetched again after a successful delete, so the grid shows
                        // exactly what the server now holds.
                        if (success) {
                            //reload images after deletion to reflect changes
                            loadProductImages(currentProductId);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON parsing error on delete image response", e);
                        Toast.makeText(getContext(), "Error parsing delete response.", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    Log.e(TAG, "Volley error deleting image: " + error.toString(), error);
                    handleVolleyError(error, "Error deleting image.");
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("picture_id", String.valueOf(imageToDelete.getPictureId()));
                params.put("product_id", String.valueOf(currentProductId));
                // The stored file name is sent along with both ids.
                params.put("picture_name", imageToDelete.getPictureName());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void callApiToSetDefaultImage(int productId, int pictureId) {
        Log.d(TAG, "Calling API to set default image. Product ID: " + productId + ", Picture ID: " + pictureId);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL_SET_DEFAULT_IMAGE,
                responseStr -> {
                    try {
                        Log.d(TAG, "Set Default Image Response: " + responseStr);
                        JSONObject response = new JSONObject(responseStr);
                        boolean success = response.getBoolean("success");
                        String message = response.optString("message", "Set default status unknown.");
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                        // The default is updated only after the server confirms it; on failure or
                        // a parse error the previous default and its mark stay as they were.
                        if (success) {
                            mCurrentDefaultPictureId = pictureId; // Update current default
                            if (productImagesAdapter != null) {
                                productImagesAdapter.setDefaultImageSelected(pictureId); // Update adapter UI
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON error setting default image: " + e.getMessage(), e);
                        Toast.makeText(getContext(), "Error parsing server response.", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    Log.e(TAG, "Volley error setting default image: " + error.toString(), error);
                    handleVolleyError(error, "Could not set default image.");
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("product_id", String.valueOf(productId));
                params.put("picture_id", String.valueOf(pictureId));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void handleVolleyError(VolleyError error, String defaultMessage) {
        String message = defaultMessage;
        // With an HTTP response, the status code is appended, but a JSON body with "message"
        // replaces the whole text, code included. Example: a 500 with a non-JSON body gives "Error
        // updating product. Status Code: 500". Without a response, for example on a timeout,
        // Volley's own message is used when it has one.
        if (error.networkResponse != null) {
            message += " Status Code: " + error.networkResponse.statusCode;
            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                JSONObject data = new JSONObject(responseBody);
                if (data.has("message")) {
                    message = data.getString("message");
                }
                Log.e(TAG, "Volley Error Data: " + responseBody);
            } catch (Exception e) {
                Log.e(TAG, "Error parsing volley error response data: " + e.getMessage());
            }
        } else if (error.getMessage() != null) {
            message = error.getMessage();
        }
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        Log.e(TAG, "Volley Error: " + error.toString(), error.fillInStackTrace());
    }

    @Override//clear references
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the views lets the details response detect a destroyed view. The image handlers
        // check the nulled adapter instead.
        editTextProductName = null;
        editTextProductDescription = null;
        editTextPrice = null;
        editTextQuantity = null;
        buttonSaveChanges = null;
        buttonAddImage = null;
        recyclerViewProductImages = null;
        productImagesAdapter = null;
    }


    /**
     * Request key under which a successful save publishes its result; the bundle holds
     * BUNDLE_KEY_SAVED set to true.
     */
    public static final String REQUEST_KEY_PRODUCT_SAVED = "productSaved";
    public static final String BUNDLE_KEY_SAVED = "saved";

    /** The queue's dispatcher threads end with the fragment; its view comes and goes meanwhile. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // After stop, this queue no longer processes queued requests, so no further responses
        // reach this fragment.
        if (requestQueue != null) requestQueue.stop();
    }
}
