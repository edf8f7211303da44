/*
 * Applies the server's answer to a like or unlike on a product card. The new counts and the user's
 * vote are written into the Product. The card's rating bar and two vote icons are refreshed only
 * if the holder still shows the same position, and a toast reports the outcome. A failure only
 * shows the error message in a toast.
 */
package app.shopping.ui;

import android.widget.Toast;

import com.example.shopping02.Product;

/**
 * Kinds 0 and 1 handle the result of a product vote from a product card.
 */
public final class ProductVoteCallback implements com.example.shopping02.ApiClient.InteractionCallback {
    /**
     * onSuccess and onError treat kind 0 and every other kind the same way.
     */
    public final int kind;
    /**
     * The adapter supplies nothing here but appContext, the context for every toast.
     */
    public ProductAdapter adapter;

    public final Product product;

    /**
     * holder and position are captured when the vote is sent; position is later compared with the
     * holder's binding position to detect that the row has been reused.
     */
    public ProductViewHolder holder;
    public int position;

    public int inactiveColor;
    public int activeColor;

    public ProductVoteCallback(ProductAdapter adapter, Product product, ProductViewHolder holder, int position, int activeColor, int inactiveColor, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.product = product;
        this.holder = holder;
        this.position = position;
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
    }

    @Override
    public void onSuccess(int likes, int unlikes, int newUserVote) {
        switch (kind) {
            case 0: {
                // The rating maps the share of likes onto 0 to 5 stars: 3 likes and 1 unlike give
                // 3/4 × 5 = 3.75. With no votes the rating stays 0 instead of dividing by zero.
                float rating = 0;
                int totalVotes = likes + unlikes;
                if (totalVotes > 0) {
                    rating = ((float) likes / totalVotes) * 5.0f;
                }
                // Clamp rating between 0 and 5
                rating = Math.max(0, Math.min(5.0f, rating));

                // The Product is updated even when the row has moved on, so its stored counts
                // match the server either way.
                this.product.setLikes(likes);
                this.product.setUnlikes(unlikes);
                this.product.setCurrentUserVoteStatus(newUserVote);

                // Only update the UI if the ViewHolder is still bound to the same position
                if (this.holder.getBindingAdapterPosition() == this.position) {
                    // shareImage takes activeColor only for a vote of 1 and imageOverlay only for
                    // -1, so a vote of 0 leaves both inactive.
                    this.holder.ratingBar.setRating(rating);
                    // newUserVote: 1 for like, -1 for unlike
                    this.holder.shareImage.setColorFilter((newUserVote == 1) ? this.activeColor : this.inactiveColor);
                    this.holder.imageOverlay.setColorFilter((newUserVote == -1) ? this.activeColor : this.inactiveColor);
                }
                Toast.makeText(this.adapter.appContext, "Vote recorded!", Toast.LENGTH_SHORT).show();
                return;
            }

            default: {
                float rating = 0;
                int totalVotes = likes + unlikes;
                if (totalVotes > 0) {
                    rating = ((float) likes / totalVotes) * 5.0f;
                }
                // Clamping keeps odd counts in range; for example, -1 likes with 3 unlikes give
                // -2.5, which ends as 0.
                rating = Math.max(0, Math.min(5.0f, rating));

                this.product.setLikes(likes);
                this.product.setUnlikes(unlikes);
                this.product.setCurrentUserVoteStatus(newUserVote);

                if (this.holder.getBindingAdapterPosition() == this.position) {
                    this.holder.ratingBar.setRating(rating);
                    this.holder.shareImage.setColorFilter((newUserVote == 1) ? this.activeColor : this.inactiveColor);
                    this.holder.imageOverlay.setColorFilter((newUserVote == -1) ? this.activeColor : this.inactiveColor);
                }
                Toast.makeText(this.adapter.appContext, "Vote recorded!", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    @Override
    public void onError(String errorMessage) {
        switch (kind) {
            case 0:
                Toast.makeText(this.adapter.appContext, "Error: " + errorMessage, Toast.LENGTH_SHORT).show();
                return;

            default:
                Toast.makeText(this.adapter.appContext, "Error: " + errorMessage, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
