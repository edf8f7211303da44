/*
 * Binds a list of Product objects to icon tiles in a RecyclerView. Each tile shows the name, the
 * price when it is above 0, and an image that Glide loads from the product's image string, and a
 * tap passes that tile's Product to the listener given at construction. The constructor keeps the
 * caller's list by reference, and updateProducts clears and refills that same list before
 * redrawing every tile.
 */
package com.example.shopping02;

import com.fahd.loulou.R;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;
import java.util.Locale;

public class ProductIconAdapter extends RecyclerView.Adapter<ProductIconAdapter.ProductViewHolder> {

    private Context context;
    private List<Product> productList;
    private OnProductClickListener onProductClickListener;
    private String baseUrlForImages;
    private static final String TAG = "ProductIconAdapter";


    /**
     * Receives the Product object bound to the tapped tile, not its position.
     */
    public interface OnProductClickListener {
        void onProductClick(Product product);
    }

    public ProductIconAdapter(Context context, List<Product> productList, OnProductClickListener listener) {
        this.context = context;
        this.productList = productList;
        this.onProductClickListener = listener;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_product_icon, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // A null or empty list leaves the tile as it was; getItemCount reports 0 in both cases, so
        // normally no tile is bound then.
        if (productList == null || productList.isEmpty()) {
            Log.w(TAG, "Product list is null or empty. Cannot bind view holder.");
            return;
        }
        Product product = productList.get(position);

        if (product == null) {
            Log.e(TAG, "Product at position " + position + " is null.");
            // Show a placeholder state for a missing product
            holder.productName.setText(R.string.product_not_available);
            holder.productPrice.setText("");
            // A request still loading for the tile's earlier product, and its click, are dropped.
            Glide.with(context).clear(holder.productImage);
            holder.itemView.setOnClickListener(null);
            holder.productImage.setImageResource(R.drawable.ic_placeholder_image);
            return;
        }

        holder.productName.setText(product.getProductName());

        // Format price to currency string
        if (product.getPrice() > 0) {
            holder.productPrice.setText(String.format(Locale.getDefault(), "$%.2f", product.getPrice()));
            holder.productPrice.setVisibility(View.VISIBLE);
        } else {
            holder.productPrice.setVisibility(View.GONE); // Hide if price is not set
        }

        // Load product image using Glide from the image filename/URL
        String imageUrl = product.getImageFilename();
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_placeholder_image) // Default placeholder
                .error(R.drawable.ic_placeholder_image)       // Error placeholder
                .diskCacheStrategy(DiskCacheStrategy.ALL);    // Cache images

        // A missing image string still goes through Glide with the placeholder, which replaces any
        // request still loading into the recycled tile.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Glide.with(context)
                    .load(imageUrl)
                    .apply(requestOptions)
                    .into(holder.productImage);
        } else {
            Log.w(TAG, "Image URL is null or empty for product: " + product.getProductName());
            Glide.with(context)
                    .load(R.drawable.ic_placeholder_image)
                    .apply(requestOptions)
                    .into(holder.productImage);
        }

        // The lambda keeps the Product bound at this moment, so a tap reports the tile's own
        // product even if the list is rebuilt later.
        holder.itemView.setOnClickListener(v -> {
            if (onProductClickListener != null) {
                onProductClickListener.onProductClick(product);
            }
        });
    }

    @Override
    public int getItemCount() {
        return (productList != null) ? productList.size() : 0;
    }

    /**
     * Clears and refills the list passed to the constructor, so the caller's list changes as well;
     * null empties it. Every tile is then rebound.
     */
    public void updateProducts(List<Product> newProducts) {
        if (newProducts != null) {
            this.productList.clear();
            this.productList.addAll(newProducts);
            notifyDataSetChanged();
        } else {
            this.productList.clear();
            notifyDataSetChanged();
        }
        Log.d(TAG, "Product list updated. New count: " + (productList != null ? productList.size() : 0));
    }


    /**
     * Looks up the three views once per tile, so each onBindViewHolder call only sets their
     * content.
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView productName;
        TextView productPrice;

        ProductViewHolder(View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.imageViewProductIcon);
            productName = itemView.findViewById(R.id.textViewProductNameIcon);
            productPrice = itemView.findViewById(R.id.textViewProductPriceIcon);
        }
    }
}
