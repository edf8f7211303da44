/*
 * Shows one product's details screen. onCreate reads the product id from the arguments and builds
 * a Volley queue and an ApiClient. onCreateView binds the views, hides the rating row and starts a
 * GET that sends the product id and the current user's id. The response fills the text fields, the
 * owner row, the thumbnail strip and the main image, and stores like, unlike and vote-status
 * values that updateRatingAndVoteUI turns into a star rating and tinted vote icons. Vote taps go
 * through handleVote to ApiClient, whose callback replaces those values and redraws. Thumbnail
 * taps open a full-screen viewer on the shared URL list, and the owner row opens an owner screen.
 */
package com.example.shopping02;

import com.fahd.loulou.R;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the thumbnail adapter's click listener in setupRecyclerView, so onImageClick
 * receives the index of the tapped thumbnail.
 */
public class ProductDetailsFragment extends Fragment implements ProductImageThumbnailAdapter.OnImageClickListener {

    /**
     * Also used as the Volley request tag, which lets onDestroyView cancel only this fragment's
     * requests.
     */
    private static final String TAG = "ProductDetailsFragment";
    /**
     * Bundle key shared by newInstance, which writes it, and onCreate, which reads it.
     */
    private static final String ARG_PRODUCT_ID = "product_id";

    /**
     * Stays 0 when no arguments were given; onCreateView and handleVote treat 0 or below as no
     * product and skip the fetch or the vote.
     */
    private int productId;

    private ImageView imageViewMainProduct;
    private TextView textViewProductNameDetails;
    private TextView textViewProductPriceDetails;
    private TextView textViewProductDescriptionDetails;
    private TextView textViewOwnerName;
    private LinearLayout layoutOwnerInfo;
    private RecyclerView recyclerViewProductImages;
    private ProgressBar progressBarDetails;
    private Button buttonAddToCartDetails;

    /**
     * Rating row that onCreateView and fetchProductDetails hide; only a successful product
     * response makes it visible, so its counts are never shown before the server has supplied
     * them.
     */
    private LinearLayout layoutProductRatingActionsDetails;
    private ImageView imageViewVoteUpDetails;
    private ImageView imageViewVoteDownDetails;
    private RatingBar ratingBarProductDetails;

    private RequestQueue requestQueue;
    private ApiClient apiClient;

    private ProductImageThumbnailAdapter imageAdapter;
    /**
     * One list instance is shared with the thumbnail adapter and later with the full-screen
     * viewer; it is cleared and refilled in place so the adapter keeps reading the same list.
     */
    private ArrayList<String> productImagesList = new ArrayList<>();

    /**
     * Set from the response; while it is 0 the owner row is hidden and a click on it does not
     * navigate.
     */
    private int ownerId;
    private String ownerNameString;

    /**
     * Vote state, overwritten both by the fetch response and by each successful vote; the vote
     * status is 1 for liked, -1 for disliked, and any other value counts as neither.
     */
    private int currentLikes = 0;
    private int currentUnlikes = 0;
    private int currentUserVoteStatusForThisProduct = 0;

    /**
     * The id travels in the arguments Bundle, which the framework restores when it recreates the
     * fragment, so onCreate can always read it back from there.
     */
    public static ProductDetailsFragment newInstance(int productId) {
        ProductDetailsFragment fragment = new ProductDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PRODUCT_ID, productId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments productId keeps its default 0, and onCreateView shows an error toast
        // instead of fetching.
        if (getArguments() != null) {
            productId = getArguments().getInt(ARG_PRODUCT_ID);
        }
        if (getContext() != null) {
            // Both are built on the application context, so neither holds a reference to the
            // activity.
            requestQueue = Volley.newRequestQueue(requireContext().getApplicationContext());
            apiClient = new ApiClient(requireContext().getApplicationContext());
        } else {
            // If these stay null, fetchProductDetails and handleVote each stop early with a toast.
            Log.e(TAG, "onCreate: Context is null, cannot initialize network components.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_details_fragment, container, false);

        imageViewMainProduct = view.findViewById(R.id.imageViewMainProduct);
        textViewProductNameDetails = view.findViewById(R.id.textViewProductNameDetails);
        textViewProductPriceDetails = view.findViewById(R.id.textViewProductPriceDetails);
        textViewProductDescriptionDetails = view.findViewById(R.id.textViewProductDescriptionDetails);
        textViewOwnerName = view.findViewById(R.id.textViewOwnerName);
        layoutOwnerInfo = view.findViewById(R.id.layoutOwnerInfo);
        recyclerViewProductImages = view.findViewById(R.id.recyclerViewProductImages);
        progressBarDetails = view.findViewById(R.id.progressBarProductDetails);
        buttonAddToCartDetails = view.findViewById(R.id.buttonAddToCartDetails);

        layoutProductRatingActionsDetails = view.findViewById(R.id.layoutProductRatingActionsDetails);
        imageViewVoteUpDetails = view.findViewById(R.id.imageViewVoteUpDetails);
        imageViewVoteDownDetails = view.findViewById(R.id.imageViewVoteDownDetails);
        ratingBarProductDetails = view.findViewById(R.id.ratingBarProductDetails);

        if (layoutProductRatingActionsDetails != null) {
            layoutProductRatingActionsDetails.setVisibility(View.GONE);
        }

        // The adapter is attached before the fetch starts, so the response only has to refill
        // productImagesList and notify.
        setupRecyclerView();

        if (productId > 0) {
            fetchProductDetails();
        } else {
            Log.e(TAG, "Product ID is invalid or not provided.");
            if (getContext() != null) Toast.makeText(getContext(), "Error: Product information not available.", Toast.LENGTH_LONG).show();
        }

        // Taps before the response arrives find ownerId still 0 and only log. The owner screen
        // replaces this one in fragmentContainer and is added to the back stack, so Back returns
        // here.
        layoutOwnerInfo.setOnClickListener(v -> {
            if (ownerId > 0 && getContext() != null) {
                OwnerDetailsFragment ownerDetailsFragment = OwnerDetailsFragment.newInstance(ownerId, ownerNameString);
                if (getActivity() != null && getActivity().findViewById(R.id.fragmentContainer) != null) {
                    getParentFragmentManager().beginTransaction()
                            .replace(R.id.fragmentContainer, ownerDetailsFragment)
                            .addToBackStack(null)
                            .commit();
                } else {
                    Log.e(TAG, "Fragment container not found or activity is null.");
                }
            } else {
                Log.w(TAG, "Owner ID not available or context is null. Cannot navigate to owner details.");
            }
        });

        // Shows only a toast with the product id; no cart state is touched here.
        buttonAddToCartDetails.setOnClickListener(v -> {
            if (getContext() != null) Toast.makeText(getContext(), "Add to Cart clicked for product ID: " + productId, Toast.LENGTH_SHORT).show();
        });

        setupVoteClickListeners();

        return view;
    }

    private void setupRecyclerView() {
        if (getContext() != null && recyclerViewProductImages != null) {
            imageAdapter = new ProductImageThumbnailAdapter(getContext(), productImagesList, this);
            recyclerViewProductImages.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerViewProductImages.setAdapter(imageAdapter);
        } else {
            Log.e(TAG, "Context or RecyclerView is null in setupRecyclerView.");
        }
    }

    /**
     * Sends the user id with the product id so the response can include this user's vote status
     * along with the counts.
     */
    private void fetchProductDetails() {
        if (requestQueue == null) {
            Log.e(TAG, "RequestQueue is not initialized in fetchProductDetails.");
            if (getContext() != null) Toast.makeText(getContext(), "Network error. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (progressBarDetails != null) progressBarDetails.setVisibility(View.VISIBLE);
        if (layoutProductRatingActionsDetails != null) layoutProductRatingActionsDetails.setVisibility(View.GONE);

        // MainActivity.userId is read when the request is built; a value of 0 or below is still
        // sent as it is.
        int currentUserId = MainActivity.userId;
        Log.d(TAG, "Fetching product details for product ID: " + productId + " and User ID: " + currentUserId);

        String url = getString(R.string.base_url) + "PHP/get_product_details.php"
                + "?product_id=" + productId
                + "&user_id=" + currentUserId;

        Log.d(TAG, "Fetching product details from URL: " + url);

        // Volley delivers both callbacks on the main thread, so they can touch views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    // The spinner is hidden before the attachment check, so it also stops when the
                    // fragment has been detached.
                    if (progressBarDetails != null) progressBarDetails.setVisibility(View.GONE);
                    // The fragment may have been detached while the request was in flight;
                    // getString and requireContext further down would throw then.
                    if (!isAdded() || getContext() == null) {
                        Log.w(TAG, "Fragment not attached or context is null after network response.");
                        return;
                    }
                    Log.d(TAG, "Product Details Response received: " + response.toString());
                    try {
                        // A missing "error" key counts as an error, so the screen fills only when
                        // the server sends an explicit false together with a product object.
                        boolean error = response.optBoolean("error", true);
                        if (!error && response.has("product")) {
                            JSONObject product = response.getJSONObject("product");
                            textViewProductNameDetails.setText(product.optString("product_name", "N/A"));
                            // For example, a price of 12.5 shows as "$12.50"; the decimal
                            // separator follows the default locale, so some locales show "$12,50".
                            textViewProductPriceDetails.setText(String.format(Locale.getDefault(), "$%.2f", product.optDouble("price", 0.0)));
                            textViewProductDescriptionDetails.setText(product.optString("product_description", "No description available."));

                            // A missing owner_id gives 0, which hides the owner row on the next
                            // line and blocks navigation in the click listener.
                            ownerId = product.optInt("owner_id", 0);
                            ownerNameString = product.optString("owner_name", getString(R.string.unknown_owner));
                            textViewOwnerName.setText(ownerNameString);
                            layoutOwnerInfo.setVisibility(ownerId > 0 ? View.VISIBLE : View.GONE);

                            currentLikes = product.optInt("like_count", 0);
                            currentUnlikes = product.optInt("unlike_count", 0);
                            // Read from the same product object as the counts, so the tint matches
                            // this user's stored vote for this product.
                            currentUserVoteStatusForThisProduct = product.optInt("currentUserVoteStatus", 0);
                            Log.d(TAG, "Parsed from JSON -> Likes: " + currentLikes + ", Unlikes: " + currentUnlikes + ", UserVoteStatus: " + currentUserVoteStatusForThisProduct);

                            // The row is shown only after the stars and tints are drawn, so the
                            // default zero values never appear.
                            updateRatingAndVoteUI();
                            if (layoutProductRatingActionsDetails != null) layoutProductRatingActionsDetails.setVisibility(View.VISIBLE);


                            // The main image is a file name joined to base_url plus
                            // "product_images/", while gallery names use full_product_images_url.
                            // A null or empty name gives a null URL.
                            // optString gives a JSON null as the text "null", so isNull is asked first.
                            String mainImageName = product.isNull("main_image_url") ? null : product.optString("main_image_url", null);
                            // For example, the name "shoe.jpg" becomes base_url +
                            // "product_images/shoe.jpg".
                            String mainImageUrl = (mainImageName != null && !mainImageName.isEmpty())
                                    ? getString(R.string.base_url) + "product_images/" + mainImageName : null;
                            String fullImgsUrl = getString(R.string.full_product_images_url);
                            JSONArray imagesArray = product.optJSONArray("images");

                            // Clearing first keeps a repeated fetch from appending duplicate URLs.
                            productImagesList.clear();
                            if (imagesArray != null) {
                                for (int i = 0; i < imagesArray.length(); i++) {
                                    // Null or empty entries are skipped, so every URL in the list
                                    // ends in a real name.
                                    String imageName = imagesArray.optString(i, null);
                                    if (imageName != null && !imageName.isEmpty()) {
                                        productImagesList.add(fullImgsUrl + imageName);
                                    }
                                }
                            }

                            // Fall back to the first gallery image when no main image is given
                            if (mainImageUrl == null && !productImagesList.isEmpty()) {
                                mainImageUrl = productImagesList.get(0);
                            }

                            // ic_non_available is shown while the image loads and again if the
                            // load fails.
                            if (imageViewMainProduct != null) {
                                Glide.with(requireContext())
                                        .load(mainImageUrl)
                                        .placeholder(R.drawable.ic_non_available)
                                        .error(R.drawable.ic_non_available)
                                        .into(imageViewMainProduct);
                            }
                            // The whole list was rebuilt, so the adapter is told that all items
                            // changed rather than which ones.
                            if (imageAdapter != null) imageAdapter.notifyDataSetChanged();
                            // The strip is hidden when the response had no usable image names.
                            recyclerViewProductImages.setVisibility(productImagesList.isEmpty() ? View.GONE : View.VISIBLE);

                        } else {
                            // The server's message is shown when one is sent; otherwise a generic
                            // text is used.
                            String message = response.optString("message", "Error fetching product details.");
                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                            Log.e(TAG, "API Error or no product data: " + message);
                        }
                    } catch (JSONException e) {
                        // Only getJSONObject can throw here; the opt* calls fall back to defaults
                        // instead.
                        Log.e(TAG, "JSON parsing error: ", e);
                        Toast.makeText(getContext(), "Error parsing product data.", Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    if (progressBarDetails != null) progressBarDetails.setVisibility(View.GONE);
                    if (!isAdded() || getContext() == null) {
                        Log.w(TAG, "Fragment not attached or context is null after network error.");
                        return;
                    }
                    Log.e(TAG, "Volley error: ", error);
                    Toast.makeText(getContext(), "Failed to fetch product details. Check network connection.", Toast.LENGTH_LONG).show();
                });
        // The tag lets onDestroyView cancel this request before its callback reaches views that no
        // longer exist.
        jsonObjectRequest.setTag(TAG);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Stars are the like share scaled to five: 3 likes and 1 unlike give 3 / 4 * 5 = 3.75. With no
     * votes the rating stays 0. The clamp covers odd counts: 2 likes and -1 unlikes give 2 / 1 * 5
     * = 10, which is cut to 5. The vote icon matching the user's status gets the active color and
     * the other icon the inactive one.
     */
    private void updateRatingAndVoteUI() {
        if (ratingBarProductDetails == null || imageViewVoteUpDetails == null || imageViewVoteDownDetails == null || getContext() == null) {
            Log.e(TAG, "updateRatingAndVoteUI: One or more views are null, or context is null. Cannot update UI.");
            return;
        }
        Log.d(TAG, "Updating Rating UI - Likes: " + currentLikes + ", Unlikes: " + currentUnlikes + ", UserVote: " + currentUserVoteStatusForThisProduct);

        int totalVotes = currentLikes + currentUnlikes;
        float rating = 0.0f;
        if (totalVotes > 0) {
            rating = ((float) currentLikes / totalVotes) * 5.0f;
        }
        rating = Math.max(0, Math.min(5, rating));
        ratingBarProductDetails.setRating(rating);

        int activeColor = ContextCompat.getColor(getContext(), R.color.your_active_vote_color);
        int inactiveColor = ContextCompat.getColor(getContext(), R.color.your_inactive_vote_color);

        // A status of 0 or any value other than 1 and -1 leaves both icons inactive.
        imageViewVoteUpDetails.setColorFilter(currentUserVoteStatusForThisProduct == 1 ? activeColor : inactiveColor);
        imageViewVoteDownDetails.setColorFilter(currentUserVoteStatusForThisProduct == -1 ? activeColor : inactiveColor);
    }

    /**
     * The two icons send only the literal types "like" and "unlike", which are the only values
     * handleVote accepts.
     */
    private void setupVoteClickListeners() {
        if (imageViewVoteUpDetails != null && imageViewVoteDownDetails != null) {
            imageViewVoteUpDetails.setOnClickListener(v -> handleVote("like"));
            imageViewVoteDownDetails.setOnClickListener(v -> handleVote("unlike"));
        } else {
            Log.e(TAG, "Cannot setup vote listeners, vote ImageViews are null.");
        }
    }

    /**
     * Checks the user id, the product id and the type in that order, stopping at the first failure
     * with a coded toast. It then disables both icons until ApiClient answers, so a second tap
     * cannot start another request, and on success it redraws from the counts the server returns
     * rather than changing them locally.
     */
    private void handleVote(String interactionType) {
        Log.d(TAG, "--- handleVote Invoked --- Interaction Type: '" + interactionType + "'");

        if (apiClient == null) {
            Log.e(TAG, "handleVote: ApiClient is null. Cannot proceed.");
            if (getContext() != null) Toast.makeText(getContext(), "Service unavailable. (AC_NULL)", Toast.LENGTH_SHORT).show();
            return;
        }

        // Snapshots taken at tap time; the callback logs these values even if MainActivity.userId
        // changes before it runs.
        final int currentUserIdToLog = MainActivity.userId;
        final int currentProductIdToLog = this.productId;

        Log.i(TAG, "handleVote - VALIDATION CHECK:");
        Log.i(TAG, "  MainActivity.userId = " + MainActivity.userId);
        Log.i(TAG, "  Fragment's this.productId = " + this.productId);
        Log.i(TAG, "  Passed interactionType = '" + interactionType + "'");

        if (currentUserIdToLog <= 0) { // Check if User_ID is valid
            Log.e(TAG, "handleVote: User not logged in or invalid User ID (" + currentUserIdToLog + "). Cannot vote.");
            if (getContext() != null) Toast.makeText(getContext(), "Please log in to vote. (UID_ERR)", Toast.LENGTH_SHORT).show();
            return;
        }

        if (currentProductIdToLog <= 0) {
            Log.e(TAG, "handleVote: Invalid Product ID (" + currentProductIdToLog + ") for voting.");
            if (getContext() != null) Toast.makeText(getContext(), "Cannot vote on this product. (PID_ERR)", Toast.LENGTH_SHORT).show();
            return;
        }

        if (interactionType == null || (!interactionType.equals("like") && !interactionType.equals("unlike"))) {
            Log.e(TAG, "handleVote: Invalid interactionType received: '" + interactionType + "'");
            if (getContext() != null) Toast.makeText(getContext(), "Invalid vote action. (INT_ERR)", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(TAG, "handleVote - ABOUT TO CALL API - User ID: " + currentUserIdToLog + ", Product ID: " + currentProductIdToLog + ", Interaction: '" + interactionType + "'");

        // The null checks matter because onDestroyView clears these fields.
        if(imageViewVoteUpDetails != null) imageViewVoteUpDetails.setEnabled(false);
        if(imageViewVoteDownDetails != null) imageViewVoteDownDetails.setEnabled(false);

        apiClient.handleProductInteraction(currentUserIdToLog, currentProductIdToLog, interactionType,
                new ApiClient.InteractionCallback() {
                    @Override
                    public void onSuccess(int newLikeCount, int newUnlikeCount, int newUserVoteStatus) {
                        // The icons are enabled again before the attachment check, so they do not
                        // stay disabled on a path that returns early.
                        if(imageViewVoteUpDetails != null) imageViewVoteUpDetails.setEnabled(true);
                        if(imageViewVoteDownDetails != null) imageViewVoteDownDetails.setEnabled(true);
                        if (!isAdded() || getContext() == null) { Log.w(TAG, "handleVote onSuccess: Fragment not added or context null."); return; }
                        Log.d(TAG, "Vote onSuccess: Likes=" + newLikeCount + ", Unlikes=" + newUnlikeCount + ", UserVote=" + newUserVoteStatus);
                        // The server's totals replace the local ones, so the display follows the
                        // server's counts.
                        currentLikes = newLikeCount;
                        currentUnlikes = newUnlikeCount;
                        currentUserVoteStatusForThisProduct = newUserVoteStatus;
                        updateRatingAndVoteUI();
                        Toast.makeText(getContext(), "Vote recorded!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(String message) {
                        if(imageViewVoteUpDetails != null) imageViewVoteUpDetails.setEnabled(true);
                        if(imageViewVoteDownDetails != null) imageViewVoteDownDetails.setEnabled(true);
                        if (!isAdded() || getContext() == null) { Log.w(TAG, "handleVote onError: Fragment not added or context null."); return; }
                        Log.e(TAG, "Vote onError from ApiClient: " + message + " (UID: " + currentUserIdToLog + ", PID: " + currentProductIdToLog + ", Type: " + interactionType + ")");
                        Toast.makeText(getContext(), "Vote Error: " + message, Toast.LENGTH_SHORT).show();
                    }
                });
        Log.d(TAG, "--- handleVote - API Call Dispatched ---");
    }

    /**
     * The index is checked against the list bounds, and the viewer gets the whole URL list plus
     * the index so it can open on the tapped image.
     */
    @Override
    public void onImageClick(int position) {
        if (getContext() != null && !productImagesList.isEmpty() && position >= 0 && position < productImagesList.size()) {
            Intent intent = new Intent(getActivity(), FullScreenImageActivity.class);
            intent.putStringArrayListExtra("extra_image_urls", productImagesList);
            intent.putExtra("extra_current_position", position);
            startActivity(intent);
        } else {
            Log.w(TAG, "Cannot open full screen image viewer: invalid state or position.");
        }
    }

    /**
     * Pending requests are cancelled by tag because the fragment can stay added, for example on
     * the back stack, after its view is gone; isAdded alone would then let a response reach views
     * that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
        imageViewMainProduct = null;
        textViewProductNameDetails = null;
        layoutProductRatingActionsDetails = null;
        imageViewVoteUpDetails = null;
        imageViewVoteDownDetails = null;
        ratingBarProductDetails = null;
    }

    /** The queue's dispatcher threads end with the fragment; its view comes and goes meanwhile. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }
}
