package app.shopping.ui;

import android.util.SparseArray;
import android.widget.Toast;

import com.example.shopping02.Product;

import java.nio.ByteBuffer;

/**
 * Kinds 0 and 1 handle the result of a product vote. Kind 2 reuses the same fields as a
 * state machine that walks emoji metadata nodes: holder is the current node, product the root,
 * position the state, inactiveColor the match length and activeColor the last code point.
 */
public final class ProductVoteCallback implements ProgressCallback {
    /**
     * onProgress and onError treat kind 0 and every other kind the same way. Only advance, reset
     * and isEmojiStyle use the kind 2 field meanings.
     */
    public final int kind;
    public Object adapter;

    public final Object product;

    public Object holder;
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
    public void onProgress(int likes, int unlikes, int newUserVote) {
        switch (kind) {
            case 0: {
                float rating = 0;
                // Rating is the like share scaled to 0..5. For example, 3 likes and 1 unlike give
                // 3 / 4 * 5 = 3.75. With no votes the rating stays 0.
                int totalVotes = likes + unlikes;
                if (totalVotes > 0) {
                    rating = ((float) likes / totalVotes) * 5.0f;
                }
                // Clamp rating between 0 and 5
                rating = Math.max(0, Math.min(5.0f, rating));

                ((Product) this.product).setLikes(likes);
                ((Product) this.product).setUnlikes(unlikes);
                ((Product) this.product).setCurrentUserVoteStatus(newUserVote);

                // Only update the UI if the ViewHolder is still bound to the same position
                if (((ProductViewHolder) this.holder).b() == this.position) {
                    ((ProductViewHolder) this.holder).ratingBar.setRating(rating);
                    // newUserVote: 1 for like, -1 for unlike
                    ((ProductViewHolder) this.holder).shareImage.setColorFilter((newUserVote == 1) ? this.activeColor : this.inactiveColor);
                    ((ProductViewHolder) this.holder).imageOverlay.setColorFilter((newUserVote == -1) ? this.activeColor : this.inactiveColor);
                }
                // The toast and the product update happen even when the holder has been rebound to
                // another position.
                Toast.makeText(((ProductAdapter) this.adapter).appContext, "Vote recorded!", Toast.LENGTH_SHORT).show();
                return;
            }

            default: {
                float rating = 0;
                int totalVotes = likes + unlikes;
                if (totalVotes > 0) {
                    rating = ((float) likes / totalVotes) * 5.0f;
                }
                rating = Math.max(0, Math.min(5.0f, rating));

                ((Product) this.product).setLikes(likes);
                ((Product) this.product).setUnlikes(unlikes);
                ((Product) this.product).setCurrentUserVoteStatus(newUserVote);

                // A recycled holder may now show another item, so only the model is updated in
                // that case.
                if (((ProductViewHolder) this.holder).b() == this.position) {
                    ((ProductViewHolder) this.holder).ratingBar.setRating(rating);
                    ((ProductViewHolder) this.holder).shareImage.setColorFilter((newUserVote == 1) ? this.activeColor : this.inactiveColor);
                    ((ProductViewHolder) this.holder).imageOverlay.setColorFilter((newUserVote == -1) ? this.activeColor : this.inactiveColor);
                }
                Toast.makeText(((ProductAdapter) this.adapter).appContext, "Vote recorded!", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    @Override
    public void onError(String errorMessage) {
        switch (kind) {
            case 0:
                Toast.makeText(((ProductAdapter) this.adapter).appContext, "Error: " + errorMessage, Toast.LENGTH_SHORT).show();
                return;

            default:
                Toast.makeText(((ProductAdapter) this.adapter).appContext, "Error: " + errorMessage, Toast.LENGTH_SHORT).show();
                return;
        }
    }

    // Returns 1 when the sequence is reset, 2 while matching and 3 when a match was found.
    public int advance(int codePoint) {
        SparseArray children = ((androidx.emoji2.text.t_2) this.holder).a;
        androidx.emoji2.text.t_2 nextNode = children == null ? null : (androidx.emoji2.text.t_2) children.get(codePoint);
        int nextState = 1;
        // position 1 is idle at the root and position 2 is inside a match.
        if (this.position != 2) {
            if (nextNode == null) {
                reset();
            } else {
                this.position = 2;
                this.holder = nextNode;
                this.inactiveColor = 1;
                nextState = 2;
            }
        } else if (nextNode != null) {
            this.holder = nextNode;
            this.inactiveColor++;
            nextState = 2;
        } else if (codePoint == 65038) {
            reset();
        } else if (codePoint != 65039) {
            androidx.emoji2.text.t_2 currentNode = (androidx.emoji2.text.t_2) this.holder;
            // A node without b is not a complete sequence, so the input is dropped.
            if (currentNode.b == null) {
                reset();
            } else if (this.inactiveColor == 1) {
                if (!isEmojiStyle()) {
                    reset();
                } else {
                    // adapter is reused to hold the last matched node, and reset leaves it in
                    // place.
                    this.adapter = (androidx.emoji2.text.t_2) this.holder;
                    reset();
                    nextState = 3;
                }
            } else {
                this.adapter = currentNode;
                reset();
                nextState = 3;
            }
        } else {
            nextState = 2;
        }
        // Set after the checks, so isEmojiStyle above still sees the previous code point.
        this.activeColor = codePoint;
        return nextState;
    }

    public void reset() {
        this.position = 1;
        this.holder = (androidx.emoji2.text.t_2) this.product;
        this.inactiveColor = 0;
    }

    /**
     * True when the metadata field at offset 6 is present and nonzero. Otherwise true only when
     * the previous code point was 65039.
     */
    public boolean isEmojiStyle() {
        k0.b0_2 item = ((androidx.emoji2.text.t_2) this.holder).b.b();
        int offset = item.a(6);
        if (offset != 0 && ((ByteBuffer) item.d).get(offset + item.a) != 0) {
            return true;
        }
        return this.activeColor == 65039;
    }

    /**
     * Matcher constructor: adapter starts null, and both counters start at 0.
     */
    public ProductVoteCallback(androidx.emoji2.text.t_2 root) {
        this.kind = 2;
        this.position = 1;
        this.product = root;
        this.holder = root;
    }
}
