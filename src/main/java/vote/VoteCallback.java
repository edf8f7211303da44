/*
 * Receives the result of a vote sent from the product details screen. Both outcomes first enable
 * the vote arrows again. Then, if the fragment is still attached, a success stores the counts and
 * status the server returned and redraws the rating, and an error shows the server's message.
 */
package vote;

import android.util.Log;
import android.widget.Toast;

import com.example.shopping02.ApiClient;

import app.shopping.ui.ProductDetailsFragment;

/**
 * The vote reply on the product details screen: enables the arrows again and shows the new counts.
 */
public final class VoteCallback implements ApiClient.InteractionCallback {
    public final ProductDetailsFragment fragment;
    public final int userId;
    public final int productId;
    public final String interactionType;

    public VoteCallback(ProductDetailsFragment fragment, int userId, int productId, String interactionType) {
        this.fragment = fragment;
        this.userId = userId;
        this.productId = productId;
        this.interactionType = interactionType;
    }

    @Override
    public void onSuccess(int newLikeCount, int newUnlikeCount, int userVoteStatus) {
        // The arrows are enabled before the attachment check so they are not left disabled when
        // the reply comes late.
        enableArrows();
        if (!fragment.isAdded() || fragment.getContext() == null) {
            Log.w("ProductDetailsFragment", "handleVote onSuccess: Fragment not added or context null.");
            return;
        }
        // The server's numbers replace the local ones instead of adjusting them, so the screen
        // shows what the server holds.
        fragment.likeCount = newLikeCount;
        fragment.unlikeCount = newUnlikeCount;
        fragment.userVoteStatus = userVoteStatus;
        fragment.updateRatingUI();
        Toast.makeText(fragment.getContext(), "Vote recorded!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String message) {
        enableArrows();
        if (!fragment.isAdded() || fragment.getContext() == null) return;
        Log.e("ProductDetailsFragment", "Vote onError from ApiClient: " + message + " (UID: " + userId + ", PID: " + productId + ", Type: " + interactionType + ")");
        Toast.makeText(fragment.getContext(), "Vote Error: " + message, Toast.LENGTH_SHORT).show();
    }

    private void enableArrows() {
        if (fragment.voteUpView != null) fragment.voteUpView.setEnabled(true);
        if (fragment.voteDownView != null) fragment.voteDownView.setEnabled(true);
    }
}
