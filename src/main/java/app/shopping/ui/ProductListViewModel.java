/*
 * Holds four product sections (recommended, popular, new arrivals and random explore), each with a
 * list LiveData, a loading flag and a fetched flag, plus one shared error message. Each fetch
 * method sends a GET through the Volley requestQueue unless its section is already fetched or
 * loading. Setting the loading flag first stops a second request while one is in flight. Replies
 * go to ProductListCallback and failures to ProductFetchErrorListener, and both receive that
 * section's LiveData. The requestQueue must be assigned before fetching.
 */
package app.shopping.ui;

import com.android.volley.Request;

import androidx.lifecycle.MutableLiveData;

import com.example.shopping02.Product;

import java.util.List;

public class ProductListViewModel extends androidx.lifecycle.ViewModel {
    public final MutableLiveData<List<Product>> recommendedProducts = new MutableLiveData<>();
    public final MutableLiveData<List<Product>> popularProducts = new MutableLiveData<>();
    public final MutableLiveData<List<Product>> newArrivals = new MutableLiveData<>();
    public final MutableLiveData<List<Product>> randomExplore = new MutableLiveData<>();
    public final MutableLiveData<Boolean> recommendedLoading = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> popularLoading = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> newArrivalsLoading = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> randomExploreLoading = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    /**
     * These flags are public and only cleared in this class, in refreshAllSections; while one is
     * true, the matching fetch method does nothing.
     */
    public boolean newArrivalsFetched = false;
    public boolean popularFetched = false;
    public boolean randomExploreFetched = false;
    public boolean recommendedFetched = false;
    /**
     * Null until assigned from outside; while null, enqueueRequest clears the loading flag and
     * reports "Network service not ready" instead of sending.
     */
    public com.android.volley.RequestQueue requestQueue;

    @Override
    protected final void onCleared() {
        com.android.volley.RequestQueue queue = this.requestQueue;
        if (queue != null) {
            // The filter accepts every request, so all pending section fetches are cancelled and
            // their responses are not delivered to this cleared model.
            queue.cancelAll(request -> true);
        }
    }

    public final void enqueueRequest(String label, String url, final MutableLiveData listData, final MutableLiveData loadingData, final Runnable onComplete) {
        if (this.requestQueue == null) {
            loadingData.setValue(Boolean.FALSE);
            errorMessage.setValue("Network service not ready for " + label + ".");
            return;
        }
        // The same list and loading LiveData go to both the success and the error listener, so
        // either outcome ends that section's loading state.
        ProfileRequest request = new ProfileRequest(Request.Method.GET, url, new ProductListCallback(this, loadingData, listData, onComplete, label), new ProductFetchErrorListener(this, loadingData, label, listData), 1);
        this.requestQueue.add(request);
    }

    public final void fetchNewArrivals(String baseUrl) {
        if (!this.newArrivalsFetched) {
            MutableLiveData<Boolean> listData = this.newArrivalsLoading;
            // A null value counts as not loading; all four flags start as FALSE.
            if (listData.getValue() == null || !((Boolean) listData.getValue()).booleanValue()) {
                listData.setValue(Boolean.TRUE);
                // baseUrl is joined as is, with no separator added. ViewModelFlagRunnable takes 2
                // here, 1 for popular, 3 for random explore and 0 for recommended.
                enqueueRequest("NewArrivals", baseUrl + "PHP/api_new_arrivals.php", this.newArrivals, this.newArrivalsLoading, new ViewModelFlagRunnable(this, 2));
            }
        }
    }

    public final void fetchPopular(String baseUrl) {
        if (!this.popularFetched) {
            MutableLiveData<Boolean> listData = this.popularLoading;
            if (listData.getValue() == null || !((Boolean) listData.getValue()).booleanValue()) {
                listData.setValue(Boolean.TRUE);
                enqueueRequest("Popular", baseUrl + "PHP/api_popular.php", this.popularProducts, this.popularLoading, new ViewModelFlagRunnable(this, 1));
            }
        }
    }

    public final void fetchRandomExplore(String baseUrl) {
        if (!this.randomExploreFetched) {
            MutableLiveData<Boolean> listData = this.randomExploreLoading;
            if (listData.getValue() == null || !((Boolean) listData.getValue()).booleanValue()) {
                listData.setValue(Boolean.TRUE);
                enqueueRequest("RandomExplore", baseUrl + "PHP/api_random_explore.php", this.randomExplore, this.randomExploreLoading, new ViewModelFlagRunnable(this, 3));
            }
        }
    }

    public final void fetchRecommended(String baseUrl) {
        if (!this.recommendedFetched) {
            MutableLiveData<Boolean> listData = this.recommendedLoading;
            if (listData.getValue() == null || !((Boolean) listData.getValue()).booleanValue()) {
                listData.setValue(Boolean.TRUE);
                enqueueRequest("Recommended", baseUrl + "PHP/api_recommended.php", this.recommendedProducts, this.recommendedLoading, new ViewModelFlagRunnable(this, 0));
            }
        }
    }

    /**
     * Clears every fetched flag, then requests the sections one after another, so up to four
     * requests can be in flight at once. A section still loading is not requested again, and its
     * earlier request remains the one that fills it.
     */
    public final void refreshAllSections(String baseUrl) {
        recommendedFetched = false;
        popularFetched = false;
        newArrivalsFetched = false;
        randomExploreFetched = false;
        fetchRecommended(baseUrl);
        fetchPopular(baseUrl);
        fetchNewArrivals(baseUrl);
        fetchRandomExplore(baseUrl);
    }
}
