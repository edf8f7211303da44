/*
 * Handles the server reply listing the communes of one wilaya for EditProfileFragment. It refills
 * the fragment's communeList, puts a new adapter on the commune spinner, and selects the saved
 * commune only when the reply belongs to the saved wilaya, otherwise the first entry. A reply
 * arriving after the user picked another wilaya is ignored.
 */
package app.shopping.ui;

import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The communes of the chosen wilaya: fills the commune spinner and selects the saved commune when
 * this wilaya is the saved one.
 */
public final class CommunesResponseListener implements Response.Listener<String> {
    public final EditProfileFragment fragment;
    public final int wilayaNumber;
    public final WilayaItem selectedWilaya;

    public CommunesResponseListener(EditProfileFragment fragment, int wilayaNumber, WilayaItem selectedWilaya) {
        this.fragment = fragment;
        this.wilayaNumber = wilayaNumber;
        this.selectedWilaya = selectedWilaya;
    }

    @Override
    public void onResponse(String response) {
        if (fragment.getContext() == null) return; // the user has left the screen
        // An answer for a wilaya that is no longer selected is dropped; the newer one follows.
        if (fragment.wilayaSpinner.getSelectedItem() != selectedWilaya) return;
        try {
            JSONObject json = new JSONObject(response);
            // A missing or non-boolean success field counts as failure and takes the else branch,
            // which empties the list.
            if (json.optBoolean("success", false)) {
                JSONArray communes = json.getJSONArray("communes");
                // Clearing first makes each reply replace the previous wilaya's communes; a
                // JSONException partway through the loop leaves only the entries read before it.
                fragment.communeList.clear();
                for (int i = 0; i < communes.length(); i++) {
                    JSONObject item = communes.getJSONObject(i);
                    fragment.communeList.add(new NamedItem(item.getString("Commune_Name"), item.getInt("Commune_ID")));
                }
                if (fragment.getContext() != null) {
                    ArrayAdapter<NamedItem> adapter = new ArrayAdapter<>(fragment.getContext(), android.R.layout.simple_spinner_item, fragment.communeList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    fragment.communeSpinner.setAdapter(adapter);
                }
                if (!fragment.communeList.isEmpty()) {
                    int selection = 0;
                    // Example: saved wilaya 16 with saved commune 1601 and a reply for wilaya 16
                    // selects the index holding id 1601, and selection stays 0 if no entry has
                    // that id. A saved commune id of zero or less always selects the first entry.
                    if (fragment.selectedCommuneId > 0 && selectedWilaya.number == fragment.selectedWilayaId) {
                        for (int i = 0; i < fragment.communeList.size(); i++) {
                            if (fragment.communeList.get(i).id == fragment.selectedCommuneId) {
                                selection = i;
                                break;
                            }
                        }
                    } else {
                        Log.w("EditProfileFragment", "No saved commune for Wilaya " + wilayaNumber + ", selecting the first.");
                    }
                    fragment.communeSpinner.setSelection(selection);
                } else {
                    Toast.makeText(fragment.getContext(), "No Communes found for selected Wilaya", Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.w("EditProfileFragment", "Communes not loaded: " + json.optString("message"));
                Toast.makeText(fragment.getContext(), "No Communes for selected Wilaya", Toast.LENGTH_SHORT).show();
                fragment.communeList.clear();
                if (fragment.communeSpinner.getAdapter() != null) {
                    ((ArrayAdapter<?>) fragment.communeSpinner.getAdapter()).notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            Toast.makeText(fragment.getContext(), "Error parsing Communes data", Toast.LENGTH_SHORT).show();
        } finally {
            // Runs after success, failure and parse errors alike, but not when one of the early
            // returns above is taken.
            fragment.isInitialCommuneLoad = false;
        }
    }
}
