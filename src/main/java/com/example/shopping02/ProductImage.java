/*
 * Holds one picture record of a product: its picture id, owning product id, file name, a default
 * flag stored as an int, and an upload date kept as an unparsed string. Every field can be changed
 * through setters. isActuallyDefault turns the int flag into a boolean. toString renders all five
 * fields.
 */
package com.example.shopping02;

public class ProductImage {

    private int pictureId;
    private int productId;
    private String pictureName;
    /**
     * Any int is accepted here and by setIsDefault; the meaning of values other than 0 and 1 is
     * left to isActuallyDefault.
     */
    private int isDefault; // 1 for default, 0 for not
    private String uploadDate;

    // Constructor
    public ProductImage(int pictureId, int productId, String pictureName, int isDefault, String uploadDate) {
        this.pictureId = pictureId;
        this.productId = productId;
        this.pictureName = pictureName;
        this.isDefault = isDefault;
        this.uploadDate = uploadDate;
    }

    // Getters
    public int getPictureId() {
        return pictureId;
    }

    public int getProductId() {
        return productId;
    }

    public String getPictureName() {
        return pictureName;
    }

    public int getIsDefault() {
        return isDefault;
    }

    /**
     * Only exactly 1 counts as default, so 0, 2 or -1 all return false, while getIsDefault still
     * returns the raw stored number.
     */
    public boolean isActuallyDefault() {
        return isDefault == 1;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    // Setters
    public void setPictureId(int pictureId) {
        this.pictureId = pictureId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    @Override
    public String toString() {
        return "ProductImage{" +
                "pictureId=" + pictureId +
                ", productId=" + productId +
                ", pictureName='" + pictureName + '\'' +
                ", isDefault=" + isDefault +
                ", uploadDate='" + uploadDate + '\'' +
                '}';
    }
}
