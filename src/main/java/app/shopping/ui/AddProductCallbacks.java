/*
 * Routes the asynchronous results of the product-adding screen into one class, choosing the branch
 * by kind. Volley responses and errors refill, or report failures for, the fragment's category and
 * subcategory choices. Activity results handle the camera permission and images taken from the
 * gallery or the camera. Every network branch first checks that the fragment still has a context
 * and is added before touching its option lists, adapters and spinners. The image branches pass a
 * Uri to fragment.processAndDisplayImage.
 */
package app.shopping.ui;

import androidx.activity.result.ActivityResultCallback;

import com.fahd.loulou.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

/**
 * AddProductFragment callbacks: category and subcategory responses and errors, the camera
 * permission result and the gallery and camera results, selected by kind.
 */
public final class AddProductCallbacks implements Listener, ErrorListener, ActivityResultCallback {
    /**
     * Selects the branch in each callback method: 5, 6 or anything else in onActivityResult; 0 or
     * anything else in onResponse; 1 or anything else in onErrorResponse. So a kind meant for one
     * method falls into a default branch in the others.
     */
    public final int kind;
    public final AddProductFragment fragment;

    public AddProductCallbacks(AddProductFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(Object data) {
        switch (kind) {
            case 5: // camera permission
                // data is the Boolean the permission request delivers. On a grant the camera opens
                // at once; otherwise a toast is shown, but only if the fragment still has a
                // context.
                boolean isGranted = (Boolean) data;
                if (isGranted) {
                    fragment.openCamera();
                } else {
                    if (fragment.getContext() != null) {
                        android.widget.Toast.makeText(fragment.getContext(), R.string.camera_permission_denied, android.widget.Toast.LENGTH_SHORT).show();
                    }
                }
                return;

            case 6: { // gallery
                androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) data;

                // Only a RESULT_OK result that carries both an Intent and a Uri reaches
                // processing; a cancelled pick or an empty result is ignored without a message.
                if (result.getResultCode() == android.app.Activity.RESULT_OK) {
                    android.content.Intent resultData = result.getData();
                    if (resultData != null) {
                        android.net.Uri selectedImageUri = resultData.getData();
                        if (selectedImageUri != null) {
                            fragment.processAndDisplayImage(selectedImageUri);
                        }
                    }
                }
                return;
            }

            default: { // camera
                androidx.activity.result.ActivityResult cameraResult = (androidx.activity.result.ActivityResult) data;
                if (cameraResult.getResultCode() == android.app.Activity.RESULT_OK) {
                    // The image is not read from the result but from fragment.cameraImageUri,
                    // which must be set before the camera is launched. A null value leads to a
                    // warning log and an error toast instead.
                    android.net.Uri imageToProcess = fragment.cameraImageUri;
                    if (imageToProcess != null) {
                        fragment.processAndDisplayImage(imageToProcess);
                    } else {
                        android.util.Log.w("AddProductFragment", "cameraLauncher: originalCameraOutputUri is null.");
                        if (fragment.getContext() != null) {
                            android.widget.Toast.makeText(fragment.getContext(), R.string.error_processing_camera_image, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onResponse(Object data) {
        switch (kind) {
            case 0: { // categories
                JSONArray response = (JSONArray) data;

                // options refers to the fragment's own list, so the clear and add calls below
                // change the fragment's data directly.
                ArrayList<NamedItem> options = fragment.categoryOptions;

                // Responses that arrive while fragment.getContext() is null or fragment.isAdded() is false are
                // dropped, and the list is left unchanged.
                if (fragment.getContext() == null || !fragment.isAdded() ) {
                    return;
                }
                // The list is rebuilt from scratch with a hint entry of id 0 in first place, so id
                // 0 marks "nothing chosen". For example, two categories give three entries.
                options.clear();
                String initialHint = fragment.getString(R.string.select_category_hint);
                options.add(new NamedItem(initialHint, 0));

                try {
                    // A JSONException stops the loop but keeps the entries added so far: a bad
                    // third element leaves the hint plus the first two categories.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        int categoryId = jsonObject.getInt("category_id");
                        String categoryName = jsonObject.getString("category_name");
                        options.add(new NamedItem(categoryName, categoryId));
                    }
                } catch (JSONException e) {
                    android.util.Log.e("AddProductFragment", "Category parsing error", e);
                }

                // The adapter is notified after the rebuild, and the spinner is reset to the hint,
                // because the old selection index may no longer point at the same item.
                if (fragment.categoryAdapter != null) {
                    fragment.categoryAdapter.notifyDataSetChanged();
                }
                if (fragment.categorySpinner != null && fragment.categorySpinner.getAdapter() != null && fragment.categorySpinner.getCount() > 0) {
                    fragment.categorySpinner.setSelection(0);
                }
                return;
            }

            default: { // subcategories
                JSONObject result = (JSONObject) data;

                ArrayList<NamedItem> options = fragment.subcategoryOptions;

                if (fragment.getContext() == null || !fragment.isAdded() ) {
                    return;
                }
                // Same rebuild as for categories: the hint with id 0 comes first, then one entry
                // per subcategory.
                options.clear();
                String initialHint = fragment.getString(R.string.select_subcategory_hint);
                options.add(new NamedItem(initialHint, 0));

                try {
                    // A missing success key throws and is caught, so the list keeps only the hint.
                    // A success of false logs the server's message instead.
                    if (result.getBoolean("success")) {
                        JSONArray subcategories = result.getJSONArray("subcategories");
                        for (int i = 0; i < subcategories.length(); i++) {
                            JSONObject obj = subcategories.getJSONObject(i);
                            int subId = obj.getInt("sub_category_id");
                            String subName = obj.getString("sub_category_name");
                            options.add(new NamedItem(subName, subId));
                        }
                    } else {
                        android.util.Log.w("AddProductFragment", "Load subcategories API error: " + result.optString("message"));
                    }
                } catch (JSONException e) {
                    android.util.Log.e("AddProductFragment", "SubCategory parsing error", e);
                }

                if (fragment.subcategoryAdapter != null) {
                    fragment.subcategoryAdapter.notifyDataSetChanged();
                }
                if (fragment.subcategorySpinner != null && fragment.subcategorySpinner.getAdapter() != null && fragment.subcategorySpinner.getCount() > 0) {
                    fragment.subcategorySpinner.setSelection(0);
                    // The spinner is enabled only when at least one real subcategory follows the
                    // hint, that is, when size is above 1.
                    fragment.subcategorySpinner.setEnabled(options.size() > 1);
                }
                return;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 1: // category error
                // Errors that arrive after the fragment is detached are dropped without a log or a
                // toast.
                if (fragment.getContext() == null || !fragment.isAdded() ) {
                    return;
                }
                android.util.Log.e("AddProductFragment", "Error loading categories: ", error);
                if (fragment.getContext() != null) {
                    android.widget.Toast.makeText(fragment.getContext(), R.string.failed_to_load_categories, android.widget.Toast.LENGTH_SHORT).show();
                }
                return;

            default: // subcategory error
                if (fragment.getContext() == null || !fragment.isAdded() ) {
                    return;
                }
                android.util.Log.e("AddProductFragment", "Error loading subcategories: ", error);
                if (fragment.getContext() != null) {
                    android.widget.Toast.makeText(fragment.getContext(), R.string.failed_to_load_subcategories, android.widget.Toast.LENGTH_SHORT).show();
                }
                // On a subcategory failure the spinner is disabled, but its list and selection are
                // left as they were.
                if (fragment.subcategorySpinner != null) {
                    fragment.subcategorySpinner.setEnabled(false);
                }
                return;
        }
    }

}
