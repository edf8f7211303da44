/*
 * A Glide listener that logs the model and exception of a failed product image load and otherwise
 * changes nothing.
 */
package app.shopping.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Logs a failed product image load; Glide still shows the error drawable.
 */
public final class ImageLoadListener implements RequestListener<Drawable> {

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        Log.e("ProductAdapter", "Glide onLoadFailed for URL: " + model, e);
        // Returning false leaves Glide's normal handling in place, such as showing the error
        // drawable.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
