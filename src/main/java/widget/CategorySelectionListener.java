/*
 * Reacts to the add-product category spinner. The hint entry, with id 0, resets the subcategory
 * spinner to just its hint and disables it. A real category disables it and requests that
 * category's subcategories; AddProductCallbacks 2 fills them in on success and 3 handles an error.
 */
package widget;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.shopping02.MainActivity;
import com.fahd.loulou.R;

import app.shopping.ui.AddProductCallbacks;
import app.shopping.ui.AddProductFragment;
import app.shopping.ui.NamedItem;

/**
 * The category spinner of the add-product form: a real category loads its subcategories, the hint
 * empties and disables the subcategory spinner.
 */
public final class CategorySelectionListener implements AdapterView.OnItemSelectedListener {
    public final int type;
    public final AddProductFragment fragment;

    public CategorySelectionListener(int type, AddProductFragment fragment) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.getContext() == null || !fragment.isAdded()) return;
        NamedItem category = (NamedItem) parent.getItemAtPosition(position);
        // A null item counts as the hint. The list is rebuilt with one hint item, the adapter is
        // told, and position 0 is selected, so no subcategory of the previous category stays
        // chosen.
        if (category == null || category.id == 0) {
            fragment.subcategoryOptions.clear();
            fragment.subcategoryOptions.add(new NamedItem(fragment.getString(R.string.select_subcategory_hint), 0));
            if (fragment.subcategoryAdapter != null) fragment.subcategoryAdapter.notifyDataSetChanged();
            fragment.subcategorySpinner.setSelection(0);
            fragment.subcategorySpinner.setEnabled(false);
        } else if (fragment.requestQueue != null) {
            // The spinner stays disabled until the reply, so a subcategory of the old category
            // cannot be picked meanwhile.
            fragment.subcategorySpinner.setEnabled(false);
            // The builder encodes the values: category 12 gives
            // get_subcategories.php?category_id=12&lang= followed by the preferred language.
            String url = Uri.parse(fragment.getString(R.string.base_url) + "PHP/get_subcategories.php").buildUpon()
                    .appendQueryParameter("category_id", String.valueOf(category.id))
                    .appendQueryParameter("lang", String.valueOf(MainActivity.preferredLanguage))
                    .build().toString();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new AddProductCallbacks(fragment, 2), new AddProductCallbacks(fragment, 3));
            // onDestroyView cancels these requests by this tag.
            request.setTag("SubCategoriesTag");
            fragment.requestQueue.add(request);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (fragment.subcategorySpinner != null) fragment.subcategorySpinner.setEnabled(false);
    }
}
