/*
 * Handles the text reply of a search request for the fragment and query it was made with. After
 * hiding the progress bar it parses the JSON, then either passes the results object to the
 * fragment, shows the no-results state, or shows the server's message or a parse error and clears
 * the list.
 */
package handlers;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.shopping.ui.SearchFragment;

/**
 * The search reply: shows the results of the query, the no-results text, or the server's message.
 */
public final class ResponseHandler implements Response.Listener<String> {
    public final SearchFragment fragment;
    public final int kind;
    public final String query;

    public ResponseHandler(SearchFragment fragment, int kind, String query) {
        this.fragment = fragment;
        this.kind = kind;
        this.query = query;
    }

    @Override
    public void onResponse(String response) {
        // A reply for a fragment that has left is dropped before any view is touched.
        if (!fragment.isAdded() || fragment.getContext() == null) return;
        if (fragment.progressBar != null) fragment.progressBar.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject(response);
            // A success reply without a results object, or with a results value that is not an
            // object, counts as no results for the query.
            if (json.optBoolean("success", false)) {
                JSONObject results = json.optJSONObject("results");
                if (results != null) {
                    fragment.add(results, query);
                } else {
                    fragment.showNoResults(query);
                }
            } else {
                if (fragment.noResultsMessage != null) {
                    fragment.noResultsMessage.setText(json.optString("message", "Search failed (as per PHP)."));
                    fragment.noResultsMessage.setVisibility(View.VISIBLE);
                }
                // Clearing keeps earlier results from standing under the error text.
                fragment.clearAdapterData();
            }
        } catch (JSONException e) {
            Log.e("SearchFragment", "Error parsing search results", e);
            if (fragment.noResultsMessage != null) {
                fragment.noResultsMessage.setText("Error processing search results.");
                fragment.noResultsMessage.setVisibility(View.VISIBLE);
            }
            fragment.clearAdapterData();
        }
    }
}
