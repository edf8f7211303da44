package app.shopping.ui;

/**
 * Shows one step of the storefront upload: "Uploading N%..." and the bar at N. Runs on the main
 * thread.
 */
public final class UploadPercentRunnable implements Runnable {
    public final MyStoreFragment fragment;
    public final int percentage;

    public UploadPercentRunnable(MyStoreFragment fragment, int percentage) {
        this.fragment = fragment;
        this.percentage = percentage;
    }

    @Override
    public void run() {
        if (fragment.uploadStatusText != null) fragment.uploadStatusText.setText("Uploading " + percentage + "%...");
        if (fragment.uploadProgressBar != null) fragment.uploadProgressBar.setProgressCompat(percentage, true);
    }
}
