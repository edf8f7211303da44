/*
 * Shows the details another user has chosen to share, for an owner whose id and display name reach
 * the fragment as arguments set by newInstance. onCreate reads those arguments and builds the
 * fragment's own Volley queue and base URL; onCreateView finds the views, and onViewCreated shows
 * the passed name and, for a positive id, starts fetchSharedOwnerInfo. The fetch hides the detail
 * views and shows progress, then on a successful reply fills each text view through
 * updateTextView, which shows only present, meaningful values; any failure hides the details and
 * shows a toast. onDestroyView cancels the tagged request and releases the views, and onDestroy
 * stops the queue.
 */
package com.example.shopping02;

import com.fahd.loulou.R;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerDetailsFragment extends Fragment {

    private static final String TAG = "OwnerDetailsFragment";
    /**
     * These keys tie newInstance to onCreate; both must use the same strings for the values to
     * arrive.
     */
    private static final String ARG_OWNER_ID = "owner_id_key"; // Key for owner ID argument
    private static final String ARG_OWNER_NAME = "owner_name_key"; // Key for owner name argument

    /**
     * Stays 0 when no arguments are set, which onViewCreated treats as an invalid owner.
     */
    private int ownerIdToFetch;
    private String ownerNameToDisplay; // Name passed via arguments

    /**
     * Each fragment instance creates its own queue in onCreate and stops it in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Read from a string resource and joined directly to a relative path, so it must end with a
     * slash; it stays null when onCreate had no context, which the fetch checks for.
     */
    private String BASE_URL;

    // UI Elements
    private ImageView imageViewOwnerProfilePic;
    private TextView textViewOwnerUsername;
    private TextView textViewOwnerName;
    private TextView textViewOwnerEmail;
    private TextView textViewOwnerCompanyName;
    private TextView textViewOwnerAddressMain;
    private TextView textViewOwnerAddressSecondary;
    private TextView textViewOwnerPhoneMain;
    private TextView textViewOwnerPhoneSecondary;
    private TextView textViewOwnerWilaya;
    private TextView textViewOwnerCommune;
    private TextView textViewOwnerPassedName; // To display name passed via arguments
    private ProgressBar progressBarOwnerDetails;

    public OwnerDetailsFragment() {
        // Required empty public constructor
    }

    // Factory method to create a new instance of this fragment
    public static OwnerDetailsFragment newInstance(int ownerId, String ownerName) {
        OwnerDetailsFragment fragment = new OwnerDetailsFragment();
        // Passing the values through the arguments bundle rather than fields means they are
        // restored when the system recreates the fragment.
        Bundle args = new Bundle();
        args.putInt(ARG_OWNER_ID, ownerId);
        args.putString(ARG_OWNER_NAME, ownerName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ownerIdToFetch = getArguments().getInt(ARG_OWNER_ID);
            ownerNameToDisplay = getArguments().getString(ARG_OWNER_NAME);
        }

        // Without a context neither the queue nor the base URL can be built; both then stay null
        // and the fetch bails out.
        if (getContext() != null) {
            requestQueue = Volley.newRequestQueue(requireContext().getApplicationContext());
            BASE_URL = getString(R.string.base_url);
        } else {
            Log.e(TAG, "Context is null in onCreate, cannot initialize RequestQueue or BASE_URL.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every later use of these views checks them for null, because onDestroyView releases them
        // while a request may still be pending.
        View view = inflater.inflate(R.layout.fragment_owner_details, container, false);

        // Find views
        progressBarOwnerDetails = view.findViewById(R.id.progressBarOwnerDetails);
        imageViewOwnerProfilePic = view.findViewById(R.id.imageViewOwnerProfilePic);
        textViewOwnerUsername = view.findViewById(R.id.textViewOwnerUsername);
        textViewOwnerName = view.findViewById(R.id.textViewOwnerName);
        textViewOwnerEmail = view.findViewById(R.id.textViewOwnerEmail);
        textViewOwnerCompanyName = view.findViewById(R.id.textViewOwnerCompanyName);
        textViewOwnerAddressMain = view.findViewById(R.id.textViewOwnerAddressMain);
        textViewOwnerAddressSecondary = view.findViewById(R.id.textViewOwnerAddressSecondary);
        textViewOwnerPhoneMain = view.findViewById(R.id.textViewOwnerPhoneMain);
        textViewOwnerPhoneSecondary = view.findViewById(R.id.textViewOwnerPhoneSecondary);
        textViewOwnerWilaya = view.findViewById(R.id.textViewOwnerWilaya);
        textViewOwnerCommune = view.findViewById(R.id.textViewOwnerCommune);
        textViewOwnerPassedName = view.findViewById(R.id.textViewOwnerPassedName);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Display the owner's name passed via arguments
        if (textViewOwnerPassedName != null && ownerNameToDisplay != null && !ownerNameToDisplay.isEmpty()) {
            textViewOwnerPassedName.setText(ownerNameToDisplay);
            textViewOwnerPassedName.setVisibility(View.VISIBLE);
        } else if (textViewOwnerPassedName != null) {
            textViewOwnerPassedName.setVisibility(View.GONE); // Hide if no name passed
        }

        // An id of 0 or below, including a missing argument, skips the network entirely and hides
        // every detail view along with the passed name.
        if (ownerIdToFetch > 0) {
            fetchSharedOwnerInfo();
        } else {
            Log.e(TAG, "Owner ID is invalid or not provided.");
            if(getContext() != null) Toast.makeText(getContext(), "Error: Owner information not available.", Toast.LENGTH_LONG).show();
            if (progressBarOwnerDetails != null) progressBarOwnerDetails.setVisibility(View.GONE);
            // Hide the detail views
            hideAllOwnerDetailViews();
            if (textViewOwnerPassedName != null) textViewOwnerPassedName.setVisibility(View.GONE) ;
        }
    }

    private void fetchSharedOwnerInfo() {
        // Both the queue and the base URL are required; without them the progress bar and detail
        // views are hidden instead of waiting forever.
        if (requestQueue == null || BASE_URL == null) {
            Log.e(TAG, "RequestQueue or BASE_URL is not initialized. Cannot fetch owner info.");
            if(getContext() != null) Toast.makeText(getContext(), "Network error. Please try again.", Toast.LENGTH_SHORT).show();
            if (progressBarOwnerDetails != null) progressBarOwnerDetails.setVisibility(View.GONE);
            hideAllOwnerDetailViews();
            return;
        }

        // For an id of 42 this gives BASE_URL followed by
        // "PHP/get_shared_user_info.php?user_id=42".
        String url = BASE_URL + "PHP/get_shared_user_info.php?user_id=" + ownerIdToFetch;
        Log.d(TAG, "Fetching shared owner info from: " + url);

        // Progress is shown and the details hidden until the reply decides which fields to reveal;
        // the passed-name view is left as it is.
        if (progressBarOwnerDetails != null) progressBarOwnerDetails.setVisibility(View.VISIBLE);
        // Hide views until data is loaded
        hideAllOwnerDetailViewsInitially();


        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    // The progress bar is hidden before the attach check; its null check keeps
                    // this harmless if the view was already released.
                    if (progressBarOwnerDetails != null) progressBarOwnerDetails.setVisibility(View.GONE);

                    // Once detached, there is no context for toasts, so the callback only logs and
                    // returns.
                    if (!isAdded() || getContext() == null) {
                        Log.w(TAG, "Fragment not attached or context is null after network response.");
                        return;
                    }
                    // Only the first 500 characters are logged, so a 1200-character body logs 500
                    // while a 300-character body logs in full.
                    Log.d(TAG, "Owner Shared Info Response: " + response.substring(0, Math.min(response.length(), 500))); // Log snippet

                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        String status = jsonResponse.optString("status");

                        // The status must be exactly "success"; anything else shows the reply's
                        // "message" field, or a default text when that field is absent.
                        if ("success".equals(status)) {
                            JSONObject sharedData = jsonResponse.optJSONObject("shared_data");
                            if (sharedData != null) {
                                // Update UI elements based on the shared_data object
                                updateTextView(textViewOwnerUsername, sharedData, "Username");
                                updateTextView(textViewOwnerName, sharedData, "Name");
                                updateTextView(textViewOwnerEmail, sharedData, "Email");
                                updateTextView(textViewOwnerCompanyName, sharedData, "Company_Name");
                                updateTextView(textViewOwnerAddressMain, sharedData, "Address_Main");
                                updateTextView(textViewOwnerAddressSecondary, sharedData, "Address_Secondary");
                                updateTextView(textViewOwnerPhoneMain, sharedData, "Phone_Main");
                                updateTextView(textViewOwnerPhoneSecondary, sharedData, "Phone_Secondary");
                                updateTextView(textViewOwnerWilaya, sharedData, "Wilaya_Name");
                                updateTextView(textViewOwnerCommune, sharedData, "Commune_Name");

                                textViewOwnerName.getVisibility();

                            } else {
                                Log.e(TAG, "shared_data object is missing in successful response.");
                                hideAllOwnerDetailViews();
                                Toast.makeText(getContext(), "No shared information available.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            String message = jsonResponse.optString("message", "Failed to load owner details.");
                            Log.e(TAG, "API Error: " + message);
                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                            hideAllOwnerDetailViews();
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Error parsing JSON for owner details: " + e.getMessage());
                        Toast.makeText(getContext(), "Error parsing owner data.", Toast.LENGTH_SHORT).show();
                        hideAllOwnerDetailViews();
                    }
                },
                error -> {
                    if (progressBarOwnerDetails != null) progressBarOwnerDetails.setVisibility(View.GONE);
                    if (!isAdded() || getContext() == null) {
                        Log.w(TAG, "Fragment not attached or context is null after network error.");
                        return;
                    }
                    Log.e(TAG, "Volley error fetching owner details: " + error.toString());
                    // networkResponse is present only when an HTTP reply arrived; its body is
                    // decoded as UTF-8 for the log, and a decoding failure is only logged.
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Volley Status Code: " + error.networkResponse.statusCode);
                        try {
                            String errorBody = new String(error.networkResponse.data, "utf-8");
                            Log.e(TAG, "Volley Error Body: " + errorBody);
                        } catch (Exception e) {
                            Log.e(TAG, "Volley: Error reading error body", e);
                        }
                    }
                    Toast.makeText(getContext(), "Failed to load owner details. Check network.", Toast.LENGTH_LONG).show();
                    hideAllOwnerDetailViews();
                }
        ) {
            // The tag returned here is what onDestroyView passes to cancelAll; the two strings
            // must match or the request is not cancelled.
            @Override
            public String getTag() { // Tag used for request cancellation
                return "OwnerDetailsFragment_FetchSharedOwnerInfo";
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * A missing key hides the view without touching its text; a present key whose value is empty,
     * "null" or "Not Shared" (ignoring case) clears and hides the view; any other value is shown.
     * For example "Phone_Main":"not shared" hides the phone field.
     */
    private void updateTextView(TextView textView, JSONObject sharedData, String key) {
        if (textView == null) return; // Safety check
        if (sharedData.has(key)) { // Check if the key exists in the JSON
            String value = sharedData.optString(key);
            // Double-check if the actual value is meaningful (not empty or "Not Shared")
            if (value != null && !value.isEmpty() && !value.equalsIgnoreCase("null") && !value.equalsIgnoreCase("Not Shared")) {
                textView.setText(value);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setText("");
                textView.setVisibility(View.GONE); // Hide if value is empty or indicates not shared
            }
        } else {
            textView.setVisibility(View.GONE); // Hide if the key is missing
        }
    }

    /**
     * Hides the image and the ten detail text views but not the passed-name view or the progress
     * bar; the null checks let it run after the views are released.
     */
    private void hideAllOwnerDetailViewsInitially() {
        if (imageViewOwnerProfilePic != null) imageViewOwnerProfilePic.setVisibility(View.GONE);
        if (textViewOwnerUsername != null) textViewOwnerUsername.setVisibility(View.GONE);
        if (textViewOwnerName != null) textViewOwnerName.setVisibility(View.GONE);
        if (textViewOwnerEmail != null) textViewOwnerEmail.setVisibility(View.GONE);
        if (textViewOwnerCompanyName != null) textViewOwnerCompanyName.setVisibility(View.GONE);
        if (textViewOwnerAddressMain != null) textViewOwnerAddressMain.setVisibility(View.GONE);
        if (textViewOwnerAddressSecondary != null) textViewOwnerAddressSecondary.setVisibility(View.GONE);
        if (textViewOwnerPhoneMain != null) textViewOwnerPhoneMain.setVisibility(View.GONE);
        if (textViewOwnerPhoneSecondary != null) textViewOwnerPhoneSecondary.setVisibility(View.GONE);
        if (textViewOwnerWilaya != null) textViewOwnerWilaya.setVisibility(View.GONE);
        if (textViewOwnerCommune != null) textViewOwnerCommune.setVisibility(View.GONE);
    }

    /**
     * Delegates to the same method, so hiding on load and hiding on failure behave identically.
     */
    private void hideAllOwnerDetailViews() {
        hideAllOwnerDetailViewsInitially(); // Reuse the same logic
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancel pending Volley requests if any are still outstanding
        if (requestQueue != null) {
            // Cancelling by tag removes only this fragment's owner request, and Volley does not
            // deliver callbacks for a cancelled request.
            requestQueue.cancelAll("OwnerDetailsFragment_FetchSharedOwnerInfo");
        }
        // Nullify views to prevent memory leaks
        imageViewOwnerProfilePic = null;
        textViewOwnerUsername = null;
        textViewOwnerName = null;
        textViewOwnerEmail = null;
        textViewOwnerCompanyName = null;
        textViewOwnerAddressMain = null;
        textViewOwnerAddressSecondary = null;
        textViewOwnerPhoneMain = null;
        textViewOwnerPhoneSecondary = null;
        textViewOwnerWilaya = null;
        textViewOwnerCommune = null;
        textViewOwnerPassedName = null;
        progressBarOwnerDetails = null;
        Log.d(TAG, "onDestroyView called, views nullified and requests cancelled.");
    }

    /** The queue's dispatcher threads end with the fragment; its view comes and goes meanwhile. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue is null when onCreate had no context, hence the check before stopping it.
        if (requestQueue != null) requestQueue.stop();
    }
}
