/*
 * RecyclerView row holder with public icon and title fields, both left null by the constructor.
 */
package app.shopping.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class StoreViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView title;

    public StoreViewHolder(View v) {
        super(v);
    }
}
