/*
 * Posts form fields for three kinds of call, chosen by mode. Mode 0 uploads a Base64 image with
 * the product and user ids, mode 1 sends one image's id and name with the product id, and any
 * other mode sends an old and a new password with the user id. The two Object fields are reused
 * across modes, so their runtime types must match what getParams casts them to for that mode.
 */
package app.shopping.ui;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.example.shopping02.MainActivity;

import java.util.HashMap;
import java.util.Map;

public final class EditProductRequest extends StringRequest {

	public final Object payload;
	public final int mode;
	public final Object context;
	
    /**
     * This constructor always sets mode 2: payload becomes oldPassword and password becomes
     * newPassword.
     */
    public EditProductRequest(
    		String url, FormResponseListener responseListener, FormResponseListener errorListener, String payload, String password) {
        super(Request.Method.POST, url, responseListener, errorListener);
        this.mode = 2;
        this.payload = payload;
        this.context = password;
    }
	
	public EditProductRequest(EditProductFragment fragment, String url,
			Response.Listener responseListener, Response.ErrorListener errorListener, Object payload, int mode) {
        super(Request.Method.POST, url, responseListener, errorListener);
        this.mode = mode;
        this.context = fragment;
        this.payload = payload;
	}

	/**
	 * Volley calls getParams for a POST without a custom body and form-encodes the returned map.
	 * Modes 0 and 1 cast context to EditProductFragment and fail with a ClassCastException if it
	 * is anything else.
	 */
	@Override
    public final Map getParams() {
        Map params = new HashMap();
        EditProductFragment fragment;
        switch (mode) {
            case 0:
                fragment = (EditProductFragment) this.context;
                params.put("product_id", String.valueOf(fragment.productId));
                params.put("user_id", String.valueOf(MainActivity.userId));
                params.put("image_data", (String) this.payload);
                break;
            case 1:
                ProductImage image = (ProductImage) this.payload;
                fragment = (EditProductFragment) this.context;
                params.put("picture_id", String.valueOf(image.pictureId));
                params.put("product_id", String.valueOf(fragment.productId));
                params.put("picture_name", image.pictureName);
                break;
            default:
                params.put("oldPassword", (String) this.payload);
                params.put("newPassword", (String) this.context);
                params.put("userId", String.valueOf(MainActivity.userId));
                break;
        }
        return params;
    }
}
