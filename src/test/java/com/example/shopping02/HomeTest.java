/*
 * Drives the home screen and the product details that open from it, using the default JSON answers
 * unless a test overrides one. The default data has one popular product, "Red scarf" at $12.50
 * with id 11, owner id 7 and two images, and nothing in the recommended row. openPopularTile is
 * the shared way in: it starts the app, waits for that tile, opens it and waits for the details to
 * load. From there the tests check the details fields, voting, the owner screen, the full-screen
 * image viewer, and going back without fetching the rows again.
 */
package com.example.shopping02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.fahd.loulou.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class HomeTest extends AppTestBase {

    private View row(int layoutId) {
        // Only meaningful while HomeFragment is shown, since it looks inside the current
        // fragment's view.
        return shown().requireView().findViewById(layoutId);
    }

    private void openPopularTile() {
        start();
        RecyclerView popular = shown().requireView().findViewById(R.id.recyclerViewPopular);
        // The tile appears only after the popular request has come back, so the test waits for the
        // RecyclerView to have a child.
        waitFor(() -> popular.getChildCount() == 1);
        popular.getChildAt(0).performClick();
        // Waits for both the fragment switch and the name, because the details are filled in by a
        // separate get_product_details request.
        waitFor(() -> shown() instanceof ProductDetailsFragment && text(R.id.textViewProductNameDetails).equals("Red scarf"));
    }

    @Test
    public void homeShowsTheRowsThatHaveProducts() {
        start();
        RecyclerView popular = shown().requireView().findViewById(R.id.recyclerViewPopular);
        waitFor(() -> popular.getChildCount() == 1);
        assertEquals("Red scarf", ((android.widget.TextView) popular.getChildAt(0).findViewById(R.id.textViewProductNameIcon)).getText().toString());
        assertEquals("$12.50", ((android.widget.TextView) popular.getChildAt(0).findViewById(R.id.textViewProductPriceIcon)).getText().toString());
        assertEquals(View.VISIBLE, row(R.id.layoutPopular).getVisibility());
        // The recommended row stays GONE because its default answer has no products, while the
        // popular row with one product is VISIBLE.
        assertEquals(View.GONE, row(R.id.layoutRecommended).getVisibility());
        assertEquals(View.GONE, row(R.id.textViewNoData).getVisibility());
    }

    @Test
    public void noDataShowsWhenAllRowsAreEmptyAndAFailedRowToasts() {
        // An empty popular list plus a failing recommended request: the no-data text must still
        // appear, and the failure must still be reported as a toast.
        answers.put("api_popular", "{\"success\":true,\"products\":[]}");
        answers.put("api_recommended", "HTTP500");
        start();
        waitFor(() -> row(R.id.textViewNoData).getVisibility() == View.VISIBLE);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Network error fetching Recommended"));
    }

    @Test
    public void refreshFetchesTheFourRowsAgain() {
        MainActivity a = start();
        // Start fires at least four row requests; ">=" allows for more. Clearing the log lets the
        // second wait count only what the refresh sends.
        waitFor(() -> requests.size() >= 4);
        requests.clear();
        a.toolbar.getMenu().performIdentifierAction(R.id.action_refresh_home, 0);
        waitFor(() -> requests.size() >= 4);
        assertEquals("Refreshing data...", ShadowToast.getTextOfLatestToast());
        assertTrue(requests.stream().anyMatch(r -> r.contains("api_random_explore")));
    }

    @Test
    public void tileOpensDetailsAndBackReturnsWithoutRefetching() {
        openPopularTile();
        assertEquals("Warm wool", text(R.id.textViewProductDescriptionDetails));
        assertEquals("amina", text(R.id.textViewOwnerName));
        assertEquals(3.8f, ((RatingBar) shown().requireView().findViewById(R.id.ratingBarProductDetails)).getRating(), 0.01);
        RecyclerView thumbnails = shown().requireView().findViewById(R.id.recyclerViewProductImages);
        assertEquals(2, thumbnails.getAdapter().getItemCount());
        // A guest's details request carries user_id=0.
        assertTrue(requests.stream().anyMatch(r -> r.contains("get_product_details.php?product_id=11&user_id=0")));
        requests.clear();
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(shown() instanceof HomeFragment);
        // Going back must show the home rows that are already loaded; any new "api_" request would
        // mean they were fetched again.
        assertEquals(0, requests.stream().filter(r -> r.contains("api_")).count());
    }

    @Test
    public void aNullMainImageShowsTheFirstGalleryImage() {
        // main_image_url is null, so the main image must come from the first entry in images.
        answers.put("get_product_details", "{\"error\":false,\"product\":{\"product_name\":\"Red scarf\",\"main_image_url\":null,\"images\":[\"scarf2.jpg\"]}}");
        openPopularTile();
        Object main = shown().requireView().findViewById(R.id.imageViewMainProduct).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // Glide's target tag prints its request, including "model=<url>", so this checks the URL
        // built from base_url plus product_images/.
        assertTrue(String.valueOf(main), String.valueOf(main).contains("model=http://127.0.0.1:8080/product_images/scarf2.jpg,"));
    }

    @Test
    public void votingOnTheDetailsScreenUpdatesCountsAndWorksTwice() {
        loggedInAs(7, "amina");
        openPopularTile();
        ImageView up = shown().requireView().findViewById(R.id.imageViewVoteUpDetails);
        up.performClick();
        waitForToast("Vote recorded!");
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("POST /PHP/handle_product_interaction.php")
                && r.contains("user_id=7") && r.contains("product_id=11") && r.contains("interaction_type=like")));
        // The expected rating is written as 4/5 scaled to five stars, which is 4.0, after the
        // vote.
        assertEquals(4f / 5f * 5f, ((RatingBar) shown().requireView().findViewById(R.id.ratingBarProductDetails)).getRating(), 0.01);
        int active = controller.get().getColor(R.color.your_active_vote_color);
        // The active up arrow is tinted with your_active_vote_color in SRC_ATOP mode.
        assertEquals(new android.graphics.PorterDuffColorFilter(active, android.graphics.PorterDuff.Mode.SRC_ATOP), up.getColorFilter());
        // The toast is reset so that the second wait needs a new "Vote recorded!" and not the
        // first one.
        ShadowToast.reset();
        up.performClick();
        waitForToast("Vote recorded!");
    }

    @Test
    public void aGuestCannotVote() {
        openPopularTile();
        shown().requireView().findViewById(R.id.imageViewVoteDownDetails).performClick();
        // No wait is needed here: a guest is refused at once with a toast, before any request is
        // made.
        assertEquals("Please log in to vote. (UID_ERR)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownerLinkShowsWhatTheOwnerShares() {
        openPopularTile();
        androidx.fragment.app.Fragment details = shown();
        click(R.id.layoutOwnerInfo);
        waitFor(() -> shown() instanceof OwnerDetailsFragment && text(R.id.textViewOwnerName).equals("Amina B."));
        assertTrue(requests.stream().anyMatch(r -> r.contains("get_shared_user_info.php?user_id=7")));
        assertEquals("0555 12 34 56", text(R.id.textViewOwnerPhoneMain));
        // The email and company fields are hidden, while the main phone is shown.
        assertEquals(View.GONE, shown().requireView().findViewById(R.id.textViewOwnerEmail).getVisibility());
        assertEquals(View.GONE, shown().requireView().findViewById(R.id.textViewOwnerCompanyName).getVisibility());
        // Each screen's request queue stops with it.
        androidx.fragment.app.Fragment owner = shown();
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        idle();
        // The first back returns to the details screen and the second returns home, so both
        // fragments are gone and their queues should stop.
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> queueStopped(owner) && queueStopped(details));
    }

    @Test
    public void thumbnailOpensTheFullScreenPagerAtThatImage() {
        openPopularTile();
        RecyclerView thumbnails = shown().requireView().findViewById(R.id.recyclerViewProductImages);
        waitFor(() -> thumbnails.getChildCount() == 2);
        // Clicks the second thumbnail, index 1, which must become the pager's starting page.
        thumbnails.getChildAt(1).performClick();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<String> urls = started.getStringArrayListExtra("extra_image_urls");
        assertEquals(Arrays.asList("http://127.0.0.1:8080/product_images/scarf.jpg", "http://127.0.0.1:8080/product_images/scarf2.jpg"), urls);
        // The viewer is built from the captured intent, because Robolectric records the start
        // request but does not launch the activity.
        ActivityController<FullScreenImageActivity> viewer = Robolectric.buildActivity(FullScreenImageActivity.class, started).setup();
        ViewPager2 pager = viewer.get().findViewById(R.id.viewPagerFullScreen);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(1, pager.getCurrentItem());
        // The base class only tears down MainActivity, so this activity is destroyed here.
        viewer.pause().stop().destroy();
    }
}
