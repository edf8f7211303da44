package app.shopping.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.shopping02.Product;
import com.fahd.loulou.R;

/**
 * One listener for two adapters. Type 0 handles a product tap from ProductAdapter2; any other type
 * handles a store tap from StoreAdapter. target and item must match the type or the casts throw
 * ClassCastException.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final int type;
    public final f1.e0_2 target;
    public final Object item;

    public ItemClickListener(f1.e0_2 target, Object item, int type) {
        this.type = type;
        this.target = target;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                ProductAdapter2 adapter = (ProductAdapter2) target;
                Product product = (Product) item;
                HomeFragment fragment = (HomeFragment) adapter.fragment;
                if (fragment != null) {
                    // Stops before any navigation when either readiness check on the fragment
                    // fails.
                    if (fragment.i() == null || !fragment.o()) {
                        Log.w("HomeFragment", "Product click ignored: Product null or fragment not ready.");
                        return;
                    }
                    Log.d("HomeFragment", "Product clicked: ID " + product.getProductId() + ", Name: " + product.getProductName());

                    // Define your destination fragment
                    ProductDetailsFragment detailsFragment = ProductDetailsFragment.newInstance(product.getProductId());

                    // Perform the fragment transaction
                    if (fragment.g() != null && fragment.g().findViewById(R.id.fragmentContainer) != null) {
                        androidx.fragment.app.h0_2 fragmentManager = fragment.k();
                        androidx.fragment.app.a_2 fragmentTransaction = new androidx.fragment.app.a_2(fragmentManager);
                        fragmentTransaction.h(detailsFragment, null);
                        fragmentTransaction.c("HomeToDetail");
                        fragmentTransaction.e(false);
                    } else {
                        Log.e("HomeFragment", "Cannot navigate: Activity or container is null.");
                        if (fragment.i() != null) Toast.makeText(fragment.i(), "Error navigating.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                StoreAdapter adapter2 = (StoreAdapter) target;
                StoreViewHolder holder = (StoreViewHolder) item;
                Fragment listener = adapter2.storeClickListener;
                if (listener != null) {
                    int adapterPosition = holder.b();
                    // A position of -1, or one past the end of storeList, is ignored with a
                    // warning, since the list may have changed after the row was bound.
                    if (adapterPosition != -1 && adapterPosition < adapter2.storeList.size()) {
                        StorefrontItem clickedStore = adapter2.storeList.get(adapterPosition);
                        if (!listener.o() || listener.i() == null || clickedStore == null) {
                            Log.w("StoreFragment", "onStoreClick: Fragment not ready or store is null.");
                            return;
                        }

                        String imageFilenameToPass = clickedStore.imageName;
                        // storeId holds the owner id, and StoreProfileFragment reads it back as
                        // "storeOwnerId".
                        int storeOwnerIdToPass = clickedStore.storeId; // This is owner_id
                        String storeNameToPass = clickedStore.storeName;

                        Log.d("StoreFragment", "onStoreClick - Navigating for store: " + storeNameToPass +
                                " (Owner ID: " + storeOwnerIdToPass + ", ImageFile: " + imageFilenameToPass + ")");

                        Fragment detailsFragment = new StoreProfileFragment();
                        // Name and image filename are only initial values, shown until the full
                        // store details arrive.
                        Bundle args = new Bundle();
                        args.putInt("storeOwnerId", storeOwnerIdToPass); // Pass owner_id as storeOwnerId
                        args.putString("storeName", storeNameToPass); // Initial name
                        args.putString("storeImageFilename", imageFilenameToPass); // Initial image filename
                        detailsFragment.L(args);

                        if (listener.g() != null && listener.g().findViewById(R.id.fragmentContainer) != null) {
                            androidx.fragment.app.h0_2 fragmentManager = listener.k();
                            androidx.fragment.app.a_2 fragmentTransaction = new androidx.fragment.app.a_2(fragmentManager);
                            fragmentTransaction.h(detailsFragment, null);
                            fragmentTransaction.c("StoreFragment");
                            fragmentTransaction.e(false);
                        } else {
                            Log.e("StoreFragment", "Cannot perform fragment transaction: Activity or container is null.");
                            Toast.makeText(listener.i(), "Error navigating to store.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.w("StoreAdapter", "Clicked item at NO_POSITION or out of bounds. Adapter might be out of sync.");
                    }
                }
                break;
        }
    }
}
