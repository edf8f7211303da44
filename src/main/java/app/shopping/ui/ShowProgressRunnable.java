/*
 * Shows the store screen's upload status area with a message and either an indeterminate or a
 * zeroed progress bar, and disables the image edit button while it shows.
 */
package app.shopping.ui;

import android.view.View;

public final class ShowProgressRunnable implements Runnable {

	public final boolean indeterminate;
	public final String message;
	public final MyStoreFragment owner;

	public ShowProgressRunnable(MyStoreFragment owner, String message, boolean indeterminate) {
		this.owner = owner;
		this.message = message;
		this.indeterminate = indeterminate;
	}

	@Override
	public final void run() {
		owner.uploadStatusText.setText(message);
		
		owner.uploadProgressBar.setIndeterminate(indeterminate);
		if (!indeterminate) {
			// A determinate bar is reset to 0 without animation so an earlier upload's progress
			// does not linger.
			owner.uploadProgressBar.setProgressCompat(0, false); 
		}

		owner.uploadStatusContainer.setVisibility(View.VISIBLE);

		if (owner.editImageButton != null) {
			owner.editImageButton.setEnabled(false);
		}
	}
}
