/*
 * Holds one product's data as read from the server and is built once through the long constructor.
 * Afterwards only the like and unlike counts and the user's vote can change, through the three
 * setters; every other field is final.
 */
package com.example.shopping02;

/**
 * A product as the server sends it (home rows, search, store and owner product lists). The vote
 * counts and the current user's vote change in place when the user votes.
 */
public class Product {

    private final int productId;
    private final String productName;
    private final int categoryId;
    private final int subcategoryId;
    private final String productDescription;
    private final int userId;
    private final int quantity;
    private final double price;
    private final String productDate;
    private final String imageFilename;
    private int likes;
    private int unlikes;
    private final int shares;
    private final int views;
    // 1 = the current user liked it, -1 = unliked it, 0 = no vote
    private int currentUserVoteStatus;

    /**
     * The fifteen arguments are positional and ten of them are int, so swapping two, such as likes
     * and unlikes or shares and views, still compiles. Callers must keep this order.
     */
    public Product(int productId, String productName, int categoryId, int subcategoryId,
                   String productDescription, int userId, int quantity, double price,
                   String productDate, String imageFilename, int likes, int unlikes,
                   int shares, int views, int currentUserVoteStatus) {
        this.productId = productId;
        this.productName = productName;
        this.categoryId = categoryId;
        this.subcategoryId = subcategoryId;
        this.productDescription = productDescription;
        this.userId = userId;
        this.quantity = quantity;
        this.price = price;
        this.productDate = productDate;
        this.imageFilename = imageFilename;
        this.likes = likes;
        this.unlikes = unlikes;
        this.shares = shares;
        this.views = views;
        this.currentUserVoteStatus = currentUserVoteStatus;
    }

    public int getProductId() { return productId; }
    public String getProductName() { return productName; }
    public double getPrice() { return price; }
    public int getQuantity() { return quantity; }
    public String getImageFilename() { return imageFilename; }
    public int getLikes() { return likes; }
    public int getUnlikes() { return unlikes; }
    public int getCurrentUserVoteStatus() { return currentUserVoteStatus; }

    /**
     * The setters check nothing, neither against each other nor against the 1, -1, 0 range, so a
     * caller recording a vote must set the status and both counts itself.
     */
    public void setLikes(int likes) { this.likes = likes; }
    public void setUnlikes(int unlikes) { this.unlikes = unlikes; }
    public void setCurrentUserVoteStatus(int currentUserVoteStatus) { this.currentUserVoteStatus = currentUserVoteStatus; }
}
