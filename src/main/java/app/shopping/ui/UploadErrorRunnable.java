package app.shopping.ui;

import android.view.View;
import android.widget.Toast;

/**
 * Stops an add-product upload that has no image file to send: tells why and hides the progress.
 */
public final class UploadErrorRunnable implements Runnable {
    public final AddProductFragment fragment;
    public final String message;

    public UploadErrorRunnable(AddProductFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        if (fragment.getContext() == null) return;
        Toast.makeText(fragment.getContext(), message, Toast.LENGTH_LONG).show();
        if (fragment.progressIndicator != null) fragment.progressIndicator.setVisibility(View.GONE);
    }
}
