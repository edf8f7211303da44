package app.shopping.ui;

import com.example.shopping02.MainActivity;

import java.util.HashMap;
import java.util.Map;

// String request whose parameters and tag depend on the request type
public final class ProfileRequest extends com.android.volley.toolbox.StringRequest {
    public final int requestType;

    public ProfileRequest(int method, String url, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener, int requestType) {
        super(method, url, listener, errorListener);
        this.requestType = requestType;
    }

    @Override
    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
        switch (requestType) {
            case 0:
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(MainActivity.userId));
                return params;
            case 1:
                // Create a new HashMap to act as the request body
                HashMap<String, String> params1 = new HashMap<>();

                // Note: No parameters are added here.
                return params1;
        }
        return super.getParams();
    }


    @Override
    public Object getTag() {
        switch (requestType) {
            case 2:
                return "OwnerDetailsFragment_FetchSharedOwnerInfo";
        }
        return super.getTag();
    }
}
