package app.shopping.ui;

import android.util.Log;

import com.example.shopping02.MainActivity;

import java.util.HashMap;

// Type 0 simulates upload progress, then the other type tells the server about the new storefront image.
public final class UploadTask implements Runnable {
    public final int type;
    public final MyStoreFragment fragment;
    public final String path;

    public UploadTask(MyStoreFragment fragment, String path, int type) {
        this.type = type;
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                // Eleven ticks, i = 0 to 10, each after a 150 ms sleep, report 0, 10, ..., 100
                // percent, about 1.65 s in total.
                for (int i = 0; i <= 10; i++) {
                    try {
                        Thread.sleep(150L);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        Log.e("MyStoreFragment", "Upload simulation interrupted");
                        if (fragment.getActivity() != null) {
                            fragment.getActivity().runOnUiThread(new StoreFragmentTask(fragment, 2));
                        }
                        return;
                    }
                    // For example, i = 3 gives 30.
                    int percentage = (i * 100) / 10;
                    MyStoreFragment fragment2 = this.fragment;
                    if (fragment2.getActivity() != null) {
                        fragment2.getActivity().runOnUiThread(new UploadPercentRunnable(fragment2, percentage));
                    }
                }
                // The server step is posted only after the last tick, and only while fragment.getActivity()
                // is non-null.
                MyStoreFragment fragment3 = this.fragment;
                if (fragment3.getActivity() != null) {
                    fragment3.getActivity().runOnUiThread(new UploadTask(fragment3, path, 1));
                    break;
                }
                break;
            default:
                // Sends the user id and the path given to this task. A missing client or context
                // hides the progress and stops.
                MyStoreFragment fragment4 = this.fragment;
                fragment4.showUploadProgress("Finalizing on server...", true);
                if (fragment4.apiClient == null || fragment4.getContext() == null) {
                    Log.e("MyStoreFragment", "ApiClient or Context is null in performActualApiCallForStorefrontImage.");
                    fragment4.hideUploadProgress();
                    break;
                } else {
                    String updateUrl = fragment4.apiClient.buildUrl("update_storefront_image.php");
                    HashMap<String, String> params = new HashMap<>();
                    // userId is 0 after log off, and that value is sent as is.
                    params.put("user_id", String.valueOf(MainActivity.userId));
                    params.put("storefront_image", path);
                    fragment4.apiClient.postData(updateUrl, params, new MyStoreCallbacks(fragment4, 4), new MyStoreCallbacks(fragment4, 5));
                    break;
                }
        }
    }
}
