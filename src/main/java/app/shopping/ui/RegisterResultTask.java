/*
 * Applies a registration result to RegisterFragment's views as a Runnable; because it touches
 * views, it has to run on the main thread. Mode 0 interprets the server's reply text, while mode 1
 * or any other mode shows the text as an error, and every branch re-enables the register button.
 */
package app.shopping.ui;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fahd.loulou.R;

public final class RegisterResultTask implements Runnable {
    public final RegisterFragment fragment;
    public final String message;

    public RegisterResultTask(RegisterFragment fragment, String message, int mode) {
        this.mode = mode;

        this.fragment = fragment;
        this.message = message;
    }

    /**
     * 0 for a server reply to classify, anything else for an error description.
     */
    public final int mode;

    @Override
    public final void run() {
        switch (mode){
            case 0:{
                // The button is re-enabled in every outcome, so the user can submit again after
                // any failure.
                fragment.registerButton.setEnabled(true);
                fragment.messageTextView.setVisibility(View.VISIBLE);

                // Replies are checked in order: an exact "success" in any case, then the
                // email-not-sent prefix, then any "error:" prefix, then everything else.
                if ("success".equalsIgnoreCase(message)) {

                    // Only success hides the form, leaving just the green confirmation text.
                    fragment.messageTextView.setText(R.string.registration_successful_please_check_your_email_to_confirm_your_registration);
                    fragment.messageTextView.setTextColor(fragment.getResources().getColor(android.R.color.holo_green_dark));

                    // Hide registration form elements
                    fragment.usernameEditText.setVisibility(View.GONE);
                    fragment.passwordEditText.setVisibility(View.GONE);
                    fragment.emailEditText.setVisibility(View.GONE);
                    fragment.nameEditText.setVisibility(View.GONE);
                    fragment.companyNameEditText.setVisibility(View.GONE);
                    fragment.addressMainEditText.setVisibility(View.GONE);
                    fragment.addressSecondaryEditText.setVisibility(View.GONE);
                    fragment.wilayaEditText.setVisibility(View.GONE);
                    fragment.phoneMainEditText.setVisibility(View.GONE);
                    fragment.phoneSecondaryEditText.setVisibility(View.GONE);
                    fragment.preferredLanguageEditText.setVisibility(View.GONE);
                    fragment.registerButton.setVisibility(View.GONE);
                }
                else if (message.toLowerCase().startsWith("error: email not sent")) {
                    fragment.messageTextView.setText("Registration partially successful, but failed to send confirmation email. Please contact support.");
                    fragment.messageTextView.setTextColor(fragment.getResources().getColor(android.R.color.holo_orange_dark));
                    Toast.makeText(fragment.requireContext(), "Server: " + message, Toast.LENGTH_LONG).show();
                }
                else if (message.toLowerCase().startsWith("error:")) {
                    String errorMsg = message;
                    fragment.messageTextView.setText("Registration failed: " + errorMsg);
                    fragment.messageTextView.setTextColor(fragment.getResources().getColor(android.R.color.holo_red_dark));
                    Toast.makeText(fragment.requireContext(), "Server: " + errorMsg, Toast.LENGTH_LONG).show();
                }
                else { // Catch-all for unexpected formats
                    Log.e("RegisterFragment", "UNEXPECTED_RESPONSE_FINAL: [" + message + "]");
                    // Long replies are cut: a reply over 150 characters shows its first 150 plus
                    // "...", and the toast keeps 50; e.g. a 200-character reply shows 153
                    // characters.
                    fragment.messageTextView.setText("Unexpected response from server. Raw: " + (message.length() > 150 ? message.substring(0, 150) + "..." : message));
                    fragment.messageTextView.setTextColor(fragment.getResources().getColor(android.R.color.holo_red_dark));
                    Toast.makeText(fragment.requireContext(), "Unexpected: " + (message.length() > 50 ? message.substring(0,50) + "..." : message), Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 1:
            default:{
                // The message is shown verbatim after a fixed prefix, both in the text view and in
                // a long toast.
                String errorMessage = this.message;
                fragment.registerButton.setEnabled(true);
                fragment.messageTextView.setText("An error occurred: " + errorMessage);
                fragment.messageTextView.setTextColor(fragment.getResources().getColor(android.R.color.holo_red_dark));
                fragment.messageTextView.setVisibility(View.VISIBLE);
                Toast.makeText(fragment.requireContext(), "Error: " + errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
