package com.example.shopping02;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

/**
 * Turns a Volley error into a message for the user. It checks timeout first, then server and auth
 * failures, then connectivity, and falls back to a generic text.
 */
public class VolleyErrorHelper {

    /**
     * Returns a user-friendly error message based on the Volley error type.
     *
     * @param error The VolleyError object from an error response, or any other object
     * that is part of the Volley listener callback.
     * @param context A context; currently not used to build the message.
     * @return A String containing a user-friendly error message.
     */
    public static String getMessage(Object error, Context context) {
        if (error instanceof TimeoutError) {
            // Consider moving this string to strings.xml for localization
            return "Server Timed Out: The server failed to respond in time.";
        }

        // AuthFailureError is treated as a server problem, so it reports the status code and body
        // like ServerError.
        if (isServerProblem(error)) {
            return handleServerError(error, context);
        }

        if (isNetworkProblem(error)) {
            // Consider moving this string to strings.xml
            return "Network Error: Please check your internet connection.";
        }

        // Fallback for any other type of error
        // Consider moving this string to strings.xml
        return "An unknown error occurred.";
    }

    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    private static String handleServerError(Object err, Context context) {
        // The cast holds because isServerProblem only accepts ServerError or AuthFailureError,
        // both VolleyError types.
        VolleyError error = (VolleyError) err;

        NetworkResponse response = error.networkResponse;
        if (response != null) {
            // Decode the response data from the server.
            String responseData = new String(response.data, StandardCharsets.UTF_8);

            // Construct a message with the status code and response details.
            String message = "Server Error: " + response.statusCode;
            // An empty body yields only the status line, e.g. "Server Error: 500".
            if (!responseData.isEmpty()) {
                message += "\nDetails: " + responseData;
            }
            return message;
        }

        // Fallback if networkResponse is null.
        // Consider moving this string to strings.xml
        return "A server error occurred without a detailed response.";
    }
}
