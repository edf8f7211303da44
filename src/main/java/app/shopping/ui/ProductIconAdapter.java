/*
 * Feeds a RecyclerView in one of two modes fixed at construction. With viewType 0 it binds Product
 * objects to an icon row with name, price and image. With any other value it binds image-URL
 * strings to clickable thumbnails owned by a ProductDetailsFragment. All three adapter callbacks
 * switch on the same field, so holder type, binding and count stay consistent. The list is kept by
 * reference, so updateProducts rewrites the caller's list in place, and images load through Glide
 * with a placeholder while loading and on failure.
 */
package app.shopping.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.shopping02.Product;
import com.fahd.loulou.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ProductIconAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {

    private static final String TAG_ICON = "ProductIconAdapter";

    public final Context context;

    /**
     * Decides the mode for every row. The per-row itemViewType given to onCreateViewHolder is not
     * consulted, so one adapter never mixes layouts.
     */
    public final int viewType;

    /**
     * Holds Products in mode 0 and URL strings otherwise. The casts in the callbacks rely on the
     * contents matching viewType.
     */
    public final List items;

    public final androidx.fragment.app.Fragment fragment;

    public ProductIconAdapter(Context context, ArrayList productList, androidx.fragment.app.Fragment fragment, int viewType) {
        this.viewType = viewType;
        this.context = context;
        this.items = productList;
        this.fragment = fragment;
    }

    public void updateProducts(List newProducts) {
        // The cast assumes the mode-0 list is an ArrayList of Product. A null argument just
        // empties it, and notifyDataSetChanged redraws every row because no per-item diff is
        // computed.
        final ArrayList<Product> productList = (ArrayList<Product>) items;
        if (newProducts != null) {
            productList.clear();
            productList.addAll(newProducts);
            notifyDataSetChanged();
        } else {
            productList.clear();
            notifyDataSetChanged();
        }
        Log.d(TAG_ICON, "Product list updated. New count: " + (productList != null ? productList.size() : 0));
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemViewType) {
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_product_icon, parent, false);
                ItemViewHolder holder = new ItemViewHolder(view);
                holder.imageView = view.findViewById(R.id.imageViewProductIcon);
                holder.titleView = view.findViewById(R.id.textViewProductNameIcon);
                holder.subtitleView = view.findViewById(R.id.textViewProductPriceIcon);
                return holder;
            }
            default: {
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.item_product_image_thumbnail, (ViewGroup) parent, false);
                ThumbnailViewHolder holder = new ThumbnailViewHolder(view);
                // Thumbnail mode requires the fragment to be a ProductDetailsFragment; any other
                // type throws ClassCastException here.
                holder.fragment = (ProductDetailsFragment) fragment;
                holder.imageView = view.findViewById(R.id.imageViewThumbnail);
                // The holder is its own click listener, so a tap uses its stored fragment and
                // current binding position.
                view.setOnClickListener(holder);
                return holder;
            }
        }

    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        switch (viewType) {
            case 0: {
                ItemViewHolder holderIcon = (ItemViewHolder) holder;
                ImageView holderIconImageView = (ImageView) holderIcon.imageView;
                TextView holderIconSubtitleView = (TextView) holderIcon.subtitleView;
                TextView holderIconTitleView = (TextView) holderIcon.titleView;
                final ArrayList<Product> productList = (ArrayList<Product>) items;
                // Positions come from getItemCount, so when the list is non-empty the index is in
                // range.
                if (productList != null && !productList.isEmpty()) {
                    Product product = productList.get(position);

                    // A null entry gets the "not available" text, an empty price and the
                    // placeholder, and returns before a click listener is attached.
                    if (product == null) {
                        Log.e(TAG_ICON, "Product at position " + position + " is null.");
                        holderIconTitleView.setText(R.string.product_not_available);
                        holderIconSubtitleView.setText("");
                        holderIconImageView.setImageResource(R.drawable.ic_placeholder_image);
                        return;
                    }

                    holderIconTitleView.setText(product.getProductName());

                    // The price shows only when positive, e.g. 12.5 becomes "$12.50" using the
                    // default locale's decimal symbol. Zero or a negative value hides the line
                    // with GONE so it takes no space.
                    if (product.getPrice() > 0) {
                        holderIconSubtitleView.setText(
                                String.format(Locale.getDefault(), "$%.2f", product.getPrice()));
                        holderIconSubtitleView.setVisibility(View.VISIBLE);
                    } else {
                        holderIconSubtitleView.setVisibility(View.GONE);
                    }

                    // The filename goes to Glide unchanged, so it has to be something Glide can
                    // load by itself.
                    String imageName = product.getImageFilename();

                    // DiskCacheStrategy.ALL keeps both the fetched data and the decoded result on
                    // disk, so scrolled-back rows reload without a network call.
                    com.bumptech.glide.request.RequestOptions placeholderAndErrorOptions = new com.bumptech.glide.request.RequestOptions()
                            .placeholder(R.drawable.ic_placeholder_image)
                            .error(R.drawable.ic_placeholder_image)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

                    if (imageName != null && !imageName.isEmpty()) {
                        com.bumptech.glide.Glide.with(context)
                                .load(imageName)
                                .apply(placeholderAndErrorOptions)
                                .into(holderIconImageView);
                    } else {
                        Log.w(TAG_ICON,
                                "Image URL is null or empty for product: " + product.getProductName());
                        // Loading the placeholder through Glide, not setImageResource, also
                        // replaces any pending request for this view, so a recycled row cannot
                        // receive an older product's image.
                        com.bumptech.glide.Glide.with(context)
                                .load(R.drawable.ic_placeholder_image)
                                .apply(placeholderAndErrorOptions)
                                .into(holderIconImageView);
                    }

                    // A new listener is attached on every bind, so a recycled row opens the
                    // product it currently shows.
                    holder.itemView.setOnClickListener(
                        new ItemClickListener(this, product, 0));
                } else {
                    Log.w(TAG_ICON, "Product list is null or empty. Cannot bind view holder.");
                }
                return;
            }
            default: {
                ThumbnailViewHolder holderImage = (ThumbnailViewHolder) holder;
                // In thumbnail mode each item is a URL string, cast directly.
                String imageUrl = (String) items.get(position);
                com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> requestBuilder = com.bumptech.glide.Glide.with(context)
                        .load(imageUrl)
                        .placeholder(R.drawable.ic_placeholder_image)
                        .error(R.drawable.ic_placeholder_image);

                // centerCrop fills the square thumbnail, and the cross-fade eases the swap from
                // the placeholder.
                com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> transformedImageRequest = (com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable>) requestBuilder
                        .centerCrop();

                transformedImageRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(holderImage.imageView);
            }
        }
    }

    @Override
    public final int getItemCount() {
        switch (viewType) {
            case 0: {
                final ArrayList<Product> productList = (ArrayList<Product>) items;
                // Mode 0 gives 0 for a null list, so RecyclerView asks for no rows instead of
                // failing.
                return productList != null ? productList.size() : 0;
            }
            default: {
                return items != null ? items.size() : 0;
            }
        }
    }
}
