/*
 * Callback through which product rows report the Product that the user tapped.
 */
package app.shopping.ui;

import com.example.shopping02.Product;

public interface ProductClickListener {
    void onProductClick(Product product);
}
