/*
 * Handles the reply to an owner-details request for an OwnerDetailsFragment, acting as both the
 * success listener and the error listener. A reply whose status is "success" and that carries a
 * shared_data object fills the fragment's ten text views from matching keys through setTextOrHide.
 * A missing shared_data object, a non-success status, a JSON parse failure or a network error each
 * show a toast and call hideFields. Both callbacks first hide the progress bar, then stop if the
 * fragment is detached.
 */
package app.shopping.ui;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response.ErrorListener;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class OwnerDetailsCallback implements Response.Listener, ErrorListener {
    private static final String TAG = "OwnerDetailsFragment";

    /**
     * The callbacks use this fragment's views directly. Volley delivers its callbacks on the main
     * thread by default.
     */
    public final OwnerDetailsFragment fragment;

    public OwnerDetailsCallback(OwnerDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object response) {
        OwnerDetailsFragment me = fragment;
        // The listener is raw, so the reply is taken as a String by a cast.
        String rawResponse = (String) response; // Handle as String first

        // Hidden before the attachment check, so the spinner stops even when the reply arrives
        // after the fragment has left.
        if (me.progressBar != null) me.progressBar.setVisibility(View.GONE);

        if (me.getContext() == null || !me.isAdded()) {
            Log.w(TAG, "Fragment not attached or context is null after network response.");
            return;
        }
        // Logs at most 500 characters: a 1200-character reply logs characters 0 to 499, while a
        // 40-character reply is logged whole.
        Log.d(TAG, "Owner Shared Info Response: " + rawResponse.substring(0, Math.min(rawResponse.length(), 500)));

        try {
            JSONObject json = new JSONObject(rawResponse); // Parse the String
            // optString gives an empty string for a missing status, so a reply without a status
            // takes the error branch.
            if ("success".equals(json.optString("status"))) {
                JSONObject data = json.optJSONObject("shared_data");
                if (data != null) {
                    // Populate TextViews
                    OwnerDetailsFragment.setTextOrHide(me.usernameView, data, "Username");
                    OwnerDetailsFragment.setTextOrHide(me.nameView, data, "Name");
                    OwnerDetailsFragment.setTextOrHide(me.emailView, data, "Email");
                    OwnerDetailsFragment.setTextOrHide(me.companyNameView, data, "Company_Name");
                    OwnerDetailsFragment.setTextOrHide(me.addressMainView, data, "Address_Main");
                    OwnerDetailsFragment.setTextOrHide(me.addressSecondaryView, data, "Address_Secondary");
                    OwnerDetailsFragment.setTextOrHide(me.phoneMainView, data, "Phone_Main");
                    OwnerDetailsFragment.setTextOrHide(me.phoneSecondaryView, data, "Phone_Secondary");
                    OwnerDetailsFragment.setTextOrHide(me.wilayaView, data, "Wilaya_Name");
                    OwnerDetailsFragment.setTextOrHide(me.communeView, data, "Commune_Name");

                    me.nameView.getVisibility();
                } else {
                    Log.e(TAG, "shared_data object is missing in successful response.");
                    me.hideFields();
                    Toast.makeText(me.getContext(), "No shared information available.", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Shows the server's message when one is present, otherwise the fixed fallback
                // text.
                String message = json.optString("message", "Failed to load owner details.");
                Log.e(TAG, "API Error: " + message);
                Toast.makeText(me.getContext(), message, Toast.LENGTH_LONG).show();
                me.hideFields();
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON for owner details: " + e.getMessage());
            Toast.makeText(me.getContext(), "Error parsing owner data.", Toast.LENGTH_SHORT).show();
            me.hideFields();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        OwnerDetailsFragment me = fragment;

        if (me.progressBar != null) me.progressBar.setVisibility(View.GONE);

        if (me.getContext() == null || !me.isAdded()) {
            Log.w(TAG, "Fragment not attached or context is null after network error.");
            return;
        }

        String errorMessage = error.toString();
        // networkResponse is null for failures with no HTTP reply, such as timeouts or no
        // connection. So only server replies have their status and body logged.
        NetworkResponse networkResponse = error.networkResponse;
        Log.e(TAG, "Volley error fetching owner details: " + errorMessage);
        if (networkResponse != null) {
            Log.e(TAG, "Volley Status Code: " + networkResponse.statusCode);
            try {
                // The body is decoded as UTF-8. A decoding failure is only logged and does not
                // stop the toast and hideFields below.
                String responseBody = new String(networkResponse.data, "utf-8");
                Log.e(TAG, "Volley Error Body: " + responseBody);
            } catch (Exception e) {
                Log.e(TAG, "Volley: Error reading error body", e);
            }
        }
        Toast.makeText(me.getContext(), "Failed to load owner details. Check network.", Toast.LENGTH_LONG).show();
        me.hideFields();
    }
}
