/*
 * Edits a store's name and description. newInstance packs the current values into arguments,
 * onCreateView prefills the two fields from them and wires the save button, and saveStoreDetails
 * checks the input and posts user_id, storefront_name and description through ApiClient. It then
 * reads success and message from the JSON reply. On success it publishes a result under
 * REQUEST_KEY_STORE_DETAILS_SAVED to the parent FragmentManager and pops itself off the back
 * stack, so the caller must listen on that key to learn the save went through.
 */
package com.example.shopping02;

import com.fahd.loulou.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditStoreDetailsFragment extends Fragment {

    private static final String TAG = "EditStoreDetailsFrag";
    /**
     * Argument keys read back in onCreateView; they must match the ones written in newInstance.
     */
    private static final String ARG_CURRENT_NAME = "currentName";
    private static final String ARG_CURRENT_DESC = "currentDesc";

    // Public keys for result communication
    public static final String REQUEST_KEY_STORE_DETAILS_SAVED = "storeDetailsSaved";
    public static final String BUNDLE_KEY_STORE_SAVED_SUCCESS = "storeSavedSuccess";


    private TextInputEditText editTextStoreName;
    private TextInputEditText editTextStoreDescription;
    private Button buttonSaveStoreDetails;

    /**
     * Created in onCreate only when a context is attached; if it stays null, saveStoreDetails
     * refuses to post.
     */
    private ApiClient apiClient;

    public EditStoreDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Values travel in the arguments Bundle rather than fields, so they survive the system
     * recreating the fragment through the empty constructor.
     */
    public static EditStoreDetailsFragment newInstance(String currentName, String currentDescription) {
        EditStoreDetailsFragment fragment = new EditStoreDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CURRENT_NAME, currentName);
        args.putString(ARG_CURRENT_DESC, currentDescription);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() != null) {
            apiClient = new ApiClient(requireContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_store_details, container, false);

        editTextStoreName = view.findViewById(R.id.editTextStoreName);
        editTextStoreDescription = view.findViewById(R.id.editTextStoreDescription);
        buttonSaveStoreDetails = view.findViewById(R.id.buttonSaveStoreDetails);

        // Without arguments both fields stay empty; a missing or null stored value falls back to
        // the empty-string default.
        if (getArguments() != null) {
            editTextStoreName.setText(getArguments().getString(ARG_CURRENT_NAME, ""));
            editTextStoreDescription.setText(getArguments().getString(ARG_CURRENT_DESC, ""));
        }

        buttonSaveStoreDetails.setOnClickListener(v -> saveStoreDetails());

        return view;
    }

    private void saveStoreDetails() {
        // Both values are trimmed, so a name of only spaces counts as empty and is rejected below;
        // a null Editable is read as empty.
        String newName = editTextStoreName.getText() != null ? editTextStoreName.getText().toString().trim() : "";
        String newDescription = editTextStoreDescription.getText() != null ? editTextStoreDescription.getText().toString().trim() : "";

        if (TextUtils.isEmpty(newName)) {
            editTextStoreName.setError("Store name cannot be empty");
            editTextStoreName.requestFocus();
            return;
        }

        // A userId of zero or below is treated as not logged in, and nothing is sent.
        if (apiClient == null || MainActivity.userId <= 0) {
            Toast.makeText(getContext(), "Error: Not logged in or service unavailable.", Toast.LENGTH_LONG).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(MainActivity.userId));
        params.put("storefront_name", newName);
        params.put("description", newDescription);

        String url = apiClient.buildUrlForScript("PHP/update_store_details.php");
        Log.d(TAG, "Attempting to update store details to: " + url + " with params: " + params.toString());
        Toast.makeText(getContext(), "Saving store details...", Toast.LENGTH_SHORT).show();

        apiClient.postData(url, params,
                responseString -> {
                    // The reply can arrive after the user has left this screen;
                    // getParentFragmentManager throws once the fragment is detached, so the
                    // callback bails out first.
                    if (!isAdded() || getContext() == null) return;
                    try {
                        Log.d(TAG, "Update Store Details Response: " + responseString);
                        JSONObject jsonResponse = new JSONObject(responseString);
                        // A missing success field counts as failure; the server's message is shown
                        // in both cases, with a generic fallback text.
                        boolean success = jsonResponse.optBoolean("success", false);
                        String message = jsonResponse.optString("message", "An unknown error occurred.");

                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();

                        if (success) {
                            // --- Use Fragment Result API to send success back to the caller ---
                            Bundle result = new Bundle();
                            result.putBoolean(BUNDLE_KEY_STORE_SAVED_SUCCESS, true);
                            // The result is set before popping, so the caller's listener receives
                            // it once the caller is started again.
                            getParentFragmentManager().setFragmentResult(REQUEST_KEY_STORE_DETAILS_SAVED, result);
                            getParentFragmentManager().popBackStack();
                        }
                    } catch (JSONException e) {
                        // A non-JSON body lands here; the fragment stays open so the user can
                        // retry.
                        Log.e(TAG, "Error parsing save response: " + e.getMessage(), e);
                        Toast.makeText(getContext(), "Error processing server response.", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // Same detachment guard as the success path, since errors can also arrive
                    // late.
                    if (!isAdded() || getContext() == null) return;
                    String errorMessage = VolleyErrorHelper.getMessage(error, getContext());
                    Log.e(TAG, "Volley error saving store details: " + errorMessage, error);
                    Toast.makeText(getContext(), "Save error: " + errorMessage, Toast.LENGTH_LONG).show();
                });
    }
}
