/*
 * Shows upload or download progress from byte counts on AddProductFragment's linear progress
 * indicator. With a known total it switches to a determinate 0–100 bar. When the total is unknown
 * it falls back to an indeterminate bar.
 */
package app.shopping.ui;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class ProgressUpdateRunnable implements Runnable {
    public final AddProductFragment fragment;
    public final long bytesTotal;
    public final long bytesDone;

    public ProgressUpdateRunnable(AddProductFragment fragment, long bytesTotal, long bytesDone) {
        this.fragment = fragment;
        this.bytesTotal = bytesTotal;
        this.bytesDone = bytesDone;
    }

    @Override
    public void run() {
        LinearProgressIndicator progressIndicator = fragment.progressIndicator;
        if (progressIndicator != null ) {
            if (bytesTotal > 0) {
                // Multiplying before dividing, in long arithmetic, keeps precision. For example,
                // 512 of 2048 bytes gives 51200 / 2048 = 25 percent.
                int progressPercentage = (int) ((bytesDone * 100) / bytesTotal);
                progressIndicator.setIndeterminate(false);
                fragment.progressIndicator.setMax(100);
                fragment.progressIndicator.setProgressCompat(progressPercentage, true);
            } else if (!progressIndicator.isIndeterminate()) {
                fragment.progressIndicator.setIndeterminate(true);
            }
        }
    }
}
