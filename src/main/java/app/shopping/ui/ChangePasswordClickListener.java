/*
 * Reads the three password fields of a PasswordFragment on each click, stops with a toast when the
 * two new entries differ, and otherwise sends the old and new password to change_password.php
 * through a newly created Volley request queue.
 */
package app.shopping.ui;

import android.view.View;
import android.widget.Toast;

import com.fahd.loulou.R;

/**
 * The change-password button: the new password must be typed twice alike; FormResponseListener
 * handles the reply.
 */
public final class ChangePasswordClickListener implements View.OnClickListener {
    public final PasswordFragment fragment;

    public ChangePasswordClickListener(PasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String oldPassword = fragment.oldPasswordEditText.getText().toString();
        String newPassword = fragment.newPasswordEditText.getText().toString();
        // The comparison is exact and case-sensitive, so two empty new-password fields count as
        // matching and still go on to the request.
        if (!newPassword.equals(fragment.confirmNewPasswordEditText.getText().toString())) {
            Toast.makeText(fragment.requireContext(), "The new passwords do not match.", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = fragment.getString(R.string.base_url) + "PHP/change_password.php";
        FormResponseListener listener = new FormResponseListener(fragment);
        com.android.volley.toolbox.Volley.newRequestQueue(fragment.requireContext())
                .add(new EditProductRequest(url, listener, listener, oldPassword, newPassword));
    }
}
