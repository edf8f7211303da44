/*
 * Shows and edits the signed-in user's profile. A profile request fills the text fields, the
 * sharing checkboxes and the saved wilaya and commune IDs. Only after that succeeds does it load
 * the wilaya list and select the saved entry. That selection reaches onItemSelected, which loads
 * the communes for the chosen wilaya and restores the saved commune when the wilaya matches. The
 * saved IDs in userWilayaNumber and userCommuneId, and the lists behind both spinner adapters, are
 * state shared across these asynchronous callbacks. Saving posts every field as one JSON object
 * and, on a "success" status, replaces this screen with ProfileFragment.
 */
package com.example.shopping02;

import com.fahd.loulou.R;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the selection listener for both spinners and tells them apart by view id in
 * onItemSelected. All network work goes through Volley callbacks on the main thread, and each
 * callback checks first that the fragment still has a context.
 */
public class EditProfileFragment extends Fragment implements AdapterView.OnItemSelectedListener{

    private static final String TAG = "EditProfileFragment";

    /**
     * Bound once in onCreateView. The profile response writes them, and saveProfileData reads them
     * back as typed.
     */
    private EditText editTextName, editTextEmail, editTextCompanyName,
            editTextAddressMain, editTextAddressSecondary, editTextPhoneMain, editTextPhoneSecondary;
    private Spinner spinnerWilaya, spinnerCommune;
    /**
     * Each checkbox mirrors one *_shared flag that the server sends and receives as 1 (checked) or
     * 0.
     */
    private CheckBox checkBoxNameShared, checkBoxEmailShared, checkBoxCompanyNameShared, checkBoxAddressMainShared,
            checkBoxAddressSecondaryShared, checkBoxWilayaShared, checkBoxCommuneShared, checkBoxPhoneMainShared,
            checkBoxPhoneSecondaryShared;

    /**
     * The wilaya spinner's adapter wraps this same list object, so clearing or refilling it
     * changes what the spinner shows once the adapter is notified.
     */
    private List<Wilaya> wilayaList = new ArrayList<>();
    /**
     * Backs the commune spinner's adapter in the same way, so clearing it and calling
     * notifyDataSetChanged empties the spinner.
     */
    private List<Commune> communeList = new ArrayList<>();

    /**
     * Built once from the base_url string resource in onCreateView. The profile URL embeds
     * MainActivity.userId as it was at that moment.
     */
    private String url_get_user_profile, url_save_profile_data, url_get_wilayas, url_get_communes;

    /**
     * A value of 0 comes from optInt when the field is missing or not numeric, and getWilayas
     * treats it as no saved wilaya.
     */
    private int userWilayaNumber; // To store the user's saved Wilaya number
    /**
     * Only used while the selected wilaya equals userWilayaNumber. Zero means there is no saved
     * commune to restore.
     */
    private int userCommuneId;    // To store the user's saved Commune ID

    /**
     * Set to true just before each list fetch, then cleared by the first matching selection or
     * when a commune load finishes.
     */
    private boolean isInitialWilayaLoad = true;
    private boolean isInitialCommuneLoad = true;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        editTextName = view.findViewById(R.id.editTextName);
        editTextEmail = view.findViewById(R.id.editTextEmail);
        editTextCompanyName = view.findViewById(R.id.editTextCompanyName);
        editTextAddressMain = view.findViewById(R.id.editTextAddressMain);
        editTextAddressSecondary = view.findViewById(R.id.editTextAddressSecondary);
        editTextPhoneMain = view.findViewById(R.id.editTextPhoneMain);
        editTextPhoneSecondary = view.findViewById(R.id.editTextPhoneSecondary);
        spinnerWilaya = view.findViewById(R.id.spinnerWilaya);
        spinnerCommune = view.findViewById(R.id.spinnerCommune);
        Button buttonUpdate = view.findViewById(R.id.buttonUpdate);

        checkBoxNameShared = view.findViewById(R.id.checkBoxNameShared);
        checkBoxEmailShared = view.findViewById(R.id.checkBoxEmailShared);
        checkBoxCompanyNameShared = view.findViewById(R.id.checkBoxCompanyNameShared);
        checkBoxAddressMainShared = view.findViewById(R.id.checkBoxAddressMainShared);
        checkBoxAddressSecondaryShared = view.findViewById(R.id.checkBoxAddressSecondaryShared);
        checkBoxWilayaShared = view.findViewById(R.id.checkBoxWilayaShared);
        checkBoxCommuneShared = view.findViewById(R.id.checkBoxCommuneShared);
        checkBoxPhoneMainShared = view.findViewById(R.id.checkBoxPhoneMainShared);
        checkBoxPhoneSecondaryShared = view.findViewById(R.id.checkBoxPhoneSecondaryShared);

        // Both spinners share one listener, so onItemSelected must check parent.getId() to tell
        // wilaya changes from commune changes.
        spinnerWilaya.setOnItemSelectedListener(this);
        spinnerCommune.setOnItemSelectedListener(this);

        String base_url = getString(R.string.base_url);
        // The user id goes both in the query string here and as a POST form parameter in
        // getUserProfile's getParams.
        url_get_user_profile = base_url + "PHP/get_user_profile.php?user_id=" + MainActivity.userId;
        url_save_profile_data = base_url + "PHP/save_profile_data.php";
        url_get_wilayas = base_url + "PHP/get_wilayas.php";
        url_get_communes = base_url + "PHP/get_communes.php";

        // Must come first, because the wilaya selection depends on userWilayaNumber, which only
        // this response sets.
        getUserProfile(); // First, get user's profile info
        // getWilayas() will be called after getUserProfile() successfully populates userWilayaNumber

        buttonUpdate.setOnClickListener(v -> saveProfileData());

        return view;
    }

    /**
     * Posts user_id and expects a JSON object with a "status" field. Only "success" fills the form
     * and starts the wilaya load, so after any failure the spinners stay empty and no communes are
     * fetched.
     */
    private void getUserProfile() {
        Log.d(TAG, "Fetching user profile...");
        StringRequest strRequest = new StringRequest(Request.Method.POST, url_get_user_profile, response -> {
            // After the fragment detaches, getContext() is null. Returning here avoids a Toast
            // without a context and writes to views that are gone.
            if (getContext() == null) return; // the user has left the screen
            Log.d(TAG, "User Profile Response: " + response);
            try {
                JSONObject responseObject = new JSONObject(response);
                // optString gives an empty string for a missing status, so a reply without one
                // takes the else branch.
                String status = responseObject.optString("status"); // Use optString for safety
                if ("success".equals(status)) {
                    editTextName.setText(responseObject.optString("Name"));
                    editTextEmail.setText(responseObject.optString("Email"));
                    editTextCompanyName.setText(responseObject.optString("Company_Name"));
                    editTextAddressMain.setText(responseObject.optString("Address_Main"));
                    editTextAddressSecondary.setText(responseObject.optString("Address_Secondary"));
                    editTextPhoneMain.setText(responseObject.optString("Phone_Main"));
                    editTextPhoneSecondary.setText(responseObject.optString("Phone_Secondary"));

                    // Only exactly 1 checks a box. For example, "name_shared": 1 checks it, while
                    // 0, 2, a missing key or non-numeric text all leave it unchecked.
                    checkBoxNameShared.setChecked(responseObject.optInt("name_shared", 0) == 1);
                    checkBoxEmailShared.setChecked(responseObject.optInt("email_shared", 0) == 1);
                    checkBoxCompanyNameShared.setChecked(responseObject.optInt("company_name_shared", 0) == 1);
                    checkBoxAddressMainShared.setChecked(responseObject.optInt("address_main_shared", 0) == 1);
                    checkBoxAddressSecondaryShared.setChecked(responseObject.optInt("address_secondary_shared", 0) == 1);
                    checkBoxWilayaShared.setChecked(responseObject.optInt("wilaya_number_shared", 0) == 1);
                    checkBoxCommuneShared.setChecked(responseObject.optInt("commune_id_shared", 0) == 1);
                    // Load sharing status for additional phone fields
                    checkBoxPhoneMainShared.setChecked(responseObject.optInt("phone_main_shared", 0) == 1);
                    checkBoxPhoneSecondaryShared.setChecked(responseObject.optInt("phone_secondary_shared", 0) == 1);

                    // Read after the fields because getWilayas, called next, needs these values.
                    // For example, {"Wilaya_Number": 16} selects the wilaya numbered 16 later.
                    userWilayaNumber = responseObject.optInt("Wilaya_Number");
                    userCommuneId = responseObject.optInt("Commune_ID");

                    // Chaining the call here keeps the list load from running before the saved IDs
                    // exist.
                    getWilayas(); // Now that user's Wilaya is known, fetch Wilayas
                } else {
                    // If the server omits "error", the fixed fallback text is shown instead.
                    String errorMessage = responseObject.optString("error", "Failed to get user profile (unknown error)");
                    Toast.makeText(getContext(), "Profile Error: " + errorMessage, Toast.LENGTH_LONG).show();
                    Log.e(TAG, "getUserProfile unsuccessful status: " + status + ", message: " + errorMessage);
                }
            } catch (JSONException e) {
                Log.e(TAG, "JSON parsing error in getUserProfile: " + e.getMessage(), e);
                Toast.makeText(getContext(), "Error parsing profile data", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (getContext() == null) return; // the user has left the screen
            Log.e(TAG, "Volley error in getUserProfile: " + error.toString(), error);
            Toast.makeText(getContext(), "Network error fetching profile", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as a form-encoded body field of the POST.
                params.put("user_id", String.valueOf(MainActivity.userId));
                return params;
            }
        };
        // Each call builds a new Volley queue from the fragment's context, and requireContext()
        // throws if the fragment is not attached at that moment.
        RequestQueue requestQueue = Volley.newRequestQueue(requireContext());
        requestQueue.add(strRequest);
    }

    /**
     * Expects a bare JSON array of objects with Wilaya_Number and Wilaya_Name. getInt and
     * getString throw on a missing or wrong-typed field, so one bad entry sends control to the
     * catch block before any adapter is set.
     */
    private void getWilayas() {
        isInitialWilayaLoad = true; // Set flag before fetching Wilayas
        Log.d(TAG, "Fetching Wilayas...");
        StringRequest strRequest = new StringRequest(Request.Method.POST, url_get_wilayas, response -> {
            if (getContext() == null) return; // the user has left the screen
            Log.d(TAG, "Wilayas Response: " + response);
            try {
                // A non-array reply, such as an error object, throws here and shows the parsing
                // Toast.
                JSONArray jsonArray = new JSONArray(response);
                wilayaList.clear(); // Clear previous list
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Wilaya wilaya = new Wilaya(object.getInt("Wilaya_Number"), object.getString("Wilaya_Name"));
                    wilayaList.add(wilaya);
                }

                if (getContext() != null) {
                    // ArrayAdapter labels each entry with Wilaya.toString().
                    ArrayAdapter<Wilaya> adapter = new ArrayAdapter<>(getContext(),
                            android.R.layout.simple_spinner_item, wilayaList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerWilaya.setAdapter(adapter);

                    // After setting adapter, try to select the Wilaya previously fetched from user profile
                    if (!wilayaList.isEmpty()) {
                        // -1 means no match. For example, with userWilayaNumber 16 and list
                        // numbers [1, 2, …, 16, …], the loop stops at the entry whose number is
                        // 16. With 0, the loop is skipped and the first entry is used.
                        int wilayaIndex = -1;
                        if (userWilayaNumber > 0) { // If user has a saved Wilaya
                            for (int i = 0; i < wilayaList.size(); i++) {
                                if (wilayaList.get(i).getWilayaNumber() == userWilayaNumber) {
                                    wilayaIndex = i;
                                    break;
                                }
                            }
                        }
                        if (wilayaIndex != -1) {
                            // The selection change goes through onItemSelected, which calls
                            // getCommunes for this wilaya.
                            spinnerWilaya.setSelection(wilayaIndex);
                        } else {
                            // Default to first item if user's Wilaya not found or not set
                            Log.w(TAG, "User's saved Wilaya " + userWilayaNumber + " not found. Selecting first.");
                            // Even the fallback selection triggers a commune load for the first
                            // wilaya.
                            spinnerWilaya.setSelection(0);
                        }
                        // onItemSelected will be called for Wilaya spinner, which triggers getCommunes()
                    } else {
                        Toast.makeText(getContext(), "No Wilayas found", Toast.LENGTH_SHORT).show();
                        // Clears leftover communes so the commune spinner does not show entries
                        // for a wilaya that is no longer listed.
                        communeList.clear(); // Also clear communes
                        if(spinnerCommune.getAdapter() != null) ((ArrayAdapter)spinnerCommune.getAdapter()).notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "JSON parsing error in getWilayas: " + e.getMessage(), e);
                Toast.makeText(getContext(), "Error parsing Wilayas data", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (getContext() == null) return; // the user has left the screen
            Log.e(TAG, "Volley error in getWilayas: " + error.toString(), error);
            Toast.makeText(getContext(), "Network error fetching Wilayas", Toast.LENGTH_SHORT).show();
        });
        RequestQueue requestQueue = Volley.newRequestQueue(requireContext());
        requestQueue.add(strRequest);
    }

    /**
     * Reads the wilaya selected right now and keeps both the object and its number for the
     * callback. Every wilaya selection starts a new request, so several can be in flight at once.
     */
    private void getCommunes() {
        isInitialCommuneLoad = true; // Set flag before fetching Communes
        Wilaya selectedWilayaObj = (Wilaya) spinnerWilaya.getSelectedItem();
        // getSelectedItem() is null when the wilaya adapter is empty or not set. The commune list
        // is emptied instead of fetched.
        if (selectedWilayaObj == null) {
            Log.e(TAG, "No Wilaya selected in spinner to fetch communes.");
            communeList.clear();
            if (getContext() != null && spinnerCommune.getAdapter() != null) {
                ((ArrayAdapter<Commune>) spinnerCommune.getAdapter()).notifyDataSetChanged();
            }
            return;
        }
        // Final so that the response lambda and getParams both see the number captured when the
        // request was built, not a later selection.
        final int currentSelectedWilayaNumber = selectedWilayaObj.getWilayaNumber();
        Log.d(TAG, "Fetching communes for Wilaya Number: " + currentSelectedWilayaNumber);

        StringRequest strRequest = new StringRequest(Request.Method.POST, url_get_communes, response -> {
            if (getContext() == null) return; // the user has left the screen
            // An answer for a wilaya that is no longer selected is dropped; the newer one follows.
            if (spinnerWilaya.getSelectedItem() != selectedWilayaObj) return;
            Log.d(TAG, "Communes Response for Wilaya " + currentSelectedWilayaNumber + ": " + response);
            try {
                // Expects {"success": true, "communes": [...]}. optBoolean defaults to false, so a
                // reply without "success" takes the failure branch.
                JSONObject communeObject = new JSONObject(response);
                if (communeObject.optBoolean("success", false)) {
                    JSONArray jsonArray = communeObject.getJSONArray("communes");
                    communeList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // The wilaya number comes from the request, not the reply, so every
                        // commune is tagged with the wilaya it was asked for.
                        Commune commune = new Commune(object.getInt("Commune_ID"),
                                object.getString("Commune_Name"),
                                currentSelectedWilayaNumber);
                        communeList.add(commune);
                    }

                    if (getContext() != null) {
                        ArrayAdapter<Commune> adapter = new ArrayAdapter<>(getContext(),
                                android.R.layout.simple_spinner_item, communeList);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerCommune.setAdapter(adapter);

                        // Try to select the user's saved commune if it's in the new list AND
                        // the currently selected Wilaya is the user's saved Wilaya.
                        if (!communeList.isEmpty()) {
                            int communeIndex = -1;
                            // Only try to set user's saved commune if the selected Wilaya is the user's saved Wilaya
                            if (userCommuneId > 0 && selectedWilayaObj.getWilayaNumber() == userWilayaNumber) {
                                for (int i = 0; i < communeList.size(); i++) {
                                    if (communeList.get(i).getCommuneId() == userCommuneId) {
                                        communeIndex = i;
                                        break;
                                    }
                                }
                            }
                            if (communeIndex != -1) {
                                spinnerCommune.setSelection(communeIndex);
                            } else {
                                Log.w(TAG, "User's saved Commune " + userCommuneId + " not found or Wilaya changed. Selecting first.");
                                // Also used when the saved commune is not in the returned list.
                                spinnerCommune.setSelection(0);
                            }
                        } else {
                            Toast.makeText(getContext(), "No Communes found for selected Wilaya", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // The server's "message" is only logged. The user sees a fixed text.
                    Log.e(TAG, "Failed to get communes from server: " + communeObject.optString("message"));
                    Toast.makeText(getContext(), "No Communes for selected Wilaya", Toast.LENGTH_SHORT).show();
                    // Empties the spinner through the shared list, so it does not keep showing
                    // communes of the previous wilaya.
                    communeList.clear();
                    if (getContext() != null && spinnerCommune.getAdapter() != null) {
                        ((ArrayAdapter<Commune>) spinnerCommune.getAdapter()).notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "JSON parsing error in getCommunes: " + e.getMessage(), e);
                Toast.makeText(getContext(), "Error parsing Communes data", Toast.LENGTH_SHORT).show();
            } finally {
                // Runs after success, failure or a parse error. It does not run when the callback
                // returned early above, because those returns come before the try.
                isInitialCommuneLoad = false; // Reset flag after loading attempt
            }
        }, error -> {
            if (getContext() == null) return; // the user has left the screen
            Log.e(TAG, "Volley error in getCommunes: " + error.toString(), error);
            Toast.makeText(getContext(), "Network error fetching Communes", Toast.LENGTH_SHORT).show();
            // The flag is cleared here because the finally block above only covers the success
            // path.
            isInitialCommuneLoad = false; // Reset flag on error
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Use the final variable that was set when the request was made
                params.put("wilaya_number", String.valueOf(currentSelectedWilayaNumber));
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(requireContext());
        // Each selection makes its own queue, so its dispatcher threads end with its one request.
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        requestQueue.add(strRequest);
    }

    /**
     * Called for user picks and also for the programmatic setSelection calls in getWilayas and
     * getCommunes.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int parentId = parent.getId();
        if (parentId == R.id.spinnerWilaya) {
            Log.d(TAG, "Wilaya selected. isInitialWilayaLoad: " + isInitialWilayaLoad);
            // getCommunes() handles selecting the user's saved commune
            // if the selected Wilaya matches the user's saved Wilaya.
            if (isInitialWilayaLoad) {
                isInitialWilayaLoad = false; // Mark initial Wilaya load as done.
            }
            // Each wilaya selection, including the programmatic first one, fetches that wilaya's
            // communes.
            getCommunes(); // Always fetch communes on any Wilaya selection, including the initial one.
        } else if (parentId == R.id.spinnerCommune) {
            Log.d(TAG, "Commune selected. isInitialCommuneLoad: " + isInitialCommuneLoad);
            if (isInitialCommuneLoad) {
                isInitialCommuneLoad = false;
            }
            // Returns the Commune instance from the adapter. It is only logged here, and
            // saveProfileData reads the spinner's selection directly.
            Commune selectedCommune = (Commune) parent.getItemAtPosition(position);
            if (selectedCommune != null) {
                Log.d(TAG, "User selected Commune ID: " + selectedCommune.getCommuneId());
            }
        }
    }

    /**
     * Nothing is tracked here, because saving reads the spinners' current state.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Called when the selection disappears.
    }

    /**
     * Collects the current form state into one JSON object whose keys match those read in
     * getUserProfile. No field is validated before sending.
     */
    private void saveProfileData() {
        Log.d(TAG, "Saving profile data...");
        JSONObject postData = new JSONObject();
        try {
            // Sent as a JSON number, unlike the form-encoded string used in getUserProfile.
            postData.put("user_id", MainActivity.userId);
            postData.put("Name", editTextName.getText().toString());
            postData.put("Email", editTextEmail.getText().toString());
            postData.put("Company_Name", editTextCompanyName.getText().toString());
            postData.put("Address_Main", editTextAddressMain.getText().toString());
            postData.put("Address_Secondary", editTextAddressSecondary.getText().toString());
            postData.put("Phone_Main", editTextPhoneMain.getText().toString());
            postData.put("Phone_Secondary", editTextPhoneSecondary.getText().toString());

            // Null when the wilaya list never loaded, for example after a profile or network
            // error. In that case JSON null is sent.
            Wilaya selectedWilaya = (Wilaya) spinnerWilaya.getSelectedItem();
            if (selectedWilaya != null) {
                postData.put("Wilaya_Number", selectedWilaya.getWilayaNumber());
            } else {
                postData.put("Wilaya_Number", JSONObject.NULL); // Send null if not selected
            }
            // Null when the commune list is empty, for example for a wilaya without communes.
            Commune selectedCommune = (Commune) spinnerCommune.getSelectedItem();
            if (selectedCommune != null) {
                postData.put("Commune_ID", selectedCommune.getCommuneId());
            } else {
                postData.put("Commune_ID", JSONObject.NULL); // Send null if not selected
            }

            // Written as 1 or 0, the same format getUserProfile reads back.
            postData.put("name_shared", checkBoxNameShared.isChecked() ? 1 : 0);
            postData.put("email_shared", checkBoxEmailShared.isChecked() ? 1 : 0);
            postData.put("company_name_shared", checkBoxCompanyNameShared.isChecked() ? 1 : 0);
            postData.put("address_main_shared", checkBoxAddressMainShared.isChecked() ? 1 : 0);
            postData.put("address_secondary_shared", checkBoxAddressSecondaryShared.isChecked() ? 1 : 0);
            postData.put("wilaya_number_shared", checkBoxWilayaShared.isChecked() ? 1 : 0);
            postData.put("commune_id_shared", checkBoxCommuneShared.isChecked() ? 1 : 0);
            postData.put("phone_main_shared", checkBoxPhoneMainShared.isChecked() ? 1 : 0);
            postData.put("phone_secondary_shared", checkBoxPhoneSecondaryShared.isChecked() ? 1 : 0);

        } catch (JSONException e) {
            Log.e(TAG, "Error creating JSON for saving profile: " + e.getMessage(), e);
            Toast.makeText(getContext(), "Error preparing data for saving", Toast.LENGTH_SHORT).show();
            return; // Do not proceed with network request if JSON fails
        }

        Log.d(TAG, "Save Profile JSON: " + postData.toString());
        // JsonObjectRequest sends postData as a JSON body and parses the reply as a JSON object. A
        // non-object reply goes to the error listener.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url_save_profile_data,
                postData,
                response -> {
                    if (getContext() == null) return; // the user has left the screen
                    Log.d(TAG, "Save Profile Response: " + response.toString());
                    try {
                        // getString throws if "status" or "message" is missing, so the catch block
                        // runs and no navigation happens.
                        String status = response.getString("status");
                        String message = response.getString("message");
                        // The server's message is shown for both success and failure replies,
                        // before the status is checked.
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "Check success..");
                        if ("success".equals(status)) { // Check for success status
                            // This replaces the current fragment with ProfileFragment.
                            if (getActivity() != null) {
                                Log.d(TAG, "Profile saved successfully. Navigating to ProfileFragment.");
                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                // Replaces whatever fragment is in fragmentContainer, so this edit
                                // screen leaves the container.
                                fragmentTransaction.replace(R.id.fragmentContainer, new ProfileFragment());
                                // commit() schedules the transaction rather than running it at
                                // once.
                                fragmentTransaction.commit();
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Error parsing save profile response: " + e.getMessage(), e);
                        Toast.makeText(getContext(), "Error processing save response", Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
            if (getContext() == null) return; // the user has left the screen
            Log.e(TAG, "Volley error saving profile: " + error.toString(), error);
            Toast.makeText(getContext(), "Network error saving profile", Toast.LENGTH_SHORT).show();
        });

        // Uses a separate queue per save, the same as the other requests.
        RequestQueue requestQueue = Volley.newRequestQueue(requireContext());
        requestQueue.add(jsonObjectRequest);
    }
}
