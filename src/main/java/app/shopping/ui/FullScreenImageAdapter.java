/*
 * Shows a list of image paths or URLs as full-screen pages, loading each into an ImageView with
 * Glide. The activity and imagePaths fields are set from outside. The activity serves as both the
 * inflater context and the Glide context. A null path list yields zero items, so nothing is
 * inflated or bound until a list is set.
 */
package app.shopping.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.shopping02.FullScreenImageActivity;
import com.fahd.loulou.R;

import java.util.List;

public final class FullScreenImageAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {

    /**
     * Raw list whose elements are cast to String in onBindViewHolder, so any other element type
     * fails there.
     */
    public List imagePaths;
    public FullScreenImageActivity activity;

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.item_fullscreen_image, parent, false);
        FullScreenImageViewHolder holder = new FullScreenImageViewHolder(view);
        // The holder's constructor leaves imageView unset, so it must be bound here before the
        // holder is returned.
        holder.imageView = (ImageView) view.findViewById(R.id.imageViewFullScreenItem);
        return holder;
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, int position) {
        FullScreenImageViewHolder holder = (FullScreenImageViewHolder) viewHolder;
        String imagePath = (String) imagePaths.get(position);

        // The placeholder image shows both while loading and when loading fails. All variants are
        // disk-cached, and fitCenter scales the whole image to fit without cropping.
        Glide.with(this.activity).load(imagePath).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_placeholder_image).error(R.drawable.ic_placeholder_image).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).fitCenter()).into(holder.imageView);

    }

    @Override
    public final int getItemCount() {

        if (this.imagePaths != null) {
            return this.imagePaths.size();
        }
        return 0;
    }

}
