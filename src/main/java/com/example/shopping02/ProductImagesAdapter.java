/*
 * Lists a product's images for editing. Each row shows the picture loaded from a server URL, a
 * delete button, and a highlight when the row is the chosen default. The adapter keeps its own
 * ArrayList, filled by the constructor and replaced wholesale by updateImageList. The default is
 * tracked only as a picture id, which setDefaultImageSelected changes while rebinding just the old
 * and new default rows. Binding reads that id to color each row and lock its delete button. Row
 * and delete clicks report the image found at the holder's position at click time to the listeners
 * given at construction.
 */
package com.example.shopping02;

import com.fahd.loulou.R;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ProductImagesAdapter extends RecyclerView.Adapter<ProductImagesAdapter.ImageViewHolder> {

    private static final String ADAPTER_TAG = "ProductImagesAdapter"; // Tag for logging

    /**
     * The constructor and updateImageList add the caller's items into this separate list, so later
     * changes to the caller's list do not change what is shown, though the ProductImage objects
     * are shared.
     */
    private List<ProductImage> internalImageList = new ArrayList<>();
    private Context context;
    private String baseImageUrl;
    private OnImageClickListener onImageClickListener;
    private OnImageDeleteListener onImageDeleteListener;
    /**
     * Picture id of the current default image, where -1 means none is chosen; this means an image
     * whose id is -1 can never be marked default.
     */
    private int currentDefaultPictureId = -1;

    public interface OnImageClickListener {
        void onImageClick(ProductImage image, int position);
    }

    public interface OnImageDeleteListener {
        void onImageDelete(ProductImage image, int position);
    }

    public ProductImagesAdapter(List<ProductImage> initialImageList, Context context, String baseImageUrl,
                                OnImageClickListener onImageClickListener,
                                OnImageDeleteListener onImageDeleteListener) {
        if (initialImageList != null) {
            this.internalImageList.addAll(initialImageList);
        }
        this.context = context;
        // The base URL is built from two string resources joined with no separator, and each
        // picture name is later appended directly to it.
        this.baseImageUrl = context.getString(R.string.base_url) + context.getString(R.string.product_images_url);
        this.onImageClickListener = onImageClickListener;
        this.onImageDeleteListener = onImageDeleteListener;
        Log.d(ADAPTER_TAG, "Constructor: Initial internalImageList size: " + this.internalImageList.size());
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_product_image_edit, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        ProductImage currentImage = internalImageList.get(position);

        // A null entry is drawn with the unavailable icon, a dimmed, disabled delete button and
        // the normal background, and the method returns before any of the image-specific steps
        // below.
        if (currentImage == null) {
            Log.e(ADAPTER_TAG, "ProductImage at position " + position + " from internalImageList is null.");
            // A request still loading for the row's earlier item, and its click, are dropped.
            Glide.with(context).clear(holder.imageViewProduct);
            holder.itemView.setOnClickListener(null);
            holder.imageViewProduct.setImageResource(R.drawable.ic_non_available);
            holder.buttonDeleteImage.setEnabled(false);
            holder.buttonDeleteImage.setAlpha(0.5f);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.default_item_background));
            return;
        }

        Log.d(ADAPTER_TAG, "Binding image (from internalList): " + currentImage.getPictureName() + " (ID: " + currentImage.getPictureId() + "), IsDefault: " + (currentImage.getPictureId() == currentDefaultPictureId));


        // A missing or empty picture name shows the bundled default product image instead of
        // requesting the bare base URL.
        if (currentImage.getPictureName() != null && !currentImage.getPictureName().isEmpty()) {
            String fullUrl = this.baseImageUrl + currentImage.getPictureName();
            Glide.with(context)
                    .load(fullUrl)
                    .placeholder(R.drawable.ic_non_available)
                    .error(R.drawable.ic_non_available)
                    .into(holder.imageViewProduct);
        } else {
            // Cleared first, so a request still loading for the row's earlier item cannot land here.
            Glide.with(context).clear(holder.imageViewProduct);
            holder.imageViewProduct.setImageResource(R.drawable.default_product_image);
        }

        // Both branches always set a value because a recycled holder keeps the color and button
        // state of the row it last showed.
        if (currentImage.getPictureId() == currentDefaultPictureId) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.selected_image_highlight));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.default_item_background));
        }

        if (currentImage.getPictureId() == currentDefaultPictureId) {
            holder.buttonDeleteImage.setEnabled(false);
            holder.buttonDeleteImage.setAlpha(0.5f);
        } else {
            holder.buttonDeleteImage.setEnabled(true);
            holder.buttonDeleteImage.setAlpha(1.0f);
        }

        holder.itemView.setOnClickListener(v -> {
            if (onImageClickListener != null) {
                // The position is read at click time rather than captured at bind time, so inserts
                // or removals made since binding still map to the right item.
                int adapterPos = holder.getAdapterPosition();
                if (adapterPos != RecyclerView.NO_POSITION) {
                    onImageClickListener.onImageClick(internalImageList.get(adapterPos), adapterPos);
                }
            }
        });

        holder.buttonDeleteImage.setOnClickListener(v -> {
            if (onImageDeleteListener != null) {
                int adapterPos = holder.getAdapterPosition();
                if (adapterPos != RecyclerView.NO_POSITION) {
                    // Checked again when the click happens, so the listener never receives the
                    // current default image, even if the button's enabled state has not yet been
                    // rebound.
                    if (internalImageList.get(adapterPos).getPictureId() == currentDefaultPictureId) {
                        Log.w(ADAPTER_TAG, "Attempted to delete the default image via button click. ID: " + internalImageList.get(adapterPos).getPictureId());
                        return; // Do not proceed
                    }
                    onImageDeleteListener.onImageDelete(internalImageList.get(adapterPos), adapterPos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return internalImageList != null ? internalImageList.size() : 0;
    }

    public void updateImageList(List<ProductImage> newItemsFromServer) {
        Log.d(ADAPTER_TAG, "updateImageList called. Incoming size: " + (newItemsFromServer != null ? newItemsFromServer.size() : "null"));
        // Clearing and then adding replaces every row, and a null argument leaves the adapter
        // empty. currentDefaultPictureId is kept, so the highlight returns if the new list still
        // contains that id.
        internalImageList.clear();

        if (newItemsFromServer != null) {
            this.internalImageList.addAll(newItemsFromServer);
        }

        Log.d(ADAPTER_TAG, "Adapter's internalImageList updated. New size: " + this.internalImageList.size());

        // A full rebind is used because the old and new lists are never compared item by item.
        notifyDataSetChanged();
    }

    public void setDefaultImageSelected(int pictureId) {
        Log.d(ADAPTER_TAG, "Setting default image in adapter to ID: " + pictureId);
        // The old id is saved first so both affected rows can be refreshed. For example, switching
        // the default from id 5 at index 2 to id 9 at index 0 calls notifyItemChanged(2) and then
        // notifyItemChanged(0), and each rebind recolors its row. An id that is -1 or not in the
        // list notifies nothing.
        int oldDefaultPictureId = this.currentDefaultPictureId;
        this.currentDefaultPictureId = pictureId;

        if (oldDefaultPictureId != -1) {
            int oldIndex = findImageIndexById(oldDefaultPictureId);
            if (oldIndex != -1) notifyItemChanged(oldIndex);
        }
        if (this.currentDefaultPictureId != -1) {
            int newIndex = findImageIndexById(this.currentDefaultPictureId);
            if (newIndex != -1) notifyItemChanged(newIndex);
        }
    }

    /**
     * A linear scan that returns the first index whose non-null image has this id, or -1 when none
     * does; null entries are skipped so they never match.
     */
    private int findImageIndexById(int pictureId) {
        for (int i = 0; i < internalImageList.size(); i++) {
            if (internalImageList.get(i) != null && internalImageList.get(i).getPictureId() == pictureId) {
                return i;
            }
        }
        return -1;
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewProduct;
        ImageButton buttonDeleteImage;

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewProduct = itemView.findViewById(R.id.imageViewProductImageEdit);
            buttonDeleteImage = itemView.findViewById(R.id.buttonDeleteImage);
            // A missing view is only logged here; onBindViewHolder later uses both fields without
            // null checks.
            if (imageViewProduct == null) Log.e(ADAPTER_TAG, "ViewHolder: itemEditImageViewProduct not found!");
            if (buttonDeleteImage == null) Log.e(ADAPTER_TAG, "ViewHolder: itemEditButtonDeleteImage not found!");
        }
    }
}
