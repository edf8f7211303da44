/*
 * Drives a profile-editing screen. onCreateView binds the text fields, the per-field shared check
 * boxes and the wilaya and commune spinners, and derives the server URLs from the base_url string
 * resource. It then POSTs a profile fetch whose reply and error are handled by EditProfileCallback
 * modes 3 and 4. Picking a wilaya posts a CommunesRequest for that wilaya's number, answered by a
 * CommunesResponseListener that is given this fragment and so shares its lists and flags. The
 * update button hands saving to SubmitClickListener mode 4, and requireContext makes every request
 * need an attached fragment.
 */
package app.shopping.ui;

import com.android.volley.Request;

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

import androidx.fragment.app.Fragment;

import com.example.shopping02.MainActivity;
import com.fahd.loulou.R;

import java.util.ArrayList;

/**
 * Fragment that allows users to edit their profile information,
 * including shared status for various fields. This fragment also
 * dynamically loads Wilayas and Communes from a server.
 */
public class EditProfileFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    public EditText nameEditText;
    public EditText emailEditText;
    public EditText companyNameEditText;
    public EditText addressMainEditText;
    public EditText addressSecondaryEditText;
    public EditText phoneMainEditText;
    public EditText phoneSecondaryEditText;

    public CheckBox nameSharedCheckBox;
    public CheckBox emailSharedCheckBox;
    public CheckBox companyNameSharedCheckBox;
    public CheckBox addressMainSharedCheckBox;
    public CheckBox addressSecondarySharedCheckBox;
    public CheckBox wilayaSharedCheckBox;
    public CheckBox communeSharedCheckBox;
    public CheckBox phoneMainSharedCheckBox;
    public CheckBox phoneSecondarySharedCheckBox;

    public Spinner wilayaSpinner;
    public Spinner communeSpinner;

    /**
     * Ids of the chosen wilaya and commune, public so that listeners given this fragment can reach
     * them; onItemSelected itself leaves them unchanged.
     */
    public int selectedWilayaId;
    public int selectedCommuneId;

    /**
     * Backing data for the two spinners; the commune list is emptied when no wilaya is selected.
     */
    public final ArrayList<WilayaItem> wilayaList = new ArrayList<>();
    public final ArrayList<NamedItem> communeList = new ArrayList<>();

    /**
     * Each flag is cleared on its spinner's first selection event, and a wilaya change sets the
     * commune flag back to true so the reloaded commune list counts as a fresh first load; in this
     * class they only feed log output.
     */
    public boolean isInitialWilayaLoad = true;
    public boolean isInitialCommuneLoad = true;

    public String profileUrl;
    public String saveProfileUrl;
    public String wilayasUrl;
    public String communesUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        nameEditText = rootView.findViewById(R.id.editTextName);
        emailEditText = rootView.findViewById(R.id.editTextEmail);
        companyNameEditText = rootView.findViewById(R.id.editTextCompanyName);
        addressMainEditText = rootView.findViewById(R.id.editTextAddressMain);
        addressSecondaryEditText = rootView.findViewById(R.id.editTextAddressSecondary);
        phoneMainEditText = rootView.findViewById(R.id.editTextPhoneMain);
        phoneSecondaryEditText = rootView.findViewById(R.id.editTextPhoneSecondary);
        wilayaSpinner = rootView.findViewById(R.id.spinnerWilaya);
        communeSpinner = rootView.findViewById(R.id.spinnerCommune);
        Button buttonUpdate = rootView.findViewById(R.id.buttonUpdate);

        nameSharedCheckBox = rootView.findViewById(R.id.checkBoxNameShared);
        emailSharedCheckBox = rootView.findViewById(R.id.checkBoxEmailShared);
        companyNameSharedCheckBox = rootView.findViewById(R.id.checkBoxCompanyNameShared);
        addressMainSharedCheckBox = rootView.findViewById(R.id.checkBoxAddressMainShared);
        addressSecondarySharedCheckBox = rootView.findViewById(R.id.checkBoxAddressSecondaryShared);
        wilayaSharedCheckBox = rootView.findViewById(R.id.checkBoxWilayaShared);
        communeSharedCheckBox = rootView.findViewById(R.id.checkBoxCommuneShared);
        phoneMainSharedCheckBox = rootView.findViewById(R.id.checkBoxPhoneMainShared);
        phoneSecondarySharedCheckBox = rootView.findViewById(R.id.checkBoxPhoneSecondaryShared);

        wilayaSpinner.setOnItemSelectedListener(this);
        communeSpinner.setOnItemSelectedListener(this);

        // The profile URL carries user_id in its query string, and ProfileRequest type 0 also
        // sends it in the POST body; e.g. userId 7 gives ...get_user_profile.php?user_id=7.
        String baseUrl = getString(R.string.base_url);
        profileUrl = baseUrl + "PHP/get_user_profile.php?user_id=" + MainActivity.userId;
        saveProfileUrl = baseUrl + "PHP/save_profile_data.php";
        wilayasUrl = baseUrl + "PHP/get_wilayas.php";
        communesUrl = baseUrl + "PHP/get_communes.php";

        Log.d("EditProfileFragment", "Fetching user profile...");

        // Method 1 is a POST request
        com.android.volley.toolbox.StringRequest stringRequest = new ProfileRequest(Request.Method.POST, profileUrl,
                new EditProfileCallback(this, 3), new EditProfileCallback(this, 4), 0);
        // Each call creates and starts a new Volley queue for this single request.
        com.android.volley.toolbox.Volley.newRequestQueue(requireContext()).add(stringRequest);

        // Mode 4 of SubmitClickListener handles the update click for this fragment.
        buttonUpdate.setOnClickListener(new SubmitClickListener(4, this));

        return rootView;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners share this listener, so the view id picks the branch; any other id does
        // nothing.
        int spinnerId = parent.getId();
        if (spinnerId == R.id.spinnerWilaya) {
            Log.d("EditProfileFragment", "Wilaya selected. isInitialWilayaLoad: " + isInitialWilayaLoad);
            if (isInitialWilayaLoad) {
                isInitialWilayaLoad = false;
            }
            // Every wilaya selection re-arms the commune flag before the commune list is reloaded.
            isInitialCommuneLoad = true;

            // Reads the spinner's current item rather than the position argument; the cast assumes
            // the wilaya adapter holds WilayaItem objects.
            WilayaItem selectedWilaya = (WilayaItem) wilayaSpinner.getSelectedItem();
            if (selectedWilaya != null) {
                int wilayaNumber = selectedWilaya.number;
                Log.d("EditProfileFragment", "Fetching communes for Wilaya Number: " + wilayaNumber);
                // The wilaya number becomes the POST field; the listener also gets the number and
                // the chosen item to fill the commune list, and EditProfileCallback mode 0 handles
                // failures.
                com.android.volley.toolbox.StringRequest request = new CommunesRequest(communesUrl, new CommunesResponseListener(this, wilayaNumber, selectedWilaya),
                        new EditProfileCallback(this, 0), wilayaNumber);
                com.android.volley.toolbox.Volley.newRequestQueue(requireContext()).add(request);
            } else {
                Log.e("EditProfileFragment", "No Wilaya selected in spinner to fetch communes.");
                // With no wilaya there is nothing to fetch, so the communes are emptied; the
                // notify assumes an ArrayAdapter and is skipped until one is attached.
                communeList.clear();
                if (getContext() != null && communeSpinner.getAdapter() != null) {
                    ((ArrayAdapter<?>) communeSpinner.getAdapter()).notifyDataSetChanged();
                }
            }
        } else if (spinnerId == R.id.spinnerCommune) {
            Log.d("EditProfileFragment", "Commune selected. isInitialCommuneLoad: " + isInitialCommuneLoad);
            if (isInitialCommuneLoad) {
                isInitialCommuneLoad = false;
            }
            // Only logs the chosen commune, read as the NamedItem at the given position.
            NamedItem selectedCommune = (NamedItem) parent.getItemAtPosition(position);
            if (selectedCommune != null) {
                Log.d("EditProfileFragment", "User selected Commune ID: " + selectedCommune.id);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) { /* Do nothing */ }
}
