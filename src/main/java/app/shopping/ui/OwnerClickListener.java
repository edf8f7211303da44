package app.shopping.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.a_2;
import androidx.fragment.app.g0_2;
import androidx.fragment.app.h0_2;
import androidx.fragment.app.r_2;

import com.fahd.loulou.R;

/**
 * Action 0 runs a g0_2 operation on the activity's fragment manager. Any other value opens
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
                r_2 currentFragment = this.fragment;
                // Without an attached activity, action 0 does nothing.
                if (currentFragment.g() != null) {
                    h0_2 fragmentManager = currentFragment.g().k();
                    fragmentManager.v(new g0_2(fragmentManager, null, -1, 0), false);
                    return;
                }
                return;
            default:
                StoreProfileFragment storeProfileFragment = this.fragment;
                // Navigation requires pendingLoads above 0 and a non-null lastError, because these
                // two fields supply the owner id and name placed in the bundle. Otherwise a short
                // toast is shown.
                if (storeProfileFragment.pendingLoads <= 0 || storeProfileFragment.lastError == null) {
                    Toast.makeText(storeProfileFragment.i(), "Owner details not yet loaded.", 0).show();
                    return;
                }
                int ownerId = storeProfileFragment.pendingLoads;
                String str = storeProfileFragment.lastError;
                r_2 ownerDetailsFragment = new OwnerDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("owner_id_key", ownerId);
                bundle.putString("owner_name_key", str);
                ownerDetailsFragment.L(bundle);
                // A missing activity or container is only logged, and no transaction is committed.
                if (storeProfileFragment.g() == null || storeProfileFragment.g().findViewById(R.id.fragmentContainer) == null) {
                    Log.e("StoreProfileFragment", "Cannot navigate to OwnerDetails: Activity or container is null.");
                    return;
                }
                h0_2 fragmentManager = storeProfileFragment.k();
                a_2 transaction = new a_2(fragmentManager);
                transaction.h(ownerDetailsFragment, null);
                transaction.c("StoreProfileFragment");
                transaction.e(false);
                return;
        }
    }
}
