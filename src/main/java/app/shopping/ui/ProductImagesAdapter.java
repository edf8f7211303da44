/*
 * Adapter for a product's images on the edit screen. Each row loads baseUrl plus the image's
 * pictureName through Glide. A row whose pictureId equals defaultImageId is highlighted and its
 * delete button disabled. ImageClickListeners route row and delete clicks to setDefaultCallback
 * and deleteCallback. The fields are public and set from outside, and context and baseUrl must be
 * set before rows bind; setDefaultImageId redraws only the two affected rows, while updateImages
 * redraws all of them.
 */
package app.shopping.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.fahd.loulou.R;

import java.util.ArrayList;

/**
 * images must be non-null for binding, lookups and updates. Only getItemCount tolerates null.
 */
public final class ProductImagesAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    /**
     * ImageClickListener reads this same list at click time, so the row shown and the item clicked
     * are taken from one list.
     */
    public ArrayList<ProductImage> images;
    public Context context;
    public String baseUrl;
    public EditProductCallback setDefaultCallback;
    public EditProductCallback deleteCallback;
    /**
     * Starts at 0 until set; setDefaultImageId treats -1 as no default and skips its row lookup.
     */
    public int defaultImageId;

    @Override
    public final int getItemCount() {
        return this.images != null ? this.images.size() : 0;
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, int position) {
        ImageViewHolder holder = (ImageViewHolder) viewHolder;
        ImageView imageView = holder.imageView;
        View itemView = holder.itemView;
        View deleteButton = holder.deleteButton;
        Context context = this.context;
        // get throws for a position past the end, so the list must not change without a matching
        // notify call.
        ProductImage image = this.images.get(position);
        if (image == null) {
            Log.e("ProductImagesAdapter", "ProductImage at position " + position + " from internalImageList is null.");
            // A request still loading for the row's earlier item, and its click, are dropped.
            com.bumptech.glide.Glide.with(context).clear(imageView);
            itemView.setOnClickListener(null);
            // A recycled holder keeps its earlier row's image, button state and background, so
            // each is reset here. The disabled button, not a cleared listener, is what blocks its
            // clicks.
            imageView.setImageResource(R.drawable.ic_non_available);
            deleteButton.setEnabled(false);
            deleteButton.setAlpha(0.5f);
            itemView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.default_item_background));
            return;
        }
        String currentImageName = image.pictureName;
        int currentImageId = image.pictureId;
        Log.d("ProductImagesAdapter", "Binding image (from internalList): " + currentImageName + " (ID: " + currentImageId + "), IsDefault: " + (currentImageId == this.defaultImageId));
        if (currentImageName == null || currentImageName.isEmpty()) {
            // Cleared first, so a request still loading for the row's earlier item cannot land here.
            com.bumptech.glide.Glide.with(context).clear(imageView);
            imageView.setImageResource(R.drawable.default_product_image);
        } else {
            // Plain concatenation, so baseUrl must already end with whatever separator the names
            // need.
            String fullImageUrl = this.baseUrl + currentImageName;
            // The same icon serves as the loading placeholder and as the error image.
            com.bumptech.glide.Glide.with(context).load(fullImageUrl).placeholder(R.drawable.ic_non_available).error(R.drawable.ic_non_available).into(imageView);
        }
        // Both colors are set explicitly, so a recycled row does not keep the highlight from an
        // earlier default.
        if (currentImageId == this.defaultImageId) {
            itemView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.selected_image_highlight));
        } else {
            itemView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.default_item_background));
        }
        // The default image cannot be deleted.
        if (currentImageId == this.defaultImageId) {
            deleteButton.setEnabled(false);
            deleteButton.setAlpha(0.5f);
        } else {
            deleteButton.setEnabled(true);
            deleteButton.setAlpha(1.0f);
        }
        // New listeners are attached on every bind and replace those of the row's earlier item.
        itemView.setOnClickListener(new ImageClickListener(this, holder, 0));
        deleteButton.setOnClickListener(new ImageClickListener(this, holder, 1));
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.item_product_image_edit, parent, false);
        ImageViewHolder holder = new ImageViewHolder(inflate);
        holder.imageView = (ImageView) inflate.findViewById(R.id.imageViewProductImageEdit);
        holder.deleteButton = (ImageButton) inflate.findViewById(R.id.buttonDeleteImage);
        // A missing view is only logged, and the holder is returned anyway.
        if (holder.imageView == null) {
            Log.e("ProductImagesAdapter", "ViewHolder: itemEditImageViewProduct not found!");
        }
        if (holder.deleteButton == null) {
            Log.e("ProductImagesAdapter", "ViewHolder: itemEditButtonDeleteImage not found!");
        }
        return holder;
    }

    /**
     * Linear scan returning the first index whose pictureId matches, skipping null entries, or -1
     * if none do. Example: ids [3, 7, 9] with 7 gives 1.
     */
    public final int findPositionById(int imageId) {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i) != null && images.get(i).pictureId == imageId) {
                return i;
            }
        }
        return -1;
    }

    public final void setDefaultImageId(int defaultId) {
        Log.d("ProductImagesAdapter", "Setting default image in adapter to ID: " + defaultId);
        // The old id is saved before it is overwritten, so its row can be redrawn without the
        // highlight.
        int oldDefaultId = this.defaultImageId;
        this.defaultImageId = defaultId;

        // Refresh the rows of the old and the new default image.
        if (oldDefaultId != -1) {
            int oldDefaultPosition = findPositionById(oldDefaultId);
            if (oldDefaultPosition != -1) {
                notifyItemChanged(oldDefaultPosition);
            }
        }
        if (this.defaultImageId != -1) {
            int newDefaultPosition = findPositionById(this.defaultImageId);
            if (newDefaultPosition != -1) {
                notifyItemChanged(newDefaultPosition);
            }
        }
    }

    /**
     * newList must be non-null. Its items are copied into the existing images list, which keeps
     * its identity, and then notifyDataSetChanged is called.
     */
    public final void updateImages(java.util.List newList) {
        Log.d("ProductImagesAdapter", "updateImageList called. Incoming size: " + newList.size());
        images.clear();
        images.addAll(newList);
        Log.d("ProductImagesAdapter", "Adapter's internalImageList updated. New size: " + images.size());
        // The whole list is redrawn, since the new content is not compared with the old.
        notifyDataSetChanged();
    }
}
