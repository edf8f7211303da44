/*
 * Holds the views of one product row. The constructor only wraps itemView and leaves every public
 * view field null, so the code that creates the holder must look up and assign them.
 */
package app.shopping.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public final class ProductViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public ImageView productImage;
    public ImageView badgeImage;
    public ImageView shareImage;
    public TextView productNameView;
    public RatingBar ratingBar;
    public TextView productPriceView;
    public TextView productDescriptionView;
    public ImageView imageOverlay;
    public ProductViewHolder(View itemView) {
        super(itemView);
    }
}
