/*
 * Inflates the cart layout and sets its text view to a fixed label; no cart data is read or shown
 * here.
 */
package app.shopping.ui;

import android.os.Bundle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fahd.loulou.R;

public class CartFragment extends androidx.fragment.app.Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        ((TextView) view.findViewById(R.id.text_cart)).setText("Cart Fragment");
        return view;
    }
}
