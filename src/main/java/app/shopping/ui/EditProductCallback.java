/*
 * Handles the asynchronous results of the product editing screen: an image picker's activity
 * result and the success and error callbacks of its Volley requests. Each instance is built for
 * one request with an integer type that picks the branch to run. In onResponse, 9 is the product
 * update, 7 the image list, 2 the product details, 5 an image delete, and any other type an image
 * upload. In onErrorResponse, 8, 6, 3, 4 and 1 each pick their own message, and any other type
 * reports a failed update. A picked image is compressed, Base64 encoded and posted, and a
 * successful upload or delete asks the fragment to reload its images.
 */
package app.shopping.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three interfaces are implemented raw, so every callback receives Object and casts it by
 * type. Pairing a type with the wrong request kind fails with a ClassCastException:
 * JsonObjectRequest delivers a JSONObject and StringRequest delivers a String.
 */
public final class EditProductCallback implements ActivityResultCallback, Response.ErrorListener, Response.Listener {

	public final EditProductFragment fragment;
	public final int type;

	public EditProductCallback(EditProductFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
    public void onActivityResult(Object o) {
        ActivityResult result = (ActivityResult) o;
        int resultCode = result.getResultCode();
        Intent imageReturnedIntent = result.getData();
        EditProductFragment fragment = this.fragment;
        // A cancelled picker gives a result code other than RESULT_OK, and a result without an
        // Intent or URI falls to the same "No image selected" toast.
        if (resultCode == Activity.RESULT_OK && imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
            Uri imageUri = imageReturnedIntent.getData();
            if (imageUri != null) {
                // A productId of -1 is treated as no product. The upload sends the id along with
                // the image, so nothing is read or posted without one.
                if (fragment.productId != -1) {
                    Log.d("EditProductFragment", "Attempting to upload image: " + imageUri.toString());

                    String base64Image;
                    try {
                        // openInputStream can throw FileNotFoundException, which is an
                        // IOException, so it lands in the catch below with the generic error
                        // toast.
                        InputStream imageStream = fragment.requireActivity().getContentResolver().openInputStream(imageUri);
                        // decodeStream returns null rather than throwing when the bytes are not an
                        // image Android can decode; the null check below turns that into its own
                        // message.
                        Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        if (imageStream != null) imageStream.close();

                        if (selectedImage == null) {
                            Toast.makeText(fragment.getContext(), "Could not decode image.", android.widget.Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Whatever the source format, the upload is re-encoded as JPEG at quality
                        // 80, which drops any transparency and usually shrinks photos.
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // Compressing to 80% JPEG quality
                        selectedImage.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        // Base64 grows the payload by a third, so a 3000-byte JPEG becomes 4000
                        // characters. DEFAULT also inserts line breaks, and all of it goes into
                        // the form body.
                        base64Image = Base64.encodeToString(byteArray, Base64.DEFAULT);

                    } catch (IOException e) {
                        Log.e("EditProductFragment", "Error converting image to Base64", e);
                        Toast.makeText(fragment.getContext(), "Error processing image.", android.widget.Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Mode 0 makes EditProductRequest.getParams send product_id, user_id and this
                    // string as image_data. Success type 13 matches no case in onResponse and so
                    // reaches the upload handler in default, while error type 1 reports an upload
                    // failure.
                    EditProductRequest addImageRequest = new EditProductRequest(fragment,
                    		fragment.addImageUrl, // URL for adding an image
                            new EditProductCallback(fragment, 13), // Success callback
                            new EditProductCallback(fragment, 1), // Error callback
                            base64Image, // Base64 encoded image string
                            0
                    );
                    // Volley runs the request off the main thread and delivers the chosen callback
                    // back on it, so the branches below may touch views.
                    fragment.requestQueue.add(addImageRequest);

                } else {
                	android.widget.Toast.makeText(fragment.getContext(), "Product ID is invalid. Cannot upload image.", android.widget.Toast.LENGTH_SHORT).show();
                }
            } else {
            	android.widget.Toast.makeText(fragment.getContext(), "Image URI is null.", android.widget.Toast.LENGTH_SHORT).show();
            }
        } else {
        	android.widget.Toast.makeText(fragment.getContext(), "No image selected", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

	@Override
    public void onResponse(Object o) {
        switch (type) {
            case 9:
                // The update is sent as a JsonObjectRequest, so this branch receives an already
                // parsed JSONObject instead of a string.
                JSONObject updateResponse = (JSONObject) o;
                EditProductFragment fragment = this.fragment;
                try {
                	Log.d("EditProductFragment", "Update Product Response: " + updateResponse.toString());
                	// getBoolean throws when "success" is missing, so such a reply ends in the
                	// parse error toast and the screen stays open.
                	boolean success = updateResponse.getBoolean("success");
                	String message = updateResponse.optString("message", "Update status unknown.");
                	// The server's message is shown on both outcomes, with a fallback text when
                	// the server sends none.
                	android.widget.Toast.makeText(fragment.getContext(), message,
                			android.widget.Toast.LENGTH_SHORT).show();
                	if (success) {
                		Bundle result = new Bundle();
						result.putBoolean("saved", true);

						// The result is published before the back stack is popped, so it is stored
						// under the "productSaved" key for whichever screen listens for it.
						fragment.getParentFragmentManager().setFragmentResult("productSaved", result);
                		fragment.getParentFragmentManager();
                		FragmentManager fragmentManager = fragment.getParentFragmentManager();
        				// Popping closes this editor only after a confirmed save; a failed save
        				// keeps the user's input on screen.
        				fragmentManager.popBackStack();
                	}
                } catch (JSONException e) {
                	Log.e("EditProductFragment", "JSON parsing error on update response", e);
                	android.widget.Toast.makeText(fragment.getContext(), "Error parsing update response.",
                			android.widget.Toast.LENGTH_SHORT).show();
                }
                break;
            case 7:
                fragment = this.fragment;
                // The image list comes from a StringRequest, so the raw body is parsed here and a
                // non-JSON reply goes to the catch.
                String postResponse = (String) o;
                Log.d("EditProductFragment", "Product Images Response: " + postResponse);
    	
    	        try {
    	        	JSONObject response = new JSONObject(postResponse);
	    	        // A reply with success false shows the server message and empties the adapter,
	    	        // so images from an earlier load do not stay visible.
	    	        if (response.getBoolean("success")) {
	    	            JSONArray imagesArray = response.optJSONArray("images");
	    	            List<ProductImage> productImagesList = new ArrayList<>();
    	
    	                if (imagesArray != null) {
    	                    for (int i = 0; i < imagesArray.length(); i++) {
    	                        JSONObject imageObj = imagesArray.getJSONObject(i);
    	                        // Every key is read with a throwing getter. One image missing any
    	                        // of these five fields aborts the whole loop, and the catch then
    	                        // clears the adapter instead of showing a partial list.
    	                        int pictureId = imageObj.getInt("picture_id");
    	                        int productId = imageObj.getInt("product_id");
    	                        String pictureName = imageObj.getString("picture_name");
    	                        int isDefault = imageObj.getInt("is_default");
    	                        String uploadDate = imageObj.getString("upload_date");
    	
    	                        ProductImage productImage = new ProductImage();
    	                        productImage.pictureId = pictureId;
    	                        productImage.productId = productId;
    	                        productImage.pictureName = pictureName;
    	                        productImage.isDefault = isDefault;
    	                        productImage.uploadDate = uploadDate;
    	                        productImagesList.add(productImage);
    	                    }
    	                }
    	                Log.d("EditProductFragment", "Loaded " + productImagesList.size() + " images from server.");
    	                // The default id is applied only after the new list is in the adapter.
    	                // Together with the check in the details branch, this covers both arrival
    	                // orders: when details arrive first they store defaultPictureId for this
    	                // branch to apply, and when images arrive first the details branch applies
    	                // it directly.
    	                if (fragment.imagesAdapter != null) {
    	                    fragment.imagesAdapter.updateImages(productImagesList);
    	                    // Now that the images are loaded, set the default image
    	                    if (fragment.defaultPictureId != -1) {
    	                    	fragment.imagesAdapter.setDefaultImageId(fragment.defaultPictureId);
    	                    }
    	                }
	    	        } else {
    	                String message = response.optString("message", "Failed to load images.");
    	                Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
    	                if (fragment.imagesAdapter != null) {
    	                	fragment.imagesAdapter.updateImages(new ArrayList<>()); // Clear adapter
    	                }
	    	        }
    	        } catch (JSONException e) {
    	            Log.e("EditProductFragment", "JSON parsing error for product images", e);
    	            Toast.makeText(fragment.getContext(), "Error parsing image data.",
    	            		Toast.LENGTH_SHORT).show();
    	            if (fragment.imagesAdapter != null) {
    	            	fragment.imagesAdapter.updateImages(new ArrayList<>()); // Clear adapter
    	            }
    	        }
                break;
            case 2:
                JSONObject productDetailsResponse = (JSONObject) o;
                fragment = this.fragment;
                // The user left before the answer came: the view's fields are already null.
                if (fragment.nameInput == null) break;
                try {
                	Log.d("EditProductFragment", "Product Details Response: "
                			+ productDetailsResponse.toString());
                	// Only a reply whose "error" key is false and that carries a "product" object
                	// fills the form. Error true, a missing "error" key or a missing product each
                	// show a toast and leave the fields as they were.
                	if (productDetailsResponse.has("error")) {
                		if (!productDetailsResponse.getBoolean("error")) {
                			if (productDetailsResponse.has("product")) {
                				JSONObject product = productDetailsResponse.getJSONObject("product");
                				Log.d("EditProductFragment", "Fetched product details successfully.");
                				// optString and optInt fall back to "" and 0 for missing keys, so
                				// an incomplete product blanks those fields instead of failing.
                				fragment.nameInput.setText(product.optString("product_name"));
                				fragment.descriptionInput.setText(product.optString("product_description"));
                				// String.valueOf on a double always shows a decimal part: a price
                				// of 10 becomes "10.0" and 12.5 stays "12.5". A missing price
                				// gives NaN, which shows as "NaN".
                				fragment.priceInput.setText(String.valueOf(product.optDouble("price")));
                				fragment.quantityInput.setText(
                						String.valueOf(product.optInt("quantity")));
                				// The value stays -1 when the product has no default_picture_id,
                				// and both this branch and the image branch take -1 as nothing to
                				// mark.
                				fragment.defaultPictureId = product.optInt("default_picture_id", -1);
                				Log.d("EditProductFragment",
                						"Fetched default_picture_id from product details (if available in this endpoint): "
                								+ fragment.defaultPictureId);
                				// The item count check skips marking when the images have not
                				// loaded yet; the image branch applies the stored id once they
                				// arrive.
                				if (fragment.imagesAdapter != null
                						&& fragment.defaultPictureId != -1
                						&& fragment.imagesAdapter.getItemCount() > 0) {
                					fragment.imagesAdapter.setDefaultImageId(fragment.defaultPictureId);
                				}
                			} else {
                				Log.e("EditProductFragment", "Product object missing in successful response.");
                				android.widget.Toast.makeText(fragment.getContext(),
                						"Product data is incomplete.", android.widget.Toast.LENGTH_SHORT).show();
                			}
                		} else {
                			String message = productDetailsResponse.optString("message",
                					"Failed to load product details.");
                			android.widget.Toast.makeText(fragment.getContext(), message,
                					android.widget.Toast.LENGTH_SHORT).show();
                			Log.e("EditProductFragment", "API indicated an error: " + message);
                		}
                	} else {
                		// A reply without the "error" key is treated as malformed, though its
                		// message is still shown when present.
                		String message = productDetailsResponse.optString("message",
                				"Malformed response from server (missing 'error' key).");
                		android.widget.Toast.makeText(fragment.getContext(), message,
                				android.widget.Toast.LENGTH_SHORT).show();
                		Log.e("EditProductFragment", "API response missing 'error' key. Message: " + message);
                	}
                } catch (JSONException e) {
                	Log.e("EditProductFragment", "JSON parsing error for product details", e);
                	android.widget.Toast.makeText(fragment.getContext(), "Error parsing product data.",
                			android.widget.Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                fragment = this.fragment;
                postResponse = (String) o;
                try {
                	Log.d("EditProductFragment", "Delete Image Response: " + postResponse);
                	JSONObject response = new JSONObject(postResponse);
                	boolean success = response.getBoolean("success");
                	String message = response.optString("message", "Delete status unknown.");
                	android.widget.Toast.makeText(fragment.getContext(), message, android.widget.Toast.LENGTH_SHORT).show();
                	// A successful delete reloads the whole list from the server rather than
                	// removing the item locally, so the adapter matches what the server returns.
                	if (success) {
                		// Reload images on success
                		fragment.loadProductImages(fragment.productId);
                	}
                } catch (JSONException e) {
                	Log.e("EditProductFragment", "JSON parsing error on delete image response", e);
                	android.widget.Toast.makeText(fragment.getContext(), "Error parsing delete response.", android.widget.Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Any type not matched above, such as 13 from the upload in onActivityResult, is
                // handled as an image upload reply and must therefore come from a StringRequest.
                postResponse = (String) o;
                fragment = this.fragment;
                try {
                	Log.d("EditProductFragment", "Add Image Response: " + postResponse);
                	JSONObject response = new JSONObject(postResponse);
                	boolean success = response.getBoolean("success");
                	String message = response.optString("message", "Upload status unknown.");
                	android.widget.Toast.makeText(fragment.getContext(), message,
                			android.widget.Toast.LENGTH_SHORT).show();
                	if (success) {
                		// On success the image list is reloaded so the new picture appears; on
                		// failure only the server's message is shown.
                		fragment.loadProductImages(fragment.productId);
                	}
                } catch (JSONException e) {
                	Log.e("EditProductFragment", "JSON parsing error on add image response", e);
                	android.widget.Toast.makeText(fragment.getContext(), "Error parsing upload response.",
                			android.widget.Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

	@Override
    public void onErrorResponse(VolleyError error) {
        // The default label sits between the cases, but every case ends in break, so its position
        // changes nothing. It catches type 10 from the update request and any other unmatched
        // type.
        switch (type) {
            case 8:
        		Log.e("EditProductFragment", "Volley error loading product images: " + error.toString(), error);
                EditProductFragment fragment = this.fragment;
				fragment.showVolleyError(error, "Error loading product images.");
                if (fragment.imagesAdapter != null) {
                	// Clearing the adapter after a failed load keeps images from an earlier load
                	// off the screen.
                	fragment.imagesAdapter.updateImages(new ArrayList<>()); // Clear adapter
                }
                break;
            case 6:
        		Log.e("EditProductFragment", "Volley error deleting image: " + error.toString(), error);
                fragment = this.fragment;
				fragment.showVolleyError(error, "Error deleting image.");
                break;
            default:
        		Log.e("EditProductFragment", "Volley error updating product: " + error.toString(), error);
                fragment = this.fragment;
				fragment.showVolleyError(error, "Error updating product.");
                break;
            case 3:
        		Log.e("EditProductFragment", "Volley error loading product details: " + error.toString(), error);
                fragment = this.fragment;
				fragment.showVolleyError(error, "Error loading product details.");
                break;
            case 4:
            	Log.e("EditProductFragment", "Volley error setting default image: " + error.toString(), error);
                fragment = this.fragment;
                fragment.showVolleyError(error, "Could not set default image.");
                break;
            // Type 1 comes from the upload request built in onActivityResult.
            case 1:
                fragment = this.fragment;
                Log.e("EditProductFragment", "Volley error uploading image: " + error.toString(), error);
                fragment.showVolleyError(error, "Error uploading image.");
                break;
        }
    }
}
