/*
 * Registration screen: onCreateView binds the registration inputs and the message view, and passes
 * the register click to SubmitClickListener mode 6. buildQueryString is a static helper that turns
 * a parameter map into a URL-encoded form string.
 */
package app.shopping.ui;

import android.os.Bundle;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fahd.loulou.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * A Fragment that allows users to register a new account.
 */
public class RegisterFragment extends Fragment {

    private static final String TAG = "RegisterFragment";

    /**
     * Public fields, readable by any holder of this fragment, such as the SubmitClickListener
     * given to the button.
     */
    public EditText usernameEditText, passwordEditText, emailEditText, nameEditText,
            companyNameEditText, addressMainEditText, addressSecondaryEditText,
            wilayaEditText, phoneMainEditText, phoneSecondaryEditText,
            preferredLanguageEditText;
    public Button registerButton;
    public TextView messageTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);

        usernameEditText = rootView.findViewById(R.id.usernameEditText);
        passwordEditText = rootView.findViewById(R.id.passwordEditText);
        emailEditText = rootView.findViewById(R.id.emailEditText);
        nameEditText = rootView.findViewById(R.id.nameEditText);
        companyNameEditText = rootView.findViewById(R.id.companyNameEditText);
        addressMainEditText = rootView.findViewById(R.id.addressMainEditText);
        addressSecondaryEditText = rootView.findViewById(R.id.addressSecondaryEditText);
        wilayaEditText = rootView.findViewById(R.id.wilayaEditText);
        phoneMainEditText = rootView.findViewById(R.id.phoneMainEditText);
        phoneSecondaryEditText = rootView.findViewById(R.id.phoneSecondaryEditText);
        preferredLanguageEditText = rootView.findViewById(R.id.preferredLanguageEditText);
        registerButton = rootView.findViewById(R.id.registerButton);
        messageTextView = rootView.findViewById(R.id.messageTextView);

        registerButton.setOnClickListener(new SubmitClickListener(6, this));

        return rootView;
    }

    /**
     * Joins key=value pairs with '&' and URL-encodes both sides as UTF-8, so spaces become '+' and
     * '&' becomes %26. Pair order follows HashMap iteration and is not fixed. An empty map, or one
     * whose values are all null, yields an empty string. Example: {name="A B", email=null} gives
     * name=A+B.
     */
    public static String buildQueryString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (HashMap.Entry<String, String> entry : params.entrySet()) {
            // Null values are dropped before the separator logic runs, so a skipped pair never
            // leaves a stray '&'.
            if (entry.getValue() == null) {
                Log.w(TAG, "Skipping null value for parameter: " + entry.getKey());
                continue; // Skip this parameter
            }
            // The first written pair gets no leading '&'; every later pair is prefixed with one.
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            // Check value again just to be safe before encoding
            result.append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", "UTF-8"));
        }
        return result.toString();
    }
}
