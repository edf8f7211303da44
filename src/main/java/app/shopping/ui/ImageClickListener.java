/*
 * Handles clicks on the rows and delete buttons of ProductImagesAdapter. Each click looks up the
 * ProductImage at the holder's current binding position and routes it to the EditProductFragment
 * held by the adapter's callbacks. Type 0 queues a ProductPictureRequest that makes that image the
 * product's default. Any other type queues an EditProductRequest that deletes it. Both read
 * productId, defaultPictureId, the URLs and requestQueue from the fragment, and neither edits the
 * adapter's list here.
 */
package app.shopping.ui;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

// Click on an image row (type 0: set as default) or on its delete button.
public final class ImageClickListener implements View.OnClickListener {
    public final int type;
    public final ProductImagesAdapter adapter;
    /**
     * The holder is kept instead of a position, so each click reads the position at click time,
     * after any moves or removals since binding.
     */
    public final ImageViewHolder holder;

    public ImageClickListener(ProductImagesAdapter adapter, ImageViewHolder holder, int type) {
        this.type = type;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                EditProductCallback setDefaultCallback = adapter.setDefaultCallback;
                // A null setDefaultCallback makes the row click do nothing, since that callback is
                // the only route to the fragment.
                if (setDefaultCallback != null) {
                    int adapterPosition = holder.getBindingAdapterPosition();
                    // -1 is RecyclerView.NO_POSITION, reported for a row being removed or not yet
                    // laid out; such clicks are ignored instead of indexing the list with -1.
                    if (adapterPosition != -1) {
                        ProductImage image = adapter.images.get(adapterPosition);
                        EditProductFragment fragment = setDefaultCallback.fragment;
                        String pictureName = image.pictureName;
                        int clickedImageId = image.pictureId;
                        Log.d("EditProductFragment", "Image clicked: " + pictureName + " at position " + adapterPosition + ". Attempting to set as default.");
                        // A request is sent only for a product id other than -1 and a picture id
                        // different from fragment.defaultPictureId.
                        if (fragment.productId != -1 && clickedImageId != fragment.defaultPictureId) {
                            Log.d("EditProductFragment", "Set as default triggered for image ID: " + clickedImageId);
                            int currentProductId = fragment.productId;
                            int pictureIdToSet = image.pictureId;
                            Log.d("EditProductFragment", "Calling API to set default image. Product ID: " + currentProductId + ", Picture ID: " + pictureIdToSet);
                            // pictureIdToSet is handed to SetDefaultImageListener, which ties the
                            // reply to the image clicked now; EditProductCallback type 4 is the
                            // other handler.
                            ProductPictureRequest request = new ProductPictureRequest(
                                    fragment.setDefaultUrl,
                                    new SetDefaultImageListener(pictureIdToSet, fragment),
                                    new EditProductCallback(fragment, 4),
                                    currentProductId,
                                    pictureIdToSet
                            );
                            fragment.requestQueue.add(request);
                        } else if (clickedImageId == fragment.defaultPictureId) {
                            Toast.makeText(fragment.getContext(), "This image is already the default.", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only case left: productId is -1 and the image is not the default.
                            Log.w("EditProductFragment", "Cannot set as default. Product ID: " + fragment.productId + ", Clicked Image ID: " + clickedImageId + ", Current Default ID: " + fragment.defaultPictureId);
                            Toast.makeText(fragment.getContext(), "Could not set image as default. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                ArrayList<ProductImage> images = adapter.images;
                EditProductCallback deleteCallback = adapter.deleteCallback;
                // As with type 0, a null deleteCallback makes the button do nothing.
                if (deleteCallback != null) {
                    int adapterPosition = holder.getBindingAdapterPosition();
                    if (adapterPosition != -1) {
                        // Two guards apply. The adapter's defaultImageId blocks silently with a
                        // log, and the fragment's defaultPictureId blocks with a toast. Either one
                        // stops the delete.
                        if (images.get(adapterPosition).pictureId == adapter.defaultImageId) {
                            Log.w("ProductImagesAdapter", "Attempted to delete the default image via button click. ID: " + images.get(adapterPosition).pictureId);
                        } else {
                            ProductImage image = images.get(adapterPosition);
                            EditProductFragment fragment = deleteCallback.fragment;
                            Log.d("EditProductFragment", "Delete clicked for image ID: " + image.pictureId);
                            int idOfImageToDelete = image.pictureId;
                            // Example: with adapter.defaultImageId 7, fragment.defaultPictureId 9
                            // and a clicked image of id 9, the first guard passes and this toast
                            // stops the delete.
                            if (idOfImageToDelete == fragment.defaultPictureId) {
                                Toast.makeText(fragment.getContext(), "Cannot delete the default image. Set another image as default first.", Toast.LENGTH_LONG).show();
                            } else if (fragment.productId == -1) {
                                Toast.makeText(fragment.getContext(), "Cannot delete image: Invalid data.", Toast.LENGTH_SHORT).show();
                            } else {
                                Log.d("EditProductFragment", "Attempting to delete image ID: " + idOfImageToDelete + " for product ID: " + fragment.productId);
                                // The whole ProductImage goes with the request, and
                                // EditProductCallback types 5 and 6 are its two handlers.
                                EditProductRequest request = new EditProductRequest(
                                        fragment,
                                        fragment.deleteImageUrl,
                                        new EditProductCallback(fragment, 5),
                                        new EditProductCallback(fragment, 6),
                                        image,
                                        1
                                );
                                fragment.requestQueue.add(request);
                            }
                        }
                    }
                }
                break;
        }
    }
}
