package app.shopping.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The constructor leaves all three views null; they must be assigned before any bind uses them.
 */
public final class ItemViewHolder extends f1.e1_2 {
    public ImageView imageView;
    public TextView titleView;
    public TextView subtitleView;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
