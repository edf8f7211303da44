/*
 * Builds endpoint URLs from the base URL and PHP folder string resources, then sends GET and POST
 * string requests through one Volley queue. Each endpoint method looks up its script path
 * resource, turns it into a URL with buildUrl, adds query values or a parameter map, and hands off
 * to getData or postData. Raw responses go to the caller's listeners, except in deleteProduct and
 * handleProductInteraction, which parse the JSON into their own callback interfaces. The folder
 * URL is fixed once in the constructor, so the client must be constructed before any URL is built.
 */
package com.example.shopping02;

import com.fahd.loulou.R;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    private static final String TAG = "ApiClient";
    /**
     * Created once per ApiClient in the constructor; every request from getData and postData is
     * added here, so each new ApiClient also creates another queue.
     */
    private RequestQueue requestQueue;
    /**
     * Used for the endpoint string resource lookups and for VolleyErrorHelper messages in the
     * error handlers.
     */
    public Context context; // Application context for Volley and resources

    private final String baseUrl;
    private final String phpFolder;
    /**
     * Base URL and folder joined with exactly one slash between them and a trailing slash; an
     * empty value means configuration failed and makes buildUrl return "".
     */
    private final String fullPhpUrl;

    /**
     * Constructor for ApiClient.
     * Initializes the Volley request queue and loads base URL and PHP folder from string resources.
     *
     * @param context The application context (preferably application context).
     */
    public ApiClient(Context context) {
        // Use the application context to prevent memory leaks with long-lived ApiClient instances.
        this.context = context.getApplicationContext();
        this.requestQueue = Volley.newRequestQueue(this.context);

        // Initialize from string resources using the original context for resource lookup
        try {
            // getString throws when a resource is missing; the catch rethrows because both final
            // fields must be assigned on every path that completes the constructor.
            this.baseUrl = context.getString(R.string.base_url);
            this.phpFolder = context.getString(R.string.php_folder);
        } catch (Exception e) {
            // The app cannot work without this configuration, so fail early.
            Log.e(TAG, "Critical Error: Missing R.string.base_url or R.string.php_folder in strings.xml", e);
            throw new RuntimeException("Missing base_url or php_folder in strings.xml. App cannot function.", e);
        }

        String tempBaseUrl = this.baseUrl;
        String tempPhpFolder = this.phpFolder;

        if (tempBaseUrl == null || tempPhpFolder == null) {
            Log.e(TAG, "Base URL or PHP Folder is null after trying to read from strings.xml.");
            // With an empty fullPhpUrl, buildUrl returns "", and postData then reports the invalid
            // URL to its error listener instead of queuing a request.
            this.fullPhpUrl = ""; // Prevent NullPointerException later, though functionality will be broken.
        } else {
            // Normalization example: base "b" and folder "/f" become "b/" and "f/", giving "b/f/";
            // base "b/" with folder "f/" gives the same result.
            if (!tempBaseUrl.endsWith("/")) {
                tempBaseUrl += "/";
            }
            if (tempPhpFolder.startsWith("/")) {
                tempPhpFolder = tempPhpFolder.substring(1);
            }
            if (!tempPhpFolder.endsWith("/")) {
                tempPhpFolder += "/";
            }
            this.fullPhpUrl = tempBaseUrl + tempPhpFolder;
            Log.d(TAG, "ApiClient initialized. Base URL: " + this.baseUrl + ", PHP Folder: " + this.phpFolder +
                    ", Constructed Full PHP URL: " + this.fullPhpUrl);
        }
    }

    /**
     * Appends a script name to fullPhpUrl after removing at most one leading prefix: the raw
     * phpFolder value (case-sensitive), else "PHP/", else "/". With fullPhpUrl "b/f/" and
     * phpFolder "f/", the names "f/x.php", "PHP/x.php" and "/x.php" all give "b/f/x.php".
     * scriptName must be non-null.
     */
    public String buildUrl(String scriptName) {
        if (fullPhpUrl.isEmpty()) {
            Log.e(TAG, "Cannot build URL: fullPhpUrl is not initialized correctly.");
            return "";
        }

        String tempScriptName = scriptName;
        if (tempScriptName.startsWith(this.phpFolder)) {
            tempScriptName = tempScriptName.substring(this.phpFolder.length());
        } else if (tempScriptName.startsWith("PHP/")) { 
            tempScriptName = tempScriptName.substring("PHP/".length());
        } else if (tempScriptName.startsWith("/")) {
            tempScriptName = tempScriptName.substring(1);
        }

        return fullPhpUrl + tempScriptName; // fullPhpUrl already ends with a '/'
    }

    /**
     * Like buildUrl, but it accepts a trimmed value that may already carry the folder, and it
     * compares the prefixes case-insensitively. Blank input or a missing base URL yields "".
     */
    public String buildUrlForScript(String scriptNameFromResource) {
        if (scriptNameFromResource == null || scriptNameFromResource.trim().isEmpty()) {
            Log.e(TAG, "scriptNameFromResource is null or empty. Cannot build URL.");
            return "";
        }
        if (baseUrl == null || baseUrl.isEmpty()) {
            Log.e(TAG, "Base URL is not initialized. Cannot build URL for script: " + scriptNameFromResource);
            return "";
        }

        String script = scriptNameFromResource.trim();
        String currentBaseUrl = this.baseUrl;
        if (!currentBaseUrl.endsWith("/")) {
            currentBaseUrl += "/";
        }

        // With base "b" and folder "f": "/x.php" becomes "b/f/x.php" through the branch below,
        // while a bare "x.php" is passed to buildUrl.
        if (!script.toUpperCase().startsWith(this.phpFolder.toUpperCase())
                && !script.toUpperCase().startsWith("PHP/")) {
            if (script.startsWith("/")) { // Assuming it's like "/script.php" or "/subdir/script.php"
                String folderOnly = this.phpFolder;
                if (folderOnly.startsWith("/")) folderOnly = folderOnly.substring(1);
                if (!folderOnly.endsWith("/")) folderOnly += "/";
                return currentBaseUrl + folderOnly + script.substring(1); // baseUrl + PHP/ + script.php (or subdir/)
            }
            // Assume it's a simple script name relative to the phpFolder
            return buildUrl(script); // Use the general buildUrl
        }

        // The script path already starts with the PHP folder
        if (script.toUpperCase().startsWith(this.phpFolder.toUpperCase())) {
            // The script keeps its own folder and casing, so with base "b" the value "F/x.php"
            // becomes "b/F/x.php".
            return currentBaseUrl + script;
        }
        // Reached only when the script starts with "PHP/" (any case) but not with phpFolder;
        // buildUrl strips "PHP/" only when it matches exactly.
        return buildUrl(script);
    }


    /**
     * Queues a GET whose response body goes to successListener unchanged. A null or blank URL is
     * reported synchronously to errorListener, and nothing is queued.
     */
    public void getData(String url, final Response.Listener<String> successListener, final Response.ErrorListener errorListener) {
        if (url == null || url.trim().isEmpty()) {
            Log.e(TAG, "getData: URL is null or empty.");
            if (errorListener != null) {
                errorListener.onErrorResponse(new VolleyError("URL for GET request is invalid."));
            }
            return;
        }
        Log.d(TAG, "GET request to URL: " + url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                successListener,
                error -> {
                    String detailedErrorMessage;
                    if (this.context != null) { // Check if context is available for VolleyErrorHelper
                        detailedErrorMessage = VolleyErrorHelper.getMessage(error, this.context);
                    } else {
                        detailedErrorMessage = error != null ? error.getMessage() : "Unknown Volley error";
                    }
                    Log.e(TAG, "getData Volley error for URL " + url + ": " + detailedErrorMessage, error);
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                });

        // Sets a 30000 ms timeout per attempt and keeps Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000, 
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); 

        requestQueue.add(stringRequest);
    }

    /**
     * Same validation, logging and error forwarding as getData, but sends params as the POST form
     * fields. Only the key set is logged, not the values.
     */
    public void postData(String url, final Map<String, String> params, final Response.Listener<String> successListener, final Response.ErrorListener errorListener) {
        if (url == null || url.trim().isEmpty()) {
            Log.e(TAG, "postData: URL is null or empty.");
            if (errorListener != null) {
                errorListener.onErrorResponse(new VolleyError("URL for POST request is invalid."));
            }
            return;
        }
        Log.d(TAG, "POST request to URL: " + url + " with param keys: " + (params != null ? params.keySet().toString() : "null"));


        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                successListener,
                error -> {
                    String detailedErrorMessage ;
                    if (this.context != null) {
                        detailedErrorMessage = VolleyErrorHelper.getMessage(error, this.context);
                    } else {
                        detailedErrorMessage = error != null ? error.getMessage() : "Unknown Volley error";
                    }
                    Log.e(TAG, "postData Volley error for URL " + url + ": " + detailedErrorMessage, error);
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                }) {
            // Volley calls this when it builds the request body, so the caller's map is read when
            // the request is sent, not copied when it is queued.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    public void getUserStorefrontInfo(int userId, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        // The resource holds the script path; the numeric id is appended as the only query value,
        // so for id 3 the URL ends "?user_id=3".
        String scriptName = context.getString(R.string.api_path_get_user_details);
        String url = buildUrl(scriptName) + "?user_id=" + userId;
        getData(url, responseListener, errorListener);
    }


    public void getStorefrontDetails(int userId,Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        String scriptName = context.getString(R.string.api_path_get_storefront_details);
        String url = buildUrl(scriptName) + "?user_id=" + userId;
        getData(url, responseListener, errorListener);
    }

    public void getUserProducts(int ownerId, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        String scriptName = context.getString(R.string.api_path_get_user_products);
        String url = buildUrl(scriptName) + "?owner_id=" + ownerId;
        getData(url, successListener, errorListener);
    }

    public void getProductDetails(int productId, int currentUserId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String scriptName = context.getString(R.string.api_path_get_product_details);
        // For product 5 and user 7, the URL ends "?product_id=5&user_id=7"; both ids are ints, so
        // no encoding is needed.
        String url = buildUrl(scriptName) + "?product_id=" + productId + "&user_id=" + currentUserId;
        getData(url, listener, errorListener);
    }

    /**
     * Posts the two ids and maps the JSON reply to callback.onSuccess or callback.onError using
     * its "message" text. A null callback is allowed, and the result is then dropped.
     */
    public void deleteProduct(int productId, int userId, VolleyCallback callback) {
        String scriptName = context.getString(R.string.api_path_delete_product);
        String url = buildUrl(scriptName);
        Map<String, String> params = new HashMap<>();
        params.put("product_id", String.valueOf(productId));
        params.put("user_id", String.valueOf(userId));

        postData(url, params, response -> { // Success
            try {
                JSONObject jsonResponse = new JSONObject(response);
                // If "success" is missing or is not a boolean, the reply counts as a failure.
                boolean success = jsonResponse.optBoolean("success", false); // Default to false
                String message = jsonResponse.optString("message", "An unknown error occurred.");
                if (success) {
                    if (callback != null) callback.onSuccess(message);
                } else {
                    if (callback != null) callback.onError(message);
                }
            } catch (JSONException e) {
                Log.e(TAG, "deleteProduct JSONException: ", e);
                if (callback != null) callback.onError("Error parsing server response.");
            }
        }, error -> { // Error
            // Turns a transport failure into text, so both kinds of failure reach the caller
            // through onError.
            String errorMessage;
            if (this.context != null) {
                errorMessage = VolleyErrorHelper.getMessage(error, this.context);
            } else {
                errorMessage = error != null ? error.getMessage() : "Unknown Volley error";
            }
            if (callback != null) callback.onError(errorMessage);
        });
    }

    public void addProduct(Map<String, String> params, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        String scriptName = context.getString(R.string.api_path_add_product);
        String url = buildUrl(scriptName);
        postData(url, params, successListener, errorListener);
    }

    public void updateProduct(Map<String, String> params, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        String scriptName = context.getString(R.string.api_path_update_product);
        String url = buildUrl(scriptName);
        postData(url, params, successListener, errorListener);
    }

    /**
     * Receives only the server's or the error message text, never the raw response.
     */
    public interface VolleyCallback {
        void onSuccess(String message);
        void onError(String error);
    }

    /**
     * Posts the user, the product and the interaction type, then reports the returned counts
     * through callback. callback is called without a null check, so it must be non-null.
     */
    public void handleProductInteraction(int userId, int productId, String interactionType, final InteractionCallback callback) {
        String scriptName = context.getString(R.string.api_path_handle_product_interaction);
        String url = buildUrl(scriptName);

        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));
        params.put("product_id", String.valueOf(productId));
        params.put("interaction_type", interactionType);
        Log.d(TAG, "POST request to URL: " + url + " with param keys: " + params.keySet().toString());

        postData(url, params, (String response) -> { // Explicitly type response
            try {
                Log.d(TAG, "Interaction Response: " + response);
                JSONObject jsonResponse = new JSONObject(response);
                boolean success = jsonResponse.optBoolean("success"); // Use optBoolean for safety
                if (success) {
                    // optInt returns 0 for a missing or non-numeric field, so an incomplete
                    // successful reply reports zeros instead of failing.
                    int newLikeCount = jsonResponse.optInt("new_like_count"); // Use optInt
                    int newUnlikeCount = jsonResponse.optInt("new_unlike_count");
                    int userVoteStatus = jsonResponse.optInt("user_vote_status");
                    callback.onSuccess(newLikeCount, newUnlikeCount, userVoteStatus);
                } else {
                    callback.onError(jsonResponse.optString("message", "Unknown server error during interaction."));
                }
            } catch (JSONException e) {
                Log.e(TAG, "JSON parsing error during interaction: " + e.getMessage());
                callback.onError("Error parsing server response.");
            }
        }, (com.android.volley.VolleyError volleyError) -> { // Explicitly type volleyError
            // Network failures reach onError with a "Network error: " prefix, which keeps them
            // apart from server-side messages.
            String errorMsg = VolleyErrorHelper.getMessage(volleyError, this.context); // Use this.context
            Log.e(TAG, "Volley error during interaction: " + errorMsg);
            callback.onError("Network error: " + errorMsg);
        });
    }

    public interface InteractionCallback {
        void onSuccess(int newLikeCount, int newUnlikeCount, int userVoteStatus);
        void onError(String message);
    }

    public void getAvailableStores(Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        String scriptName = context.getString(R.string.api_path_get_available_stores);
        String url = buildUrl(scriptName);
        getData(url, successListener, errorListener);
    }

    /**
     * Sends a GET to the search script with query, type and lang as query values. A null query
     * becomes "", and a null or blank type becomes "all".
     */
    public void search(String query, String searchType, int languageCode, final Response.Listener<String> successListener, final Response.ErrorListener errorListener) {
        String scriptNameInResource;
        try {
            // If the resource lookup throws, the fixed name "search_api.php" is used, so search
            // still works without that resource.
            scriptNameInResource = context.getString(R.string.api_path_search); 
        } catch (Exception e) {
            Log.w(TAG, "R.string.api_path_search not found, using default 'search_api.php'.");
            scriptNameInResource = "search_api.php"; // Default if string resource is missing
        }

        String safeQuery = query == null ? "" : query;
        String safeType = (searchType == null || searchType.trim().isEmpty()) ? "all" : searchType;

        String baseUrlString = this.buildUrl(scriptNameInResource); // Use this.buildUrl
        // appendQueryParameter percent-encodes each value, so a query such as "red shoes" with
        // spaces or an ampersand stays a single parameter.
        Uri.Builder builder = Uri.parse(baseUrlString).buildUpon();
        builder.appendQueryParameter("query", safeQuery);
        builder.appendQueryParameter("type", safeType);
        builder.appendQueryParameter("lang", String.valueOf(languageCode)); // Add language code
        String finalUrl = builder.build().toString();

        Log.d(TAG, "ApiClient: Executing search with GET URL: " + finalUrl);
        getData(finalUrl, successListener, errorListener);
    }
}
