/*
 * Click handler for a product's vote buttons. voteMode 0 sends "like" and any other value sends
 * "unlike" through ApiClient.handleProductInteraction for the logged-in user. The result goes to a
 * ProductVoteCallback that gets the same adapter, row holder, position and both colours. Its mode
 * is 0 for a like and 1 for an unlike, matching the action sent.
 */
package app.shopping.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.shopping02.MainActivity;
import com.example.shopping02.Product;

public final class VoteClickListener implements View.OnClickListener {
    public final int voteMode;
    public final ProductAdapter adapter;
    public final Product product;
    public final ProductViewHolder viewHolder;
    public final int position;
    public final int activeColor;
    public final int inactiveColor;

    public VoteClickListener(ProductAdapter adapter, Product product, ProductViewHolder viewHolder, int position, int activeColor, int inactiveColor, int mode) {
        this.voteMode = mode; this.adapter = adapter;
        this.product = product; this.viewHolder = viewHolder;
        this.position = position; this.activeColor = activeColor; this.inactiveColor = inactiveColor; }

    @Override public final void onClick(View v) {
        switch (voteMode) {
            case 0: {
                Context ctx = adapter.appContext;
                Product p = product;
                Log.d("ProductAdapter", "imageViewVoteUp clicked for product: " + p.getProductName());
                int userId = MainActivity.userId;
                // A userId of 0 or below means no one is logged in, so only a toast is shown and
                // no request is made.
                if (userId <= 0) {
                    Toast.makeText(ctx, "Please log in to vote.", Toast.LENGTH_SHORT).show();
                } else {
                    // A new ApiClient is made on each click from the application context.
                    new com.example.shopping02.ApiClient(ctx.getApplicationContext()).handleProductInteraction(userId, p.getProductId(), "like",
                            new ProductVoteCallback(adapter, p, viewHolder, position, activeColor, inactiveColor, 0));
                }   break;
            } default: {
                Context ctx = adapter.appContext;
                Product p = product;
                Log.d("ProductAdapter", "imageViewVoteDown clicked for product: " + p.getProductName());
                int userId = MainActivity.userId;
                if (userId <= 0) {
                    Toast.makeText(ctx, "Please log in to vote.", Toast.LENGTH_SHORT).show();
                } else {
                    // Same flow as the like branch, but with "unlike" and callback mode 1.
                    new com.example.shopping02.ApiClient(ctx.getApplicationContext()).handleProductInteraction(userId, p.getProductId(), "unlike",
                            new ProductVoteCallback(adapter, p, viewHolder, position, activeColor, inactiveColor, 1));
                }   break;
            }
        }
    }
}
