/*
 * Turns taps on the store profile screen into navigation, reading state from the
 * StoreProfileFragment given at construction. The owner branch packs the loaded owner id and name
 * into a Bundle under owner_id_key and owner_name_key. It then swaps OwnerDetailsFragment into
 * R.id.fragmentContainer and adds the step to the back stack, so Back returns to the profile.
 */
package app.shopping.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import com.fahd.loulou.R;

/**
 * Action 0 pops the back stack of the activity's fragment manager. Any other value opens
 * OwnerDetailsFragment.
 */
public final class OwnerClickListener implements View.OnClickListener {
    public final int action;
    public final StoreProfileFragment fragment;

    public OwnerClickListener(StoreProfileFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                Fragment currentFragment = this.fragment;
                // Without an activity there is no fragment manager, so the tap is ignored.
                if (currentFragment.getActivity() != null) {
                    FragmentManager fragmentManager = currentFragment.getActivity().getSupportFragmentManager();
                    // popBackStack only schedules the pop; it takes effect when the fragment
                    // manager next runs its pending operations.
                    fragmentManager.popBackStack();
                    return;
                }
                return;
            default:
                StoreProfileFragment storeProfileFragment = this.fragment;
                // Until the details reply has named the owner, a short toast is shown instead.
                if (storeProfileFragment.ownerActualId <= 0 || storeProfileFragment.ownerDisplayName == null) {
                    Toast.makeText(storeProfileFragment.getContext(), "Owner details not yet loaded.", Toast.LENGTH_SHORT).show();
                    return;
                }
                int ownerId = storeProfileFragment.ownerActualId;
                String ownerName = storeProfileFragment.ownerDisplayName;
                Fragment ownerDetailsFragment = new OwnerDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("owner_id_key", ownerId);
                bundle.putString("owner_name_key", ownerName);
                ownerDetailsFragment.setArguments(bundle);
                // The replace below needs R.id.fragmentContainer in the activity's layout; if it
                // is missing, the attempt is logged and dropped.
                if (storeProfileFragment.getActivity() == null || storeProfileFragment.getActivity().findViewById(R.id.fragmentContainer) == null) {
                    Log.e("StoreProfileFragment", "Cannot navigate to OwnerDetails: Activity or container is null.");
                    return;
                }
                FragmentManager fragmentManager = storeProfileFragment.getParentFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragmentContainer, ownerDetailsFragment, null);
                // The entry is named "StoreProfileFragment", so a named pop can return exactly to
                // this profile.
                transaction.addToBackStack("StoreProfileFragment");
                transaction.commit();
                return;
        }
    }
}
