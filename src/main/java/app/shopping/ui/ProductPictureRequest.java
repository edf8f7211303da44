/*
 * Sends a Volley POST whose form body holds a product id and a picture id, delivering the reply as
 * a String to the listener, or an error to an EditProductCallback.
 */
package app.shopping.ui;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

// Custom Request for Product Pictures
public final class ProductPictureRequest extends StringRequest {

    public final int productId;
    public final int pictureId;

    public ProductPictureRequest(String url, Response.Listener<String> listener, EditProductCallback errorListener,
                                 int productId, int pictureId) {
        super(Request.Method.POST, url, listener, errorListener);
        this.productId = productId;
        this.pictureId = pictureId;
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("product_id", String.valueOf(this.productId));
        params.put("picture_id", String.valueOf(this.pictureId));
        return params;
    }
}
