/*
 * Holder whose imageView and deleteButton are set by ProductImagesAdapter.onCreateViewHolder after
 * construction; each stays null if the layout lacks its id.
 */
package app.shopping.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public final class ImageViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public ImageView imageView;
    public ImageButton deleteButton;

    public ImageViewHolder(View itemView) {
        super(itemView);
    }
}
