/*
 * Runnables for the UI thread that update MyStoreFragment's views or product list. Type 0 empties
 * the list, type 1 hides the upload status and re-enables the edit button, type 2 hides upload
 * progress, and any other value shows the current productList.
 */
package app.shopping.ui;

import android.util.Log;
import android.view.View;

// UI-thread actions of the my-store fragment; type selects the action.
public final class MyStoreFragmentTask implements Runnable {
    public final int type;
    public final MyStoreFragment fragment;

    public MyStoreFragmentTask(MyStoreFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                fragment.productList.clear();
                ProductAdapter productAdapter = fragment.productAdapter;
                if (productAdapter != null) {
                    // The adapter receives the same list object that was just cleared, so it shows
                    // no rows.
                    productAdapter.updateData(fragment.productList);
                }
                fragment.updateProductViewsVisibility();
                break;
            case 1:
                fragment.uploadStatusContainer.setVisibility(View.GONE);
                // The edit button may be null, for example before its view exists, so it is only
                // re-enabled when present.
                View editButton = fragment.editImageButton;
                if (editButton != null) {
                    editButton.setEnabled(true);
                    break;
                }
                break;
            case 2:
                this.fragment.hideUploadProgress();
                break;
            default:
                if (fragment.productAdapter != null) {
                    fragment.productAdapter.updateData(fragment.productList);
                } else {
                    Log.e("MyStoreFragment", "productAdapter is null when trying to update after fetching data!");
                    fragment.setupRecyclerView();
                    ProductAdapter newlyCreatedAdapter = fragment.productAdapter;
                    if (newlyCreatedAdapter != null) {
                        newlyCreatedAdapter.updateData(fragment.productList);
                    }
                }
                fragment.updateProductViewsVisibility();
                break;
        }
    }
}
