package app.shopping.ui;

import androidx.lifecycle.y_2;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Holds four product lists, each with its own loading and fetched flag; all four share one
 * errorMessage.
 */
public class ProductListViewModel extends androidx.lifecycle.o0_2 {
    public final y_2 recommendedProducts = new y_2();
    public final y_2 popularProducts = new y_2();
    public final y_2 newArrivals = new y_2();
    public final y_2 randomExplore = new y_2();
    public final y_2 recommendedLoading = new y_2(0);
    public final y_2 popularLoading = new y_2(0);
    public final y_2 newArrivalsLoading = new y_2(0);
    public final y_2 randomExploreLoading = new y_2(0);
    public final y_2 errorMessage = new y_2();
    public boolean newArrivalsFetched = false;
    public boolean popularFetched = false;
    public boolean randomExploreFetched = false;
    public boolean recommendedFetched = false;
    public p1.n_2 requestQueue;

    @Override
    public final void b() {
        p1.n_2 queue = this.requestQueue;
        if (queue != null) {
            synchronized (queue.b) {
                Iterator it = ((HashSet) queue.b).iterator();
                while (it.hasNext()) {
                    ((p1.m_2) it.next()).b();
                }
            }
        }
    }

    public final void enqueueRequest(String label, String url, final y_2 listData, final y_2 loadingData, final Runnable onComplete) {
        // Without a queue no request is made: loading is set back to false and the error names the
        // list.
        if (this.requestQueue == null) {
            loadingData.g(Boolean.FALSE);
            errorMessage.g("Network service not ready for " + label + ".");
            return;
        }
        ProfileRequest invalidTokenRequest = new ProfileRequest(0, url, new ProductListCallback(this, loadingData, listData, onComplete, label), new ProductFetchErrorListener(this, loadingData, label, listData), 1);
        this.requestQueue.a(invalidTokenRequest);
    }

    public final void fetchNewArrivals(String baseUrl) {
        // A list is requested only while its fetched flag is false and it is not loading. A null
        // loading value counts as not loading.
        if (!this.newArrivalsFetched) {
            y_2 listData = this.newArrivalsLoading;
            if (listData.d() == null || !((Boolean) listData.d()).booleanValue()) {
                // Loading is set to true before enqueueing, so a second call made before the
                // result arrives is ignored.
                listData.g(Boolean.TRUE);
                // baseUrl is joined as is, with no separator added. ViewModelFlagRunnable takes 3
                // here, 0 for popular, 2 for random explore and 1 for recommended.
                enqueueRequest("NewArrivals", baseUrl + "PHP/api_new_arrivals.php", this.newArrivals, this.newArrivalsLoading, new ViewModelFlagRunnable(this, 3));
            }
        }
    }

    public final void fetchPopular(String baseUrl) {
        if (!this.popularFetched) {
            y_2 listData = this.popularLoading;
            if (listData.d() == null || !((Boolean) listData.d()).booleanValue()) {
                listData.g(Boolean.TRUE);
                enqueueRequest("Popular", baseUrl + "PHP/api_popular.php", this.popularProducts, this.popularLoading, new ViewModelFlagRunnable(this, 0));
            }
        }
    }

    public final void fetchRandomExplore(String baseUrl) {
        if (!this.randomExploreFetched) {
            y_2 listData = this.randomExploreLoading;
            if (listData.d() == null || !((Boolean) listData.d()).booleanValue()) {
                listData.g(Boolean.TRUE);
                enqueueRequest("RandomExplore", baseUrl + "PHP/api_random_explore.php", this.randomExplore, this.randomExploreLoading, new ViewModelFlagRunnable(this, 2));
            }
        }
    }

    public final void fetchRecommended(String baseUrl) {
        if (!this.recommendedFetched) {
            y_2 listData = this.recommendedLoading;
            if (listData.d() == null || !((Boolean) listData.d()).booleanValue()) {
                listData.g(Boolean.TRUE);
                enqueueRequest("Recommended", baseUrl + "PHP/api_recommended.php", this.recommendedProducts, this.recommendedLoading, new ViewModelFlagRunnable(this, 1));
            }
        }
    }
}
