/*
 * Shows the login form. It inflates the layout, keeps the username, password and button views,
 * creates a Volley request queue, and hands this fragment to SubmitClickListener type 5 for button
 * taps. savePreferences stores the login state held in MainActivity's static fields, plus the
 * typed username, in the private MyPrefs file.
 */
package app.shopping.ui;

import android.os.Bundle;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.example.shopping02.MainActivity;
import com.fahd.loulou.R;

public class LoginFragment extends Fragment {
    public EditText usernameInput, passwordInput;
    public Button loginButton;
    public com.android.volley.RequestQueue requestQueue;

    /**
     * Must run after onCreateView, since it reads usernameInput, and while attached, since
     * requireContext throws otherwise.
     */
    public final void savePreferences() {
        SharedPreferences sp = requireContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putBoolean("isLoggedIn", MainActivity.isLoggedIn);
        spEditor.putInt("User_ID", MainActivity.userId);
        spEditor.putString("ProfileUsername", usernameInput.getText().toString());
        spEditor.putInt("preferred_language", MainActivity.preferredLanguage);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // it does not block the caller.
        spEditor.apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        usernameInput = rootView.findViewById(R.id.LoginUserEditText);
        passwordInput = rootView.findViewById(R.id.LoginPasswordEditText);
        loginButton = rootView.findViewById(R.id.loginButton);

        // A new queue is built each time the view is created, using the fragment's context.
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(requireContext());
        loginButton.setOnClickListener(new SubmitClickListener(5, this));
        return rootView;
    }
}
