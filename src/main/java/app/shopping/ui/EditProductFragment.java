package app.shopping.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fahd.loulou.R;

import java.util.ArrayList;

import org.json.JSONObject;

import p1.NetworkResponse;
import p1.RequestQueue;
import p1.VolleyError;
import q1.StringRequest;

/**
 * Screen for editing an existing product. It reads a "product_id" int from f, and when none is
 * found it issues no requests and shows an error toast instead.
 */
public class EditProductFragment extends Fragment {

    // --- Fields ---
    public EditText nameInput, descriptionInput, priceInput, quantityInput;
    public Button saveButton, addImageButton;
    public RecyclerView imagesRecycler;
    public ProductImagesAdapter imagesAdapter;
    public RequestQueue requestQueue;

    /**
     * -1 means no product id was supplied. t() checks for exactly this value before requesting
     * anything.
     */
    public int productId = -1;
    public String detailsUrl, imagesUrl, updateUrl, addImageUrl, deleteImageUrl, setDefaultUrl;

    public int pendingPosition = -1;
    /**
     * t() copies the current contents into the adapter's own list, so entries added here later
     * reach the adapter only if copied again.
     */
    public final ArrayList imageList = new ArrayList<>();
    public androidx.fragment.app.o_2 imagePickerLauncher;

    // --- Error Handling Helper ---
    public final void showVolleyError(VolleyError error, String defaultMessage) {
        // Message precedence: a JSON "message" in the server body replaces everything, including
        // the status code. Otherwise it is the default plus " Status Code: N". With no network
        // response, the exception's own message wins when present.
        String errorMessage = defaultMessage;
        NetworkResponse networkResponse = error.a;
        if (networkResponse != null) {
            errorMessage += " Status Code: " + networkResponse.a;
            try {
                // A body that is not JSON throws and is only logged, so the toast keeps the
                // default text with the status code appended.
                String data = new String(networkResponse.b, "utf-8");
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("message")) {
                    errorMessage = jsonObject.getString("message");
                }
                Log.e("EditProductFragment", "Volley Error Data: " + data);
            } catch (Exception e) {
                Log.e("EditProductFragment", "Error parsing volley error response data: " + e.getMessage());
            }
        } else if (error.getMessage() != null) {
            errorMessage = error.getMessage();
        }
        Toast.makeText(i(), errorMessage, Toast.LENGTH_LONG).show();
        Log.e("EditProductFragment", "Volley Error: " + error.toString(), error.fillInStackTrace());
    }

    // --- Image Loading ---
    public final void loadProductImages(int productId) {
        // Example: product 42 gives imagesUrl + "?product_id=42".
        String url = imagesUrl + "?product_id=" + productId;
        Log.d("EditProductFragment", "Loading product images from: " + url);
        // Method 0 is a GET. Mode 7 of EditProductCallback receives the response and mode 8 the
        // error.
        StringRequest imageRequest = new StringRequest(0, url,
                new EditProductCallback(this, 7),
                new EditProductCallback(this, 8)
        );
        requestQueue.a(imageRequest);
    }

    @Override
    public final void s(Bundle bundle) {
        super.s(bundle);
        H().getString(R.string.base_url);
        m(R.string.base_url);
        m(R.string.product_images_url);
        // Every endpoint is base_url followed by its path, so path strings must not repeat the
        // base.
        detailsUrl = m(R.string.base_url)+ m(R.string.api_path_get_product_details);
        imagesUrl = m(R.string.base_url)+ m(R.string.api_path_get_product_images);
        updateUrl = m(R.string.base_url)+ m(R.string.api_path_update_product);
        addImageUrl = m(R.string.base_url)+ m(R.string.api_path_add_product_image);
        deleteImageUrl = m(R.string.base_url)+ m(R.string.api_path_delete_product_image);
        setDefaultUrl = m(R.string.base_url)+ m(R.string.api_path_set_default_product_image);
        // If f is null, productId stays -1 and t() takes the error branch.
        if (f != null) {
            productId = f.getInt("product_id", -1);
        }
        requestQueue = com.bumptech.glide.d_2.u(H());
        imagePickerLauncher = F(
                new androidx.fragment.app.c0_2(3),
                new EditProductCallback(this, 0));
    }

    @Override
    public final View t(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_edit_product, container, false);
        nameInput = view.findViewById(R.id.editTextEditProductName);
        descriptionInput = view.findViewById(R.id.editTextEditProductDescription);
        priceInput = view.findViewById(R.id.editTextEditProductPrice);
        quantityInput = view.findViewById(R.id.editTextEditProductQuantity);
        saveButton = view.findViewById(R.id.buttonEditSaveChanges);
        addImageButton = view.findViewById(R.id.buttonEditAddImage);
        imagesRecycler = view.findViewById(R.id.recyclerViewEditProductImages);

        m(R.string.base_url);
        H().getString(R.string.product_images_url);
        Context context = H();
        EditProductCallback deleteCallback = new EditProductCallback(this, 11);
        EditProductCallback setDefaultCallback = new EditProductCallback(this, 12);
        ProductImagesAdapter adapter = new ProductImagesAdapter();
        adapter.selectedPosition = -1;
        ArrayList internalImageList = new ArrayList<>();
        adapter.internalImageList = internalImageList;
        if (imageList != null) {
            internalImageList.addAll(imageList);
        }
        adapter.context = context;
        // Image file URLs in the adapter are prefixed with base_url + product_images_url.
        adapter.imageBaseUrl = context.getString(R.string.base_url)
                + context.getString(R.string.product_images_url);
        adapter.deleteCallback = deleteCallback;
        adapter.setDefaultCallback = setDefaultCallback;
        Log.d("ProductImagesAdapter", "Constructor: Initial internalImageList size: " + internalImageList.size());
        imagesAdapter = adapter;
        // Images are laid out in a three-column grid.
        imagesRecycler.setLayoutManager(new GridLayoutManager(3));
        imagesRecycler.setAdapter(imagesAdapter);

        saveButton.setOnClickListener(new EditProductClickListener(this, 0));
        addImageButton.setOnClickListener(new EditProductClickListener(this, 1));

        // Details and images are requested separately, and either reply may arrive first.
        if (productId != -1) {
            String url = detailsUrl + "?product_id=" + productId;
            Log.d("EditProductFragment", "Loading product details from: " + url);
            q1.f detailsRequest = new q1.f(
                    0,
                    url,
                    null,
                    new EditProductCallback(this, 2),
                    new EditProductCallback(this, 3),
                    1
            );
            requestQueue.a(detailsRequest);
            loadProductImages(productId);
        } else {
            Toast.makeText(i(), "Error: No Product ID found.", Toast.LENGTH_LONG).show();
            k().v(new androidx.fragment.app.g0_2(k(), null, -1, 0), false);
        }
        return view;
    }

    @Override
    public final void u() {
        super.u();
        // After this runs, any response that arrives late finds these fields null.
        nameInput = descriptionInput = priceInput = quantityInput = null;
        saveButton = addImageButton = null;
        imagesRecycler = null;
        imagesAdapter = null;
    }
}
