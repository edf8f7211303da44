/*
 * Holds one store's owner user id, name and storefront image filename, set by the constructor and
 * read through getters; SearchFragment builds these from search results, and StoreAdapter displays
 * them.
 */
package com.example.shopping02;

public class Store {
    private int userId;
    private String storeName;
    private String storeFrontImage;

    public Store(int userId, String storeName, String storeFrontImage) {
        this.userId = userId;
        this.storeName = storeName;
        this.storeFrontImage = storeFrontImage;
    }

    // Getters
    public int getUserId() {
        return userId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreFrontImage() {
        return storeFrontImage;
    }
}
