/*
 * Opens a full-screen viewer when a product image thumbnail is tapped. The holder reads the URL
 * list from its ProductDetailsFragment and starts FullScreenImageActivity with the list and the
 * tapped index. The adapter sets the fragment field after construction, and a holder without it
 * ignores taps.
 */
package app.shopping.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.example.shopping02.FullScreenImageActivity;

import java.util.ArrayList;

public final class ThumbnailViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView imageView;
    public ProductDetailsFragment fragment;

    public ThumbnailViewHolder(View itemView) {

        super(itemView);
    }

    @Override
    public final void onClick(View view) {
        if (fragment != null) {
            // -1 is RecyclerView.NO_POSITION, returned while the item is being removed or before
            // layout has run, so such a tap is dropped.
            int position = getBindingAdapterPosition();
            if (position != -1) {
                ArrayList<String> imageUrls = fragment.imageUrls;

                if (fragment.getContext() == null || imageUrls.isEmpty() || position < 0 || position >= imageUrls.size()) {
                    Log.w("ProductDetailsFragment", "Cannot open full screen image viewer: invalid state or position.");
                    return;
                }

                Intent fullScreenIntent = new Intent(fragment.getActivity(), FullScreenImageActivity.class);
                // These extra keys must match the ones FullScreenImageActivity reads; the whole
                // list is sent so the viewer can page from the tapped index.
                fullScreenIntent.putStringArrayListExtra("extra_image_urls", (ArrayList<String>) imageUrls);
                fullScreenIntent.putExtra("extra_current_position", position);

                // Unlike the checks above, a detached fragment throws instead of returning.
                fragment.startActivity(fullScreenIntent);
            }
        }
    }
}
