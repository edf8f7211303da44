/*
 * Sends a registration form by HTTP POST to base_url plus "PHP/Register.php" and hands the outcome
 * back to RegisterFragment on the UI thread. run does blocking network I/O, so it belongs on a
 * worker thread. The eleven values taken in the constructor are put in a map, encoded by
 * RegisterFragment.buildQueryString and written as the request body. Every HTTP reply, whatever
 * its status, reaches RegisterResultTask with its body and code 0. An IOException reaches
 * RegisterResultTask with the exception message and code 1.
 */
package app.shopping.ui;

import android.util.Log;

import com.fahd.loulou.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

// Task for handling the registration request
public final class RegisterTask implements Runnable {

    private static final String TAG = "RegisterFragment";

    /**
     * Supplies the string resources and the activity used to return results. The fragment must
     * still have an activity when the reply arrives, because requireActivity throws otherwise.
     */
    public final RegisterFragment fragment;
    public final String username;
    public final String password;
    public final String email;
    public final String name;
    public final String companyName;
    public final String addressMain;
    public final String addressSecondary;
    public final String wilaya;
    public final String phoneMain;
    public final String phoneSecondary;
    public final String preferredLanguage;

    public RegisterTask(RegisterFragment fragment, String username, String password, String email, String name, String companyName, String addressMain, String addressSecondary, String wilaya, String phoneMain, String phoneSecondary, String preferredLanguage) {
        this.fragment = fragment;
        this.username = username;
        this.password = password;
        this.email = email;
        this.name = name;
        this.companyName = companyName;
        this.addressMain = addressMain;
        this.addressSecondary = addressSecondary;
        this.wilaya = wilaya;
        this.phoneMain = phoneMain;
        this.phoneSecondary = phoneSecondary;
        this.preferredLanguage = preferredLanguage;
    }

    @Override
    public final void run() {
        HttpURLConnection conn = null;
        try {
            // base_url is joined as it is, so it must end with a slash.
            URL url = new URL(fragment.getString(R.string.base_url) + "PHP/Register.php");

            Log.d(TAG, "Attempting to connect to: " + url.toString());

            HashMap<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("password", password);
            params.put("email", email);
            params.put("name", name);
            params.put("companyName", companyName);
            params.put("addressMain", addressMain);
            params.put("addressSecondary", addressSecondary);
            params.put("wilaya", wilaya);
            params.put("phoneMain", phoneMain);
            params.put("phoneSecondary", phoneSecondary);
            params.put("preferredLanguage", preferredLanguage);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Connecting may take up to 15 s and each read up to 10 s. Going over either limit
            // throws SocketTimeoutException, an IOException, which the catch below reports with
            // code 1.
            conn.setConnectTimeout(15000); // 15 seconds
            conn.setReadTimeout(10000);    // 10 seconds

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            // The encoded form is written as UTF-8 text as the POST body.
            String dataToSend = RegisterFragment.buildQueryString(params);
            writer.write(dataToSend);
            // The encoded form contains the password, so it is not logged
            Log.d(TAG, "Sending registration data");
            writer.flush();
            // Closing the writer also flushes it and closes the stream beneath it, which completes
            // the request body.
            writer.close();
            os.close();

            // Blocks until the status line arrives.
            int responseCode = conn.getResponseCode();
            Log.d(TAG, "Response Code: " + responseCode);

            BufferedReader reader;
            StringBuilder response = new StringBuilder();
            String line;

            // Only status 200 is read from the input stream; any other status, including 201, is
            // read from the error stream. Both branches send code 0, so RegisterResultTask can
            // tell them apart only by the body text.
            if (responseCode == HttpURLConnection.HTTP_OK) { // HTTP 200
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // readLine drops line terminators, so a multi-line body is joined without
                // separators. trim then removes whitespace at both ends.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                String serverResponse = response.toString().trim();
                Log.d(TAG, "Raw Server Response (OK): [" + serverResponse + "]");

                fragment.requireActivity().runOnUiThread(new RegisterResultTask(fragment, serverResponse, 0));


            } else {
                // An error reply with no body has no error stream.
                InputStream errorStream = conn.getErrorStream();
                // Falling back to an empty stream makes serverResponse an empty string instead of
                // failing on a null stream.
                reader = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0])));
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                String serverResponse = response.toString().trim();
                Log.e(TAG, "Raw Server Response (Error " + responseCode + "): [" + serverResponse + "]");

                fragment.requireActivity().runOnUiThread(new RegisterResultTask(fragment, serverResponse, 0));
            }

        } catch (IOException e) {
            Log.e(TAG, "IOException during registration: " + e.getMessage(), e);
            // Some IOExceptions carry no message; those are reported with this fixed text instead
            // of null.
            String detailedError = e.getMessage() != null ? e.getMessage() : "Network error occurred";
            fragment.requireActivity().runOnUiThread(new RegisterResultTask(fragment, detailedError, 1));
        } finally {
            // Runs after success and after failure, so the connection is released whether or not
            // the reply was read.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
