/*
 * Builds a Volley POST whose form body carries one field, wilaya_number, from the number fixed at
 * construction; replies go to a CommunesResponseListener and failures to an EditProfileCallback.
 */
package app.shopping.ui;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

// POST request for the communes of one wilaya
public final class CommunesRequest extends com.android.volley.toolbox.StringRequest {
    public final int wilayaNumber;

    public CommunesRequest(String url, CommunesResponseListener listener, EditProfileCallback errorListener, int wilayaNumber) {
        super(Request.Method.POST, url, listener, errorListener);
        this.wilayaNumber = wilayaNumber;
    }

    /**
     * Volley reads this to form-encode the body, e.g. wilaya 16 sends wilaya_number=16.
     */
    @Override
    protected final Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("wilaya_number", String.valueOf(wilayaNumber));
        return params;
    }
}
