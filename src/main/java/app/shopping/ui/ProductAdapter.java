/*
 * Binds a list of Product objects to rows inflated from product_item, showing name, price,
 * quantity, a Glide-loaded image, a 0–5 rating derived from like and unlike counts, and
 * highlighted vote icons. The adapter keeps its own list, and updateData replaces its contents and
 * rebinds every row. onCreateViewHolder looks up each child view once and stores it on the holder.
 * onBindViewHolder then fills those views for one position and skips any view the layout lacks.
 * Clicks go to VoteClickListener and ProductItemClickListener instances built with the adapter,
 * product, holder and a mode flag.
 */
package app.shopping.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.shopping02.Product;
import com.fahd.loulou.R;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.recyclerview.widget.RecyclerView;

public final class ProductAdapter extends RecyclerView.Adapter {
    private static final String TAG = "ProductAdapter";
    /**
     * Holds a shallow copy of the caller's list, so later additions or removals in the caller's
     * list do not change the rows, though the Product objects themselves are shared.
     */
    public ArrayList products;
    /**
     * The application context, used for string and color resources and as the Glide request
     * context; the context passed to the constructor must be non-null or getApplicationContext
     * throws.
     */
    public final Context appContext;
    public final ProductClickListener clickListener;
    /**
     * The remove badge is shown only when this is non-null and showRemoveButton is true.
     */
    public final MyStoreCallbacks removeListener;
    public final boolean showRemoveButton;

    public ProductAdapter(ArrayList productList, Context context, ProductClickListener listener, MyStoreCallbacks removeListener, boolean showRemoveButton) {
        this.appContext = context.getApplicationContext();
        this.clickListener = listener;
        this.removeListener = removeListener;
        this.showRemoveButton = showRemoveButton;
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        if (productList != null) {
            this.products = new ArrayList(productList);
        } else {
            this.products = new ArrayList();
        }
        StringBuilder sb = new StringBuilder("ProductAdapter Constructor: showRemoveButton = ");
        sb.append(showRemoveButton);
        sb.append(", Initial list size: ");
        ArrayList arrayList = this.products;
        sb.append(arrayList != null ? Integer.valueOf(arrayList.size()) : "NULL");
        Log.d(TAG, sb.toString());
    }

    @Override // RecyclerView.Adapter
    public final int getItemCount() {
        ArrayList arrayList = this.products;
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override // RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int i = position;
        final ProductViewHolder productViewHolder = (ProductViewHolder) holder;
        ArrayList arrayList = this.products;
        // An out-of-range position returns early and leaves the recycled holder showing whatever
        // was bound to it last.
        if (arrayList == null || i < 0 || i >= arrayList.size()) {
            Log.e(TAG, "onBindViewHolder: Invalid position or productList. Position: " + i);
            return;
        }
        final Product product = (Product) this.products.get(i);
        if (product == null) {
            Log.e(TAG, "onBindViewHolder: Product object at position " + i + " is null.");
            return;
        }
        if (productViewHolder.productNameView != null) {
            productViewHolder.productNameView.setText(product.getProductName());
        }
        TextView productPriceView = productViewHolder.productPriceView;
        if (productPriceView != null) {
            // Zero or negative prices hide the view; a price of 12.5 is formatted as currency for
            // the device's default locale.
            if (product.getPrice() > 0.0d) {
                productPriceView.setText(NumberFormat.getCurrencyInstance(Locale.getDefault()).format(product.getPrice()));
                productPriceView.setVisibility(View.VISIBLE);
            } else {
                productPriceView.setText("");
                productPriceView.setVisibility(View.GONE);
            }
        }
        Context context = this.appContext;
        TextView descriptionView = productViewHolder.productDescriptionView;
        if (descriptionView != null) {
            // The quantity is passed as the format argument of the string resource, and a quantity
            // of 0 or less hides the view.
            if (product.getQuantity() > 0) {
                descriptionView.setText(context.getString(R.string.quantity_label_adapter, product.getQuantity()));
                descriptionView.setVisibility(View.VISIBLE);
            } else {
                descriptionView.setVisibility(View.GONE);
            }
        }
        ImageView imageView = productViewHolder.productImage;
        if (imageView != null) {
            String imageFilename = product.getImageFilename();
            // The same drawable serves as placeholder while loading and as the error image when
            // the load fails.
            int resId = R.drawable.ic_placeholder_image;
            String imageUrl = null;
            // With no filename, imageUrl stays null, and Glide treats a null model as a failed
            // load, so the error drawable is shown.
            if (imageFilename == null || imageFilename.isEmpty()) {
                Log.w(TAG, "Image filename is missing for product: " + product.getProductName());
            } else {
                try {
                    String fullUrlFormat = context.getString(R.string.full_product_images_url);
                    // The resource is used as a plain prefix rather than a format string, so it
                    // must already end with whatever separator the filename needs.
                    imageUrl = fullUrlFormat + imageFilename;
                } catch (Exception e) {
                    Log.e(TAG, "Error getting full_product_images_url string: " + e.getMessage());
                }
            }
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(resId).error(resId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            com.bumptech.glide.Glide.with(context).load(imageUrl).apply(requestOptions).listener(new ImageLoadListener()).into(imageView);
        }
        final ImageView shareImage = productViewHolder.shareImage;
        final ImageView imageOverlay = productViewHolder.imageOverlay;
        final RatingBar ratingBar = productViewHolder.ratingBar;
        // Voting UI is set up only when all three views exist; otherwise the rating and vote
        // listeners are skipped for this row.
        if (ratingBar != null && shareImage != null && imageOverlay != null) {
            int likes = product.getLikes();
            int unlikes = product.getUnlikes();
            int total = likes + unlikes;
            // The float cast forces float division: 3 likes and 1 unlike give 3 / 4 × 5 = 3.75
            // stars, and 0 votes give 0 rather than a division by zero.
            float rating = total > 0 ? (likes / ((float) total)) * 5.0f : 0.0f;
            // The clamp keeps the rating within 0–5 even if the counts are negative.
            ratingBar.setRating(Math.max(0.0f, Math.min(5.0f, rating)));
            int currentUserVoteStatus = product.getCurrentUserVoteStatus();
            int activeColor = ContextCompat.getColor(context, R.color.your_active_vote_color);
            int inactiveColor = ContextCompat.getColor(context, R.color.your_inactive_vote_color);
            // Status 1 highlights the up icon, -1 the down icon, and any other value leaves both
            // inactive.
            shareImage.setColorFilter(currentUserVoteStatus == 1 ? activeColor : inactiveColor);
            imageOverlay.setColorFilter(currentUserVoteStatus == -1 ? activeColor : inactiveColor);
            // Last argument: 0 for the vote-up view, 1 for the vote-down view
            shareImage.setOnClickListener(new VoteClickListener(this, product, productViewHolder, i, activeColor, inactiveColor, 0));
            imageOverlay.setOnClickListener(new VoteClickListener(this, product, productViewHolder, i, activeColor, inactiveColor, 1));
        }
        // Last argument: 0 for the whole item, 1 for the remove button
        productViewHolder.itemView.setOnClickListener(new ProductItemClickListener(this, product, productViewHolder, 0));
        if (productViewHolder.badgeImage != null) {
            // Returning here is safe only because the badge is the last thing bound; clearing the
            // listener stops a recycled row from keeping an earlier remove handler.
            if (!this.showRemoveButton || this.removeListener == null) {
                productViewHolder.badgeImage.setVisibility(View.GONE);
                productViewHolder.badgeImage.setOnClickListener(null);
                return;
            }
            productViewHolder.badgeImage.setVisibility(View.VISIBLE);
            productViewHolder.badgeImage.setOnClickListener(new ProductItemClickListener(this, product, productViewHolder, 1));
        }
    }

    @Override // RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item, parent, false);
        final ProductViewHolder holder = new ProductViewHolder(view);
        holder.productImage = (ImageView) view.findViewById(R.id.productImageView);
        holder.productNameView = (TextView) view.findViewById(R.id.productNameTextView);
        holder.productPriceView = (TextView) view.findViewById(R.id.productPriceTextView);
        holder.productDescriptionView = (TextView) view.findViewById(R.id.productQuantityTextView);
        holder.badgeImage = (ImageView) view.findViewById(R.id.imageViewRemoveProduct);
        holder.shareImage = (ImageView) view.findViewById(R.id.imageViewVoteUp);
        holder.imageOverlay = (ImageView) view.findViewById(R.id.imageViewVoteDown);
        holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingBarProduct);
        // Only the voting views are logged; if any is missing, onBindViewHolder skips the whole
        // voting block.
        if (holder.shareImage == null) {
            Log.e(TAG, "ViewHolder: imageViewVoteUp is null!");
        }
        if (holder.imageOverlay == null) {
            Log.e(TAG, "ViewHolder: imageViewVoteDown is null!");
        }
        if (holder.ratingBar == null) {
            Log.e(TAG, "ViewHolder: ratingBarProduct is null!");
        }
        return holder;
    }

    /**
     * Clears and refills the same list instance and then calls notifyDataSetChanged, which rebinds
     * every visible row; a null argument leaves the adapter empty.
     */
    public final void updateData(List list) {
        if (this.products == null) {
            this.products = new ArrayList();
        }
        this.products.clear();
        if (list != null) {
            this.products.addAll(list);
        }
        notifyDataSetChanged();
        Log.d(TAG, "ProductAdapter updateData: List updated. New size: " + this.products.size());
    }
}
