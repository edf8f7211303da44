/*
 * Shows the shared profile details of one owner, identified by an id and an optional name passed
 * as arguments. onCreate reads the arguments and prepares the request queue and base URL,
 * onCreateView binds the views, and onViewCreated shows the passed name, hides the detail fields
 * and requests the owner's shared info with OwnerDetailsCallback instances. setTextOrHide fills or
 * hides one view per JSON field. Views are released in onDestroyView, and the queue is stopped in
 * onDestroy.
 */
package app.shopping.ui;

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

import com.fahd.loulou.R;

import org.json.JSONObject;

import com.android.volley.RequestQueue;

public class OwnerDetailsFragment extends Fragment {

    // --- Constants for Arguments ---
    public static final String ARG_OWNER_ID = "owner_id_key";
    public static final String ARG_OWNER_NAME = "owner_name_key";

    // --- UI Elements ---
    public ImageView profileImageView;
    public TextView usernameView, nameView, emailView, companyNameView,
            addressMainView, addressSecondaryView,
            phoneMainView, phoneSecondaryView,
            wilayaView, communeView;
    public TextView passedNameView; // To display the name passed as an argument
    public ProgressBar progressBar;


    public RequestQueue requestQueue;
    /**
     * Holds the base_url resource; onViewCreated appends the owner endpoint path to it.
     */
    public String baseUrl;
    /**
     * getInt yields 0 when the id argument is missing, and onViewCreated treats anything not
     * positive as missing.
     */
    public int ownerId;
    /**
     * Optional; shown in passedNameView when non-empty and hidden otherwise.
     */
    public String ownerName;

    /**
     * Utility function to display the data dynamically, supporting sharing status.
     */
    public static void setTextOrHide(TextView view, JSONObject json, String fieldName) {
        // A view missing from the layout is skipped.
        if (view == null) return;
        // A key absent from the JSON hides the view but leaves its previous text.
        if (json.has(fieldName)) {
            // optString turns a JSON null into the text "null", hence that check; e.g. "Not
            // Shared", "NULL" or "" all clear and hide the view, while any other text is shown.
            String text = json.optString(fieldName);
            if (text != null && !text.isEmpty() && !text.equalsIgnoreCase("null") && !text.equalsIgnoreCase("Not Shared")) {
                view.setText(text);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setText("");
                view.setVisibility(View.GONE);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The passed name is shown first, whether or not a request follows.
        if (passedNameView != null) {
            if (ownerName != null && !ownerName.isEmpty()) {
                passedNameView.setText(ownerName);
                passedNameView.setVisibility(View.VISIBLE);
            } else {
                passedNameView.setVisibility(View.GONE);
            }
        }

        if (ownerId > 0) {
            // Either can be null when onCreate ran without a context.
            if (requestQueue == null || baseUrl == null) {
                Log.e("OwnerDetailsFragment", "RequestQueue or BASE_URL is not initialized. Cannot fetch owner info.");
                if(getContext() != null) {
                    Toast.makeText(getContext(), "Network error. Please try again.", Toast.LENGTH_SHORT).show();
                }
                // Without a queue, the progress bar and detail fields are hidden so the screen
                // stays empty rather than half-filled.
                if(progressBar != null) progressBar.setVisibility(View.GONE);
                hideFields();
                return;
            }
            // E.g. owner id 7 gives baseUrl + "PHP/get_shared_user_info.php?user_id=7".
            String url = baseUrl +"PHP/get_shared_user_info.php?user_id=" + ownerId;
            Log.d("OwnerDetailsFragment", "Fetching shared owner info from: " + url);

            // The progress bar is shown and the fields are hidden until the callback fills them.
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            hideFields(); // Hide other details until loaded

            ProfileRequest request = new ProfileRequest(
                    0,
                    url,
                    new OwnerDetailsCallback(this),
                    new OwnerDetailsCallback(this),
                    2
            );
            // The answer arrives asynchronously, after this method has returned.
            requestQueue.add(request);
        } else {
            Log.e("OwnerDetailsFragment", "Owner ID is invalid or not provided.");
            if (getContext() != null) {
                Toast.makeText(getContext(), "Error: Owner information not available.", Toast.LENGTH_LONG).show();
            }
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            hideFields();
            // The passed name is hidden as well, so nothing about the owner is shown for an
            // invalid id.
            if (passedNameView != null) passedNameView.setVisibility(View.GONE);
        }
    }

    /**
     * Helper method to hide all shared data fields.
     */
    public final void hideFields() {
        // Every view is null-checked because findViewById leaves a field null when the layout
        // lacks that id, and the fields are null again after onDestroyView.
        if (profileImageView != null) profileImageView.setVisibility(View.GONE);
        if (usernameView != null) usernameView.setVisibility(View.GONE);
        if (nameView != null) nameView.setVisibility(View.GONE);
        if (emailView != null) emailView.setVisibility(View.GONE);
        if (companyNameView != null) companyNameView.setVisibility(View.GONE);
        if (addressMainView != null) addressMainView.setVisibility(View.GONE);
        if (addressSecondaryView != null) addressSecondaryView.setVisibility(View.GONE);
        if (phoneMainView != null) phoneMainView.setVisibility(View.GONE);
        if (phoneSecondaryView != null) phoneSecondaryView.setVisibility(View.GONE);
        if (wilayaView != null) wilayaView.setVisibility(View.GONE);
        if (communeView != null) communeView.setVisibility(View.GONE);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            // Missing arguments leave ownerId at 0 and ownerName null; onViewCreated handles both.
            ownerId = getArguments().getInt(ARG_OWNER_ID);
            ownerName = getArguments().getString(ARG_OWNER_NAME);
        }
        // Without a context the queue and base URL stay null, and onViewCreated checks for that
        // before requesting.
        if (getContext() != null) {
            // Built on the application context, so the queue does not hold on to the activity.
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(requireContext().getApplicationContext());
            baseUrl = getString(R.string.base_url);
        } else {
            Log.e("OwnerDetailsFragment", "Context is null in onCreate, cannot initialize RequestQueue or BASE_URL.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // Only binds views; all loading waits for onViewCreated, so every field is set before it
        // is used.
        View v = inflater.inflate(R.layout.fragment_owner_details, container, false);

        progressBar = v.findViewById(R.id.progressBarOwnerDetails);
        profileImageView = v.findViewById(R.id.imageViewOwnerProfilePic);
        usernameView = v.findViewById(R.id.textViewOwnerUsername);
        nameView = v.findViewById(R.id.textViewOwnerName);
        emailView = v.findViewById(R.id.textViewOwnerEmail);
        companyNameView = v.findViewById(R.id.textViewOwnerCompanyName);
        addressMainView = v.findViewById(R.id.textViewOwnerAddressMain);
        addressSecondaryView = v.findViewById(R.id.textViewOwnerAddressSecondary);
        phoneMainView = v.findViewById(R.id.textViewOwnerPhoneMain);
        phoneSecondaryView = v.findViewById(R.id.textViewOwnerPhoneSecondary);
        wilayaView = v.findViewById(R.id.textViewOwnerWilaya);
        communeView = v.findViewById(R.id.textViewOwnerCommune);
        passedNameView = v.findViewById(R.id.textViewOwnerPassedName);


        return v;
    }

    /**
     * Releases the bound views, which the fragment can outlive while on the back stack;
     * onCreateView binds them again, and hideFields and setTextOrHide tolerate the nulls in the
     * meantime.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (requestQueue != null) {
            requestQueue.cancelAll("OwnerDetailsFragment_FetchSharedOwnerInfo");
        }

        // Nullify views
        profileImageView = null;
        usernameView = null;
        nameView = null;
        emailView = null;
        companyNameView = null;
        addressMainView = null;
        addressSecondaryView = null;
        phoneMainView = null;
        phoneSecondaryView = null;
        wilayaView = null;
        communeView = null;
        passedNameView = null;
        progressBar = null;
        Log.d("OwnerDetailsFragment", "onDestroyView called, views nullified and requests cancelled.");
    }

    /** The queue's dispatcher threads end with the fragment; its view comes and goes meanwhile. */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }
}
