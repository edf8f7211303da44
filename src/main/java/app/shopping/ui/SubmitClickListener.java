/*
 * Handles the account form buttons by dispatching on the type given at construction. Type 4 posts
 * the edited profile as JSON, 5 posts the login form and on success writes the login into
 * MainActivity's static fields, and every other type runs a registration on a new thread. The
 * fragment is kept as a plain Object and cast in each branch, so the type must match the fragment
 * passed in, or onClick throws ClassCastException.
 */
package app.shopping.ui;

import android.util.Log;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.shopping02.MainActivity;
import com.fahd.loulou.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The submit buttons of the account forms, chosen by type: 4 saves the edited profile, 5 logs in,
 * 6 registers.
 */
public final class SubmitClickListener implements View.OnClickListener {
    public final int type;
    public final Object fragment;

    public SubmitClickListener(int type, Object fragment) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 4:
                saveProfile((EditProfileFragment) fragment);
                break;
            case 5:
                login((LoginFragment) fragment);
                break;
            // Any type other than 4 and 5 lands here, not only 6. All field texts are read here on
            // the main thread before the thread starts, so the new thread is handed plain strings
            // rather than reading the views itself.
            default: {
                RegisterFragment f = (RegisterFragment) fragment;
                // RegisterResultTask enables the button again once the server has answered.
                f.registerButton.setEnabled(false);
                new Thread(new RegisterTask(f, f.usernameEditText.getText().toString(), f.passwordEditText.getText().toString(),
                        f.emailEditText.getText().toString(), f.nameEditText.getText().toString(),
                        f.companyNameEditText.getText().toString(), f.addressMainEditText.getText().toString(),
                        f.addressSecondaryEditText.getText().toString(), f.wilayaEditText.getText().toString(),
                        f.phoneMainEditText.getText().toString(), f.phoneSecondaryEditText.getText().toString(),
                        f.preferredLanguageEditText.getText().toString())).start();
                break;
            }
        }
    }

    /** One POST of username and password; a success reply holds user_id and username. */
    private static void login(LoginFragment f) {
        String url = f.getString(R.string.base_url) + "PHP/Login.php";
        // The username is captured now rather than read again in the reply, so the welcome text
        // and MainActivity.username hold what was sent even if the field changes meanwhile.
        final String username = f.usernameInput.getText().toString();
        final String password = f.passwordInput.getText().toString();
        f.requestQueue.add(new StringRequest(Request.Method.POST, url, response -> {
            // The reply may arrive after the fragment has left; requireContext and the fragment
            // manager below would throw then, so the answer is dropped.
            if (!f.isAdded()) return;
            try {
                JSONObject json = new JSONObject(response);
                // Both checks are needed: optInt gives 0 for an absent key, so a reply with
                // success true but no user_id counts as a failure. For example {"success":true}
                // ends in the failure toast with its default text.
                if (json.optBoolean("success", false) && json.optInt("user_id") != 0) {
                    MainActivity.isLoggedIn = Boolean.TRUE;
                    MainActivity.userId = json.getInt("user_id");
                    MainActivity.username = username;
                    f.savePreferences();
                    MainActivity.updateProfileIcon();
                    Toast.makeText(f.requireContext(), "Welcome back, " + username, Toast.LENGTH_SHORT).show();
                    // Back to the profile the login form was opened from, now showing the account.
                    f.getParentFragmentManager().popBackStack();
                } else {
                    Toast.makeText(f.requireContext(), json.optString("message", "Login failed."), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A reply body that is not a JSON object ends here, and the parser's message is
                // shown.
                Toast.makeText(f.requireContext(), "Error parsing response: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            // Network and HTTP errors come here; the same attachment check guards the toast.
            if (f.isAdded()) Toast.makeText(f.requireContext(), "Request error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        });
    }

    /** Sends the form as JSON; EditProfileCallback 1 and 2 handle the reply. */
    private static void saveProfile(EditProfileFragment f) {
        // Every put is inside one try, so a JSONException at any field drops the whole save with a
        // toast and sends nothing.
        JSONObject postData = new JSONObject();
        try {
            postData.put("user_id", MainActivity.userId);
            postData.put("Name", f.nameEditText.getText().toString());
            postData.put("Email", f.emailEditText.getText().toString());
            postData.put("Company_Name", f.companyNameEditText.getText().toString());
            postData.put("Address_Main", f.addressMainEditText.getText().toString());
            postData.put("Address_Secondary", f.addressSecondaryEditText.getText().toString());
            postData.put("Phone_Main", f.phoneMainEditText.getText().toString());
            postData.put("Phone_Secondary", f.phoneSecondaryEditText.getText().toString());
            WilayaItem wilaya = (WilayaItem) f.wilayaSpinner.getSelectedItem();
            // With no wilaya selected, for example an empty spinner, the key is sent as JSON null
            // rather than left out; the commune below works the same way.
            postData.put("Wilaya_Number", wilaya != null ? wilaya.number : JSONObject.NULL);
            NamedItem commune = (NamedItem) f.communeSpinner.getSelectedItem();
            postData.put("Commune_ID", commune != null ? commune.id : JSONObject.NULL);
            // Each sharing checkbox goes as 1 or 0, not as true or false.
            postData.put("name_shared", f.nameSharedCheckBox.isChecked() ? 1 : 0);
            postData.put("email_shared", f.emailSharedCheckBox.isChecked() ? 1 : 0);
            postData.put("company_name_shared", f.companyNameSharedCheckBox.isChecked() ? 1 : 0);
            postData.put("address_main_shared", f.addressMainSharedCheckBox.isChecked() ? 1 : 0);
            postData.put("address_secondary_shared", f.addressSecondarySharedCheckBox.isChecked() ? 1 : 0);
            postData.put("wilaya_number_shared", f.wilayaSharedCheckBox.isChecked() ? 1 : 0);
            postData.put("commune_id_shared", f.communeSharedCheckBox.isChecked() ? 1 : 0);
            postData.put("phone_main_shared", f.phoneMainSharedCheckBox.isChecked() ? 1 : 0);
            postData.put("phone_secondary_shared", f.phoneSecondarySharedCheckBox.isChecked() ? 1 : 0);
        } catch (JSONException e) {
            Log.e("EditProfileFragment", "Error creating JSON for saving profile: " + e.getMessage(), e);
            Toast.makeText(f.getContext(), "Error preparing data for saving", Toast.LENGTH_SHORT).show();
            return;
        }
        // JsonObjectRequest takes the success listener first and the error listener second, so
        // EditProfileCallback 1 gets the JSON reply and 2 gets the Volley error.
        com.android.volley.toolbox.Volley.newRequestQueue(f.requireContext()).add(new JsonObjectRequest(Request.Method.POST, f.saveProfileUrl, postData,
                new EditProfileCallback(f, 1), new EditProfileCallback(f, 2)));
    }
}
