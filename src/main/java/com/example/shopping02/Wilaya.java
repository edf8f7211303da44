package com.example.shopping02;

/**
 * Pairs a wilaya number with its name; neither changes after construction, since no setters exist.
 */
public class Wilaya {
    private int wilayaNumber;
    private String wilayaName;

    public Wilaya(int wilayaNumber, String wilayaName) {
        this.wilayaNumber = wilayaNumber;
        this.wilayaName = wilayaName;
    }

    public int getWilayaNumber() {
        return wilayaNumber;
    }

    public String getWilayaName() {
        return wilayaName;
    }

    // Returns the name so adapters display it as the item's text.
    @Override
    public String toString() {
        return wilayaName;
    }
}
