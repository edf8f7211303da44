/*
 * Shows a fixed placeholder screen: the view inflates the messenger layout and sets a constant
 * title, with no arguments or data loading.
 */
package app.shopping.ui;

import android.os.Bundle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fahd.loulou.R;

public class MessengerFragment extends androidx.fragment.app.Fragment {
    public MessengerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_messenger, container, false);

        TextView title = view.findViewById(R.id.text_messenger);
        title.setText("Messenger Fragment");

        return view;
    }
}
