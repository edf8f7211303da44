/*
 * Fragment that lists available stores fetched from the API. onCreate creates the ApiClient, an
 * empty store list and a stores base URL. onCreateView inflates the layout, attaches a
 * StoreAdapter that shares storeList, and switches the screen to a loading state. It then starts
 * the request with StoreListResponseHandler instances handling both the response and the error.
 * The fetch depends on onCreate having built apiClient.
 */
package app.shopping.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class StoreFragment extends androidx.fragment.app.Fragment {
    private static final String TAG = "StoreFragment";
    public String baseUrl;
    public com.example.shopping02.ApiClient apiClient;
    /**
     * The same instance is handed to StoreAdapter, so the adapter and fragment share one list.
     */
    public ArrayList storeList;
    public RecyclerView recyclerView;
    public StoreAdapter storeAdapter;
    public ProgressBar progressBar;
    public TextView noStoresMessage;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves apiClient null, which makes onCreateView skip the fetch entirely.
        if (getContext() == null) {
            Log.e(TAG, "Context is null in onCreate. Cannot initialize fully.");
            this.storeList = new ArrayList();
            return;
        }
        this.apiClient = new com.example.shopping02.ApiClient(requireContext());
        this.storeList = new ArrayList();
        try {
            String baseUrlString = getString(com.fahd.loulou.R.string.base_url);
            // The base_url resource is used as a prefix, so it must end with a separator before
            // "stores/" is appended; the result goes to the adapter.
            this.baseUrl = baseUrlString + "stores/";
        } catch (Exception e) {
            Log.e(TAG, "Error getting base_url string resource: " + e.getMessage());
            this.baseUrl = "https://your-default-base-url.com/stores/";
            Toast.makeText(getContext(), "Configuration error: Base URL not found.", Toast.LENGTH_LONG).show();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(com.fahd.loulou.R.layout.fragment_store, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(com.fahd.loulou.R.id.recyclerViewStores);
        this.progressBar = (ProgressBar) view.findViewById(com.fahd.loulou.R.id.progressBarStores);
        this.noStoresMessage = (TextView) view.findViewById(com.fahd.loulou.R.id.textViewNoStoresMessage);

        // If the RecyclerView is missing, no adapter is created and storeAdapter stays null.
        if (getContext() != null && this.recyclerView != null) {
            this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            this.storeAdapter = new StoreAdapter(getContext(), this.storeList, this.baseUrl, this);
            this.recyclerView.setAdapter(this.storeAdapter);
        } else {
            Log.e(TAG, "Context or RecyclerView is null in setupRecyclerView, cannot create adapter.");
        }

        // The fetch starts only when onCreate managed to create apiClient.
        if (this.apiClient != null) {
            if (getContext() == null || this.apiClient == null) {
                Log.e(TAG, "Context or ApiClient is null in fetchAvailableStores.");
                if (this.progressBar != null) this.progressBar.setVisibility(View.GONE);
                if (this.noStoresMessage != null) {
                    this.noStoresMessage.setText(com.fahd.loulou.R.string.error_generic);
                    this.noStoresMessage.setVisibility(View.VISIBLE);
                    if (this.recyclerView != null) this.recyclerView.setVisibility(View.GONE);
                }
            } else {
                // Loading state: only the progress bar is visible until a handler changes the
                // views.
                if (this.progressBar != null) this.progressBar.setVisibility(View.VISIBLE);
                if (this.noStoresMessage != null) this.noStoresMessage.setVisibility(View.GONE);
                if (this.recyclerView != null) this.recyclerView.setVisibility(View.GONE);

                com.example.shopping02.ApiClient apiClientInstance = this.apiClient;
                StoreListResponseHandler storeListResponseHandler = new StoreListResponseHandler(this);
                // Two instances of the same handler class are created, one passed as the success
                // listener and one as the error listener.
                StoreListResponseHandler storeListResponseErrorHandler = new StoreListResponseHandler(this);

                // The endpoint path comes from a string resource read through the client's own
                // context and is expanded by buildUrl before getData sends the request.
                String apiPath = apiClientInstance.buildUrl(apiClientInstance.context.getString(com.fahd.loulou.R.string.api_path_get_available_stores));
                apiClientInstance.getData(apiPath, storeListResponseHandler, storeListResponseErrorHandler);
            }
        }

        return view;
    }
}
