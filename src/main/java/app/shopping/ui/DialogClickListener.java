package app.shopping.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.example.shopping02.MainActivity;
import com.example.shopping02.Product;
import com.fahd.loulou.R;

import java.util.HashMap;

// Type 0 confirms deleting a product; the other type handles the image source choice.
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final StoreFragment2 fragment;
    public final Object payload;

    public DialogClickListener(StoreFragment2 fragment, Object payload, int type) {
        this.type = type;
        this.fragment = fragment;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0:
                // Type 0: payload must be a Product. With no context, nothing is sent and no toast
                // is shown.
                Product product = (Product) this.payload;
                StoreFragment2 fragment = this.fragment;
                if (fragment.apiClient != null && fragment.i() != null) {
                    androidx.emoji2.text.u_2 apiService = fragment.apiClient;
                    o1.ResponseCallback callback = new o1.ResponseCallback(8, fragment);
                    int productId = product.getProductId();
                    int userId = MainActivity.userId;
                    // The delete path comes from a string resource, resolved through apiService.b
                    // as a Context.
                    String url = apiService.a(((Context) apiService.b).getString(R.string.api_path_delete_product));
                    HashMap<String, String> params = new HashMap<>();
                    // Ids go as decimal strings. userId is 0 after log off.
                    params.put("product_id", String.valueOf(productId));
                    params.put("user_id", String.valueOf(userId));
                    apiService.l(url, params, new b3.f(7, callback), new b3.j_2(apiService, 3, callback));
                    break;
                } else {
                    if (fragment.i() != null) {
                        Toast.makeText(fragment.i(), "Error: Cannot connect to server.", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                break;
            default:
                // Other types: payload holds the option labels the dialog showed, and which
                // indexes into them. Options are matched by exact text, so a renamed label must be
                // changed here too. An unmatched label does nothing.
                CharSequence[] items = (CharSequence[]) this.payload;
                StoreFragment2 fragment2 = this.fragment;
                if (items[which].equals("Choose from Gallery")) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    fragment2.imagePickerLauncher.a(pickPhoto);
                } else if (items[which].equals("Take Photo")) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(fragment2.G().getPackageManager()) != null) {
                        Toast.makeText(fragment2.i(), "Camera option needs FileProvider setup.", Toast.LENGTH_LONG).show();
                    } else {
                        if (fragment2.i() != null) {
                            Toast.makeText(fragment2.i(), "No camera app found.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }
}
