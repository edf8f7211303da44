/*
 * Dispatches the profile menu buttons. Types 0 to 3, and any value other than 4, swap in the
 * login, register, edit-profile, password or my-store fragment through fragment.replaceFragment.
 * Type 4 logs the user off.
 */
package app.shopping.ui;

import android.view.View;
import android.widget.Toast;

import com.example.shopping02.MainActivity;

// Profile menu buttons; type selects the target screen or log off.
public final class MenuClickListener implements View.OnClickListener {
    public final int type;
    public final ProfileFragment fragment;

    public MenuClickListener(ProfileFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                fragment.replaceFragment(new LoginFragment());
                break;
            case 1:
                fragment.replaceFragment(new RegisterFragment());
                break;
            case 2:
                fragment.replaceFragment(new EditProfileFragment());
                break;
            case 3:
                fragment.replaceFragment(new PasswordFragment());
                break;
            case 4:
                // The static session is reset to the guest values (userId 0) first, so the icon
                // refresh, updateVisibility and the name label all read the guest state.
                MainActivity.isLoggedIn = Boolean.FALSE;
                MainActivity.username = "Guest";
                MainActivity.userId = 0;

                com.example.shopping02.Preferences.savePrefs("isLoggedIn", "ProfileUsername", "User_ID");
                MainActivity.updateProfileIcon();
                fragment.updateVisibility(MainActivity.userId);
                fragment.profileTextView.setText(MainActivity.username);
                Toast.makeText(fragment.requireContext(), "Log off successful", Toast.LENGTH_SHORT).show();
                break;
            default:
                fragment.replaceFragment(new MyStoreFragment());
                break;
        }
    }
}
