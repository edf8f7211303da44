/*
 * Handles Volley responses and errors for the profile-editing screen; one class serves several
 * requests and an int mode picks the branch. On the response side, mode 1 reads the save result as
 * a JSONObject, mode 3 reads the profile text into EditProfileFragment's fields, and any other
 * mode parses wilayas into the spinner. On the error side, modes 0, 2 and 4 report commune, save
 * and profile failures, and any other mode reports a wilaya failure. Loading is chained: a
 * successful profile response stores the saved wilaya and commune ids, then requests the wilayas,
 * whose handler selects the stored id.
 */
package app.shopping.ui;

import android.util.Log;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * Implements both listener roles with raw types, so onResponse takes Object and each mode casts to
 * the type its request delivers; a body of another type fails with ClassCastException.
 */
public final class EditProfileCallback implements ErrorListener, Listener {
    public final EditProfileFragment fragment;

    public EditProfileCallback(EditProfileFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    /**
     * Both methods read the same number; e.g. mode 5 is the wilaya response and mode 6 the wilaya
     * error, and both fall into the default branches.
     */
    public final int mode;

    @Override
    public void onResponse(Object response) {
        if (fragment.getContext() == null) return; // the user has left the screen
        switch (mode){
            case 1:{
                // Mode 1 expects a JsonObjectRequest body; status and message are both required,
                // and if either is missing the code jumps to the parse-error toast.
                JSONObject responseJson = (JSONObject) response;
                Log.d("EditProfileFragment", "Save Profile Response: " + responseJson.toString());
                try {
                    String status = responseJson.getString("status");
                    String message = responseJson.getString("message");
                    // The server's message is shown whatever the status is.
                    Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
                    Log.d("EditProfileFragment", "Check success..");
                    // Navigation only happens while getActivity() is non-null. Otherwise the user
                    // sees just the toast.
                    if (status.equals("success") && fragment.getActivity() != null) {
                        Log.d("EditProfileFragment", "Profile saved successfully. Navigating to ProfileFragment.");
                        androidx.fragment.app.FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
                        // Back to the profile this form was opened from.
                        fragmentManager.popBackStack();
                    }
                } catch (JSONException e) {
                    Log.e("EditProfileFragment", "Error parsing save profile response: " + e.getMessage(), e);
                    Toast.makeText(fragment.getContext(), "Error processing save response", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 3:{
                // Mode 3 receives the raw body text, so it is parsed here.
                String responseText = (String) response;
                Log.d("EditProfileFragment", "User Profile Response: " + responseText);
                try {
                    JSONObject profileJson = new JSONObject(responseText);
                    // optString gives an empty string when status is absent, which takes the error
                    // branch.
                    String status = profileJson.optString("status");
                    if ("success".equals(status)) {
                        // Missing text fields become empty strings instead of failing the parse.
                        fragment.nameEditText.setText(profileJson.optString("Name"));
                        fragment.emailEditText.setText(profileJson.optString("Email"));
                        fragment.companyNameEditText.setText(profileJson.optString("Company_Name"));
                        fragment.addressMainEditText.setText(profileJson.optString("Address_Main"));
                        fragment.addressSecondaryEditText.setText(profileJson.optString("Address_Secondary"));
                        fragment.phoneMainEditText.setText(profileJson.optString("Phone_Main"));
                        fragment.phoneSecondaryEditText.setText(profileJson.optString("Phone_Secondary"));

                        // A sharing box is checked only for the value 1; 0, any other number or a
                        // missing key leaves it unchecked.
                        fragment.nameSharedCheckBox.setChecked(profileJson.optInt("name_shared", 0) == 1);
                        fragment.emailSharedCheckBox.setChecked(profileJson.optInt("email_shared", 0) == 1);
                        fragment.companyNameSharedCheckBox.setChecked(profileJson.optInt("company_name_shared", 0) == 1);
                        fragment.addressMainSharedCheckBox.setChecked(profileJson.optInt("address_main_shared", 0) == 1);
                        fragment.addressSecondarySharedCheckBox.setChecked(profileJson.optInt("address_secondary_shared", 0) == 1);
                        fragment.wilayaSharedCheckBox.setChecked(profileJson.optInt("wilaya_number_shared", 0) == 1);
                        fragment.communeSharedCheckBox.setChecked(profileJson.optInt("commune_id_shared", 0) == 1);
                        fragment.phoneMainSharedCheckBox.setChecked(profileJson.optInt("phone_main_shared", 0) == 1);
                        fragment.phoneSecondarySharedCheckBox.setChecked(profileJson.optInt("phone_secondary_shared", 0) == 1);

                        // A missing Wilaya_Number or Commune_ID stores 0, which the wilaya handler
                        // treats as no saved choice and answers by selecting the first entry.
                        fragment.selectedWilayaId = profileJson.optInt("Wilaya_Number");
                        fragment.selectedCommuneId = profileJson.optInt("Commune_ID");
                        // Set before the wilayas are requested, so it is already in place when
                        // their response arrives.
                        fragment.isInitialWilayaLoad = true;

                        Log.d("EditProfileFragment", "Fetching Wilayas...");
                        // Each profile load builds a fresh request queue for this one POST; mode 5
                        // lands in the default response branch and mode 6 in the default error
                        // branch.
                        com.android.volley.toolbox.Volley.newRequestQueue(fragment.requireContext()).add(new StringRequest(Request.Method.POST, fragment.wilayasUrl, new EditProfileCallback(fragment, 5), new EditProfileCallback(fragment, 6)));
                    } else {
                        // Uses the server's error text, or a fixed fallback when that key is
                        // absent.
                        String errorMsg = profileJson.optString("error", "Failed to get user profile (unknown error)");
                        Toast.makeText(fragment.getContext(), "Profile Error: " + errorMsg, Toast.LENGTH_LONG).show();
                        Log.e("EditProfileFragment", "getUserProfile unsuccessful status: " + status + ", message: " + errorMsg);
                    }
                } catch (JSONException e) {
                    Log.e("EditProfileFragment", "JSON parsing error in getUserProfile: " + e.getMessage(), e);
                    Toast.makeText(fragment.getContext(), "Error parsing profile data", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:{
                // Default branch: the wilaya list arrives as a JSON array of objects, each with
                // Wilaya_Number and Wilaya_Name.
                String responseText = (String) response;

                // The fragment's own list is refilled in place rather than replaced.
                ArrayList<WilayaItem> wilayas = fragment.wilayaList;

                Log.d("EditProfileFragment", "Wilayas Response: " + responseText);
                try {
                    JSONArray array = new JSONArray(responseText);
                    // Cleared before any element is read; an element missing either key throws
                    // partway, leaving only the earlier items in the list and the spinner's
                    // adapter unchanged.
                    wilayas.clear();
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject item = array.getJSONObject(j);
                        int number = item.getInt("Wilaya_Number");
                        String name = item.getString("Wilaya_Name");
                        // ArrayAdapter shows each entry through its toString(), the name.
                        WilayaItem wilaya = new WilayaItem();
                        wilaya.number = number;
                        wilaya.name = name;
                        wilayas.add(wilaya);
                    }
                    if (fragment.getContext() != null) {
                        // The adapter is built over the fragment's list itself, so later changes
                        // to wilayaList appear once the adapter is notified.
                        ArrayAdapter<WilayaItem> adapter = new ArrayAdapter<>(fragment.getContext(), android.R.layout.simple_spinner_item, wilayas);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        fragment.wilayaSpinner.setAdapter(adapter);
                        int position = -1;
                        if (!wilayas.isEmpty()) {
                            // Only a positive saved id is searched for, and the first entry with a
                            // matching number wins. E.g. saved id 16 found at index 15 selects
                            // position 15, while 0 or an id not in the list selects position 0.
                            if (fragment.selectedWilayaId > 0) {
                                int index = 0;
                                while (true) {
                                    if (index >= wilayas.size()) {
                                        break;
                                    }
                                    if (wilayas.get(index).number == fragment.selectedWilayaId) {
                                        position = index;
                                        break;
                                    }
                                    index++;
                                }
                            }
                            if (position != -1) {
                                fragment.wilayaSpinner.setSelection(position);
                            } else {
                                Log.w("EditProfileFragment", "User's saved Wilaya " + fragment.selectedWilayaId + " not found. Selecting first.");
                                fragment.wilayaSpinner.setSelection(0);
                            }
                        } else {
                            // With no wilayas the commune list is emptied too, and its spinner is
                            // refreshed if it already has an adapter, which is cast to
                            // ArrayAdapter.
                            Toast.makeText(fragment.getContext(), "No Wilayas found", Toast.LENGTH_SHORT).show();
                            fragment.communeList.clear();
                            Adapter communeAdapter = fragment.communeSpinner.getAdapter();
                            if (communeAdapter != null) {
                                ((ArrayAdapter) communeAdapter).notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e("EditProfileFragment", "JSON parsing error in getWilayas: " + e.getMessage(), e);
                    Toast.makeText(fragment.getContext(), "Error parsing Wilayas data", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fragment.getContext() == null) return; // the user has left the screen
        switch (mode){
            case 0:{
                // Mode 0 is the error of the commune request.
                Log.e("EditProfileFragment", "Volley error in getCommunes: " + error.toString(), error);
                Toast.makeText(fragment.getContext(), "Network error fetching Communes", Toast.LENGTH_SHORT).show();
                // Only this branch touches a flag: isInitialCommuneLoad is reset after a failed
                // commune load.
                fragment.isInitialCommuneLoad = false;
                return;
            }
            case 2:{
                Log.e("EditProfileFragment", "Volley error saving profile: " + error.toString(), error);
                Toast.makeText(fragment.getContext(), "Network error saving profile", Toast.LENGTH_SHORT).show();
                return;
            }
            case 4:{
                Log.e("EditProfileFragment", "Volley error in getUserProfile: " + error.toString(), error);
                Toast.makeText(fragment.getContext(), "Network error fetching profile", Toast.LENGTH_SHORT).show();
                return;
            }
            default:{
                // Covers mode 6 from the profile chain and any mode not listed above.
                Log.e("EditProfileFragment", "Volley error in getWilayas: " + error.toString(), error);
                Toast.makeText(fragment.getContext(), "Network error fetching Wilayas", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
