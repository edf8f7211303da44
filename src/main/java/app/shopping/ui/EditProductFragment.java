/*
 * Loads one product's details and images into an edit form and wires its controls to Volley
 * requests. onCreate builds the endpoint URLs from string resources, reads the product id
 * argument, creates the request queue and registers the image-picker result handler. onCreateView
 * binds the views, builds the image grid adapter and, given a valid id, sends the details and
 * image-list requests. EditProductCallback and EditProductClickListener instances, each built with
 * this fragment and a mode number, receive the responses, results and clicks. Views are dropped in
 * onDestroyView, while the URLs, queue and id stay for the fragment's lifetime.
 */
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

import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class EditProductFragment extends Fragment {

    // --- Fields ---
    public EditText nameInput, descriptionInput, priceInput, quantityInput;
    public Button saveButton, addImageButton;
    public RecyclerView imagesRecycler;
    public ProductImagesAdapter imagesAdapter;
    /**
     * Created in onCreate and used for both the details request and the image-list request.
     */
    public RequestQueue requestQueue;

    /**
     * -1 means no product id was supplied. onCreateView checks for exactly this value before
     * requesting anything.
     */
    public int productId = -1;
    /**
     * Each is base_url followed by one API path, set in onCreate; query strings such as
     * ?product_id= are appended per request.
     */
    public String detailsUrl, imagesUrl, updateUrl, addImageUrl, deleteImageUrl, setDefaultUrl;

    public int defaultPictureId = -1;
    /**
     * onCreateView copies the current contents into the adapter's own list, so entries added here
     * later reach the adapter only if copied again.
     */
    public final ArrayList imageList = new ArrayList<>();
    /**
     * Registered in onCreate because a result launcher has to be registered during creation,
     * before the fragment starts; results go to an EditProductCallback with mode 0.
     */
    public androidx.activity.result.ActivityResultLauncher<android.content.Intent> imagePickerLauncher;

    // --- Error Handling Helper ---
    public final void showVolleyError(VolleyError error, String defaultMessage) {
        // Starts from the caller's text; a server response can add its status code to it or
        // replace it entirely.
        String errorMessage = defaultMessage;
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            errorMessage += " Status Code: " + networkResponse.statusCode;
            try {
                String data = new String(networkResponse.data, "utf-8");
                // Only a JSON object body with a message key changes the text, and then it
                // replaces both the default and the status code. E.g. default "Update failed",
                // status 500 and body {"message":"Bad price"} show "Bad price", while a non-JSON
                // body shows "Update failed Status Code: 500".
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("message")) {
                    errorMessage = jsonObject.getString("message");
                }
                Log.e("EditProductFragment", "Volley Error Data: " + data);
            } catch (Exception e) {
                // Any parse failure, including a body that is not JSON, keeps the default text
                // with the status code appended.
                Log.e("EditProductFragment", "Error parsing volley error response data: " + e.getMessage());
            }
        } else if (error.getMessage() != null) {
            // With no HTTP response at all, as with a timeout or no connection, the error's own
            // message replaces the default when it has one.
            errorMessage = error.getMessage();
        }
        // Uses getContext(), so this has to run while the fragment is attached.
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        Log.e("EditProductFragment", "Volley Error: " + error.toString(), error.fillInStackTrace());
    }

    // --- Image Loading ---
    public final void loadProductImages(int productId) {
        // E.g. productId 42 gives imagesUrl + "?product_id=42".
        String url = imagesUrl + "?product_id=" + productId;
        Log.d("EditProductFragment", "Loading product images from: " + url);
        // A GET returning the raw body text; EditProductCallback mode 7 receives the body and mode
        // 8 the error.
        StringRequest imageRequest = new StringRequest(Request.Method.GET, url,
                new EditProductCallback(this, 7),
                new EditProductCallback(this, 8)
        );
        // Runs asynchronously; Volley delivers the callbacks later on the main thread, after this
        // method has returned.
        requestQueue.add(imageRequest);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requireContext().getString(R.string.base_url);
        getString(R.string.base_url);
        getString(R.string.product_images_url);
        // Every endpoint is base_url plus its own path resource, so changing base_url moves all of
        // them at once.
        detailsUrl = getString(R.string.base_url)+ getString(R.string.api_path_get_product_details);
        imagesUrl = getString(R.string.base_url)+ getString(R.string.api_path_get_product_images);
        updateUrl = getString(R.string.base_url)+ getString(R.string.api_path_update_product);
        addImageUrl = getString(R.string.base_url)+ getString(R.string.api_path_add_product_image);
        deleteImageUrl = getString(R.string.base_url)+ getString(R.string.api_path_delete_product_image);
        setDefaultUrl = getString(R.string.base_url)+ getString(R.string.api_path_set_default_product_image);
        // Without arguments, productId stays -1 and onCreateView takes the error branch.
        if (getArguments() != null) {
            productId = getArguments().getInt("product_id", -1);
        }
        // One queue per fragment instance, built from the context and started on creation.
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(requireContext());
        imagePickerLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                new EditProductCallback(this, 0));
    }

    /**
     * Builds the view, then loads data; without a valid product id it shows an error and pops this
     * fragment but still returns the inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_product, container, false);
        nameInput = view.findViewById(R.id.editTextEditProductName);
        descriptionInput = view.findViewById(R.id.editTextEditProductDescription);
        priceInput = view.findViewById(R.id.editTextEditProductPrice);
        quantityInput = view.findViewById(R.id.editTextEditProductQuantity);
        saveButton = view.findViewById(R.id.buttonEditSaveChanges);
        addImageButton = view.findViewById(R.id.buttonEditAddImage);
        imagesRecycler = view.findViewById(R.id.recyclerViewEditProductImages);

        getString(R.string.base_url);
        requireContext().getString(R.string.product_images_url);
        Context context = requireContext();
        EditProductCallback deleteCallback = new EditProductCallback(this, 11);
        EditProductCallback setDefaultCallback = new EditProductCallback(this, 12);
        // The adapter is set up through its fields: no default image (-1), a fresh list seeded
        // from imageList, the context, the image base URL and the delete (mode 11) and set-default
        // (mode 12) callbacks.
        ProductImagesAdapter adapter = new ProductImagesAdapter();
        adapter.defaultImageId = -1;
        ArrayList internalImageList = new ArrayList<>();
        adapter.images = internalImageList;
        if (imageList != null) {
            internalImageList.addAll(imageList);
        }
        adapter.context = context;
        // Image URLs are built from base_url followed by product_images_url.
        adapter.baseUrl = context.getString(R.string.base_url)
                + context.getString(R.string.product_images_url);
        adapter.deleteCallback = deleteCallback;
        adapter.setDefaultCallback = setDefaultCallback;
        Log.d("ProductImagesAdapter", "Constructor: Initial internalImageList size: " + internalImageList.size());
        imagesAdapter = adapter;
        // Images are laid out three per row.
        imagesRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        imagesRecycler.setAdapter(imagesAdapter);

        // Mode 0 handles saving and mode 1 adding an image.
        saveButton.setOnClickListener(new EditProductClickListener(this, 0));
        addImageButton.setOnClickListener(new EditProductClickListener(this, 1));

        // Both requests go out together and can finish in either order.
        if (productId != -1) {
            String url = detailsUrl + "?product_id=" + productId;
            Log.d("EditProductFragment", "Loading product details from: " + url);
            // Method 0 is GET; the null body means no JSON is sent, and modes 2 and 3 receive the
            // parsed object or the error.
            com.android.volley.toolbox.JsonObjectRequest detailsRequest = new com.android.volley.toolbox.JsonObjectRequest(
                    0,
                    url,
                    null,
                    new EditProductCallback(this, 2),
                    new EditProductCallback(this, 3)
            );
            requestQueue.add(detailsRequest);
            loadProductImages(productId);
        } else {
            Toast.makeText(getContext(), "Error: No Product ID found.", Toast.LENGTH_LONG).show();
            // popBackStack is asynchronous, so the view below is still returned and attached until
            // the pop runs.
            getParentFragmentManager().popBackStack();
        }
        return view;
    }

    /**
     * Drops every view reference, the adapter included, since the fragment can outlive its view on
     * the back stack; onCreateView binds them all again. The queue, URLs and product id are kept.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        nameInput = descriptionInput = priceInput = quantityInput = null;
        saveButton = addImageButton = null;
        imagesRecycler = null;
        imagesAdapter = null;
    }
}
