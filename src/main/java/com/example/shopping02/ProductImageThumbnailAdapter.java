/*
 * Shows a list of image URL strings as a row of thumbnails in a RecyclerView, loading each with
 * Glide, center-cropped with a crossfade and a placeholder while loading or on failure. Each view
 * holder is created with the listener passed to the adapter and forwards only the clicked row's
 * position, which the caller maps back to its own list. The URL list is stored by reference, not
 * copied, so the caller must notify the adapter after changing it.
 */
package com.example.shopping02;

import com.fahd.loulou.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class ProductImageThumbnailAdapter extends RecyclerView.Adapter<ProductImageThumbnailAdapter.ImageViewHolder> {

    private final Context context;
    private final List<String> imageUrls; // List of image URLs
    private final OnImageClickListener onImageClickListener;

    public ProductImageThumbnailAdapter(Context context, List<String> imageUrls, OnImageClickListener onImageClickListener) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.onImageClickListener = onImageClickListener;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_product_image_thumbnail, parent, false);
        return new ImageViewHolder(view, onImageClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // No null check is needed here: getItemCount reports zero rows for a null list, so binding
        // is never requested.
        String currentImageUrl = imageUrls.get(position);
        Glide.with(context)
                .load(currentImageUrl)
                .placeholder(R.drawable.ic_placeholder_image) // Placeholder drawable
                .error(R.drawable.ic_placeholder_image)       // Error drawable
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.imageViewThumbnail);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the RecyclerView draws nothing instead of failing on
        // size().
        return imageUrls != null ? imageUrls.size() : 0;
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageViewThumbnail;
        OnImageClickListener onImageClickListener;

        ImageViewHolder(@NonNull View itemView, OnImageClickListener listener) {
            super(itemView);
            imageViewThumbnail = itemView.findViewById(R.id.imageViewThumbnail);
            this.onImageClickListener = listener;
            // The click handler is set once when the holder is created, not on every bind, so
            // recycled holders keep it and the position is read only when the click happens.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onImageClickListener != null) {
                // getAdapterPosition returns NO_POSITION while the row is being removed or the
                // layout is pending, and the check keeps that -1 from reaching the listener.
                int position = getAdapterPosition(); // Get current position
                if (position != RecyclerView.NO_POSITION) {
                    onImageClickListener.onImageClick(position); // Notify listener with clicked position
                }
            }
        }
    }

    public interface OnImageClickListener {
        void onImageClick(int position);
    }
}
