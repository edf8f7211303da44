/*
 * Exercises the seller's screens: the logged-in user's store page, its picture, its details form,
 * and adding, editing and deleting products. Each test first calls openMyStore, which logs in as
 * user 7, opens the profile tab and the store button, and waits for the store name and the single
 * product row. The MainActivity it starts is kept in a, so the helpers below can reach its cache
 * directory, package manager and activity results. Tests set server replies through answers, then
 * check what the app sent by searching the recorded requests strings. A picture pick is played by
 * writing PICTURE to a file and answering the last activity started for a result.
 */
package com.example.shopping02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fahd.loulou.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

import app.shopping.ui.AddProductFragment;
import app.shopping.ui.EditProductFragment;
import app.shopping.ui.NamedItem;
import app.shopping.ui.MyStoreFragment;

public class MyStoreTest extends AppTestBase {

    /** An 8x8 red PNG, as a gallery or camera would hand it back. */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEklEQVR4nGP4z8CAFWEXHbQSACj/P8Fu7N9hAAAAAElFTkSuQmCC");

    /**
     * Set by openMyStore, so every helper that touches it needs openMyStore to have run first.
     */
    private MainActivity a;

    /**
     * Looks in the view of whichever fragment is shown now, so the lookup must be repeated after
     * each navigation.
     */
    private RecyclerView list(int id) {
        return shown().requireView().findViewById(id);
    }

    private void openMyStore() {
        loggedInAs(7, "amina");
        a = start();
        navigate(R.id.menu_profile);
        click(R.id.myStoreButton);
        assertTrue(shown() instanceof MyStoreFragment);
        // Waits on both the name and the row count because the store's details and its product
        // list come from separate requests that can finish in either order.
        waitFor(() -> text(R.id.textViewMyStoreName).equals("Amina Shop") && list(R.id.recyclerViewMyProducts).getChildCount() == 1);
    }

    /**
     * Writes PICTURE into the cache directory and returns a file Uri to it, the form a picker
     * result carries. Repeated calls overwrite the same picked.png.
     */
    private Uri pictureFile() throws IOException {
        File file = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PICTURE);
        }
        return Uri.fromFile(file);
    }

    /** Answers the activity the app started last, as the gallery or camera would. */
    private void answerLastStart(Intent data) {
        // If nothing was started for a result, started is null and reading started.intent throws,
        // failing the test at this line.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data);
        idle();
    }

    private void chooseInDialog(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks list entry item of the newest dialog, passing item as both position and id. The
        // tests below choose 0 for the gallery and 1 for the camera.
        dialog.getListView().performItemClick(null, item, item);
        idle();
    }

    @Test
    public void myStoreShowsTheStorefrontAndProductsOrTheWelcome() {
        openMyStore();
        assertEquals("Scarves and shawls", text(R.id.textViewMyStoreDescription));
        // Shows the details request carried the logged-in user's id, 7.
        assertTrue(requests.stream().anyMatch(r -> r.contains("get_storefront_details.php?user_id=7")));
        // The image URL in the details reply leads to a fetch of the storefront picture.
        waitForRequest("GET /stores/shop.jpg");
        // An empty name and description with a null image URL model a store with nothing set up.
        // Going home and back reopens the page so it loads again with this reply, and it falls
        // back to the welcome text and the title My store.
        answers.put("get_storefront_details", "{\"success\":true,\"storefront_name\":\"\",\"store_description\":\"\",\"storefront_image_url\":null}");
        navigate(R.id.menu_home);
        navigate(R.id.menu_profile);
        click(R.id.myStoreButton);
        waitFor(() -> text(R.id.textViewMyStoreDescription).startsWith("Welcome!"));
        assertEquals("My store", text(R.id.textViewMyStoreName));
    }

    @Test
    public void storefrontPictureFromTheGalleryIsUploadedAndShown() throws IOException {
        openMyStore();
        click(R.id.fabEditStorefrontImage);
        chooseInDialog(0);
        answerLastStart(new Intent().setData(pictureFile()));
        // The status container must be visible right after the result, before the upload reply
        // arrives. It is hidden again at the end of the test.
        assertEquals(View.VISIBLE, shown().requireView().findViewById(R.id.upload_status_container).getVisibility());
        waitForToast("Storefront image updated.");
        // findFirst().get() throws if no update_storefront_image POST was recorded, which fails
        // the test.
        String sent = requests.stream().filter(r -> r.startsWith("POST /PHP/update_storefront_image.php")).findFirst().get();
        assertTrue(sent.contains("user_id=7") && sent.contains("storefront_image="));
        waitForRequest("GET /stores/store_new.jpg");
        waitFor(() -> shown().requireView().findViewById(R.id.upload_status_container).getVisibility() == View.GONE);
    }

    @Test
    public void storefrontPictureFromTheCameraIsUploaded() throws IOException {
        openMyStore();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Makes an activity resolve for ACTION_IMAGE_CAPTURE. Without this entry the package
        // manager resolves nothing for that intent.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(R.id.fabEditStorefrontImage);
        chooseInDialog(1);
        // The fragment exposes the output Uri it handed to the camera. Writing PICTURE to it
        // through the ContentResolver plays the camera saving its photo.
        Uri output = ((MyStoreFragment) shown()).cameraPhotoUri;
        assertEquals("content", output.getScheme());
        try (OutputStream out = a.getContentResolver().openOutputStream(output)) {
            out.write(PICTURE);
        }
        // The camera answers with no data intent, so the picture has to be read from
        // cameraPhotoUri.
        answerLastStart(null);
        waitForToast("Storefront image updated.");
    }

    @Test
    public void editStoreDetailsSavesAndMyStoreShowsThem() {
        openMyStore();
        click(R.id.buttonEditStoreDetails);
        // The form opens prefilled with the current store name.
        assertEquals("Amina Shop", text(R.id.editTextStoreName));
        type(R.id.editTextStoreName, "Amina Scarves");
        type(R.id.editTextStoreDescription, "Wool only");
        // The reload after saving gets the new values, so the title check below proves the store
        // page is shown again and refreshed.
        answers.put("get_storefront_details", "{\"success\":true,\"storefront_name\":\"Amina Scarves\",\"store_description\":\"Wool only\",\"storefront_image_url\":\"shop.jpg\"}");
        click(R.id.buttonSaveStoreDetails);
        waitFor(() -> shown() instanceof MyStoreFragment && text(R.id.textViewMyStoreName).equals("Amina Scarves"));
        String sent = requests.stream().filter(r -> r.startsWith("POST /PHP/update_store_details.php")).findFirst().get();
        // The request text is the failure message, so a failing check shows what was actually
        // sent.
        assertTrue(sent, sent.contains("storefront_name=Amina Scarves") && sent.contains("description=Wool only") && sent.contains("user_id=7"));
    }

    @Test
    public void addProductUploadsTheFormWithItsPictureAndTheStoreListsIt() throws IOException {
        openMyStore();
        click(R.id.buttonAddProduct);
        assertTrue(shown() instanceof AddProductFragment);
        // A search and back rebuilds the form's view; its picture worker starts again.
        a.searchMenuItem.expandActionView();
        a.searchView.setQuery("scarf", true);
        idle();
        a.searchMenuItem.collapseActionView();
        idle();
        assertTrue(shown() instanceof AddProductFragment);
        Spinner categories = shown().requireView().findViewById(R.id.categorySpinner);
        Spinner subcategories = shown().requireView().findViewById(R.id.subcategorySpinner);
        // Waits for the categories spinner to hold 3 entries before selecting; a selection made
        // earlier would land on an incomplete list.
        waitFor(() -> categories.getCount() == 3);
        categories.setSelection(1);
        // Picking a category fills and enables the subcategory spinner, so the test waits for both
        // before choosing index 2.
        waitFor(() -> subcategories.getCount() == 3 && subcategories.isEnabled());
        subcategories.setSelection(2);
        idle();

        click(R.id.FinalAddProductButton);
        // Submitting with an empty name puts an error on the name field.
        assertEquals("Product name is required.", ((EditText) shown().requireView().findViewById(R.id.ProductNameEditText)).getError().toString());

        click(R.id.SelectFromStorageButton);
        answerLastStart(new Intent().setData(pictureFile()));
        waitFor(() -> ((AddProductFragment) shown()).selectedImageUri != null);
        // The picked file Uri is not kept as it is: selectedImageUri becomes a content Uri under
        // the app's own provider authority.
        assertTrue(((AddProductFragment) shown()).selectedImageUri.toString().startsWith("content://com.fahd.loulou.provider/"));

        type(R.id.ProductNameEditText, "Blue scarf");
        type(R.id.PriceEditText, "9.5");
        type(R.id.QuantityEditText, "2");
        // This empty list is the reply for the product reload that happens after going back.
        answers.put("get_user_products", "{\"success\":true,\"products\":[]}");
        click(R.id.FinalAddProductButton);
        // The progress bar must show at once, while the upload is still in flight.
        assertEquals(View.VISIBLE, shown().requireView().findViewById(R.id.linearProgressBarAddProduct).getVisibility());
        waitForToast("Product added successfully.");
        String sent = requests.stream().filter(r -> r.startsWith("POST /PHP/add_product.php")).findFirst().get();
        // category_id 1 and subcategory_id 2 are the spinner positions chosen above, so the test
        // expects positions to be sent as ids.
        String[][] parts = {{"user_id", "7"}, {"product_name", "Blue scarf"}, {"price", "9.5"}, {"quantity", "2"},
                {"category_id", "1"}, {"subcategory_id", "2"}};
        for (String[] part : parts) {
            // Matches a multipart part: name="field", any header lines, a blank line, then the
            // value, all joined by CRLF. For example {price, 9.5} needs name="price", a blank
            // line, then a line holding 9.5.
            assertTrue(part[0], java.util.regex.Pattern.compile("name=\"" + part[0] + "\"\r\n(.+\r\n)*\r\n" + part[1] + "\r\n").matcher(sent).find());
        }
        assertTrue(sent.contains("name=\"image\"; filename="));
        // On success the form is cleared and the progress bar hidden again.
        assertEquals("", text(R.id.ProductNameEditText));
        assertEquals(View.GONE, shown().requireView().findViewById(R.id.linearProgressBarAddProduct).getVisibility());
        // Clearing requests means the wait below can only be satisfied by a fetch made after going
        // back, not by the earlier one.
        requests.clear();
        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(shown() instanceof MyStoreFragment);
        waitForRequest("get_user_products.php?owner_id=7");
    }

    @Test
    public void leavingEditProductBeforeItsDetailsArrive() {
        // Putting get_product_details in slow keeps its reply pending while back is pressed. The
        // test then expects the store page to still be showing once settle has run.
        slow.add("get_product_details");
        openMyStore();
        list(R.id.recyclerViewMyProducts).getChildAt(0).performClick();
        idle();
        a.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertTrue(shown() instanceof MyStoreFragment);
    }

    @Test
    public void editProductSavesAndManagesItsPictures() throws IOException {
        openMyStore();
        list(R.id.recyclerViewMyProducts).getChildAt(0).performClick();
        idle();
        assertTrue(shown() instanceof EditProductFragment);
        RecyclerView pictures = list(R.id.recyclerViewEditProductImages);
        // Both picture rows come from the details of product 11.
        waitFor(() -> text(R.id.editTextEditProductName).equals("Red scarf") && pictures.getChildCount() == 2);
        assertTrue(requests.stream().anyMatch(r -> r.contains("get_product_details.php?product_id=11")));
        // A disabled delete button marks the default picture; here row 0 starts as the default.
        waitFor(() -> !pictures.getChildAt(0).findViewById(R.id.buttonDeleteImage).isEnabled());

        type(R.id.editTextEditProductPrice, "14");
        click(R.id.buttonEditSaveChanges);
        waitForToast("Product updated successfully.");
        String update = requests.stream().filter(r -> r.startsWith("POST /PHP/update_product.php")).findFirst().get();
        // Unlike the form-encoded endpoints, update_product carries JSON, and it sends the
        // unchanged name along with the new Price 14.
        assertTrue(update, update.contains("\"product_id\":11") && update.contains("\"Price\":14") && update.contains("\"product_name\":\"Red scarf\""));
        idle();
        assertTrue(shown() instanceof MyStoreFragment);

        list(R.id.recyclerViewMyProducts).getChildAt(0).performClick();
        idle();
        RecyclerView again = list(R.id.recyclerViewEditProductImages);
        // The editor is opened again, so its pictures are loaded afresh and row 0 is again the
        // default.
        waitFor(() -> again.getChildCount() == 2 && !again.getChildAt(0).findViewById(R.id.buttonDeleteImage).isEnabled());
        click(R.id.buttonEditAddImage);
        answerLastStart(new Intent().setData(pictureFile()));
        waitForToast("Image added.");
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("POST /PHP/add_product_image.php") && r.contains("product_id=11") && r.contains("image_data=")));

        // Clicking row 1 makes it the default: its delete button turns disabled, row 0's turns
        // enabled, and picture_id 22 is sent.
        again.getChildAt(1).performClick();
        waitForToast("Default image set.");
        waitFor(() -> !again.getChildAt(1).findViewById(R.id.buttonDeleteImage).isEnabled()
                && again.getChildAt(0).findViewById(R.id.buttonDeleteImage).isEnabled());
        assertTrue(requests.stream().anyMatch(r -> r.contains("set_default_product_image.php") && r.contains("picture_id=22")));

        // Row 0 is no longer the default, so it can be deleted, which sends picture_id 21.
        again.getChildAt(0).findViewById(R.id.buttonDeleteImage).performClick();
        waitForToast("Image deleted.");
        assertTrue(requests.stream().anyMatch(r -> r.contains("delete_product_image.php") && r.contains("picture_id=21")));
        // The default picture's delete sends nothing (picture loads may still arrive meanwhile).
        again.getChildAt(1).findViewById(R.id.buttonDeleteImage).performClick();
        idle();
        // Exactly one delete request overall proves the second click sent nothing.
        assertEquals(1, requests.stream().filter(r -> r.contains("delete_product_image.php")).count());
    }

    @Test
    public void deleteProductAsksThenDeletesOrReportsTheFailure() {
        openMyStore();
        // The remove icon on a product row opens a confirmation dialog instead of deleting at
        // once.
        list(R.id.recyclerViewMyProducts).getChildAt(0).findViewById(R.id.imageViewRemoveProduct).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reload after the delete gets an empty list, so the no-products text must appear.
        answers.put("get_user_products", "{\"success\":true,\"products\":[]}");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Product deleted.");
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("POST /PHP/delete_product.php") && r.contains("product_id=11") && r.contains("user_id=7")));
        waitFor(() -> shown().requireView().findViewById(R.id.textViewNoProducts).getVisibility() == View.VISIBLE);
        assertEquals("You have no products yet.", ((TextView) shown().requireView().findViewById(R.id.textViewNoProducts)).getText().toString());

        // With the override removed, the reload is expected to list one product again.
        answers.remove("get_user_products");
        // The failure message from the reply is expected after the Delete failed: prefix.
        answers.put("delete_product", "{\"success\":false,\"message\":\"You can only delete your own products.\"}");
        ((MyStoreFragment) shown()).loadUserProducts();
        waitFor(() -> list(R.id.recyclerViewMyProducts).getChildCount() == 1);
        list(R.id.recyclerViewMyProducts).getChildAt(0).findViewById(R.id.imageViewRemoveProduct).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Delete failed: You can only delete your own products.");
    }
}
