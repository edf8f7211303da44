/*
 * Plain mutable data holder for one stored product picture; toString prints every field for
 * logging.
 */
package app.shopping.ui;

public final class ProductImage {
	public int pictureId;

	public int productId;
	public String pictureName;
	public int isDefault;


	public String uploadDate;

	@Override
	public final String toString() {
		return "ProductImage{" +
			"pictureId=" + pictureId +
			", productId=" + productId +
			", pictureName='" + pictureName + '\'' +
			", isDefault=" + isDefault +
			", uploadDate='" + uploadDate + '\'' +
			'}';
	}
}
