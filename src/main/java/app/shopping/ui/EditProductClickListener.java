/*
 * Handles two buttons of the product editor by action code. Code 0 validates the four text fields
 * and posts the product update, and any other code opens the system gallery picker through the
 * fragment's launcher. The update's reply goes to EditProductCallback with type 9 on success and
 * type 10 on failure.
 */
package app.shopping.ui;

import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class EditProductClickListener implements View.OnClickListener {

	public final int action;
	public final EditProductFragment fragment;
	
	public EditProductClickListener(EditProductFragment fragment, int action) {
		this.action = action;
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View view) {
        switch (action) {
            case 0:
                String name = fragment.nameInput.getText().toString().trim();
                String description = fragment.descriptionInput.getText().toString().trim();
                String priceStr = fragment.priceInput.getText().toString().trim();
                String quantityStr = fragment.quantityInput.getText().toString().trim();
                
                // Fields are trimmed first, so input made only of spaces counts as empty and stops
                // the save.
                if (name.isEmpty() || description.isEmpty() || priceStr.isEmpty()
                		|| quantityStr.isEmpty()) {
                	android.widget.Toast.makeText(fragment.getContext(),
                			"Please fill in all fields.",
                			android.widget.Toast.LENGTH_SHORT).show();
                	return;
                }
                
                double price;
                int quantity;
                // Price accepts any Java double text, such as "12.5" or "1e3", but quantity must
                // be a whole int. Input such as "2.5" or "3000000000" throws and shows the format
                // toast.
                try {
				    price = Double.parseDouble(priceStr);
				    quantity = Integer.parseInt(quantityStr);
                } catch (NumberFormatException e) {
                	android.widget.Toast.makeText(fragment.getContext(),
                			"Invalid price or quantity format.",
                			android.widget.Toast.LENGTH_SHORT).show();
				    return;
                }

                JSONObject requestBody = new JSONObject();
                try {
        		    // The keys go out exactly as spelled, mixed case included, so renaming one
        		    // changes what the server receives.
        		    requestBody.put("product_id", fragment.productId);
        			requestBody.put("product_name", name);
                    requestBody.put("Product_description", description);
        			requestBody.put("Price", price);
        			requestBody.put("Quantity", quantity);
                } catch (JSONException e) {
                	Log.e("EditProductFragment", "Error creating JSON for product update", e);
                	android.widget.Toast.makeText(fragment.getContext(),
                			"Error preparing data for update.",
                			android.widget.Toast.LENGTH_SHORT).show();
			        return;
                }

                Log.d("EditProductFragment", "Updating product with data: "
                		+ requestBody.toString());
                // With a non-null body, this JsonObjectRequest constructor sends a POST of the
                // JSON object and expects a JSON object back. That is why the type 9 branch casts
                // to JSONObject.
                JsonObjectRequest updateRequest = new JsonObjectRequest(
                		fragment.updateUrl,
        		        requestBody,
        		        new EditProductCallback(fragment, 9),
        		        new EditProductCallback(fragment, 10)
                );

                fragment.requestQueue.add(updateRequest);
                break;
            default:
        		// ACTION_PICK on the external images collection lets the user choose one existing
        		// image.
        		Intent pickIntent = new Intent(
        				Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        		this.fragment.imagePickerLauncher.launch(pickIntent);
        		
                break;
        }
    }
}
