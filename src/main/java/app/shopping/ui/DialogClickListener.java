/*
 * Handles taps in two dialogs raised from MyStoreFragment. Type 0 deletes the Product held in
 * payload through the fragment's apiClient. Any other type reads payload as the dialog's item
 * labels and starts either a gallery pick or a camera capture through the fragment's
 * imagePickerLauncher. The camera path first creates a cache file and stores its content URI in
 * fragment.cameraPhotoUri, then launches the capture.
 */
package app.shopping.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.example.shopping02.MainActivity;
import com.example.shopping02.Product;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

// Type 0 confirms deleting a product; the other type handles the image source choice.
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final MyStoreFragment fragment;
    /**
     * A Product for type 0 and a CharSequence[] of item labels otherwise; a mismatch makes the
     * cast in onClick throw ClassCastException.
     */
    public final Object payload;

    public DialogClickListener(MyStoreFragment fragment, Object payload, int type) {
        this.type = type;
        this.fragment = fragment;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0:
                Product product = (Product) this.payload;
                if (fragment.apiClient != null && fragment.getContext() != null) {
                    com.example.shopping02.ApiClient apiService = fragment.apiClient;
                    // Deletion is keyed by the product id and the static MainActivity.userId, and
                    // DeleteProductCallback takes the server's reply for this fragment.
                    apiService.deleteProduct(product.getProductId(), MainActivity.userId, new DeleteProductCallback(fragment));
                    break;
                } else {
                    // With no context no toast can be built, so a missing client on a detached
                    // fragment ends silently.
                    if (fragment.getContext() != null) {
                        Toast.makeText(fragment.getContext(), "Error: Cannot connect to server.", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                break;
            default:
                CharSequence[] items = (CharSequence[]) this.payload;
                // which is the index of the tapped item, so these strings must match the labels
                // exactly; any other label does nothing.
                if (items[which].equals("Choose from Gallery")) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    fragment.imagePickerLauncher.launch(pickPhoto);
                } else if (items[which].equals("Take Photo")) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // resolveActivity returns null when no installed app handles
                    // ACTION_IMAGE_CAPTURE, which leads to the toast instead of a launch.
                    if (takePictureIntent.resolveActivity(fragment.requireActivity().getPackageManager()) != null) {
                        // The camera writes the full image to this file; MyStoreCallbacks reads it back.
                        try {
                            File dir = new File(fragment.requireContext().getCacheDir(), "storefront_images");
                            if (!dir.exists() && !dir.mkdirs()) throw new IOException("Failed to create image directory");
                            File photoFile = File.createTempFile("STOREFRONT_", ".jpg", dir);
                            // getUriForFile resolves this authority to a FileProvider, and the
                            // file must lie under a path that provider exposes.
                            fragment.cameraPhotoUri = FileProvider.getUriForFile(fragment.requireContext(),
                                    fragment.requireContext().getPackageName() + ".provider", photoFile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.cameraPhotoUri);
                            fragment.imagePickerLauncher.launch(takePictureIntent);
                        } catch (IOException e) {
                            Toast.makeText(fragment.getContext(), "Could not prepare for camera.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (fragment.getContext() != null) {
                            Toast.makeText(fragment.getContext(), "No camera app found.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }
}
