/*
 * Turns a tap on a list row into navigation inside the activity's fragmentContainer. A product row
 * opens ProductDetailsFragment for that product's id. A store row opens StoreProfileFragment with
 * the store's owner id, name and image filename as arguments. Each path first checks that the
 * hosting fragment is attached, then replaces the container through the parent fragment manager
 * and records the step on the back stack, so Back returns to the list. When the container view is
 * not found it logs and shows a short toast instead of navigating.
 */
package app.shopping.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.shopping02.Product;
import com.fahd.loulou.R;

/**
 * One listener for two adapters. Type 0 handles a product tap from ProductIconAdapter; any other
 * type handles a store tap from StoreAdapter. target and item must match the type or the casts
 * throw ClassCastException.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final int type;
    /**
     * The adapter the tap came from; it supplies the hosting fragment, and for stores also the
     * list being shown.
     */
    public final androidx.recyclerview.widget.RecyclerView.Adapter target;
    /**
     * The tapped product for type 0, or the row's StoreViewHolder for any other type.
     */
    public final Object item;

    public ItemClickListener(androidx.recyclerview.widget.RecyclerView.Adapter target, Object item, int type) {
        this.type = type;
        this.target = target;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                // The hosting HomeFragment comes from the adapter's fragment field; when that is
                // null the tap does nothing.
                ProductIconAdapter adapter = (ProductIconAdapter) target;
                Product product = (Product) item;
                HomeFragment fragment = (HomeFragment) adapter.fragment;
                if (fragment != null) {
                    // Returns before touching the fragment manager, because a fragment that is not
                    // added has none and getParentFragmentManager would throw
                    // IllegalStateException.
                    if (fragment.getContext() == null || !fragment.isAdded()) {
                        Log.w("HomeFragment", "Product click ignored: Product null or fragment not ready.");
                        return;
                    }
                    Log.d("HomeFragment", "Product clicked: ID " + product.getProductId() + ", Name: " + product.getProductName());

                    // Define your destination fragment
                    ProductDetailsFragment detailsFragment = ProductDetailsFragment.newInstance(product.getProductId());

                    // Perform the fragment transaction
                    if (fragment.getActivity() != null && fragment.getActivity().findViewById(R.id.fragmentContainer) != null) {
                        androidx.fragment.app.FragmentManager fragmentManager = fragment.getParentFragmentManager();
                        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.fragmentContainer, detailsFragment, null);
                        // replace removes whatever fragment is in the container, and the back
                        // stack entry named HomeToDetail lets Back restore the home list.
                        fragmentTransaction.addToBackStack("HomeToDetail");
                        fragmentTransaction.commit();
                    } else {
                        Log.e("HomeFragment", "Cannot navigate: Activity or container is null.");
                        // The context can be gone by this point, so the toast is only shown while
                        // one exists.
                        if (fragment.getContext() != null) Toast.makeText(fragment.getContext(), "Error navigating.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                StoreAdapter storeAdapter = (StoreAdapter) target;
                StoreViewHolder holder = (StoreViewHolder) item;
                Fragment listener = storeAdapter.storeClickListener;
                if (listener != null) {
                    // getBindingAdapterPosition gives -1 (NO_POSITION) while the holder is unbound
                    // or an update is pending. The size check keeps get from throwing when the
                    // list shrank: with 3 stores, position 3 is rejected.
                    int adapterPosition = holder.getBindingAdapterPosition();
                    if (adapterPosition != -1 && adapterPosition < storeAdapter.storeList.size()) {
                        StorefrontItem clickedStore = storeAdapter.storeList.get(adapterPosition);
                        // The fragment state is checked only after a valid position is found, so a
                        // bad position logs the out-of-sync warning instead.
                        if (!listener.isAdded() || listener.getContext() == null || clickedStore == null) {
                            Log.w("StoreFragment", "onStoreClick: Fragment not ready or store is null.");
                            return;
                        }

                        String imageFilenameToPass = clickedStore.imageName;
                        // The store's storeId is sent as the owner id, which the profile screen
                        // uses to fetch details and products.
                        int storeOwnerIdToPass = clickedStore.storeId; // This is owner_id
                        String storeNameToPass = clickedStore.storeName;

                        Log.d("StoreFragment", "onStoreClick - Navigating for store: " + storeNameToPass +
                                " (Owner ID: " + storeOwnerIdToPass + ", ImageFile: " + imageFilenameToPass + ")");

                        Fragment detailsFragment = new StoreProfileFragment();
                        // These keys must match the ones StoreProfileFragment.onCreate reads, or
                        // the profile gets an owner id of 0 and null name and image.
                        Bundle args = new Bundle();
                        args.putInt("storeOwnerId", storeOwnerIdToPass); // Pass owner_id as storeOwnerId
                        args.putString("storeName", storeNameToPass); // Initial name
                        args.putString("storeImageFilename", imageFilenameToPass); // Initial image filename
                        detailsFragment.setArguments(args);

                        if (listener.getActivity() != null && listener.getActivity().findViewById(R.id.fragmentContainer) != null) {
                            androidx.fragment.app.FragmentManager fragmentManager = listener.getParentFragmentManager();
                            androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.fragmentContainer, detailsFragment, null);
                            // Back pops this entry and returns to the store list.
                            fragmentTransaction.addToBackStack("StoreFragment");
                            fragmentTransaction.commit();
                        } else {
                            Log.e("StoreFragment", "Cannot perform fragment transaction: Activity or container is null.");
                            Toast.makeText(listener.getContext(), "Error navigating to store.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.w("StoreAdapter", "Clicked item at NO_POSITION or out of bounds. Adapter might be out of sync.");
                    }
                }
                break;
        }
    }
}
