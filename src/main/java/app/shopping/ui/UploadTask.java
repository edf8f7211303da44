/*
 * Two steps for uploading a storefront image, where path is the image path sent to the server.
 * Type 0 sleeps, so it has to run off the UI thread: it posts eleven progress updates through
 * UploadPercentRunnable and then posts a type 1 task. If interrupted, it hides the progress
 * through MyStoreFragmentTask type 2 and stops. Type 1 shows a finalizing message and sends
 * user_id and storefront_image to update_storefront_image.php through apiClient, with
 * MyStoreCallbacks types 4 and 5 as the handlers.
 */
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
                // i runs from 0 to 10 inclusive, so there are 11 ticks of 150 ms, about 1.65 s in
                // all. Each tick posts i * 100 / 10 percent, so i = 3 gives 30.
                for (int i = 0; i <= 10; i++) {
                    try {
                        Thread.sleep(150L);
                    } catch (InterruptedException e) {
                        // The interrupt flag is set again so that code owning this thread can
                        // still see the interruption after the return.
                        Thread.currentThread().interrupt();
                        Log.e("MyStoreFragment", "Upload simulation interrupted");
                        if (fragment.getActivity() != null) {
                            fragment.getActivity().runOnUiThread(new MyStoreFragmentTask(fragment, 2));
                        }
                        return;
                    }
                    int percentage = (i * 100) / 10;
                    // The fragment can detach during the loop. A tick that finds no activity is
                    // skipped, but the loop goes on.
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(new UploadPercentRunnable(fragment, percentage));
                    }
                }
                // The server step is posted only after the last tick, and only while fragment.getActivity()
                // is non-null.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new UploadTask(fragment, path, 1));
                    break;
                }
                break;
            default:
                fragment.showUploadProgress("Finalizing on server...", true);
                // Without a client or a context nothing is sent, and the progress shown just above
                // is hidden again.
                if (fragment.apiClient == null || fragment.getContext() == null) {
                    Log.e("MyStoreFragment", "ApiClient or Context is null in performActualApiCallForStorefrontImage.");
                    fragment.hideUploadProgress();
                    break;
                } else {
                    String updateUrl = fragment.apiClient.buildUrl("update_storefront_image.php");
                    HashMap<String, String> params = new HashMap<>();
                    // userId is the static session value when this step runs, not when the upload
                    // began.
                    params.put("user_id", String.valueOf(MainActivity.userId));
                    params.put("storefront_image", path);
                    fragment.apiClient.postData(updateUrl, params, new MyStoreCallbacks(fragment, 4), new MyStoreCallbacks(fragment, 5));
                    break;
                }
        }
    }
}
