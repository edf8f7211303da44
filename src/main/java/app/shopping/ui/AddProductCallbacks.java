package app.shopping.ui;

import androidx.activity.result.ActivityResultCallback;

import com.fahd.loulou.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p1.o_2;
import p1.p_2;
import p1.s_2;

/**
 * AddProductFragment callbacks: category and subcategory responses and errors, the camera
 * permission result and the gallery and camera results, selected by kind.
 */
public final class AddProductCallbacks implements p_2, o_2, ActivityResultCallback {
    /**
     * Each interface method switches on kind on its own, and its default catches every other
     * value. The kind must therefore match the callback this instance is registered for.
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
                // Unboxing throws NullPointerException if the result is null.
                boolean isGranted = (Boolean) data;
                if (isGranted) {
                    fragment.openCamera();
                } else {
                    if (fragment.i() != null) {
                        android.widget.Toast.makeText(fragment.i(), R.string.camera_permission_denied, android.widget.Toast.LENGTH_SHORT).show();
                    }
                }
                return;

            case 6: { // gallery
                androidx.activity.result.a_2 result = (androidx.activity.result.a_2) data;

                // Cancelled or failed picks are ignored with no message.
                if (result.a == android.app.Activity.RESULT_OK) {
                    android.content.Intent resultData = result.b;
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
                androidx.activity.result.a_2 cameraResult = (androidx.activity.result.a_2) data;
                if (cameraResult.a == android.app.Activity.RESULT_OK) {
                    // The image is taken from fragment.cameraImageUri, not from the result intent.
                    // A null URI is reported to the user as a processing error.
                    android.net.Uri imageToProcess = fragment.cameraImageUri;
                    if (imageToProcess != null) {
                        fragment.processAndDisplayImage(imageToProcess);
                    } else {
                        android.util.Log.w("AddProductFragment", "cameraLauncher: originalCameraOutputUri is null.");
                        if (fragment.i() != null) {
                            android.widget.Toast.makeText(fragment.i(), R.string.error_processing_camera_image, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public void b(Object data) {
        switch (kind) {
            case 0: { // categories
                JSONArray response = (JSONArray) data;

                ArrayList<CategoryItem> options = fragment.categoryOptions;

                // Responses that arrive while fragment.i() is null or fragment.o() is false are
                // dropped, and the list is left unchanged.
                if (fragment.i() == null || !fragment.o() ) {
                    return;
                }
                // The list is rebuilt in place, with a hint entry of id 0 at index 0. Selecting
                // index 0 afterwards returns the spinner to the hint.
                options.clear();
                String initialHint = fragment.getString(R.string.select_category_hint);
                options.add(new CategoryItem(initialHint, 0));

                // Parsing stops at the first bad entry. Categories added before it are kept.
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        int categoryId = jsonObject.getInt("category_id");
                        String categoryName = jsonObject.getString("category_name");
                        options.add(new CategoryItem(categoryName, categoryId));
                    }
                } catch (JSONException e) {
                    android.util.Log.e("AddProductFragment", "Category parsing error", e);
                }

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

                ArrayList<SubcategoryItem> options = fragment.subcategoryOptions;

                if (fragment.i() == null || !fragment.o() ) {
                    return;
                }
                options.clear();
                String initialHint = fragment.getString(R.string.select_subcategory_hint);
                options.add(new SubcategoryItem(initialHint, 0));

                try {
                    // A missing success key throws JSONException, and then only the hint remains.
                    if (result.getBoolean("success")) {
                        JSONArray subcategories = result.getJSONArray("subcategories");
                        for (int i = 0; i < subcategories.length(); i++) {
                            JSONObject obj = subcategories.getJSONObject(i);
                            int subId = obj.getInt("sub_category_id");
                            String subName = obj.getString("sub_category_name");
                            options.add(new SubcategoryItem(subName, subId));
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
                    // Enabled only when at least one real subcategory follows the hint.
                    fragment.subcategorySpinner.setEnabled(options.size() > 1);
                }
                return;
            }
        }
    }

    @Override
    public void d(s_2 error) {
        switch (kind) {
            case 1: // category error
                if (fragment.i() == null || !fragment.o() ) {
                    return;
                }
                android.util.Log.e("AddProductFragment", "Error loading categories: ", error);
                if (fragment.i() != null) {
                    android.widget.Toast.makeText(fragment.i(), R.string.failed_to_load_categories, android.widget.Toast.LENGTH_SHORT).show();
                }
                return;

            default: // subcategory error
                if (fragment.i() == null || !fragment.o() ) {
                    return;
                }
                android.util.Log.e("AddProductFragment", "Error loading subcategories: ", error);
                if (fragment.i() != null) {
                    android.widget.Toast.makeText(fragment.i(), R.string.failed_to_load_subcategories, android.widget.Toast.LENGTH_SHORT).show();
                }
                // On error, whatever options were last loaded stay in the list, but the spinner is
                // disabled.
                if (fragment.subcategorySpinner != null) {
                    fragment.subcategorySpinner.setEnabled(false);
                }
                return;
        }
    }

}
