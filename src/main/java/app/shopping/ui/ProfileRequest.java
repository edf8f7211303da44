package app.shopping.ui;

import com.example.shopping02.MainActivity;

import java.util.HashMap;
import java.util.Map;

// String request whose parameters and tag depend on the request type
public final class ProfileRequest extends q1.h_2 {
    public final int requestType;

    public ProfileRequest(int method, String url, p1.p_2 listener, p1.o_2 errorListener, int requestType) {
        super(method, url, listener, errorListener);
        this.requestType = requestType;
    }

    @Override
    public Map i() {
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
        return super.i();
    }


    @Override
    public Object j() {
        switch (requestType) {
            case 2:
                return "OwnerDetailsFragment_FetchSharedOwnerInfo";
        }
        return super.j();
    }
}
