package app.shopping.ui;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.fahd.loulou.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies an upload result (HTTP code, success flag and body) to the AddProductFragment held by
 * owner.
 */
public final class UploadResponseRunnable implements Runnable {
    public final o1.b_2 owner;
    public final int code;
    public final boolean success;
    public final String body;

    public UploadResponseRunnable(o1.b_2 owner, int code, boolean success, String body) {
        this.owner = owner;
        this.code = code;
        this.success = success;
        this.body = body;
    }

    @Override
    public final void run() {
        AddProductFragment addProductFragment = (AddProductFragment) this.owner.b;
        // When i() is null or o() is false, the result is dropped without any message.
        if (addProductFragment.i() != null && addProductFragment.o()) {
            int responseCode = this.code;
            boolean z = this.success;
            String str = this.body;
            Log.i("AddProductFragment", "OkHttp onResponse Code: " + responseCode + ", Success: " + z + ", Body: " + str);
            // A failed call or a null body shows a long toast with the code, for example "Server
            // Error: 500 (Empty Response)" when the body is null.
            if (!z || str == null) {
                Toast.makeText(addProductFragment.i(), "Server Error: " + responseCode + (str != null ? "" : " (Empty Response)"), 1).show();
                return;
            }
            try {
                JSONObject jSONObject = new JSONObject(str);
                // A missing "error" key counts as an error, so the form is cleared only when the
                // server sends error false.
                boolean optBoolean = jSONObject.optBoolean("error", true);
                String optString = jSONObject.optString("message", addProductFragment.m(R.string.an_error_occurred));
                // The server's message is shown whether or not it reports an error.
                Toast.makeText(addProductFragment.i(), optString, 1).show();
                if (!optBoolean) {
                    AddProductFragment.clearForm(addProductFragment);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isProductSaved", true);
                    addProductFragment.k();
                    // The result "productSavedRequest" carries isProductSaved true.
                    addProductFragment.k().T("productSavedRequest", bundle);
                }
            } catch (JSONException e) {
                Log.e("AddProductFragment", "OkHttp JSON parsing error: ", e);
                Toast.makeText(addProductFragment.i(), R.string.error_parsing_server_response, 1).show();
            }
        }
    }
}
