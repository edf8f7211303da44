package com.example.shopping02;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps up to 10 recently viewed product IDs, newest first, as a JSON array in private
 * SharedPreferences.
 */
public class RecentlyViewedManager {

    private static final String PREFS_NAME = "RecentlyViewedPrefs";
    private static final String KEY_RECENTLY_VIEWED = "recentlyViewedProductIds";
    private static final int MAX_RECENT_ITEMS = 10;

    private SharedPreferences sharedPreferences;
    private Gson gson;

    /**
     * Initializes SharedPreferences and Gson.
     */
    public RecentlyViewedManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    /**
     * Adds a product ID to the list of recently viewed items.
     * If the product already exists, it's moved to the top.
     * The list is trimmed to MAX_RECENT_ITEMS.
     *
     * @param productId The ID of the product to add.
     */
    public void addProduct(int productId) {
        // remove(Integer) removes by value, while remove(int) would remove by index. For example,
        // adding 5 to [3, 5, 8] gives [5, 3, 8].
        List<Integer> recentlyViewedIds = getRecentlyViewedProductIdsInternal();

        // Remove if already exists to move it to the front
        recentlyViewedIds.remove(Integer.valueOf(productId)); // Important: Autoboxing to Integer

        // Add to the beginning of the list
        recentlyViewedIds.add(0, productId);

        // Trim the list to the maximum number of items
        while (recentlyViewedIds.size() > MAX_RECENT_ITEMS) {
            // One insertion drops at most one entry, but the loop also trims a stored list that is
            // already over the limit.
            recentlyViewedIds.remove(recentlyViewedIds.size() - 1); // Remove the oldest
        }

        saveRecentlyViewedProductIds(recentlyViewedIds);
    }

    /**
     * Retrieves the list of product IDs from the recently viewed items.
     * The list is ordered from most recently viewed to oldest.
     *
     * @return A List of Integer product IDs.
     */
    public List<Integer> getRecentlyViewedProductIdsInternal() {
        // Null means nothing has been stored yet. An empty mutable list is returned so addProduct
        // can insert into it.
        String json = sharedPreferences.getString(KEY_RECENTLY_VIEWED, null);
        if (json == null) {
            return new LinkedList<>(); // Return an empty list if no history exists
        }
        // Define the type for Gson to deserialize into List<Integer>
        Type type = new TypeToken<LinkedList<Integer>>() {}.getType();
        // Deserialized as a LinkedList, so inserting at index 0 in addProduct is cheap.
        return gson.fromJson(json, type);
    }

    /**
     * Saves the list of product IDs to SharedPreferences.
     *
     * @param productIds The list of product IDs to save.
     */
    private void saveRecentlyViewedProductIds(List<Integer> productIds) {
        String json = gson.toJson(productIds);
        // apply writes to disk in the background, but a read right after still sees the new value
        // from memory.
        sharedPreferences.edit().putString(KEY_RECENTLY_VIEWED, json).apply();
    }

    /**
     * Clears all recently viewed product IDs.
     */
    public void clearRecentlyViewed() {
        sharedPreferences.edit().remove(KEY_RECENTLY_VIEWED).apply();
    }
}
