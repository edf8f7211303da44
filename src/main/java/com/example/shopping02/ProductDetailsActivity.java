/*
 * Shows a product's seller details. The owner id and product name come from the launching Intent;
 * the name sets a title line, and the id is POSTed to get_shared_user_info.php through a Volley
 * queue. A JSON reply with status "success" and a non-empty data object fills each owner field
 * that has a real value and hides the rest. Any other status, a parse failure or a network error
 * shows the no-info message and hides every owner field. The queue lives with the activity and is
 * stopped in onDestroy.
 */
package com.example.shopping02;

import com.fahd.loulou.R;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsActivity extends AppCompatActivity {

    /**
     * Intent extra keys a caller must use; the owner id is read with getIntExtra, so an id stored
     * as another type reads as the default -1.
     */
    public static final String EXTRA_OWNER_ID = "com.example.shopping02.EXTRA_OWNER_ID";
    public static final String EXTRA_PRODUCT_NAME = "com.example.shopping02.EXTRA_PRODUCT_NAME";
    private static final String TAG = "ProductDetails";

    private TextView textViewProductDetailsPlaceholder;
    private TextView textViewProductOwnerLabel;
    private TextView textViewOwnerName;
    private TextView textViewOwnerEmail;
    private TextView textViewOwnerCompany;
    private TextView textViewOwnerPhoneMain;
    private TextView textViewOwnerWilaya;
    private TextView textViewOwnerCommune;
    private TextView textViewOwnerAddressMain;
    private TextView textViewNoOwnerInfo;

    private RequestQueue requestQueue;
    private String baseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        // The script path is appended directly to baseUrl, so the resource must end with the
        // separator the path needs.
        baseUrl = getString(R.string.base_url);
        requestQueue = Volley.newRequestQueue(this);

        textViewProductDetailsPlaceholder = findViewById(R.id.textViewProductDetailsPlaceholder);
        textViewProductOwnerLabel = findViewById(R.id.textViewProductOwnerLabel);
        textViewOwnerName = findViewById(R.id.textViewOwnerName);
        textViewOwnerEmail = findViewById(R.id.textViewOwnerEmail);
        textViewOwnerCompany = findViewById(R.id.textViewOwnerCompany);
        textViewOwnerPhoneMain = findViewById(R.id.textViewOwnerPhoneMain);
        textViewOwnerWilaya = findViewById(R.id.textViewOwnerWilaya);
        textViewOwnerCommune = findViewById(R.id.textViewOwnerCommune);
        textViewOwnerAddressMain = findViewById(R.id.textViewOwnerAddressMain);
        textViewNoOwnerInfo = findViewById(R.id.textViewNoOwnerInfo);

        Intent intent = getIntent();
        // -1 is the missing-id sentinel; any other value, including 0, is sent to the server.
        int ownerId = intent.getIntExtra(EXTRA_OWNER_ID, -1);
        String productName = intent.getStringExtra(EXTRA_PRODUCT_NAME);

        if (productName != null && !productName.isEmpty()) {
            textViewProductDetailsPlaceholder.setText("Details for: " + productName);
        } else {
            textViewProductDetailsPlaceholder.setText("Product Details");
        }

        if (ownerId != -1) {
            fetchSharedOwnerInfo(ownerId);
        } else {
            // Without an id no request is made, and the screen goes straight to the unavailable
            // text.
            Log.e(TAG, "Owner ID not provided for product.");
            textViewNoOwnerInfo.setText("Seller information is currently unavailable.");
            textViewNoOwnerInfo.setVisibility(View.VISIBLE);
            hideAllOwnerSpecificViews();
        }
    }

    private void fetchSharedOwnerInfo(final int ownerUserId) {
        String url = baseUrl + "PHP/get_shared_user_info.php";
        Log.d(TAG, "Fetching shared info for User ID: " + ownerUserId + " from URL: " + url);
        // The no-info message is hidden while the request runs; every failure path shows it again.
        textViewNoOwnerInfo.setVisibility(View.GONE);

        // Volley delivers both the response and the error lambda on the main thread, so they
        // update views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    Log.d(TAG, "Shared Info Response: " + response);
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // optString gives an empty string when status is absent, which leads to
                        // the error branch and its default message unless the reply carries one.
                        String status = jsonResponse.optString("status");

                        boolean infoDisplayed = false;
                        if ("success".equals(status)) {
                            if (jsonResponse.has("data")) {
                                JSONObject data = jsonResponse.optJSONObject("data");
                                if (data != null && data.length() > 0) {
                                    // The label is shown before the fields are checked; if none of
                                    // them has a value, hideAllOwnerSpecificViews hides it again.
                                    textViewProductOwnerLabel.setVisibility(View.VISIBLE);
                                    // The non-short-circuit |= runs every updateTextView call, so
                                    // each field's visibility is set even after one has matched;
                                    // infoDisplayed ends true if at least one field had a value.
                                    infoDisplayed |= updateTextView(textViewOwnerName, data.optString("Name"));
                                    infoDisplayed |= updateTextView(textViewOwnerEmail, data.optString("Email"));
                                    infoDisplayed |= updateTextView(textViewOwnerCompany, data.optString("Company_Name"));
                                    infoDisplayed |= updateTextView(textViewOwnerPhoneMain, data.optString("Phone_Main"));
                                    infoDisplayed |= updateTextView(textViewOwnerAddressMain, data.optString("Address_Main"));
                                    infoDisplayed |= updateTextView(textViewOwnerWilaya, data.optString("Wilaya_Name"));
                                    infoDisplayed |= updateTextView(textViewOwnerCommune, data.optString("Commune_Name"));
                                }
                            }

                            // This also covers a success reply with no data key or an empty data
                            // object, where infoDisplayed stays false.
                            if (!infoDisplayed) {
                                Log.d(TAG, jsonResponse.optString("message", "No shared information available for display."));
                                textViewNoOwnerInfo.setVisibility(View.VISIBLE);
                                hideAllOwnerSpecificViews();
                            } else {
                                textViewNoOwnerInfo.setVisibility(View.GONE);
                            }

                        } else {
                            String message = jsonResponse.optString("message", "Unknown server error.");
                            Log.e(TAG, "Server error fetching shared info: " + message);
                            Toast.makeText(ProductDetailsActivity.this, "Could not load seller info: " + message, Toast.LENGTH_SHORT).show();
                            textViewNoOwnerInfo.setVisibility(View.VISIBLE);
                            hideAllOwnerSpecificViews();
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON Parsing error for shared info: " + e.getMessage(), e);
                        Toast.makeText(ProductDetailsActivity.this, "Error parsing seller information.", Toast.LENGTH_SHORT).show();
                        textViewNoOwnerInfo.setVisibility(View.VISIBLE);
                        hideAllOwnerSpecificViews();
                    }
                },
                error -> {
                    Log.e(TAG, "Volley error fetching shared info: " + error.toString(), error);
                    Toast.makeText(ProductDetailsActivity.this, "Network error fetching seller info.", Toast.LENGTH_SHORT).show();
                    textViewNoOwnerInfo.setVisibility(View.VISIBLE);
                    hideAllOwnerSpecificViews();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(ownerUserId));
                Log.d(TAG, "Params for shared info: " + params.toString());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Shows value and returns true only for a non-empty string that is not the literal text null
     * in any letter case, which is how optString can return a JSON null; otherwise it hides the
     * view and returns false. A null view returns false and changes nothing.
     */
    private boolean updateTextView(TextView textView, String value) {
        if (textView == null) return false;
        boolean hasValue = (value != null && !value.isEmpty() && !"null".equalsIgnoreCase(value));
        if (hasValue) {
            textView.setText(value);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
        return hasValue;
    }

    /**
     * Hides every owner field view that exists; textViewNoOwnerInfo is left for the caller to
     * show.
     */
    private void hideAllOwnerSpecificViews() {
        Log.d(TAG, "Hiding owner specific field views.");
        if (textViewOwnerName != null) textViewOwnerName.setVisibility(View.GONE);
        if (textViewOwnerEmail != null) textViewOwnerEmail.setVisibility(View.GONE);
        if (textViewOwnerCompany != null) textViewOwnerCompany.setVisibility(View.GONE);
        if (textViewOwnerPhoneMain != null) textViewOwnerPhoneMain.setVisibility(View.GONE);
        if (textViewOwnerWilaya != null) textViewOwnerWilaya.setVisibility(View.GONE);
        if (textViewOwnerCommune != null) textViewOwnerCommune.setVisibility(View.GONE);
        if (textViewOwnerAddressMain != null) textViewOwnerAddressMain.setVisibility(View.GONE);

        // Hide the owner label when the name, email and address fields are all hidden
        if (textViewProductOwnerLabel != null &&
                (textViewOwnerName == null || textViewOwnerName.getVisibility() == View.GONE) &&
                (textViewOwnerEmail == null || textViewOwnerEmail.getVisibility() == View.GONE) &&
                (textViewOwnerAddressMain == null || textViewOwnerAddressMain.getVisibility() == View.GONE)) {
            textViewProductOwnerLabel.setVisibility(View.GONE);
        }
    }

    /** The queue's dispatcher threads end with the screen. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }
}
