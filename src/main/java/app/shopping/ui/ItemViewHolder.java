/*
 * Holder for a list row with an image and two lines of text. The constructor finds no views, so
 * all three fields stay null until a caller assigns them.
 */
package app.shopping.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public ImageView imageView;
    public TextView titleView;
    public TextView subtitleView;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
