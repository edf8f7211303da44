package app.shopping.ui;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

// Click on an image row (type 0: set as default) or on its delete button.
public final class ImageClickListener implements View.OnClickListener {
    public final int type;
    public final ProductImagesAdapter adapter;
    public final ImageViewHolder holder;

    public ImageClickListener(ProductImagesAdapter adapter, ImageViewHolder holder, int type) {
        this.type = type;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // Positions are read from the holder at click time, not bound in advance.
        switch (this.type) {
            case 0:
                ProductImagesAdapter adapter = this.adapter;
                EditProductCallback setDefaultCallback = adapter.setDefaultCallback;
                if (setDefaultCallback != null) {
                    // A result of -1 ends the click without action. Any other value indexes
                    // adapter.images.
                    int adapterPosition = holder.getBindingAdapterPosition();
                    if (adapterPosition != -1) {
                        ProductImage image = adapter.images.get(adapterPosition);
                        EditProductFragment fragment = setDefaultCallback.fragment;
                        String pictureName = image.pictureName;
                        int clickedImageId = image.pictureId;
                        Log.d("EditProductFragment", "Image clicked: " + pictureName + " at position " + adapterPosition + ". Attempting to set as default.");
                        // A request is sent only for a product id other than -1 and a picture id
                        // different from fragment.pendingPosition.
                        if (fragment.productId != -1 && clickedImageId != fragment.pendingPosition) {
                            Log.d("EditProductFragment", "Set as default triggered for image ID: " + clickedImageId);
                            int currentProductId = fragment.productId;
                            int pictureIdToSet = image.pictureId;
                            Log.d("EditProductFragment", "Calling API to set default image. Product ID: " + currentProductId + ", Picture ID: " + pictureIdToSet);
                            ProductPictureRequest request = new ProductPictureRequest(
                                    fragment.setDefaultUrl,
                                    new SetDefaultImageListener(pictureIdToSet, fragment),
                                    new EditProductCallback(fragment, 4),
                                    currentProductId,
                                    pictureIdToSet
                            );
                            fragment.requestQueue.add(request);
                        } else if (clickedImageId == fragment.pendingPosition) {
                            Toast.makeText(fragment.getContext(), "This image is already the default.", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.w("EditProductFragment", "Cannot set as default. Product ID: " + fragment.productId + ", Clicked Image ID: " + clickedImageId + ", Current Default ID: " + fragment.pendingPosition);
                            Toast.makeText(fragment.getContext(), "Could not set image as default. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // Every type other than 0 handles the delete button.
            default:
                ProductImagesAdapter adapter2 = this.adapter;
                ArrayList<ProductImage> images = adapter2.images;
                EditProductCallback deleteCallback = adapter2.deleteCallback;
                if (deleteCallback != null) {
                    int adapterPosition2 = holder.getBindingAdapterPosition();
                    if (adapterPosition2 != -1) {
                        // Two guards apply. The adapter's defaultImageId blocks silently with a
                        // log, and the fragment's pendingPosition blocks with a toast. Either one
                        // stops the delete.
                        if (images.get(adapterPosition2).pictureId == adapter2.defaultImageId) {
                            Log.w("ProductImagesAdapter", "Attempted to delete the default image via button click. ID: " + images.get(adapterPosition2).pictureId);
                        } else {
                            ProductImage image2 = images.get(adapterPosition2);
                            EditProductFragment fragment2 = deleteCallback.fragment;
                            Log.d("EditProductFragment", "Delete clicked for image ID: " + image2.pictureId);
                            int idOfImageToDelete = image2.pictureId;
                            if (idOfImageToDelete == fragment2.pendingPosition) {
                                Toast.makeText(fragment2.getContext(), "Cannot delete the default image. Set another image as default first.", Toast.LENGTH_LONG).show();
                            } else if (fragment2.productId == -1) {
                                Toast.makeText(fragment2.getContext(), "Cannot delete image: Invalid data.", Toast.LENGTH_SHORT).show();
                            } else {
                                Log.d("EditProductFragment", "Attempting to delete image ID: " + idOfImageToDelete + " for product ID: " + fragment2.productId);
                                EditProductRequest request2 = new EditProductRequest(
                                        fragment2,
                                        fragment2.deleteImageUrl,
                                        new EditProductCallback(fragment2, 5),
                                        new EditProductCallback(fragment2, 6),
                                        image2,
                                        1
                                );
                                fragment2.requestQueue.add(request2);
                            }
                        }
                    }
                }
                break;
        }
    }
}
