/*
 * Builds the profile screen and switches which buttons show, depending on whether MainActivity
 * records a logged-in user. onCreateView finds the views, applies the visibility rule, shows the
 * stored username and gives each button a MenuClickListener with its own code. replaceFragment
 * swaps another screen into the shared container and adds a back stack entry. updateVisibility is
 * public and takes the user id, so it can be rerun against a new login state.
 */
package app.shopping.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.shopping02.MainActivity;
import com.fahd.loulou.R;

public class ProfileFragment extends Fragment {

	public Button loginButton;
	public Button registerButton;
	public Button editProfileButton;
	public Button changePasswordButton;
	public Button logOffButton;
	public TextView profileTextView;
	public Button myStoreButton;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile, container, false);
		
		loginButton = view.findViewById(R.id.loginButton);
		registerButton = view.findViewById(R.id.registerButton);
		editProfileButton = view.findViewById(R.id.EditProfileButton);
		changePasswordButton = view.findViewById(R.id.changePassword);
		logOffButton = view.findViewById(R.id.logOffButton);
		profileTextView = view.findViewById(R.id.profileTextView);
		myStoreButton = view.findViewById(R.id.myStoreButton);

		// This runs only after every view is found; otherwise the null checks in updateVisibility
		// would silently skip the missing views.
		updateVisibility(MainActivity.userId);

		// The text is set even when logged out, but updateVisibility has already hidden the view
		// in that case.
		profileTextView.setText(MainActivity.username);
		
		// Each button hands MenuClickListener its own code from 0 to 5.
		loginButton.setOnClickListener(new MenuClickListener(this, 0));
		registerButton.setOnClickListener(new MenuClickListener(this, 1));
		editProfileButton.setOnClickListener(new MenuClickListener(this, 2));
		changePasswordButton.setOnClickListener(new MenuClickListener(this, 3));
		logOffButton.setOnClickListener(new MenuClickListener(this, 4));
		myStoreButton.setOnClickListener(new MenuClickListener(this, 5));
		return view;
	}

	public final void replaceFragment(Fragment fragment) {
	    // When the fragment is detached, the swap is dropped rather than attempted.
	    if (getActivity() != null && isAdded()) {
	        FragmentManager fragmentManager = getParentFragmentManager(); // Get FragmentManager
	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	        fragmentTransaction.replace(R.id.fragmentContainer, fragment, null);
	        // The back stack entry lets Back return to this profile screen.
	        fragmentTransaction.addToBackStack(null);
	        fragmentTransaction.commit(); // Commit the transaction
	    }
	}

	public final void updateVisibility(int userId) {
		// Logged in means a non-zero user id and isLoggedIn equal to Boolean true. A null
		// isLoggedIn compares false here instead of throwing, so it counts as logged out.
		if (userId != 0 && Boolean.valueOf(true).equals(MainActivity.isLoggedIn)) {
			// Each view is null-checked, so a call made before onCreateView has found the views
			// leaves them alone instead of failing.
			if (loginButton != null) loginButton.setVisibility(View.GONE);
			if (registerButton != null) registerButton.setVisibility(View.GONE);
			if (profileTextView != null) profileTextView.setVisibility(View.VISIBLE);
			if (editProfileButton != null) editProfileButton.setVisibility(View.VISIBLE);
			if (changePasswordButton != null) changePasswordButton.setVisibility(View.VISIBLE);
			if (logOffButton != null) logOffButton.setVisibility(View.VISIBLE);
			if (myStoreButton != null) myStoreButton.setVisibility(View.VISIBLE);
		} else {
			// The logged-out state shows only the login and register buttons and hides everything
			// else.
			if (loginButton != null) loginButton.setVisibility(View.VISIBLE);
			if (registerButton != null) registerButton.setVisibility(View.VISIBLE);
			if (profileTextView != null) profileTextView.setVisibility(View.GONE);
			if (editProfileButton != null) editProfileButton.setVisibility(View.GONE);
			if (changePasswordButton != null) changePasswordButton.setVisibility(View.GONE);
			if (logOffButton != null) logOffButton.setVisibility(View.GONE);
			if (myStoreButton != null) myStoreButton.setVisibility(View.GONE);
		}
	}
}
