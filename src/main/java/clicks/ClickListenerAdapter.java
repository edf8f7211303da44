/*
 * Opens the add-product form in place of My store when the button is tapped, keeping the store on
 * the back stack so Back returns to it.
 */
package clicks;

import android.view.View;

import com.fahd.loulou.R;

import app.shopping.ui.AddProductFragment;
import app.shopping.ui.MyStoreFragment;

/**
 * The add-product button of My store: opens the add-product form over the store.
 */
public final class ClickListenerAdapter implements View.OnClickListener {
    public final int type;
    public final MyStoreFragment fragment;

    public ClickListenerAdapter(int type, MyStoreFragment fragment) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // getParentFragmentManager throws once the fragment is detached, so late taps are ignored.
        if (!fragment.isAdded()) return;
        fragment.getParentFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, new AddProductFragment())
                .addToBackStack(null)
                .commit();
    }
}
