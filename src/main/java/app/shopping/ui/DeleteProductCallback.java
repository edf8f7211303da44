package app.shopping.ui;

import android.widget.Toast;

import com.example.shopping02.ApiClient;

/**
 * The reply to deleting one of the owner's products: the list is loaded again on success.
 */
public final class DeleteProductCallback implements ApiClient.VolleyCallback {
    public final MyStoreFragment fragment;

    public DeleteProductCallback(MyStoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String message) {
        if (!fragment.isAdded()) return;
        Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
        fragment.loadUserProducts();
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        Toast.makeText(fragment.getContext(), "Delete failed: " + error, Toast.LENGTH_LONG).show();
    }
}
