/*
 * Loads four home-screen product sections over HTTP and exposes each as a list LiveData with its
 * own loading flag, plus one shared error message. Each load method checks its section's loaded
 * flag and loading state, marks it loading, builds an endpoint URL from the given base and hands
 * the section's LiveData to fetchProductSectionData. That method sends a Volley GET, turns the
 * JSON reply into Product objects and publishes the list. initRequestQueue must run before any
 * load call, or the fetch only reports that the network service is not ready; refreshAllSections
 * forces new fetches and onCleared cancels and stops the queue.
 */
package com.example.shopping02;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeViewModel extends ViewModel {
    private static final String TAG = "HomeViewModel";

    /**
     * Null until initRequestQueue runs; every fetch checks it, and onCleared cancels and stops
     * whatever it holds.
     */
    private RequestQueue requestQueue;

    // LiveData for each product list
    private final MutableLiveData<List<Product>> recommendedProducts = new MutableLiveData<>();
    private final MutableLiveData<List<Product>> popularProducts = new MutableLiveData<>();
    private final MutableLiveData<List<Product>> newArrivalsProducts = new MutableLiveData<>();
    private final MutableLiveData<List<Product>> randomExploreProducts = new MutableLiveData<>();

    // LiveData for loading states
    private final MutableLiveData<Boolean> isRecommendedLoading = new MutableLiveData<>(false);
    /**
     * Each flag starts at false rather than null, so the first load call passes its guard; the
     * null check in the guards treats an unset value the same as false.
     */
    private final MutableLiveData<Boolean> isPopularLoading = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> isNewArrivalsLoading = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> isRandomExploreLoading = new MutableLiveData<>(false);

    // LiveData for error messages
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();

    // Flags to track if data is loaded to prevent re-fetching on configuration change
    private boolean recommendedLoaded = false;
    /**
     * Set to true only by the success path after a reply parses, and reset by refreshAllSections;
     * a parse failure, network error or missing queue leaves the flag false, so the next load call
     * tries again.
     */
    private boolean popularLoaded = false;
    private boolean newArrivalsLoaded = false;
    private boolean randomExploreLoaded = false;


    public HomeViewModel() {
        // Constructor is called when the ViewModel is first created
    }

    public LiveData<List<Product>> getRecommendedProducts() { return recommendedProducts; }
    public LiveData<List<Product>> getPopularProducts() { return popularProducts; }
    public LiveData<List<Product>> getNewArrivalsProducts() { return newArrivalsProducts; }
    public LiveData<List<Product>> getRandomExploreProducts() { return randomExploreProducts; }

    public LiveData<Boolean> getIsRecommendedLoading() { return isRecommendedLoading; }
    public LiveData<Boolean> getIsPopularLoading() { return isPopularLoading; }
    public LiveData<Boolean> getIsNewArrivalsLoading() { return isNewArrivalsLoading; }
    public LiveData<Boolean> getIsRandomExploreLoading() { return isRandomExploreLoading; }
    public LiveData<String> getErrorMessage() { return errorMessage; }


    public void initRequestQueue(Context context) {
        // Only the first call builds a queue, and it is built from the application context, so the
        // queue keeps no reference to the screen that passed the context in.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    // --- Methods to load each section ---
    public void loadRecommendedProducts(String baseUrl) {
        // The guard lets at most one request per section run through these methods: a second call
        // made while the first is pending sees loading as true and returns.
        if (recommendedLoaded || (isRecommendedLoading.getValue() != null && isRecommendedLoading.getValue())) return; // Don't reload if already loaded or loading
        // Loading is set before the fetch so the guard sees it at once; the fetch clears it in
        // every outcome (no queue, reply or error).
        isRecommendedLoading.setValue(true);
        // The relative path is appended as is, so baseUrl must end with a slash; for example a
        // base of "…/shop/" gives "…/shop/PHP/api_recommended.php".
        String url = baseUrl + "PHP/api_recommended.php";
        // The lambda marks the section loaded; the fetch runs it only after a reply has parsed.
        fetchProductSectionData("Recommended", url, recommendedProducts, isRecommendedLoading, () -> recommendedLoaded = true);
    }

    public void loadPopularProducts(String baseUrl) {
        if (popularLoaded || (isPopularLoading.getValue() != null && isPopularLoading.getValue())) return;
        isPopularLoading.setValue(true);
        String url = baseUrl + "PHP/api_popular.php";
        fetchProductSectionData("Popular", url, popularProducts, isPopularLoading, () -> popularLoaded = true);
    }

    public void loadNewArrivalsProducts(String baseUrl) {
        if (newArrivalsLoaded || (isNewArrivalsLoading.getValue() != null && isNewArrivalsLoading.getValue())) return;
        isNewArrivalsLoading.setValue(true);
        String url = baseUrl + "PHP/api_new_arrivals.php";
        fetchProductSectionData("NewArrivals", url, newArrivalsProducts, isNewArrivalsLoading, () -> newArrivalsLoaded = true);
    }

    public void loadRandomExploreProducts(String baseUrl) {
        if (randomExploreLoaded || (isRandomExploreLoading.getValue() != null && isRandomExploreLoading.getValue())) return;
        isRandomExploreLoading.setValue(true);
        String url = baseUrl + "PHP/api_random_explore.php";
        fetchProductSectionData("RandomExplore", url, randomExploreProducts, isRandomExploreLoading, () -> randomExploreLoaded = true);
    }

    // Generic fetch method
    private void fetchProductSectionData(String sectionName, String url,
                                         MutableLiveData<List<Product>> productsLiveData,
                                         MutableLiveData<Boolean> loadingStateLiveData,
                                         Runnable onSuccessMarkLoaded) {
        // With no queue, loading is cleared and an error posted, but the loaded flag stays false,
        // so a load after initRequestQueue still fetches.
        if (requestQueue == null) {
            loadingStateLiveData.setValue(false);
            errorMessage.setValue("Network service not ready for " + sectionName + ".");
            return;
        }

        // Volley delivers both callbacks on the main thread, which is why they can use setValue
        // rather than postValue.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    // Loading is cleared before parsing so it drops even when the JSON turns out
                    // to be malformed.
                    loadingStateLiveData.setValue(false);
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        List<Product> fetchedList = new ArrayList<>();
                        // When "success" is false or absent, or "products" is missing, an empty
                        // list is still published and the section is marked loaded with no error
                        // message; for example {"success":false} leaves the section empty until
                        // refreshAllSections runs.
                        if (jsonResponse.optBoolean("success", false)) {
                            JSONArray itemsArray = jsonResponse.optJSONArray("products");
                            if (itemsArray != null) {
                                for (int i = 0; i < itemsArray.length(); i++) {
                                    // getJSONObject throws when an element is not an object, which
                                    // sends the whole reply to the catch block and drops every
                                    // product already read.
                                    JSONObject prodObj = itemsArray.getJSONObject(i);
                                    // Missing integer fields become 0 through optInt and missing
                                    // strings become an empty string, while a missing or
                                    // non-numeric price becomes NaN through optDouble.
                                    Product product = new Product(
                                            prodObj.optInt("product_id"), prodObj.optString("product_name"),
                                            prodObj.optInt("category_id"),
                                            prodObj.optInt("subcategory_id"),
                                            prodObj.optString("product_description"), prodObj.optInt("user_id"),
                                            prodObj.optInt("quantity"),
                                            prodObj.optDouble("price"), // Use optDouble for price
                                            prodObj.optString("product_date"), prodObj.optString("default_image_filename"),
                                            prodObj.optInt("like_count", 0), prodObj.optInt("unlike_count", 0),
                                            prodObj.optInt("share_count", 0), prodObj.optInt("view_count", 0),
                                            prodObj.optInt("currentUserVoteStatus", 0)
                                    );
                                    fetchedList.add(product);
                                }
                            }
                        }
                        productsLiveData.setValue(fetchedList);
                        onSuccessMarkLoaded.run();
                    } catch (JSONException e) {
                        // On a parse failure the loaded callback is skipped, so the section is
                        // published empty but the next load call fetches again.
                        errorMessage.setValue("Error parsing data for " + sectionName + ".");
                        productsLiveData.setValue(new ArrayList<>()); // Empty list on error
                    }
                },
                error -> {
                    loadingStateLiveData.setValue(false);
                    String errorMsg = "Network error";
                    // A Volley error may carry no message, in which case the text reads, for
                    // example, "Network error fetching Popular: Network error".
                    if (error != null && error.getMessage() != null) errorMsg = error.getMessage();
                    errorMessage.setValue("Network error fetching " + sectionName + ": " + errorMsg);
                    productsLiveData.setValue(new ArrayList<>()); // Empty list on error
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // The request runs on the queue's own threads, so this method returns before either
        // callback has run.
        requestQueue.add(stringRequest);
    }

    // Method to refresh all data, e.g., for pull-to-refresh
    public void refreshAllSections(String baseUrl) {
        // Reset load flags to force reload
        recommendedLoaded = false;
        popularLoaded = false;
        newArrivalsLoaded = false;
        randomExploreLoaded = false;

        // The flags are cleared first so each guard lets the load through; a section whose request
        // is still pending is skipped by its loading check, and that pending request sets the flag
        // when it succeeds.
        loadRecommendedProducts(baseUrl);
        loadPopularProducts(baseUrl);
        loadNewArrivalsProducts(baseUrl);
        loadRandomExploreProducts(baseUrl);
    }


    /**
     * Cancelling every request (the predicate accepts all) keeps late replies from writing to
     * LiveData once the ViewModel is gone.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancel all requests in this ViewModel's queue
        if (requestQueue != null) {
            requestQueue.cancelAll(request -> true);
            // Its dispatcher threads end with the ViewModel.
            requestQueue.stop();
        }
    }
}
