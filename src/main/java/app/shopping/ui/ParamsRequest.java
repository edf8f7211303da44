/*
 * Volley POST string request whose form body comes from the supplied map through getParams. The
 * raw HashMap is returned as it is, so its keys and values must be Strings.
 */
package app.shopping.ui;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

// Request that sends the given map as its parameters.
public final class ParamsRequest extends com.android.volley.toolbox.StringRequest {

    public final HashMap params;

    public ParamsRequest(String url, com.android.volley.Response.Listener listener, ApiErrorListener errorListener, HashMap params) {
        super(Request.Method.POST, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected final Map<String, String> getParams() {
        return this.params;
    }
}
