/*
 * Holds one full-screen page; imageView starts unset and is bound by the adapter after
 * construction.
 */
package app.shopping.ui;

import android.view.View;
import android.widget.ImageView;

public final class FullScreenImageViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public ImageView imageView;

    public FullScreenImageViewHolder(View itemView) {
        super(itemView);
    }
}
