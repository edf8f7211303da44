/*
 * Holds a commune's id, name and wilayaNumber, which are set only in the constructor and have no
 * setters. toString returns just the name, so any code that displays a Commune through toString
 * shows only its name.
 */
package com.example.shopping02;

public class Commune {
    private int communeId;
    private String communeName;
    private int wilayaNumber;

    public Commune(int communeId, String communeName, int wilayaNumber) {
        this.communeId = communeId;
        this.communeName = communeName;
        this.wilayaNumber = wilayaNumber;
    }

    public int getCommuneId() {
        return communeId;
    }

    public String getCommuneName() {
        return communeName;
    }

    public int getWilayaNumber() {
        return wilayaNumber;
    }


    @Override
    public String toString() {
        return communeName; // Use communeName for display
    }

}
