/*
 * Reports the result of the add-product upload. OkHttp calls these methods on its own thread, so
 * each one posts its UI work through the fragment's mainHandler.
 */
package app.shopping.ui;

import android.view.View;
import android.widget.Toast;

import com.fahd.loulou.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The add-product upload's answer, read on OkHttp's thread and shown on the main thread.
 */
public final class UploadCallback implements Callback {
    public final AddProductFragment fragment;

    public UploadCallback(AddProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fragment.mainHandler.post(() -> {
            // The fragment may have been left while the upload ran; then nothing is shown.
            if (fragment.getContext() == null || !fragment.isAdded()) return;
            if (fragment.progressIndicator != null) fragment.progressIndicator.setVisibility(View.GONE);
            String message;
            // Timeouts and failed host lookups get translated texts; any other failure shows the
            // exception's own message.
            if (e instanceof SocketTimeoutException) {
                message = fragment.getString(R.string.error_network_timeout);
            } else if (e instanceof UnknownHostException) {
                message = fragment.getString(R.string.error_network_no_internet);
            } else {
                message = e.getMessage();
            }
            Toast.makeText(fragment.getContext(), "Upload Failed: " + message, Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here, off the main thread, because reading it is blocking I/O and it
        // can be read only once. The response is closed right after to free the connection, and
        // only plain values are passed to the runnable.
        String body = response.body() != null ? response.body().string() : null;
        boolean success = response.isSuccessful();
        int code = response.code();
        response.close();
        fragment.mainHandler.post(new UploadResponseRunnable(this, code, success, body));
    }
}
