/*
 * Handles the reply to PasswordFragment's password-change request: the server's JSON carries a
 * success flag and a message, and on success the three password fields are cleared and the screen
 * is popped back.
 */
package app.shopping.ui;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

public final class FormResponseListener implements Listener, ErrorListener {
    public final PasswordFragment fragment;

    public FormResponseListener(PasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object response) {
        // The body arrives as text and is parsed here; a missing success or message key raises
        // JSONException and shows the parse error instead.
        String jsonResponse = (String) response;
        PasswordFragment passwordFragment = this.fragment;
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            boolean success = jsonObject.getBoolean("success");
            String message = jsonObject.getString("message");

            if (success) {
                // requireContext and requireActivity throw if the fragment is detached when the
                // reply arrives.
                Toast.makeText(passwordFragment.requireContext(), message, Toast.LENGTH_SHORT).show();
                passwordFragment.oldPasswordEditText.getText().clear();
                passwordFragment.newPasswordEditText.getText().clear();
                passwordFragment.confirmNewPasswordEditText.getText().clear();
                androidx.fragment.app.FragmentManager fragmentManager = passwordFragment.requireActivity().getSupportFragmentManager();
                // Back to the profile this form was opened from.
                fragmentManager.popBackStack();
            } else {
                Toast.makeText(passwordFragment.requireContext(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(passwordFragment.requireContext(), "Error parsing response: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Shows the error's message, which reads "null" when Volley supplies none.
        Toast.makeText(fragment.requireContext(), "Request error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
