/*
 * Binds a list of Product objects to RecyclerView rows inflated from product_item. Each row shows
 * name, price, quantity, a remote image loaded through Glide, a star rating derived from like and
 * unlike counts, and vote and remove buttons. The adapter owns its own ArrayList copy, which
 * updateData replaces wholesale, and every bind reads from it. Vote taps send a "like" or "unlike"
 * interaction through ApiClient for the user in MainActivity.userId, and the returned counts are
 * written back into the same Product object so later binds show them. Row taps and remove taps go
 * to the optional listeners with the product at the row's current position.
 */
package com.example.shopping02;

import com.fahd.loulou.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    private static final String TAG = "ProductAdapter";

    /**
     * Callback for a tap anywhere on a row; it receives the product looked up at tap time, not the
     * one captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(Product product);
    }

    /**
     * Callback for the remove icon; the adapter only reports the product and does not change its
     * own list, so the receiver has to call updateData to make the row disappear.
     */
    public interface OnProductRemoveListener {
        void onProductRemove(Product product);
    }

    /**
     * Private copy of the products shown; both the constructor and updateData copy elements into
     * it, so it is never the caller's list object.
     */
    private List<Product> productList;
    private final Context context;
    private final OnItemClickListener onItemClickListener;
    private final OnProductRemoveListener onProductRemoveListener;
    /**
     * When false, or when no remove listener was given, the remove icon is hidden on every row.
     */
    private final boolean showRemoveButton;

    public ProductAdapter(@Nullable List<Product> initialProductList,
                          @NonNull Context context,
                          @Nullable OnItemClickListener onItemClickListener,
                          @Nullable OnProductRemoveListener onProductRemoveListener,
                          boolean showRemoveButton) {
        // Only the application context is kept, so the adapter holds no activity; Glide, the
        // string and color lookups and the toasts all use it.
        this.context = context.getApplicationContext();
        this.onItemClickListener = onItemClickListener;
        this.onProductRemoveListener = onProductRemoveListener;
        this.showRemoveButton = showRemoveButton;
        // Copying means later changes to the caller's list are not seen until updateData is
        // called; a null list gives an empty adapter.
        if (initialProductList != null) {
            this.productList = new ArrayList<>(initialProductList);
        } else {
            this.productList = new ArrayList<>();
        }
        Log.d(TAG, "ProductAdapter Constructor: showRemoveButton = " + this.showRemoveButton + ", Initial list size: " + (productList != null ? productList.size() : "NULL"));
    }

    /**
     * Replaces the contents in place by clearing and then adding every element of newProductData,
     * so a null argument empties the list; notifyDataSetChanged then makes RecyclerView rebind
     * every visible row.
     */
    public void updateData(@Nullable List<Product> newProductData) {
        if (this.productList == null) {
            this.productList = new ArrayList<>();
        }
        this.productList.clear();
        if (newProductData != null) {
            this.productList.addAll(newProductData);
        }
        notifyDataSetChanged();
        Log.d(TAG, "ProductAdapter updateData: List updated. New size: " + this.productList.size());
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_item, parent, false);
        return new ProductViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        // For a position outside the list, the holder is left as it was, with whatever a previous
        // bind put in it.
        if (this.productList == null || position < 0 || position >= this.productList.size()) {
            Log.e(TAG, "onBindViewHolder: Invalid position or productList. Position: " + position);
            return;
        }

        final Product product = this.productList.get(position);
        // A null entry is skipped the same way, so the recycled row keeps its old contents and
        // listeners.
        if (product == null) {
            Log.e(TAG, "onBindViewHolder: Product object at position " + position + " is null.");
            return;
        }

        // Each view is null-checked because the holder accepts layouts that lack some ids.
        if (holder.productNameTextView != null) {
            holder.productNameTextView.setText(product.getProductName());
        }

        if (holder.productPriceTextView != null) {
            // A price of zero or below hides the view rather than showing a zero amount; a
            // positive price is formatted as currency for the device's default locale.
            if (product.getPrice() > 0) {
                NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
                holder.productPriceTextView.setText(currencyFormat.format(product.getPrice()));
                holder.productPriceTextView.setVisibility(View.VISIBLE);
            } else {
                holder.productPriceTextView.setText("");
                holder.productPriceTextView.setVisibility(View.GONE);
            }
        }

        if (holder.productQuantityTextView != null) {
            // A positive quantity is shown through the quantity_label_adapter format string; zero
            // or less hides the view, and unlike the price branch the old text is left in place.
            if (product.getQuantity() > 0) {
                holder.productQuantityTextView.setText(context.getString(R.string.quantity_label_adapter, product.getQuantity()));
                holder.productQuantityTextView.setVisibility(View.VISIBLE);
            } else {
                holder.productQuantityTextView.setVisibility(View.GONE);
            }
        }

        if (holder.productImageView != null) {
            String productImageFilename = product.getImageFilename();
            String fullImageUrl = null;
            // fullImageUrl stays null when the filename is null or empty or the base URL resource
            // cannot be read; Glide then shows the error drawable, which here is the same
            // placeholder image.
            if (productImageFilename != null && !productImageFilename.isEmpty()) {
                try {
                    String baseImagesUrl = context.getString(R.string.full_product_images_url);
                    // The URL is plain concatenation, so the base string must already end with
                    // whatever separator the filename needs.
                    fullImageUrl = baseImagesUrl + productImageFilename;
                } catch (Exception e) {
                    Log.e(TAG, "Error getting full_product_images_url string: " + e.getMessage());
                }
            } else {
                Log.w(TAG, "Image filename is missing for product: " + product.getProductName());
            }

            // DiskCacheStrategy.ALL caches both the downloaded original and the transformed
            // result, so rebinding the same URL can be served from disk.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_placeholder_image)
                    .error(R.drawable.ic_placeholder_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context)
                    .load(fullImageUrl)
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                            Log.e(TAG, "Glide onLoadFailed for URL: [" + model + "]", e);
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, @NonNull Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.productImageView);
        }

        // Rating and votes are set up only when all three views exist; otherwise the whole block,
        // including the click listeners, is skipped.
        if (holder.ratingBarProduct != null && holder.imageViewVoteUp != null && holder.imageViewVoteDown != null) {
            int likes = product.getLikes();
            int unlikes = product.getUnlikes();
            // Worked example: 3 likes and 1 unlike give 3 / 4 * 5 = 3.75 stars, and with no votes
            // the rating stays 0. The float cast before dividing avoids integer division, which
            // would give 0 here.
            int totalVotes = likes + unlikes;
            float starRating = 0.0f;
            if (totalVotes > 0) {
                starRating = (float) likes / totalVotes * 5.0f;
            }
            // The clamp keeps the value in the RatingBar's 0 to 5 range even if a count is
            // negative.
            starRating = Math.max(0, Math.min(5, starRating));
            holder.ratingBarProduct.setRating(starRating);

            // A status of 1 highlights the up icon and -1 the down icon; any other value leaves
            // both in the inactive color.
            int userVote = product.getCurrentUserVoteStatus();
            int activeVoteColor = ContextCompat.getColor(context, R.color.your_active_vote_color);
            int inactiveVoteColor = ContextCompat.getColor(context, R.color.your_inactive_vote_color);

            holder.imageViewVoteUp.setColorFilter(userVote == 1 ? activeVoteColor : inactiveVoteColor);
            holder.imageViewVoteDown.setColorFilter(userVote == -1 ? activeVoteColor : inactiveVoteColor);

            // The lambda captures product and position from this bind, so the request always names
            // the product shown when the listener was set.
            holder.imageViewVoteUp.setOnClickListener(v -> {
                Log.d(TAG, "imageViewVoteUp clicked for product: " + product.getProductName());
                int currentUserId = MainActivity.userId;
                // A user id of zero or below is treated as not logged in, and no request is made.
                if (currentUserId <= 0) {
                    Toast.makeText(context, "Please log in to vote.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new ApiClient is built on every tap.
                ApiClient apiClient = new ApiClient(context.getApplicationContext());
                apiClient.handleProductInteraction(currentUserId, product.getProductId(), "like", new ApiClient.InteractionCallback() {
                    @Override
                    public void onSuccess(int newLikes, int newUnlikes, int newCurrentUserVoteStatus) {
                        // The returned counts replace the model's fields, so the change survives
                        // recycling and appears again on the next bind.
                        product.setLikes(newLikes);
                        product.setUnlikes(newUnlikes);
                        product.setCurrentUserVoteStatus(newCurrentUserVoteStatus);
                        float updatedStarRating = 0f;
                        int updatedTotalVotes = newLikes + newUnlikes;
                        if (updatedTotalVotes > 0) {
                            updatedStarRating = (float) newLikes / updatedTotalVotes * 5.0f;
                        }
                        updatedStarRating = Math.max(0, Math.min(5, updatedStarRating));

                        // The views are updated only if the holder is still bound at the same
                        // position; a row recycled for another product in the meantime would
                        // otherwise show this product's rating.
                        if (holder.getBindingAdapterPosition() == position) {
                            holder.ratingBarProduct.setRating(updatedStarRating);
                            holder.imageViewVoteUp.setColorFilter(newCurrentUserVoteStatus == 1 ? activeVoteColor : inactiveVoteColor);
                            holder.imageViewVoteDown.setColorFilter(newCurrentUserVoteStatus == -1 ? activeVoteColor : inactiveVoteColor);
                        }
                        Toast.makeText(context, "Vote recorded!", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onError(String errorMessage) {
                        Toast.makeText(context, "Error: " + errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            });

            // Same flow as the up vote but sends "unlike"; the server's reply decides the new
            // counts and status, so the success handling is identical.
            holder.imageViewVoteDown.setOnClickListener(v -> {
                Log.d(TAG, "imageViewVoteDown clicked for product: " + product.getProductName());
                int currentUserId = MainActivity.userId;
                if (currentUserId <= 0) {
                    Toast.makeText(context, "Please log in to vote.", Toast.LENGTH_SHORT).show();
                    return;
                }
                ApiClient apiClient = new ApiClient(context.getApplicationContext());
                apiClient.handleProductInteraction(currentUserId, product.getProductId(), "unlike", new ApiClient.InteractionCallback() {
                    @Override
                    public void onSuccess(int newLikes, int newUnlikes, int newCurrentUserVoteStatus) {
                        product.setLikes(newLikes);
                        product.setUnlikes(newUnlikes);
                        product.setCurrentUserVoteStatus(newCurrentUserVoteStatus);
                        float updatedStarRating = 0f;
                        int updatedTotalVotes = newLikes + newUnlikes;
                        if (updatedTotalVotes > 0) {
                            updatedStarRating = (float) newLikes / updatedTotalVotes * 5.0f;
                        }
                        updatedStarRating = Math.max(0, Math.min(5, updatedStarRating));

                        if (holder.getBindingAdapterPosition() == position) {
                            holder.ratingBarProduct.setRating(updatedStarRating);
                            holder.imageViewVoteUp.setColorFilter(newCurrentUserVoteStatus == 1 ? activeVoteColor : inactiveVoteColor);
                            holder.imageViewVoteDown.setColorFilter(newCurrentUserVoteStatus == -1 ? activeVoteColor : inactiveVoteColor);
                        }
                        Toast.makeText(context, "Vote recorded!", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onError(String errorMessage) {
                        Toast.makeText(context, "Error: " + errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            });
        }

        // The product is looked up by the holder's position at tap time; NO_POSITION, returned
        // when the holder has no current adapter position, makes the tap do nothing.
        holder.itemView.setOnClickListener(v -> {
            Log.d(TAG, "itemView clicked for product: " + product.getProductName());
            if (onItemClickListener != null) {
                int currentPosition = holder.getBindingAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(productList.get(currentPosition));
                }
            }
        });

        if (holder.imageViewRemoveProduct != null) {
            // In the hidden branch the listener is also cleared, so a recycled row that once
            // showed the icon cannot fire a stale removal.
            if (this.showRemoveButton && onProductRemoveListener != null) {
                holder.imageViewRemoveProduct.setVisibility(View.VISIBLE);
                holder.imageViewRemoveProduct.setOnClickListener(v -> {
                    Log.d(TAG, "imageViewRemoveProduct clicked for " + product.getProductName());
                    int currentPosition = holder.getBindingAdapterPosition();
                    // The bounds check covers a list that updateData has shortened since this row
                    // was laid out.
                    if (currentPosition != RecyclerView.NO_POSITION && productList != null && currentPosition < productList.size()) {
                        onProductRemoveListener.onProductRemove(productList.get(currentPosition));
                    }
                });
            } else {
                holder.imageViewRemoveProduct.setVisibility(View.GONE);
                holder.imageViewRemoveProduct.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return (productList != null) ? productList.size() : 0;
    }

    /**
     * Looks up the row's child views once per holder, so binds avoid repeated findViewById calls;
     * any of them is null if the layout lacks that id.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView productImageView;
        TextView productNameTextView;
        TextView productPriceTextView;
        TextView productQuantityTextView;
        ImageView imageViewRemoveProduct;
        ImageView imageViewVoteUp;
        ImageView imageViewVoteDown;
        RatingBar ratingBarProduct;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            productImageView = itemView.findViewById(R.id.productImageView);
            productNameTextView = itemView.findViewById(R.id.productNameTextView);
            productPriceTextView = itemView.findViewById(R.id.productPriceTextView);
            productQuantityTextView = itemView.findViewById(R.id.productQuantityTextView);
            imageViewRemoveProduct = itemView.findViewById(R.id.imageViewRemoveProduct); // May be absent from the layout
            imageViewVoteUp = itemView.findViewById(R.id.imageViewVoteUp);
            imageViewVoteDown = itemView.findViewById(R.id.imageViewVoteDown);
            ratingBarProduct = itemView.findViewById(R.id.ratingBarProduct);

            // Missing vote or rating views are only logged; onBindViewHolder then skips the rating
            // and voting block for the row.
            if (imageViewVoteUp == null) Log.e(TAG, "ViewHolder: imageViewVoteUp is null!");
            if (imageViewVoteDown == null) Log.e(TAG, "ViewHolder: imageViewVoteDown is null!");
            if (ratingBarProduct == null) Log.e(TAG, "ViewHolder: ratingBarProduct is null!");
        }
    }
}
