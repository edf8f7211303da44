package app.shopping.ui;

import java.util.HashMap;
import java.util.Map;

// Request that sends the given map as its parameters.
public final class ParamsRequest extends q1.h_2 {

    public final HashMap params;

    public ParamsRequest(String url, p1.p_2 listener, ApiErrorListener errorListener, HashMap params) {
        super(1, url, listener, errorListener);
        this.params = params;
    }

    /**
     * Returns the same map given to the constructor, so later changes to that map show here too.
     */
    @Override
    public final Map i() {
        return this.params;
    }
}
