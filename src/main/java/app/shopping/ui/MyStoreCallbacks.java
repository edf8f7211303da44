/*
 * Acts for a MyStoreFragment, reading and writing its fields and views directly. A product load
 * refills the fragment's productList and then posts a MyStoreFragmentTask to the UI thread. A
 * storefront reply fills the name, description and image, or falls back to
 * setDefaultStorefrontViews. A picked or captured image is decoded into a bitmap and handed to
 * StorefrontImageTask on a new thread, and the upload replies handled here end in
 * hideUploadProgress. A saved-product fragment result calls loadUserProducts, which leads back to
 * the product response path.
 */
package app.shopping.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.example.shopping02.Product;
import com.fahd.loulou.R;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serves several MyStoreFragment requests, and type selects the handler. Responses: 0 is
 * user products, 4 is storefront upload, anything else is storefront details. Errors: 3 is
 * products, 5 is upload, anything else is storefront details. A request's success and error paths
 * therefore use instances with different type values.
 */
public final class MyStoreCallbacks implements com.android.volley.Response.Listener,

	ProductClickListener, com.android.volley.Response.ErrorListener, androidx.activity.result.ActivityResultCallback,
	androidx.fragment.app.FragmentResultListener {

    /**
     * Picks the branch in both onResponse and onErrorResponse. A value that matches no case falls
     * to the storefront-details default in each.
     */
    public final int type;
    /**
     * The owning screen; every branch reaches its lists, views, URLs and progress UI through this
     * reference.
     */
    public final MyStoreFragment fragment;

    public MyStoreCallbacks(MyStoreFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object response) {
		switch (type) {
			case 0: {
				String result = (String) response;
				// A reply can arrive after the fragment has left the screen. Without this check,
				// later calls such as getString would throw on a detached fragment.
				if (!fragment.isAdded() || fragment.getContext() == null) {
					Log.w("MyStoreFragment", "Fragment not added or context null after products response.");
					break;
				}
				// The preview is capped at 300 characters; a 120-character body is logged whole,
				// and a 2000-character body only up to index 300.
				Log.d("MyStoreFragment", "User products response: " + result.substring(0, Math.min(result.length(), 300)));
				try {
					// Clearing before parsing means a success=false reply or a parse error leaves
					// the list empty rather than showing stale products.
					fragment.productList.clear();
					JSONObject jsonResponse = new JSONObject(result);
					if (jsonResponse.optBoolean("success", false)) {
						JSONArray productsArray = jsonResponse.optJSONArray("products");
						if (productsArray != null) {
							for (int i = 0; i < productsArray.length(); i++) {
								// The required keys (product_id, product_name, user_id, quantity,
								// price) use getX, so one product missing any of them throws and
								// stops the loop. Products added before it stay in the list.
								JSONObject productJson = productsArray.getJSONObject(i);

								// Arguments are positional and must follow Product's constructor
								// order. Counts and the vote status default to 0 and optional
								// strings to "" when absent.
								Product product = new Product(
										productJson.getInt("product_id"),
										productJson.getString("product_name"),
										productJson.optInt("category_id"),
										productJson.optInt("subcategory_id"),
										productJson.optString("product_description"),
										productJson.getInt("user_id"),
										productJson.getInt("quantity"),
										productJson.getDouble("price"),
										productJson.optString("product_date"),
										productJson.optString("image_filename"),

										productJson.optInt("like_count"),
										productJson.optInt("unlike_count"),
										productJson.optInt("share_count"),
										productJson.optInt("view_count"),
										productJson.optInt("currentUserVoteStatus")
								);
								fragment.productList.add(product);
							}
						}

					} else {
						String message = jsonResponse.optString("message", "Failed to load products.");

						Context context = fragment.getContext();
						if (context != null) {
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
						Log.w("MyStoreFragment", "loadUserProducts API call returned success=false. Message: " + message);
					}
				} catch (JSONException e) {
					Log.e("MyStoreFragment", "JSONException in loadUserProducts: " + e.getMessage(), e);

					Context context = fragment.getContext();
					if (context != null) {
						Toast.makeText(context, "Error parsing product data.", Toast.LENGTH_SHORT).show();
					}
				}

				if (fragment.getActivity() != null) {
					// Reached after success, a server failure and a parse error alike, so the
					// code-3 task is posted in each case whenever an activity exists.
					fragment.getActivity().runOnUiThread(new MyStoreFragmentTask(fragment, 3));
				}

				break;
			}
			case 4: {
				String result = (String) response;
				if (!fragment.isAdded() || fragment.getContext() == null) {
					break;
				}
				try {
					JSONObject jsonResponse = new JSONObject(result);
					boolean success = jsonResponse.optBoolean("success", false);
					String message = jsonResponse.optString("message", "Upload process finished.");
					// With a null fallback, optString returns null when the key is absent, which
					// the branch below logs as a missing image_url.
					String newImageUrl = jsonResponse.optString("image_url", null);

					if (success) {
						Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();

						if (newImageUrl != null && fragment.storefrontImage != null && fragment.storesUrl != null) {
							// The server value is appended to the fragment's base URL, so a base
							// of "stores/" and "shop1.jpg" give "stores/shop1.jpg".
							String fullImageUrl = fragment.storesUrl + newImageUrl;

							Context context = fragment.requireContext();
							// Glide shows the default drawable while loading and the error
							// drawable if the fetch fails.
							com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> requestBuilder = com.bumptech.glide.Glide.with(context).load(fullImageUrl).placeholder(R.drawable.ic_store_placeholder_default).error(R.drawable.ic_store_placeholder_error);
							requestBuilder.into(fragment.storefrontImage);
						} else if (newImageUrl == null) {
							Log.w("MyStoreFragment", "Storefront image uploaded successfully, but no new image_url returned.");
						}

					} else {
						Toast.makeText(fragment.getContext(), "Server error: " + message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Log.e("MyStoreFragment", "JSON parsing error on storefront upload response: " + e.getMessage(), e);
					Toast.makeText(fragment.getContext(), "Error parsing server response.", Toast.LENGTH_SHORT).show();
				} finally {
					// In finally, so the upload indicator is hidden whether parsing succeeded or
					// threw.
					fragment.hideUploadProgress();
				}
				break;
			}
			default: {
				String result = (String) response;
				if (fragment.isAdded() && fragment.getContext() != null) {
					Log.d("MyStoreFragment", "Storefront Details Response: " + result);
					try {
						JSONObject jsonResponse = new JSONObject(result);
						if (jsonResponse.optBoolean("success", false)) {

							// optString returns "" for a missing key, so the emptiness checks
							// below treat absent fields as empty. The "null" comparisons catch
							// fields the server sent as JSON null, which come back as that text.
							String apiStorefrontName = jsonResponse.optString("storefront_name");
							String apiStoreDescription = jsonResponse.optString("store_description");
							String apiStorefrontImageUrl = jsonResponse.optString("storefront_image_url");

							Log.d("MyStoreFragment", "API Response Values: " +
									"storeName='" + apiStorefrontName + "', " +
									"storeDescription='" + apiStoreDescription + "', " +
									"imageName='" + apiStorefrontImageUrl + "'");

							// A store counts as new only when all three fields are empty. If any
							// one is present, the per-field path below fills each missing field
							// with its own default.
							if (apiStorefrontName.isEmpty() && apiStoreDescription.isEmpty() && (apiStorefrontImageUrl == null || apiStorefrontImageUrl.isEmpty() || "null".equalsIgnoreCase(apiStorefrontImageUrl))) {
								Log.d("MyStoreFragment", "Storefront data is completely empty. Setting defaults for new user.");
								fragment.setDefaultStorefrontViews(fragment.getString(R.string.welcome_new_store_owner_prompt));
							} else {
								if (fragment.storeNameText != null) {

									if (apiStorefrontName.isEmpty() || "null".equalsIgnoreCase(apiStorefrontName)) {
										// An empty or "null" name becomes the default store name,
										// so the title view never shows a blank or literal "null".
										apiStorefrontName = fragment.getString(R.string.default_store_name);
									}
									Log.d("MyStoreFragment", "Setting Name (from API or default): '"+ apiStorefrontName+ "'");
									fragment.storeNameText.setText(apiStorefrontName);
								}

								if (fragment.storeDescriptionText != null) {

									if (apiStoreDescription.isEmpty() || "null".equalsIgnoreCase(apiStoreDescription)) {
										apiStoreDescription = fragment.getString(R.string.welcome_new_store_owner_prompt);
									}
									Log.d("MyStoreFragment", "Setting Description (from API or default): '"+ apiStoreDescription + "'");
									fragment.storeDescriptionText.setText(apiStoreDescription);
								}

								if (fragment.storefrontImage != null) {
									// A remote image loads only with a usable name and a non-empty
									// base URL. Otherwise the placeholder drawable is loaded
									// explicitly, so the view shows it rather than whatever it
									// held before.
									if (apiStorefrontImageUrl != null && !apiStorefrontImageUrl.isEmpty() && !"null".equalsIgnoreCase(apiStorefrontImageUrl) && fragment.storesUrl != null && !fragment.storesUrl.isEmpty()) {
										String fullImageUrl = fragment.storesUrl + apiStorefrontImageUrl;
										Log.d("MyStoreFragment", "Loading storefront image with Glide: " + fullImageUrl);

										Context context = fragment.requireContext();
										com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> requestBuilder = com.bumptech.glide.Glide.with(context).load(fullImageUrl)
												.placeholder(R.drawable.ic_store_placeholder_default)
												.error(R.drawable.ic_store_placeholder_error);
										requestBuilder.into(fragment.storefrontImage);
									} else {
										Log.w("MyStoreFragment", "Storefront image name is null, empty, the string 'null', or base URL is invalid. Setting placeholder. imageName was: '" + apiStorefrontImageUrl + "'");

										Context context = fragment.requireContext();
										com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> requestBuilder = com.bumptech.glide.Glide.with(context).load(R.drawable.ic_store_placeholder_default);
										requestBuilder.into(fragment.storefrontImage);
									}
								}
							}
						} else {
							// On success=false, the server's message, or the not-set-up string
							// when none is sent, becomes the text of the default views.
							String message = jsonResponse.optString("message", fragment.getString(R.string.store_not_setup_message));
							Log.w("MyStoreFragment", "Failed to load storefront details (success=false): " + message);
							fragment.setDefaultStorefrontViews(message);
						}
					} catch (JSONException e) {
						Log.e("MyStoreFragment", "JSONException parsing storefront details: " + e.getMessage());
						// A malformed body also ends in the default views, with the loading-error
						// string.
						fragment.setDefaultStorefrontViews(fragment.getString(R.string.error_loading_store_details));
					}
				}
			}
		}
	}

    @Override
    public void onProductClick(Product product) {
        // Opens EditProductFragment for the clicked product, passes its id under "product_id" and
        // replaces the shared fragmentContainer. The transaction goes on the back stack as
        // "MyStoreToEditProduct", so Back returns to the store screen.
        Log.d("MyStoreFragment", "Product clicked in MyStore: " + product.getProductName() + " (ID: " + product.getProductId() + ")");
        MyStoreFragment currentFragment = this.fragment;


        // getParentFragmentManager throws when the fragment is not attached, so navigation only
        // happens after this check.
        if (currentFragment.isAdded() && currentFragment.getContext() != null) {
             androidx.fragment.app.FragmentManager parentFragmentManager = currentFragment.getParentFragmentManager();

            int productId = product.getProductId();

            // This local named fragment hides the field of the same name inside the block; the
            // store fragment is reached through currentFragment.
            EditProductFragment fragment = new EditProductFragment();

             Bundle args = new Bundle();
             args.putInt("product_id", productId);

              fragment.setArguments(args);

             androidx.fragment.app.FragmentTransaction transaction = parentFragmentManager.beginTransaction();
             transaction.replace(R.id.fragmentContainer, fragment, null);
             transaction.addToBackStack("MyStoreToEditProduct");
             transaction.commit();

        } else {
             Log.e("MyStoreFragment", "Cannot navigate to EditProductFragment: Fragment not added, context is null, or FragmentManager is null.");

             Context context = currentFragment.getContext();
             if (context != null) {
                  Toast.makeText(context, "Error: Could not open product editor.", Toast.LENGTH_SHORT).show();
             }
        }
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
		switch (type) {
			case 3: {
				// Failure of the product load: the user sees the helper's message in a long toast,
				// then the code-0 task is posted instead of the code-3 task used on success.
				if (!fragment.isAdded() || fragment.getContext() == null) {
					break;
				}
				String errorMessage = com.example.shopping02.VolleyErrorHelper.getMessage(error, fragment.getContext());
				Log.e("MyStoreFragment", "Volley error in loadUserProducts: " + errorMessage, error);

				Context context = fragment.getContext();
				if (context != null) {
					Toast.makeText(fragment.getContext(), "Error loading products: " + errorMessage, Toast.LENGTH_LONG).show();
				}

				if (fragment.getActivity() != null) {
					fragment.getActivity().runOnUiThread(new MyStoreFragmentTask(fragment, 0));
				}

				break;
			}
			case 5: {
				if (!fragment.isAdded() || fragment.getContext() == null) {
					break;
				}
				String errorMessage = com.example.shopping02.VolleyErrorHelper.getMessage(error, fragment.getContext());
				Log.e("MyStoreFragment", "Storefront upload Volley error: " + errorMessage, error);
				// Hiding the progress here removes the indicator that onActivityResult showed
				// before the upload started.
				Toast.makeText(fragment.getContext(), "Upload failed: " + errorMessage, Toast.LENGTH_LONG).show();
				fragment.hideUploadProgress();
				break;
			}
			default: {
				if (fragment.isAdded() && fragment.getContext() != null) {
					Log.e("MyStoreFragment", "Volley error loading storefront details: " + com.example.shopping02.VolleyErrorHelper.getMessage(error, fragment.getContext()));
					// Any other failure, meaning storefront details, shows the default views with
					// the could-not-connect text instead of leaving earlier content.
					String msgFromRes = fragment.getString(R.string.could_not_connect_to_server);
					fragment.setDefaultStorefrontViews(msgFromRes);
				}
			}
		}
	}

	@Override
	public void onActivityResult(Object output) {
		// The launcher delivers an ActivityResult; the check below makes sure the fragment can
		// still show toasts and start work.
		androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) output;

		if (!fragment.isAdded() || fragment.getContext() == null) {
			Log.w("MyStoreFragment", "Launcher result: Fragment not added or context null.");
			return;
		}

		int resultCode = result.getResultCode();
		Log.d("MyStoreFragment", "ActivityResult received. Result Code: " + resultCode);

		if (resultCode == Activity.RESULT_OK) {
			Uri imageUri = null;
			Intent data = result.getData();

			// The camera writes to the file it was given and returns no data URI.
			if ((data == null || data.getData() == null) && fragment.cameraPhotoUri != null) {
				// A gallery pick carries a data URI and takes the next branch. Only when none is
				// returned does the saved camera file URI apply.
				imageUri = fragment.cameraPhotoUri;
			} else if (data != null && data.getData() != null) {
				imageUri = data.getData();
				Log.d("MyStoreFragment", "Image URI from gallery: " + imageUri);
			}
			else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
				Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
				Log.w("MyStoreFragment", "Camera returned thumbnail. Processing low-resolution image.");
				if (thumbnail != null) {
					fragment.showUploadProgress("Processing thumbnail...", true);
					fragment.uploadImage(thumbnail);
				} else {
					Log.e("MyStoreFragment", "Thumbnail from camera data is null.");
				}
				return;
			}


			if (imageUri != null) {
				Bitmap bitmap = null;
				try {
					if (fragment.getActivity() != null && fragment.getActivity().getContentResolver() != null) {
						// The full image is decoded through the content resolver. Further work on
						// the bitmap runs in StorefrontImageTask on a new thread, off the UI
						// thread.
						bitmap = MediaStore.Images.Media.getBitmap(fragment.requireActivity().getContentResolver(), imageUri);
						if (bitmap != null) {
							Log.d("MyStoreFragment", "Bitmap created successfully from URI: " + imageUri);
							fragment.showUploadProgress("Preparing image...", true);
							new Thread(new StorefrontImageTask(fragment, bitmap, 0)).start();
						} else {
							Log.e("MyStoreFragment", "Failed to load bitmap from URI: " + imageUri);
							Toast.makeText(fragment.getContext(), "Failed to load image.", Toast.LENGTH_SHORT).show();
						}
					} else {
						Log.e("MyStoreFragment", "Cannot access content resolver or activity is null.");
						Toast.makeText(fragment.getContext(), "Error accessing image data.", Toast.LENGTH_SHORT).show();
					}
				} catch (IOException e) {
					Log.e("MyStoreFragment", "IOException processing selected image: " + e.getMessage(), e);
					Toast.makeText(fragment.getContext(), "Failed to process image.", Toast.LENGTH_SHORT).show();
					// Hiding the progress here clears any indicator that may have been shown
					// before the failure.
					fragment.hideUploadProgress();
				} catch (SecurityException e) {
					Log.e("MyStoreFragment", "SecurityException processing selected image: " + e.getMessage(), e);
					Toast.makeText(fragment.getContext(), "Permission denied for image.", Toast.LENGTH_SHORT).show();
					fragment.hideUploadProgress();
				}
			} else if (resultCode == Activity.RESULT_OK) {
				// Reached when RESULT_OK came with no data URI, no camera file and no thumbnail.
				Log.w("MyStoreFragment", "Image URI is null after Activity.RESULT_OK and not a thumbnail case.");
				Toast.makeText(fragment.getContext(), "Failed to retrieve image.", Toast.LENGTH_SHORT).show();
			}

			// Clearing after each handled result keeps a later gallery result with no data from
			// being taken for an old camera file.
			fragment.cameraPhotoUri = null;
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled capture also drops the pending camera URI for the same reason.
			fragment.cameraPhotoUri = null;
			Log.d("MyStoreFragment", "Image selection/capture cancelled by user.");
		} else {
			Log.w("MyStoreFragment", "Image selection/capture failed. Result code: " + resultCode);
			Toast.makeText(fragment.getContext(), "Failed to get image.", Toast.LENGTH_SHORT).show();
		}
	}
    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        // Delegates to onProductSaved, so the same reload logic can also be called directly.
        onProductSaved(requestKey, result);
    }

    public void onProductSaved(String requestKey, Bundle result) {
      // Only an explicit saved=true reloads; a missing key defaults to false and changes nothing.
      boolean saved = result.getBoolean("saved", false);
      if (saved) {
        Log.d("MyStoreFragment", "Product saved result received. Reloading user products.");

        fragment.loadUserProducts();
      }
    }
}
