/*
 * Filter runs performFiltering on a worker thread and publishResults on the main thread. The first
 * copies matching items from the full list into a new list, and the second replaces the shown list
 * with it and redraws.
 */
package search;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import app.shopping.ui.StoreAdapter;
import app.shopping.ui.StorefrontItem;

/**
 * Filters the store rows by a case-insensitive part of the store name; an empty text shows all.
 * The full list is the adapter's filteredStoreList, the shown one its storeList.
 */
public final class StoreFilter extends Filter {
    public final StoreAdapter adapter;

    public StoreFilter(StoreAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        List<StorefrontItem> filtered = new ArrayList<>();
        List<StorefrontItem> source = adapter.filteredStoreList;
        if (source != null && !source.isEmpty()) {
            if (constraint == null || constraint.length() == 0) {
                filtered.addAll(source);
            } else {
                // Only the typed text is trimmed: "  Shop " becomes "shop" and matches a store
                // named "My Shop". Spaces alone trim to an empty pattern, which every non-null
                // name contains.
                String pattern = constraint.toString().toLowerCase().trim();
                for (StorefrontItem item : source) {
                    // Stores with a null name never match a non-empty text.
                    if (item.storeName != null && item.storeName.toLowerCase().contains(pattern)) {
                        filtered.add(item);
                    }
                }
            }
        }
        FilterResults results = new FilterResults();
        results.values = filtered;
        results.count = filtered.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.storeList.clear();
        if (results.values != null) {
            adapter.storeList.addAll((List<StorefrontItem>) results.values);
        }
        adapter.notifyDataSetChanged();
    }
}
