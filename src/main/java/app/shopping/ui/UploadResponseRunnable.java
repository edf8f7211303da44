/*
 * Handles an add-product server reply, using the status code, success flag and body captured by
 * UploadCallback. It hides the progress indicator and shows a toast for a failure or for the
 * server's message. On a reply whose error field is false, it clears the form and reports a saved
 * product to the parent fragment manager.
 */
package app.shopping.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fahd.loulou.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadResponseRunnable implements Runnable {
    public final UploadCallback owner;
    public final int code;
    public final boolean success;
    public final String body;

    public UploadResponseRunnable(UploadCallback owner, int code, boolean success, String body) {
        this.owner = owner;
        this.code = code;
        this.success = success;
        this.body = body;
    }

    @Override
    public final void run() {
        AddProductFragment addProductFragment = this.owner.fragment;
        // When the fragment has no context or is detached, the result is dropped silently.
        if (addProductFragment.getContext() != null && addProductFragment.isAdded()) {
            if (addProductFragment.progressIndicator != null) addProductFragment.progressIndicator.setVisibility(View.GONE);
            Log.i("AddProductFragment", "OkHttp onResponse Code: " + code + ", Success: " + success + ", Body: " + body);
            if (!success || body == null) {
                // A null body is reported even on success; for example code 200 with no body shows
                // "Server Error: 200 (Empty Response)".
                Toast.makeText(addProductFragment.getContext(), "Server Error: " + code + (body != null ? "" : " (Empty Response)"), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject json = new JSONObject(body);
                // A missing "error" key counts as an error, so only an explicit false clears the
                // form. Example: {"error":false,"message":"Added"} shows "Added" and clears;
                // {"message":"x"} only shows "x".
                boolean isError = json.optBoolean("error", true);
                String message = json.optString("message", addProductFragment.getString(R.string.an_error_occurred));
                Toast.makeText(addProductFragment.getContext(), message, Toast.LENGTH_LONG).show();
                if (!isError) {
                    AddProductFragment.clearForm(addProductFragment);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("saved", true);
                    // My store listens for "productSaved" with saved true.
                    addProductFragment.getParentFragmentManager().setFragmentResult("productSaved", bundle);
                }
            } catch (JSONException e) {
                // A body that is not a JSON object ends here, with a generic parsing toast and the
                // form left unchanged.
                Log.e("AddProductFragment", "OkHttp JSON parsing error: ", e);
                Toast.makeText(addProductFragment.getContext(), R.string.error_parsing_server_response, Toast.LENGTH_LONG).show();
            }
        }
    }
}
