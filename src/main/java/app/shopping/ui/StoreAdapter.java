/*
 * Adapts a list of StorefrontItem to store rows, each with a name and a storefront image that
 * Glide loads from imageBaseUrl plus the item's image name. Two lists are kept and filled in step
 * by the constructor and updateData. Binding and getItemCount read only storeList. Filtering is
 * handed to a StoreFilter built once around this adapter. A click on a row goes to an
 * ItemClickListener created with this adapter, the holder and 1.
 */
package app.shopping.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fahd.loulou.R;

import java.util.ArrayList;
import java.util.List;

import search.StoreFilter;

public final class StoreAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter implements Filterable {

    public ArrayList<StorefrontItem> storeList;
    public ArrayList<StorefrontItem> filteredStoreList;
    public final Context context;
    public final String imageBaseUrl;
    public final androidx.fragment.app.Fragment storeClickListener;

    public StoreAdapter(Context context,
                        ArrayList<StorefrontItem> initialData,
                        String imageBaseUrl,
                        androidx.fragment.app.Fragment listener) {
        this.context = context;
        // initialData is copied into new lists rather than kept. updateData clears these lists
        // before refilling them, so they must never be the caller's list.
        this.storeList = new ArrayList<>();
        this.filteredStoreList = new ArrayList<>();
        if (initialData != null) {
            this.storeList.addAll(initialData);
            this.filteredStoreList.addAll(initialData);
        }
        this.imageBaseUrl = imageBaseUrl;
        this.storeClickListener = listener;
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout parameters. A missing child view is logged but the
        // holder is still returned, which is why binding null-checks both views.
        View view = LayoutInflater.from(context).inflate(R.layout.item_store, parent, false);
        StoreViewHolder holder = new StoreViewHolder(view);
        holder.icon = view.findViewById(R.id.imageViewStoreItemFront);
        holder.title = view.findViewById(R.id.textViewStoreItemName);
        if (holder.icon == null) {
            Log.e("StoreViewHolder", "Critical: imageViewStoreItemFront not found in item_store.xml. Check item layout.");
        }
        if (holder.title == null) {
            Log.e("StoreViewHolder", "Critical: textViewStoreName not found in item_store.xml. Check item layout.");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, int position) {
        StoreViewHolder holder = (StoreViewHolder) viewHolder;

        // An out-of-range position or an empty list blanks the row instead of throwing.
        if (storeList == null || storeList.isEmpty() || position < 0 || position >= storeList.size()) {
            Log.w("StoreAdapter", "Invalid position or storeList is null/empty in onBindViewHolder. Position: " + position);
            if (holder.title != null) {
                holder.title.setText("");
            }
            if (holder.icon != null) {
                holder.icon.setImageDrawable(null);
            }
            return;
        }

        StorefrontItem currentStore = storeList.get(position);

        if (holder.title != null) {
            // A null or empty store name is replaced by the store_name_not_available string.
            if (currentStore.storeName != null && !currentStore.storeName.isEmpty()) {
                holder.title.setText(currentStore.storeName);
            } else {
                holder.title.setText(context.getString(R.string.store_name_not_available));
            }
        }


        String imageName = currentStore.imageName;
        if (holder.icon != null) {
            if (imageName != null && !imageName.isEmpty() && imageBaseUrl != null) {
                // Plain concatenation adds no separator, so imageBaseUrl must already end the way
                // the image names expect.
                String fullImageUrl = imageBaseUrl.concat(imageName);

                com.bumptech.glide.RequestBuilder requestBuilder = com.bumptech.glide.Glide.with(context).load(fullImageUrl)
                        .placeholder(R.drawable.ic_store_placeholder_default)
                        .error(R.drawable.ic_store_placeholder_error);

                requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(holder.icon);

            } else {
                // Loading the placeholder through Glide, rather than setting it directly, makes
                // Glide replace any request still pending on a recycled holder's ImageView.
                com.bumptech.glide.Glide.with(context).load(R.drawable.ic_store_placeholder_default).into(holder.icon);
            }
        }


        // A new listener is attached on every bind, built from this adapter, the holder and 1.
        holder.itemView.setOnClickListener(new ItemClickListener(this, holder, 1));
    }

    @Override
    public int getItemCount() {
        return (storeList == null) ? 0 : storeList.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Created once, when the adapter is constructed, so getFilter returns the same StoreFilter
     * every time.
     */
    public final StoreFilter filter = new StoreFilter(this);


    /**
     * Replaces both lists with newStores, and a null or empty input leaves both empty. newStores
     * must not be one of this adapter's own lists, because they are cleared before the copy.
     * notifyDataSetChanged then rebinds every row.
     */
    public void updateData(List<StorefrontItem> newStores) {
        Log.d("StoreAdapter", "Adapter: updateData received newStores. Size: " + (newStores != null ? newStores.size() : "NULL"));
        if (this.storeList == null) {
            this.storeList = new ArrayList<>();
        }
        if (this.filteredStoreList == null) {
            this.filteredStoreList = new ArrayList<>();
        }

        this.storeList.clear();
        this.filteredStoreList.clear();

        if (newStores != null && !newStores.isEmpty()) {
            this.storeList.addAll(newStores);
            this.filteredStoreList.addAll(newStores);
        }
        notifyDataSetChanged();
        Log.d("StoreAdapter", "Adapter data updated and lists repopulated. Displayed list size: " + getItemCount());
    }
}
