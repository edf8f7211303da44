/*
 * Shows the profile screen, choosing between guest controls (login, register) and signed-in
 * controls (name, edit profile, change password, log off, my store) from static session fields on
 * MainActivity. Each navigation button replaces the shared fragment container with a new fragment
 * and pushes the change onto the back stack. Log off resets the session fields, calls
 * Preferences.savePrefs and MainActivity.updateProfileIcon, then reruns handleVisibility so this
 * screen switches to guest mode in place.
 */
package com.example.shopping02;

import com.fahd.loulou.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.shopping.ui.LoginFragment;
import app.shopping.ui.PasswordFragment;
import app.shopping.ui.RegisterFragment;

public class ProfileFragment extends Fragment {

    private TextView profileTextView;
    private Button loginButton, registerButton, editProfileButton, changePasswordButton, logOffButton, myStoreButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        loginButton = view.findViewById(R.id.loginButton);
        registerButton = view.findViewById(R.id.registerButton);
        editProfileButton = view.findViewById(R.id.EditProfileButton);
        changePasswordButton = view.findViewById(R.id.changePassword);
        logOffButton = view.findViewById(R.id.logOffButton);
        profileTextView = view.findViewById(R.id.profileTextView);
        myStoreButton = view.findViewById(R.id.myStoreButton);

        // The views must be looked up before this call, because handleVisibility skips any view
        // that is still null and would leave the layout's default visibility.
        handleVisibility(MainActivity.userId);
        profileTextView.setText(MainActivity.username);

        loginButton.setOnClickListener(v -> loadFragment(new LoginFragment()));

        registerButton.setOnClickListener(v -> loadFragment(new RegisterFragment()));

        editProfileButton.setOnClickListener(v -> loadFragment(new EditProfileFragment()));

        changePasswordButton.setOnClickListener(v -> loadFragment(new PasswordFragment()));

        // The session fields are reset before handleVisibility runs, so it sees userId 0 and shows
        // the guest buttons without recreating the fragment.
        logOffButton.setOnClickListener(v -> {
            MainActivity.isLoggedIn = false;
            MainActivity.username = "Guest";
            MainActivity.userId = 0;
            Preferences.savePrefs("isLoggedIn", "ProfileUsername", "User_ID");
            MainActivity.updateProfileIcon();
            handleVisibility(MainActivity.userId);
            profileTextView.setText(MainActivity.username);
            Toast.makeText(requireContext(), "Log off successful", Toast.LENGTH_SHORT).show();
        });

        myStoreButton.setOnClickListener(v -> loadFragment(new MyStoreFragment()));

        return view;
    }

    /**
     * The guest layout is chosen when the id is 0 or isLoggedIn is null or false. For example, id
     * 12 with isLoggedIn false still counts as logged out. The per-view null checks let this run
     * before onCreateView has found the views.
     */
    public void handleVisibility(int User_ID) {
        if (User_ID == 0 || MainActivity.isLoggedIn == null || !MainActivity.isLoggedIn) {
            if (loginButton != null) loginButton.setVisibility(View.VISIBLE);
            if (registerButton != null) registerButton.setVisibility(View.VISIBLE);
            // The name text is hidden for guests, so the Guest name set on log off is not shown.
            if(profileTextView != null) profileTextView.setVisibility(View.GONE);
            if (editProfileButton != null) editProfileButton.setVisibility(View.GONE);
            if (changePasswordButton != null) changePasswordButton.setVisibility(View.GONE);
            if (logOffButton != null) logOffButton.setVisibility(View.GONE);
            if (myStoreButton != null) myStoreButton.setVisibility(View.GONE);
        } else {
            if (loginButton != null) loginButton.setVisibility(View.GONE);
            if (registerButton != null) registerButton.setVisibility(View.GONE);
            if(profileTextView != null) profileTextView.setVisibility(View.VISIBLE);
            if (editProfileButton != null) editProfileButton.setVisibility(View.VISIBLE);
            if (changePasswordButton != null) changePasswordButton.setVisibility(View.VISIBLE);
            if (logOffButton != null) logOffButton.setVisibility(View.VISIBLE);
            if (myStoreButton != null) myStoreButton.setVisibility(View.VISIBLE);
        }
    }

    private void loadFragment(Fragment fragment) {
        // The method returns early when the fragment is detached, because getParentFragmentManager
        // throws if the fragment is not attached to a manager.
        if (getActivity() == null || !isAdded()) { return; }
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, fragment);
        // The back-stack entry lets the Back button return to this profile screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
