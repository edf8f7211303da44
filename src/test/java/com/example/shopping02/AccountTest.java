/*
 * Robolectric tests of the account screens, driven through AppTestBase. They start the activity
 * and tap and type through the real views, stub server replies by endpoint in answers and delay
 * endpoints through slow. They then check the recorded requests, the toasts and MainActivity's
 * static login fields. Destroying and restarting the activity checks what the login state keeps
 * across a restart.
 */
package com.example.shopping02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.fahd.loulou.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.shopping.ui.EditProfileFragment;
import app.shopping.ui.NamedItem;
import app.shopping.ui.ProfileFragment;
import app.shopping.ui.WilayaItem;

public class AccountTest extends AppTestBase {

    /**
     * Looks up the view in whatever fragment is shown now, so it must be called once the screen
     * under test is on display.
     */
    private int visibility(int id) {
        return shown().requireView().findViewById(id).getVisibility();
    }

    private void openProfile() {
        start();
        navigate(R.id.menu_profile);
    }

    private Spinner spinner(int id) {
        return shown().requireView().findViewById(id);
    }

    /**
     * The login button is tapped twice: first on the profile to open the login form, then on the
     * form, whose button has the same id, to submit it.
     */
    private void logIn(String password) {
        openProfile();
        click(R.id.loginButton);
        type(R.id.LoginUserEditText, "amina");
        type(R.id.LoginPasswordEditText, password);
        click(R.id.loginButton);
    }

    @Test
    public void profileShowsGuestOrAccountButtons() {
        openProfile();
        assertEquals(View.VISIBLE, visibility(R.id.loginButton));
        assertEquals(View.VISIBLE, visibility(R.id.registerButton));
        assertEquals(View.GONE, visibility(R.id.myStoreButton));
        // The activity is torn down so that the logged-in state set next is read by a fresh start.
        controller.pause().stop().destroy();
        loggedInAs(7, "amina");
        openProfile();
        assertEquals("amina", text(R.id.profileTextView));
        assertEquals(View.GONE, visibility(R.id.loginButton));
        for (int id : new int[] {R.id.EditProfileButton, R.id.changePassword, R.id.logOffButton, R.id.myStoreButton}) {
            assertEquals(View.VISIBLE, visibility(id));
        }
    }

    @Test
    public void loginWithTheRightPasswordLogsInAndStaysAfterARestart() {
        logIn("secret");
        // The login pops back to the profile, and the log-off button appearing proves the profile
        // redrew as logged in.
        waitFor(() -> shown() instanceof ProfileFragment && visibility(R.id.logOffButton) == View.VISIBLE);
        // The form fields must travel in the request, as getParams builds them.
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("POST /PHP/Login.php") && r.contains("username=amina") && r.contains("password=secret")));
        assertEquals(7, MainActivity.userId);
        controller.pause().stop().destroy();
        start();
        assertEquals(7, MainActivity.userId);
        assertEquals("amina", MainActivity.username);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        // success false with user_id 0 takes the failure branch, which shows the server's message.
        answers.put("Login", "{\"success\":false,\"user_id\":0,\"username\":\"\",\"message\":\"Wrong username or password.\"}");
        logIn("bad");
        waitForToast("Wrong username or password.");
        assertFalse(Boolean.TRUE.equals(MainActivity.isLoggedIn));
    }

    @Test
    public void registerSendsTheFormAndShowsTheOutcome() {
        // This reply is shown as a failure, and the button, which is disabled on submit, must be
        // enabled again.
        answers.put("Register", "error: This username is already taken.");
        openProfile();
        click(R.id.registerButton);
        type(R.id.usernameEditText, "amina");
        type(R.id.passwordEditText, "secret");
        type(R.id.emailEditText, "amina@example.com");
        type(R.id.wilayaEditText, "Alger");
        click(R.id.registerButton);
        waitFor(() -> text(R.id.messageTextView).equals("Registration failed: error: This username is already taken."));
        assertTrue(shown().requireView().findViewById(R.id.registerButton).isEnabled());
        // Fields that were never typed must still appear, empty, in the last request.
        String sent = requests.get(requests.size() - 1);
        for (String field : new String[] {"username=amina", "password=secret", "email=amina@example.com", "name=", "companyName=",
                "addressMain=", "addressSecondary=", "wilaya=Alger", "phoneMain=", "phoneSecondary=", "preferredLanguage="}) {
            assertTrue(sent, sent.contains(field));
        }
        // The same form is sent again; a success hides the register button.
        answers.put("Register", "success");
        click(R.id.registerButton);
        waitFor(() -> text(R.id.messageTextView).startsWith("Registration successful"));
        assertEquals(View.GONE, visibility(R.id.registerButton));
    }

    @Test
    public void registerSurvivesAnErrorReplyWithNoBody() {
        // With this answer the server replies with an error status and no body; the form must
        // report it and enable the button again.
        answers.put("Register", "HTTP500");
        openProfile();
        click(R.id.registerButton);
        type(R.id.usernameEditText, "amina");
        click(R.id.registerButton);
        waitFor(() -> text(R.id.messageTextView).startsWith("Unexpected response from server."));
        assertTrue(shown().requireView().findViewById(R.id.registerButton).isEnabled());
    }

    @Test
    public void leavingEditProfileBeforeTheProfileArrives() {
        loggedInAs(7, "amina");
        // The profile load is held back so that Back is pressed while it is still pending; the
        // late reply must not break the profile screen.
        slow.add("get_user_profile");
        openProfile();
        click(R.id.EditProfileButton);
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertTrue(shown() instanceof ProfileFragment);
    }

    @Test
    public void editProfileFillsTheFormLoadsPlacesAndSaves() {
        loggedInAs(7, "amina");
        openProfile();
        click(R.id.EditProfileButton);
        assertTrue(shown() instanceof EditProfileFragment);
        // Two communes mean the stored wilaya 16 and its communes have loaded, with commune 1602
        // from the saved profile selected.
        waitFor(() -> spinner(R.id.spinnerCommune).getCount() == 2);
        assertEquals("Amina B.", text(R.id.editTextName));
        assertEquals(16, ((WilayaItem) spinner(R.id.spinnerWilaya).getSelectedItem()).number);
        assertEquals(1602, ((NamedItem) spinner(R.id.spinnerCommune).getSelectedItem()).id);
        assertTrue(requests.stream().anyMatch(r -> r.contains("get_communes.php") && r.contains("wilaya_number=16")));

        // Changing the wilaya must request its communes; this reply holds one, so the count drops
        // to 1.
        answers.put("get_communes", "{\"success\":true,\"communes\":[{\"Commune_ID\":901,\"Commune_Name\":\"Blida\"}]}");
        // Position 0 of the wilaya spinner is wilaya 9 in the test data, as the request check
        // below shows.
        spinner(R.id.spinnerWilaya).setSelection(0);
        waitFor(() -> spinner(R.id.spinnerCommune).getCount() == 1);
        assertTrue(requests.stream().anyMatch(r -> r.contains("wilaya_number=9")));

        type(R.id.editTextName, "Amina Benali");
        click(R.id.buttonUpdate);
        waitForToast("Profile saved.");
        String sent = requests.get(requests.size() - 1);
        assertTrue(sent, sent.startsWith("POST /PHP/save_profile_data.php") && sent.contains("\"Name\":\"Amina Benali\"")
                && sent.contains("\"Wilaya_Number\":9") && sent.contains("\"Commune_ID\":901") && sent.contains("\"user_id\":7"));
        // After the save the form returns to the profile, and a single child in the container
        // shows that no screen was left stacked behind it.
        idle();
        assertTrue(shown() instanceof ProfileFragment);
        assertEquals(1, ((android.view.ViewGroup) controller.get().findViewById(R.id.fragmentContainer)).getChildCount());
    }

    @Test
    public void changePasswordReturnsToTheProfileOrShowsTheServersMessage() {
        loggedInAs(7, "amina");
        openProfile();
        click(R.id.changePassword);
        // The stub is set after the form opens, so only the submit gets the failure; removing it
        // brings back the default success reply.
        answers.put("change_password", "{\"success\":false,\"message\":\"The old password is wrong.\"}");
        type(R.id.OldPassword, "bad");
        type(R.id.NewPassword, "newer");
        type(R.id.ConfirmNewPassword, "newer");
        click(R.id.ChangePasswordButton);
        waitForToast("The old password is wrong.");
        answers.remove("change_password");
        type(R.id.OldPassword, "secret");
        click(R.id.ChangePasswordButton);
        waitForToast("Password changed.");
        String sent = requests.get(requests.size() - 1);
        assertTrue(sent, sent.contains("oldPassword=secret") && sent.contains("newPassword=newer") && sent.contains("userId=7"));
        idle();
        assertTrue(shown() instanceof ProfileFragment);
    }

    @Test
    public void logOffReturnsToTheGuestStateForGood() {
        loggedInAs(7, "amina");
        openProfile();
        click(R.id.logOffButton);
        // The toast and the guest buttons are checked without waiting, so log off must act at
        // once.
        assertEquals("Log off successful", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(R.id.loginButton));
        // The restart proves that the cleared login was saved as well.
        controller.pause().stop().destroy();
        start();
        assertEquals(0, MainActivity.userId);
        assertFalse(MainActivity.isLoggedIn);
    }
}
