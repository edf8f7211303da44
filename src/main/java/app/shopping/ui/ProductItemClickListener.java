/*
 * Click handler for one product row, with two behaviours chosen by actionMode. Mode 0 forwards the
 * row's product to the adapter's click listener. Any other value shows a confirmation dialog for
 * deleting the product, and the Delete choice goes to DialogClickListener mode 0 on the remove
 * listener's fragment. Both paths read the product from the adapter's list at the holder's current
 * position, not the product captured at bind time.
 */
package app.shopping.ui;

import android.util.Log;
import android.view.View;

import com.example.shopping02.Product;

import java.util.ArrayList;

public final class ProductItemClickListener implements View.OnClickListener {
    public final int actionMode;
    public final ProductAdapter adapter;
    public final Product product;
    public final ProductViewHolder viewHolder;

    public ProductItemClickListener(ProductAdapter adapter, Product product, ProductViewHolder viewHolder, int mode) {
        this.actionMode = mode; this.adapter = adapter;
        this.product = product; this.viewHolder = viewHolder; }

    @Override public final void onClick(View v) {
        switch (actionMode) {
            case 0:
                Log.d("ProductAdapter", "itemView clicked for product: " + product.getProductName());
                ProductClickListener clickListener = adapter.clickListener;
                if (clickListener != null) {
                    // -1 is the no-position value, returned while the holder is unbound or its row
                    // is being removed, so the click is ignored then.
                    int adapterPosition = viewHolder.getBindingAdapterPosition();
                    if (adapterPosition != -1) {
                        clickListener.onProductClick((Product) adapter.products.get(adapterPosition));
                    }   break;
                }   break;
            default:
                Log.d("ProductAdapter", "imageViewRemoveProduct clicked for " + product.getProductName());
                int removeAdapterPosition = viewHolder.getBindingAdapterPosition();
                if (removeAdapterPosition != -1) {
                    ProductAdapter productAdapter = this.adapter;
                    ArrayList<Product> productList = productAdapter.products;
                    // Guards against the list shrinking between binding and the click, e.g.
                    // position 5 in a 5-item list is dropped.
                    if (productList != null && removeAdapterPosition < productList.size()) {
                        MyStoreCallbacks removeListener = productAdapter.removeListener;
                        Product product = (Product) productAdapter.products.get(removeAdapterPosition);
                        MyStoreFragment fragment = removeListener.fragment;
                        Log.d("MyStoreFragment", "Remove clicked for product: " + product.getProductName());
                        // The dialog needs a context; a detached fragment shows no dialog and
                        // nothing is deleted.
                        if (fragment.getContext() != null) {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getContext());
                            builder.setTitle("Delete Product");
                            builder.setMessage("Are you sure you want to delete '" + product.getProductName() + "'?");
                            DialogClickListener dialogClickListener = new DialogClickListener(fragment, product, 0);
                            builder.setPositiveButton("Delete", dialogClickListener);
                            // Cancel passes a null listener, so the dialog just closes.
                            builder.setNegativeButton("Cancel", null);
                            builder.create().show();
                        }   break;
                    }   break;
                }   break;
        }
    }
}
