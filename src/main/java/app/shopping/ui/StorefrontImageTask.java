/*
 * Two steps for a new storefront picture. Type 0 scales the bitmap so that neither side exceeds
 * 1024 pixels, JPEG-encodes it at quality 85 and decodes the bytes back into a bitmap. If that
 * throws, it re-encodes the unscaled source instead. It then posts a type 1 task carrying the
 * result. Type 1 passes a non-null bitmap to fragment.uploadImage, and for null hides upload
 * progress and shows a toast.
 */
package app.shopping.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

// Type 0 resizes and compresses the storefront image off the UI thread; the other type hands the result to the fragment.
public final class StorefrontImageTask implements Runnable {
    public final int type;
    public final MyStoreFragment fragment;
    /**
     * The input for type 0, and the processed result, possibly null, for type 1.
     */
    public final Bitmap bitmap;

    public StorefrontImageTask(MyStoreFragment fragment, Bitmap bitmap, int type) {
        this.type = type;
        this.fragment = fragment;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                Bitmap sourceBitmap = this.bitmap;
                // Falls back to the original bitmap if every compression attempt fails.
                Bitmap compressedBitmap = sourceBitmap;
                try {
                    final int MAX_DIMENSION = 1024;

                    int originalWidth = sourceBitmap.getWidth();
                    int originalHeight = sourceBitmap.getHeight();
                    float ratio = (float) originalHeight / originalWidth;

                    int newWidth = originalWidth;
                    int newHeight = originalHeight;

                    // Limit the width, then the height, to MAX_DIMENSION keeping the aspect ratio.
                    if (originalWidth > MAX_DIMENSION) {
                        newWidth = MAX_DIMENSION;
                        newHeight = (int) (newWidth * ratio);
                    }
                    // Example: 1000x3000 (ratio 3) skips the width check, then becomes 1024 high
                    // and (int)(1024 / 3) = 341 wide. After a width cap, 2000x4000 becomes
                    // 1024x2048 and then 512x1024.
                    if (newHeight > MAX_DIMENSION) {
                        newHeight = MAX_DIMENSION;
                        newWidth = (int) (newHeight / ratio);
                        // A very tall image can round the width down to 0. Example: 1x3000 gives
                        // (int)(1024 / 3000) = 0, so it keeps width 1 with height 1024.
                        if (newWidth <= 0 && originalWidth > 0) {
                            newWidth = originalWidth;
                            newHeight = MAX_DIMENSION;
                        }
                    }

                    // A last guard so the scale call never gets a zero or negative size: half the
                    // original side, but at least 1.
                    if (newWidth <= 0) newWidth = Math.max(originalWidth / 2, 1);
                    if (newHeight <= 0) newHeight = Math.max(originalHeight / 2, 1);

                    Log.d("MyStoreFragment", "Storefront - Original dims: " + originalWidth + "x" + originalHeight + ", Target dims for scaling: " + newWidth + "x" + newHeight);

                    Bitmap finalBitmap = sourceBitmap;
                    // An image already within bounds is not scaled, only re-encoded.
                    if (newWidth != originalWidth || newHeight != originalHeight) {
                        try {
                            // If scaling fails, the source bitmap is kept, so compression still
                            // runs on the full-size image.
                            finalBitmap = Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, true);
                        } catch (OutOfMemoryError e) {
                            Log.e("MyStoreFragment", "Storefront - OutOfMemoryError during scaling. Compressing original.", e);
                            finalBitmap = sourceBitmap;
                        } catch (Exception e) {
                            Log.e("MyStoreFragment", "Storefront - Exception during scaling: " + e.getMessage() + ". Compressing original.", e);
                            finalBitmap = sourceBitmap;
                        }
                    }

                    if (finalBitmap == null) {
                        Log.e("MyStoreFragment", "Storefront - Failed to get a bitmap for compression. Returning null.");
                        compressedBitmap = null;
                    } else {
                        Log.d("MyStoreFragment", "Storefront - Skipping watermark application for storefront image.");

                        int quality = 85;
                        Log.d("MyStoreFragment", "Storefront - Compressing image with quality: " + quality);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Encoding and then decoding applies the JPEG loss to the returned bitmap,
                        // and the bytes are not kept. decodeStream returns null for bytes it
                        // cannot decode, which reaches type 1 as the failure case.
                        finalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                        byte[] byteArray = baos.toByteArray();
                        Log.d("MyStoreFragment", "Storefront - Compression complete. Final byte array size: " + byteArray.length);
                        compressedBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArray));
                    }

                } catch (OutOfMemoryError e_oom_res) {
                    // An OutOfMemoryError from scaling, encoding or decoding lands here, and the
                    // source is re-encoded instead.
                    Log.e("MyStoreFragment", "Storefront - OutOfMemoryError in resizeAndCompressStorefrontImage: " + e_oom_res.getMessage(), e_oom_res);
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int fallbackQuality = 30;
                        // Math.max(65, 30) is 65, so this fallback encodes at quality 65.
                        fallbackQuality = Math.max(65, fallbackQuality);
                        sourceBitmap.compress(Bitmap.CompressFormat.JPEG, fallbackQuality, baos);
                        byte[] byteArray = baos.toByteArray();
                        compressedBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArray));
                    } catch (Exception comp_e) {
                        Log.e("MyStoreFragment", "Storefront - Error compressing original during OOM fallback", comp_e);
                    }
                } catch (Exception e_gen_res) {
                    // A null input bitmap throws here and again in the retry below, so null is
                    // posted and type 1 shows the failure toast.
                    Log.e("MyStoreFragment", "Storefront - General error in resizeAndCompressStorefrontImage: " + e_gen_res.getMessage(), e_gen_res);
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                        byte[] byteArray = baos.toByteArray();
                        compressedBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArray));
                    } catch (Exception comp_e2) {
                        Log.e("MyStoreFragment", "Storefront - Error compressing original during general error fallback", comp_e2);
                    }
                }
                // The result is posted only when fragment.getActivity() is non-null. Otherwise it is
                // dropped.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new StorefrontImageTask(fragment, compressedBitmap, 1));
                    break;
                }
                break;
            default:
                Bitmap compressedImage = this.bitmap;
                if (compressedImage != null) {
                    // This runs on the UI thread, so uploadImage and the toast may touch views
                    // directly.
                    fragment.uploadImage(compressedImage);
                } else {
                    fragment.hideUploadProgress();
                    Toast.makeText(fragment.getContext(), "Failed to process image.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
