/*
 * Runs on a background thread to turn one image Uri into a processed JPEG in a new file, chaining
 * the fragment's static helpers. Whatever happens, it posts an ImageResultRunnable to the main
 * thread, passing the original Uri as the one to use when any step fails.
 */
package tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

import app.shopping.ui.AddProductFragment;
import app.shopping.ui.ImageResultRunnable;

/**
 * Prepares a picked or taken product image off the main thread: turned upright, resized,
 * compressed and watermarked into a new cache file. On failure the original image is kept.
 */
public final class ImageProcessingTask implements Runnable {
    public final AddProductFragment fragment;
    public final int type;
    public final Uri inputUri;

    public ImageProcessingTask(AddProductFragment fragment, int type, Uri inputUri) {
        this.fragment = fragment;
        this.type = type;
        this.inputUri = inputUri;
    }

    @Override
    public void run() {
        Uri processedUri = null;
        try {
            Context context = fragment.requireContext();
            Bitmap bitmap = AddProductFragment.loadOrientedBitmap(context, inputUri);
            // A null from loading or resizing ends the chain quietly and leaves processedUri null.
            if (bitmap != null) {
                Bitmap resized = AddProductFragment.resizeAndCompressProductImage(bitmap);
                if (resized != null) {
                    Bitmap watermarked = AddProductFragment.addWatermark(resized);
                    File file = fragment.createProcessedImageFile();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        watermarked.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    }
                    // The authority must match the FileProvider declared for the app. The stream
                    // is already closed at this point, so the file is complete.
                    processedUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                }
            }
        } catch (Exception e) {
            // Any failure, including requireContext throwing once the fragment has left, is logged
            // and falls back to the input image.
            Log.e("AddProductFragment", "Image processing failed for " + inputUri, e);
        }
        fragment.mainHandler.post(new ImageResultRunnable(fragment, processedUri != null ? processedUri : inputUri,
                processedUri, processedUri != null && !processedUri.equals(inputUri), inputUri));
    }
}
