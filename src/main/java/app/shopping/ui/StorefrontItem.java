/*
 * Immutable result entry for one store: its name, its image file name, and the id that search
 * parsing fills from the user_id field.
 */
package app.shopping.ui;

public final class StorefrontItem {

    public final int storeId;
    public final String storeName;
    public final String imageName;

    public StorefrontItem(String storeName, String imageName, int storeId) {
        this.storeId = storeId;
        this.storeName = storeName;

        this.imageName = imageName;
    }
}
