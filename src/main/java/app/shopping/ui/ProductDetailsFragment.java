package app.shopping.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.shopping02.ApiClient;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.shopping02.MainActivity;
import com.fahd.loulou.R;

import java.util.ArrayList;

/**
 * Fragment to display the detailed information of a single product.
 * Receives the product ID via arguments to fetch and display data from an API.
 */
public class ProductDetailsFragment extends Fragment {

    public ImageView mainImageView;
    public TextView productNameView, priceView, descriptionView, ownerNameView;
    public LinearLayout ownerInfoLayout;
    public RecyclerView imagesRecyclerView;
    public ProductIconAdapter imagesAdapter;
    /**
     * Final because the images adapter keeps this instance, and ProductDetailsListener refills it
     * in place.
     */
    public final ArrayList<String> imageUrls = new ArrayList<>();
    public int productId;
    public int ownerId;
    public String ownerName;
    public ProgressBar progressBar;
    public Button addToCartButton;
    public com.android.volley.RequestQueue requestQueue;
    public ApiClient apiClient;

    // Fields for Rating/Vote UI
    public LinearLayout ratingActionsLayout;
    public ImageView voteUpView;
    public ImageView voteDownView;
    public RatingBar ratingBar;
    public int likeCount;
    public int unlikeCount;
    public int userVoteStatus;

    /**
     * Factory method to create a new instance of ProductDetailsFragment
     * using the provided product ID.
     *
     * @param productId The ID of the product to display.
     * @return A new instance of fragment ProductDetailsFragment.
     */
    public static ProductDetailsFragment newInstance(int productId) {
        ProductDetailsFragment fragment = new ProductDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("product_id", productId);
        // The id is stored in the arguments under "product_id" and read back in onCreate.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is missing; an id of 0 blocks both the fetch and
            // voting.
            productId = getArguments().getInt("product_id");
        }

        Context context = getContext();
        if (context != null) {
            // Both clients are built from the application context rather than this fragment's
            // context.
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(requireContext().getApplicationContext());
            apiClient = new ApiClient(requireContext().getApplicationContext());
        } else {
            // requestQueue and apiClient then stay null; view setup shows a network-error toast,
            // and handleVote stops with AC_NULL.
            Log.e("ProductDetailsFragment", "onCreate: Context is null, cannot initialize network components.");
        }
    }

    /**
     * Handles a vote action (like or unlike) for the current product.
     * This method is responsible for initiating the vote with the API client.
     *
     * @param interactionType The type of interaction ("like" or "unlike").
     */
    public final void handleVote(String interactionType) {
        Log.d("ProductDetailsFragment", "--- handleVote Invoked --- Interaction Type: '" + interactionType + "'");

        // Checks run in order: client, user, product, interaction type. Only the first failing one
        // produces a toast.
        if (apiClient == null) {
            Log.e("ProductDetailsFragment", "handleVote: ApiClient is null. Cannot proceed.");
            if (getContext() != null) {
                Toast.makeText(getContext(), "Service unavailable. (AC_NULL)", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        int currentUserId = MainActivity.userId; 
        int currentProductId = this.productId; 

        Log.i("ProductDetailsFragment", "handleVote - VALIDATION CHECK:");
        Log.i("ProductDetailsFragment", "  MainActivity.User_ID = " + MainActivity.userId);
        Log.i("ProductDetailsFragment", "  Fragment's this.productId = " + this.productId);
        Log.i("ProductDetailsFragment", "  Passed interactionType = '" + interactionType + "'");

        // User ids of 0 or below are treated as not logged in.
        if (currentUserId <= 0) {
            Log.e("ProductDetailsFragment", "handleVote: User not logged in or invalid User ID (" + currentUserId + "). Cannot vote.");
            if (getContext() != null) {
                Toast.makeText(getContext(), "Please log in to vote. (UID_ERR)", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (currentProductId <= 0) {
            Log.e("ProductDetailsFragment", "handleVote: Invalid Product ID (" + currentProductId + ") for voting.");
            if (getContext() != null) {
                Toast.makeText(getContext(), "Cannot vote on this product. (PID_ERR)", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // interactionType must be non-null, since equals is called on it. Only "like" and "unlike"
        // are accepted, case-sensitively.
        if (!(interactionType.equals("like") || interactionType.equals("unlike"))) {
            Log.e("ProductDetailsFragment", "handleVote: Invalid interactionType received: '" + interactionType + "'");
            if (getContext() != null) {
                Toast.makeText(getContext(), "Invalid vote action. (INT_ERR)", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        Log.d("ProductDetailsFragment", "handleVote - ABOUT TO CALL API - User ID: " + currentUserId + ", Product ID: " + currentProductId + ", Interaction: '" + interactionType + "'");

        // Both buttons are disabled before dispatch to block repeated votes; nothing in this class
        // re-enables them.
        if (voteUpView != null) voteUpView.setEnabled(false);
        if (voteDownView != null) voteDownView.setEnabled(false);

        // Send the vote through the API client with the VoteCallback
        apiClient.handleProductInteraction(currentUserId, currentProductId, interactionType, new vote.VoteCallback(this, currentUserId, currentProductId, interactionType));

        Log.d("ProductDetailsFragment", "--- handleVote - API Call Dispatched ---");
    }

    /**
     * Updates the rating bar and vote button icons/colors based on the
     * current like count, unlike count, and user's vote status.
     */
    public final void updateRatingUI() {
        // Returns early once onDestroyView has nulled the rating views, so late callbacks leave the
        // UI untouched.
        if (ratingBar == null || voteUpView == null || voteDownView == null || getContext() == null) {
            Log.e("ProductDetailsFragment", "updateRatingAndVoteUI: One or more views are null, or context is null. Cannot update UI.");
            return;
        }

        Log.d("ProductDetailsFragment", "Updating Rating UI - Likes: " + likeCount + ", Unlikes: " + unlikeCount + ", UserVote: " + userVoteStatus);

        // Star rating from the share of likes among all votes
        float initialRating = 0.0f;
        // Example: 3 likes and 1 unlike give 3/4 × 5 = 3.75 stars, and no votes gives 0. The clamp
        // matters only for negative counts, such as 2 likes and -1 unlikes giving 10, which is
        // clamped to 5.
        int totalVotes = likeCount + unlikeCount;
        if (totalVotes > 0) {
            initialRating = ((float) likeCount / totalVotes) * 5.0f; // Scale to 5 stars
        }
        // Clamp the rating to be within 0 to 5
        initialRating = Math.max(0.0f, Math.min(5.0f, initialRating));
        ratingBar.setRating(initialRating);

        // Update Vote Button Icons (Colors)
        int activeColor = androidx.core.content.ContextCompat.getColor(getContext(), R.color.your_active_vote_color);
        int inactiveColor = androidx.core.content.ContextCompat.getColor(getContext(), R.color.your_inactive_vote_color);

        // Only 1 and -1 are recognised; any other status shows both buttons as inactive.
        if (userVoteStatus == 1) { // User liked the product
            voteUpView.setColorFilter(activeColor);   // Highlight "like" button
            voteDownView.setColorFilter(inactiveColor); // Reset "dislike" button
        } else if (userVoteStatus == -1) { // User disliked the product
            voteUpView.setColorFilter(inactiveColor); // Reset "like" button
            voteDownView.setColorFilter(activeColor);   // Highlight "dislike" button
        } else { // No vote from the user or status is 0
            voteUpView.setColorFilter(inactiveColor); // Both buttons appear in an inactive state
            voteDownView.setColorFilter(inactiveColor);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_details_fragment, container, false);

        mainImageView = view.findViewById(R.id.imageViewMainProduct);
        productNameView = view.findViewById(R.id.textViewProductNameDetails);
        priceView = view.findViewById(R.id.textViewProductPriceDetails);
        descriptionView = view.findViewById(R.id.textViewProductDescriptionDetails);
        ownerNameView = view.findViewById(R.id.textViewOwnerName);
        ownerInfoLayout = view.findViewById(R.id.layoutOwnerInfo);
        imagesRecyclerView = view.findViewById(R.id.recyclerViewProductImages);
        progressBar = view.findViewById(R.id.progressBarProductDetails);
        addToCartButton = view.findViewById(R.id.buttonAddToCartDetails);

        // Initialize rating/vote views
        ratingActionsLayout = view.findViewById(R.id.layoutProductRatingActionsDetails);
        voteUpView = view.findViewById(R.id.imageViewVoteUpDetails);
        voteDownView = view.findViewById(R.id.imageViewVoteDownDetails);
        ratingBar = view.findViewById(R.id.ratingBarProductDetails);

        // Initially hide rating/vote actions until data is loaded
        if (ratingActionsLayout != null) {
            // Stays hidden until a successful response makes it visible.
            ratingActionsLayout.setVisibility(View.GONE);
        }

        // Setup RecyclerView for horizontal scrolling images
        Context context = getContext();
        if (context != null && imagesRecyclerView != null) {
            // The adapter receives the shared imageUrls list, which starts empty and is filled by
            // the response listener.
            imagesAdapter = new ProductIconAdapter(context, imageUrls, this, 1);
            imagesRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            imagesRecyclerView.setAdapter(imagesAdapter);
        } else {
            Log.e("ProductDetailsFragment", "Context or RecyclerView is null in setupRecyclerView.");
        }

        // Fetch product details from the API
        if (productId > 0) {
            if (requestQueue != null) { // Ensure requestQueue is initialized
                if(progressBar != null) progressBar.setVisibility(View.VISIBLE);
                if(ratingActionsLayout != null) ratingActionsLayout.setVisibility(View.GONE); // Hide while loading

                // The current user's ID is sent along with the product ID
                int currentViewingUserId = MainActivity.userId; // Get current logged-in user ID
                Log.d("ProductDetailsFragment", "Fetching product details for product ID: " + productId + " and User ID: " + currentViewingUserId);

                // Example: product 42 and user 7 give base_url +
                // "PHP/get_product_details.php?product_id=42&user_id=7". The user id is sent even
                // when it is 0 or below.
                String url = getString(R.string.base_url) + "PHP/get_product_details.php?product_id=" + productId + "&user_id=" + currentViewingUserId;
                Log.d("ProductDetailsFragment", "Fetching product details from URL: " + url);

                // Separate ProductDetailsListener instances serve as the response and error
                // listeners; both write into this fragment.
                com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(
                        0,
                        url,
                        null,
                        new ProductDetailsListener(this), // Response listener
                        new ProductDetailsListener(this) // Error listener
                );

                // Add the request to the RequestQueue, under the tag onDestroyView cancels.
                request.setTag("ProductDetailsFragment");
                requestQueue.add(request);

            } else {
                Log.e("ProductDetailsFragment", "RequestQueue is not initialized in fetchProductDetails.");
                if (context != null) Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e("ProductDetailsFragment", "Product ID is invalid or not provided.");
            if (context != null) Toast.makeText(context, "Error: Product information not available.", Toast.LENGTH_LONG).show();
        }

        // Click listener modes 0 to 3 distinguish the owner row, the add-to-cart button, the up
        // vote and the down vote.
        ownerInfoLayout.setOnClickListener(new ProductDetailsClickListener(this, 0));
        addToCartButton.setOnClickListener(new ProductDetailsClickListener(this, 1));

        if (voteUpView != null && voteDownView != null) {
            voteUpView.setOnClickListener(new ProductDetailsClickListener(this, 2));
            voteDownView.setOnClickListener(new ProductDetailsClickListener(this, 3));
        } else {
            Log.e("ProductDetailsFragment", "Cannot setup vote listeners, vote ImageViews are null.");
        }
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (requestQueue != null) {
            requestQueue.cancelAll("ProductDetailsFragment"); // Cancel requests with this tag
        }
        // Once these are null, updateRatingUI returns early.
        mainImageView = null;
        productNameView = null;
        ratingActionsLayout = null;
        voteUpView = null;
        voteDownView = null;
        ratingBar = null;
    }

    /** The queue's dispatcher threads end with the fragment; its view comes and goes meanwhile. */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }
}
