package com.example.shopping02;

import com.fahd.loulou.R;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists stores with a filter by name. storeList is what is shown, and storeListFull is the source
 * each filter pass starts from.
 */
public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.StoreViewHolder> implements Filterable {

    private static final String TAG = "StoreAdapter";
    private final Context context;
    private List<Store> storeList; // This will hold the currently displayed (and filtered) list
    private List<Store> storeListFull; // This will hold the full, unfiltered list
    private final String storefrontImageBaseUrl;

    public interface OnStoreClickListener {
        void onStoreClick(Store store);
    }

    private final OnStoreClickListener onStoreClickListener;

    /**
     * Both lists are new copies of the passed list, so the caller clearing its own list does not
     * change the adapter. A null list leaves both copies empty.
     */
    public StoreAdapter(Context context, List<Store> initialStoreListFromFragment, String storefrontImageBaseUrl, OnStoreClickListener listener) {
        this.context = context;
        // Initialize storeList (for display) as a modifiable ArrayList
        this.storeList = new ArrayList<>();
        // Initialize storeListFull (for the full list) as a modifiable ArrayList
        this.storeListFull = new ArrayList<>();

        if (initialStoreListFromFragment != null) {
            // Populate displayed list with the initial set of stores
            this.storeList.addAll(initialStoreListFromFragment);

            // Also populate storeListFull with the same list
            this.storeListFull.addAll(initialStoreListFromFragment);
        }
        // If initialStoreListFromFragment is null, lists remain empty, which is fine.

        this.storefrontImageBaseUrl = storefrontImageBaseUrl;
        this.onStoreClickListener = listener;
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_store, parent, false);
        return new StoreViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        // Binds blank content instead of throwing when the position falls outside the current
        // list.
        if (storeList == null || storeList.isEmpty() || position < 0 || position >= storeList.size()) {
            // Defensive check
            Log.w(TAG, "Invalid position or storeList is null/empty in onBindViewHolder. Position: " + position);
            if (holder.textViewStoreName != null) holder.textViewStoreName.setText("");
            if (holder.imageViewStoreFront != null) holder.imageViewStoreFront.setImageDrawable(null);
            return;
        }

        Store currentStore = storeList.get(position);

        if (holder.textViewStoreName != null) {
            if (currentStore.getStoreName() != null && !currentStore.getStoreName().isEmpty()) {
                holder.textViewStoreName.setText(currentStore.getStoreName());
            } else {
                // A null or empty store name shows a localized placeholder text.
                holder.textViewStoreName.setText(context.getString(R.string.store_name_not_available));
            }
        }

        String imageFileName = currentStore.getStoreFrontImage();
        if (holder.imageViewStoreFront != null) {
            if (imageFileName != null && !imageFileName.isEmpty() && this.storefrontImageBaseUrl != null) {
                // For example, base "x/stores/" and file "front.png" give "x/stores/front.png".
                String fullImageUrl = this.storefrontImageBaseUrl + imageFileName;
                Glide.with(context)
                        .load(fullImageUrl)
                        .placeholder(R.drawable.ic_store_placeholder_default)
                        .error(R.drawable.ic_store_placeholder_error)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.imageViewStoreFront);
            } else {
                // The placeholder goes through Glide as well, so a recycled holder's earlier image
                // request is replaced and cannot load the old image into this row.
                Glide.with(context).load(R.drawable.ic_store_placeholder_default).into(holder.imageViewStoreFront);
            }
        }

        holder.itemView.setOnClickListener(v -> {
            if (onStoreClickListener != null) {
                // The position is read at click time, not at bind time, because the list can
                // shrink through filtering after binding. The size check covers a click that lands
                // after such a change.
                int adapterPosition = holder.getBindingAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < storeList.size()) {
                    Store storeToTrigger = storeList.get(adapterPosition); // Use adapterPosition
                    onStoreClickListener.onStoreClick(storeToTrigger);
                } else {
                    Log.w(TAG, "Clicked item at NO_POSITION or out of bounds. Adapter might be out of sync.");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return storeList == null ? 0 : storeList.size();
    }

    /**
     * Replaces both the shown list and the full list, so later filtering works on the new data.
     * Any filter applied earlier is dropped.
     */
    public void updateData(List<Store> newStores) {
        // Sets/resets both the displayed list and the full list.

        Log.d(TAG, "Adapter: updateData received newStores. Size: " + (newStores != null ? newStores.size() : "NULL"));

        // 1. Initialize lists if they haven't been yet (safeguard)
        if (storeList == null) {
            this.storeList = new ArrayList<>();
        }
        if (storeListFull == null) {
            this.storeListFull = new ArrayList<>();
        }

        // 2. Clear the currently displayed list
        this.storeList.clear();
        // The full list is built anew and put in place once filled, since a filter pass on the
        // worker thread may still be reading the old one.
        List<Store> newStoreListFull = new ArrayList<>();

        // 3. Add the data from newStores to both lists, preserving its order.
        if (newStores != null && !newStores.isEmpty()) {
            this.storeList.addAll(newStores);
            newStoreListFull.addAll(newStores);
        }
        this.storeListFull = newStoreListFull;
        // If newStores is null or empty, both lists will be empty after the clear operations.

        // 4. Notify the adapter that the entire data set has changed.
        notifyDataSetChanged();
        Log.d(TAG, "Adapter data updated and lists repopulated. Displayed list size: " + getItemCount());
    }

    // --- Implementation of Filterable ---
    @Override
    public Filter getFilter() {
        return storeFilter;
    }

    /**
     * Matching is a case-insensitive substring test on the trimmed text, so " Shoe" matches "Big
     * Shoe Store". Stores without a name never match a non-empty constraint.
     */
    private final Filter storeFilter = new Filter() {
        // The full list the last pass read, so results from a list updateData has replaced are dropped.
        private volatile List<Store> filteredFrom;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Store> filteredList = new ArrayList<>();
            // Read once: updateData may put a new full list in place meanwhile.
            List<Store> storeListFull = filteredFrom = StoreAdapter.this.storeListFull;

            if (storeListFull == null || storeListFull.isEmpty()) {
                Log.w(TAG, "performFiltering: storeListFull is null or empty, cannot filter.");
            } else if (constraint == null || constraint.length() == 0) {
                // No filter constraint, show all items from the full list
                filteredList.addAll(storeListFull);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Store item : storeListFull) {
                    // Ensure storeName is not null before calling toLowerCase()
                    if (item.getStoreName() != null && item.getStoreName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This method is called on the main UI thread
            if (filteredFrom != StoreAdapter.this.storeListFull) return;
            storeList.clear(); // Clear the currently displayed list
            if (results.values != null) {
                // The cast holds because performFiltering always puts a List<Store> into values.
                storeList.addAll((List<Store>) results.values); // Add all filtered items to the displayed list
            }
            notifyDataSetChanged();
            Log.d(TAG, "Filter results published. New displayed list size: " + storeList.size());
            if (storeList.isEmpty() && constraint != null && constraint.length() > 0) {
                Log.d(TAG, "No stores found matching query: " + constraint);
            }
        }
    };
    // --- END Filterable Implementation ---


    public static class StoreViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewStoreFront;
        TextView textViewStoreName;

        public StoreViewHolder(View itemView) {
            super(itemView);
            imageViewStoreFront = itemView.findViewById(R.id.imageViewStoreItemFront);
            textViewStoreName = itemView.findViewById(R.id.textViewStoreItemName);
            if (imageViewStoreFront == null) {
                Log.e("StoreViewHolder", "Critical: imageViewStoreItemFront not found in item_store.xml. Check item layout.");
            }
            if (textViewStoreName == null) {
                Log.e("StoreViewHolder", "Critical: textViewStoreName not found in item_store.xml. Check item layout.");
            }
        }
    }
}
