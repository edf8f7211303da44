/*
 * One class serves two buttons of the store screen, told apart by the action code given at
 * construction.
 */
package app.shopping.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Action 0 lets the user choose how to replace the storefront image. Any other action opens the
 * store details editor.
 */
public final class StorefrontClickListener implements View.OnClickListener {

	public final int action;
	public final MyStoreFragment fragment;
	
	public StorefrontClickListener(MyStoreFragment fragment, int action) {
		this.action = action;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
        switch (action) {
            case 0:
                // The dialog cannot be built without a context, so the click is ignored while the
                // fragment is detached.
                if (fragment.getContext() != null) {
                	CharSequence[] options = {"Choose from Gallery", "Take Photo"};
                	AlertDialog.Builder builder = new AlertDialog.Builder(
                			fragment.getContext());
                	builder.setTitle("Change Storefront Image");
        			// Item indexes follow the array order, 0 for gallery and 1 for photo, and
        			// DialogClickListener receives the same array with code 1.
        			builder.setItems(options, new DialogClickListener(fragment, options, 1));
        			builder.create().show();
                }
            	break;
            default:
                // The editor starts from the name and description currently displayed, and the
                // back stack entry lets Back return to the store screen.
                fragment.getParentFragmentManager().beginTransaction()
                        .replace(com.fahd.loulou.R.id.fragmentContainer, com.example.shopping02.EditStoreDetailsFragment.newInstance(
                                fragment.storeNameText.getText().toString(), fragment.storeDescriptionText.getText().toString()))
                        .addToBackStack(null)
                        .commit();
                break;
        }
	}
}
