/*
 * Covers the Stores tab: its list of stores, the texts shown for an empty list and for failed
 * loads, and the path from a store to its profile, a product, the owner's details and back.
 * openStoresTab starts the activity and switches to the tab. The activity is not kept, so later
 * steps reach it through controller.get(). Replies are varied through answers before the screen
 * loads.
 */
package com.example.shopping02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fahd.loulou.R;

import org.junit.Test;

import app.shopping.ui.OwnerDetailsFragment;
import app.shopping.ui.ProductDetailsFragment;
import app.shopping.ui.StoreFragment;
import app.shopping.ui.StoreProfileFragment;

public class StoresTest extends AppTestBase {

    private RecyclerView list(int id) {
        // Looks in the view of whichever fragment is shown now.
        return shown().requireView().findViewById(id);
    }

    private void openStoresTab() {
        start();
        navigate(R.id.menu_stores);
    }

    @Test
    public void storesTabListsTheStores() {
        openStoresTab();
        waitFor(() -> list(R.id.recyclerViewStores).getChildCount() == 2);
        assertEquals("Amina Shop", ((TextView) list(R.id.recyclerViewStores).getChildAt(0).findViewById(R.id.textViewStoreItemName)).getText().toString());
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("GET /PHP/get_available_stores.php")));
        // The first store's picture URL leads to a fetch of its image.
        waitForRequest("GET /stores/shop.jpg");
    }

    @Test
    public void noStoreAndFailuresShowTheirTexts() {
        // The reply is set before the tab opens, so the first load already sees it.
        answers.put("get_available_stores", "{\"success\":true,\"stores\":[]}");
        openStoresTab();
        waitFor(() -> text(R.id.textViewNoStoresMessage).equals("No stores available."));
        answers.put("get_available_stores", "{\"success\":false,\"message\":\"Stores are closed.\"}");
        // Going home and back reopens the tab, so the stores are requested again with the new
        // reply.
        navigate(R.id.menu_home);
        navigate(R.id.menu_stores);
        waitFor(() -> shown() instanceof StoreFragment && text(R.id.textViewNoStoresMessage).equals("Stores are closed."));
        answers.put("get_available_stores", "HTTP500");
        navigate(R.id.menu_home);
        navigate(R.id.menu_stores);
        // Uses startsWith because the error text goes on after Server Error: 500.
        waitFor(() -> shown() instanceof StoreFragment && text(R.id.textViewNoStoresMessage).startsWith("Network error. Please try again.: Server Error: 500"));
    }

    @Test
    public void storeProductsThatFailOrCannotBeReadSayTheyFailed() {
        openStoresTab();
        // An unreadable reply and a server error must both lead to the same failure text.
        for (String answer : new String[] {"not json", "HTTP500"}) {
            answers.put("get_user_products", answer);
            // Waits for the store list after each back, because returning rebuilds its view.
            waitFor(() -> shown() instanceof StoreFragment && list(R.id.recyclerViewStores).getChildCount() == 2);
            list(R.id.recyclerViewStores).getChildAt(0).performClick();
            // The text alone is not enough; the view must also be visible.
            waitFor(() -> shown() instanceof StoreProfileFragment && text(R.id.textViewNoProductsStoreProfile).equals("Failed to load products.")
                    && shown().requireView().findViewById(R.id.textViewNoProductsStoreProfile).getVisibility() == View.VISIBLE);
            controller.get().getOnBackPressedDispatcher().onBackPressed();
            idle();
        }
    }

    @Test
    public void aStoreOpensItsProfileWithProductsOwnerAndBack() {
        openStoresTab();
        waitFor(() -> list(R.id.recyclerViewStores).getChildCount() == 2);
        list(R.id.recyclerViewStores).getChildAt(0).performClick();
        idle();
        assertTrue(shown() instanceof StoreProfileFragment);
        waitFor(() -> text(R.id.textViewStoreProfileDescription).equals("Scarves and shawls")
                && list(R.id.recyclerViewStoreProfileProducts).getChildCount() == 1);
        assertEquals("Amina Shop", text(R.id.textViewStoreProfileName));
        // The profile shows the owner's user name, while the owner screen later shows the full
        // name Amina B.
        assertEquals("amina", text(R.id.textViewStoreOwnerName));
        assertTrue(requests.stream().anyMatch(r -> r.contains("get_user_products.php?owner_id=7")));

        list(R.id.recyclerViewStoreProfileProducts).getChildAt(0).performClick();
        idle();
        assertTrue(shown() instanceof ProductDetailsFragment);
        waitFor(() -> text(R.id.textViewProductNameDetails).equals("Red scarf"));
        // Back from the product returns to the store profile, where the owner link is clicked
        // next.
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        idle();

        click(R.id.clickableLayoutStoreOwnerName);
        assertTrue(shown() instanceof OwnerDetailsFragment);
        waitFor(() -> text(R.id.textViewOwnerName).equals("Amina B."));
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(shown() instanceof StoreProfileFragment);
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(shown() instanceof StoreFragment);
        // Returning to the list restores the default title Loulou.
        assertEquals("Loulou", controller.get().getSupportActionBar().getTitle());
    }
}
