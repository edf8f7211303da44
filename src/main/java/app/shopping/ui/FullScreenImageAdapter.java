package app.shopping.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.shopping02.FullScreenImageActivity;
import com.fahd.loulou.R;

import java.util.List;

public final class FullScreenImageAdapter extends f1.e0_2 {

    public List imagePaths;
    public FullScreenImageActivity activity;

    @Override
    public final f1.e1_2 e(ViewGroup parent) {

        // The image view is looked up once per holder, not on every bind.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_fullscreen_image, parent, false);
        ImageViewHolder2 imageViewHolder2 = new ImageViewHolder2(view);
        imageViewHolder2.imageView = (ImageView) view.findViewById(R.id.imageViewFullScreenItem);
        return imageViewHolder2;
    }

    @Override
    public final void d(f1.e1_2 viewHolder, int position) {
        ImageViewHolder2 holder = (ImageViewHolder2) viewHolder;
        // Each entry must be a String, or this cast throws ClassCastException.
        String imagePath = (String) imagePaths.get(position);

        Glide.with(this.activity).n(imagePath).a(new k2.e_2().j(R.drawable.ic_placeholder_image).e(R.drawable.ic_placeholder_image).d(v1.k_2.b).m(c2.n_2.b, new c2.u_2(), true)).B(holder.imageView);

    }

    @Override
    public final int a() {

        // A null list counts as zero items instead of throwing.
        if (this.imagePaths != null) {
            return this.imagePaths.size();
        }
        return 0;
    }

}
