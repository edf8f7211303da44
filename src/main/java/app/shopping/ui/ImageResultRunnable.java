/*
 * Applies the result of picking or processing an image to AddProductFragment's shared fields:
 * progressIndicator, selectedImageUri and productImageView. The fields are read at the moment the
 * runnable runs. It stores the URI as the current selection and previews it with Glide, or shows a
 * placeholder and an error toast when the URI is null. It then reports the processing outcome by
 * comparing processedUri, originalUri and the processed flag.
 */
package app.shopping.ui;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fahd.loulou.R;

/**
 * Applies a picked or processed image to the add-product screen. Views are touched only when
 * fragment.getContext() is non-null and fragment.isAdded() is true. Otherwise the runnable only hides the
 * progress indicator.
 */
public final class ImageResultRunnable implements Runnable {
    public final AddProductFragment fragment;
    public final Uri imageUri;
    public final Uri processedUri;
    /**
     * processed is used together with processedUri and originalUri to tell apart a failed step, a
     * skipped step and a successful one.
     */
    public final boolean processed;
    public final Uri originalUri;

    public ImageResultRunnable(AddProductFragment fragment, Uri imageUri, Uri processedUri, boolean processed, Uri originalUri) {
        this.fragment = fragment;
        this.imageUri = imageUri;
        this.processedUri = processedUri;
        this.processed = processed;
        this.originalUri = originalUri;

    }

    @Override
    public void run() {
        if (fragment.getContext() != null && fragment.isAdded()) {
            if (fragment.progressIndicator != null) fragment.progressIndicator.setVisibility(View.GONE);
            // The selection is overwritten even with null, so a null result clears any earlier
            // selected image.
            fragment.selectedImageUri = imageUri;
            if (fragment.productImageView != null) {
                if (imageUri != null) {
                    // Glide.with(fragment) ties the load to the fragment's lifecycle. The same
                    // drawable serves as both placeholder and error image.
                    com.bumptech.glide.Glide.with(fragment).load(imageUri)
                            .placeholder(R.drawable.ic_non_available)
                            .error(R.drawable.ic_non_available)
                            .into(fragment.productImageView);
                    fragment.productImageView.setVisibility(View.VISIBLE);
                } else {
                    fragment.productImageView.setImageResource(R.drawable.ic_non_available);
                    fragment.productImageView.setVisibility(View.VISIBLE);
                    if (fragment.getContext() != null)
                        Toast.makeText(fragment.getContext(), R.string.error_loading_image_null, Toast.LENGTH_LONG).show();
                }
            }
            if (fragment.getContext() != null) {

                // Outcomes: a null processedUri shows a "reverted to original" toast. If not
                // processed and processedUri equals originalUri, an info line is logged. If
                // processed, a debug line is logged. If not processed and the URIs differ, nothing
                // is reported.
                if (processedUri == null) {
                    Toast.makeText(fragment.getContext(), R.string.error_processing_image_reverted_to_original, Toast.LENGTH_LONG).show();

                } else if (!processed && processedUri.equals(originalUri)) {
                    Log.i("AddProductFragment", "Image processing resulted in using the original image. No changes applied or processing skipped.");
                } else if (processed) {
                    Log.d("AddProductFragment", "Image processed successfully.");

                }
            }
        } else {
            // When the fragment is detached, only the progress indicator is hidden. The selection
            // and the views are left untouched.
            if (fragment.progressIndicator != null) fragment.progressIndicator.setVisibility(View.GONE);
        }
    }
}
