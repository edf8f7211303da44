/*
 * Handles the server reply after one picture is asked to become a product's default image in
 * EditProductFragment. It shows the server's message and, on success, stores the picture id on the
 * fragment and passes it to the images adapter.
 */
package app.shopping.ui;

import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to making an image the product's default: on success the highlight moves to it.
 */
public final class SetDefaultImageListener implements Response.Listener<String> {
    public final int pictureId;
    public final EditProductFragment fragment;

    public SetDefaultImageListener(int pictureId, EditProductFragment fragment) {
        this.pictureId = pictureId;
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        if (!fragment.isAdded()) return;
        try {
            JSONObject json = new JSONObject(response);
            // A reply with no success field throws JSONException here, before the message toast,
            // so only the parse-error toast appears.
            boolean success = json.getBoolean("success");
            Toast.makeText(fragment.getContext(), json.optString("message", "Set default status unknown."), Toast.LENGTH_SHORT).show();
            if (success) {
                fragment.defaultPictureId = pictureId;
                if (fragment.imagesAdapter != null) fragment.imagesAdapter.setDefaultImageId(pictureId);
            }
        } catch (JSONException e) {
            Toast.makeText(fragment.getContext(), "Error parsing server response.", Toast.LENGTH_SHORT).show();
        }
    }
}
