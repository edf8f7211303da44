/*
 * Dispatches taps on the product details screen by action number: 0 opens the owner's details, 1
 * shows an add-to-cart toast, 2 sends a like and any other value an unlike. Owner navigation reads
 * ownerId and ownerName from the ProductDetailsFragment and passes them to OwnerDetailsFragment
 * under owner_id_key and owner_name_key. Voting is handed to the fragment's handleVote with the
 * word "like" or "unlike".
 */
package app.shopping.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import com.fahd.loulou.R;

public final class ProductDetailsClickListener implements View.OnClickListener {
    public final int action;
    public final ProductDetailsFragment fragment;

    public ProductDetailsClickListener(ProductDetailsFragment productDetailsFragment, int action) {
        this.action = action;
        this.fragment = productDetailsFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                final ProductDetailsFragment productDetailsFragment = this.fragment;
                // Navigation needs a positive ownerId and a context. A zero or negative id is
                // treated as not loaded and is only logged.
                if (productDetailsFragment.ownerId > 0 && productDetailsFragment.getContext() != null) {
                    int ownerId = productDetailsFragment.ownerId;
                    // ownerName is not checked, so a null name is stored in the Bundle as null.
                    String ownerName = productDetailsFragment.ownerName;
                    Fragment ownerDetailsFragment = new OwnerDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("owner_id_key", ownerId);
                    bundle.putString("owner_name_key", ownerName);
                    ownerDetailsFragment.setArguments(bundle);
                    if (productDetailsFragment.getActivity() == null || productDetailsFragment.getActivity().findViewById(R.id.fragmentContainer) == null) {
                        Log.e("ProductDetailsFragment", "Fragment container not found or activity is null.");
                        return;
                    }
                    FragmentManager fragmentManager = productDetailsFragment.getParentFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragmentContainer, ownerDetailsFragment, null);
                    // The back stack entry has no name, so Back returns to the product details
                    // screen.
                    transaction.addToBackStack(null);
                    transaction.commit();
                    return;
                }
                Log.w("ProductDetailsFragment", "Owner ID not available or context is null. Cannot navigate to owner details.");
                return;
            case 1:
                if (fragment.getContext() != null) {
                    // This branch only shows the product id in a toast; no cart state is changed
                    // here.
                    Toast.makeText(fragment.getContext(), "Add to Cart clicked for product ID: " + fragment.productId, Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case 2:
                // Action 2 sends "like"; the default branch sends "unlike" for every action other
                // than 0, 1 and 2.
                this.fragment.handleVote("like");
                return;
            default:
                this.fragment.handleVote("unlike");
                return;
        }
    }
}
