package app.shopping.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Action 0 lets the user choose how to replace the storefront image. Any other action only shows a
 * toast.
 */
public final class StorefrontClickListener implements View.OnClickListener {

	public final int action;
	public final StorefrontFragment fragment;
	
	public StorefrontClickListener(StorefrontFragment fragment, int action) {
		this.action = action;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
        switch (action) {
            case 0:
                // Without a context no dialog can be built, so the click is ignored.
                if (fragment.getContext() != null) {
                	CharSequence[] options = {"Choose from Gallery", "Take Photo"};
                	AlertDialog.Builder builder = new AlertDialog.Builder(
                			fragment.getContext());
                	builder.setTitle("Change Storefront Image");
        			// The same options array goes to the listener, so index 0 is gallery and 1 is
        			// camera there as well.
        			builder.setItems(options, new DialogClickListener(fragment, options, 1));
        			builder.create().show();
                }
            	break;
            default:
                android.widget.Toast.makeText(
    					fragment.getContext(), "Edit Store Details Clicked", android.widget.Toast.LENGTH_SHORT)
    			.show();
                break;
        }
	}
}
