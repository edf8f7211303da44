package app.shopping.ui;

import android.os.Bundle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.fahd.loulou.R;

/**
 * A fragment that allows users to change their account password.
 * It inflates the 'fragment_password.xml' layout and handles the
 * UI logic for providing the old password and two copies of a
 * new password for confirmation.
 */
public class PasswordFragment extends Fragment {

    /**
     * EditText field for the user to enter their current password for verification.
     */
    public EditText oldPasswordEditText;

    /**
     * EditText field for the user to enter their desired new password.
     */
    public EditText newPasswordEditText;

    /**
     * EditText field for the user to confirm their new password by typing it a second time.
     */
    public EditText confirmNewPasswordEditText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_password, container, false);

        oldPasswordEditText = rootView.findViewById(R.id.OldPassword);
        newPasswordEditText = rootView.findViewById(R.id.NewPassword);
        confirmNewPasswordEditText = rootView.findViewById(R.id.ConfirmNewPassword);

        Button changePasswordButton = rootView.findViewById(R.id.ChangePasswordButton);

        changePasswordButton.setOnClickListener(new ChangePasswordClickListener(this));

        return rootView;
    }

}
