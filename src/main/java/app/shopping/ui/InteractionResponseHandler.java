/*
 * Handles the Volley reply to a like or unlike interaction. A successful JSON body's counts go to
 * ProgressCallback.onProgress. A server refusal, malformed JSON or a network failure each go to
 * onError with a text message. One instance is both the success and the error listener, so the
 * same object can be registered for both paths of a request.
 */
package app.shopping.ui;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class InteractionResponseHandler implements com.android.volley.Response.Listener, com.android.volley.Response.ErrorListener {
    public final ProgressCallback callback;

    public InteractionResponseHandler(com.example.shopping02.ApiClient owner, ProgressCallback callback) {

      this.callback = callback;
    }

    @Override
    public void onResponse(Object response) {
      // The response is cast to String, so the request must deliver a string body; any other type
      // throws ClassCastException before the try block.
      String res = (String) response;
      ProgressCallback cb = (ProgressCallback) this.callback;
      try {
        Log.d("ApiClient", "Interaction Response: " + res);
        JSONObject jsonObject = new JSONObject(res);
        // optBoolean gives false when "success" is missing, so a body without the flag is reported
        // as an error.
        boolean success = jsonObject.optBoolean("success");
        if (success) {
          // optInt turns any missing count into 0 instead of throwing, so a partial success body
          // still reaches onProgress.
          int newLikeCount = jsonObject.optInt("new_like_count");
          int newUnlikeCount = jsonObject.optInt("new_unlike_count");
          int userVoteStatus = jsonObject.optInt("user_vote_status");

          cb.onProgress(newLikeCount, newUnlikeCount, userVoteStatus);
        } else {
          String message = jsonObject.optString("message", "Unknown server error during interaction.");
          cb.onError(message);
        }
      } catch (JSONException e) {
        Log.e("ApiClient", "JSON parsing error during interaction: " + e.getMessage());
        cb.onError("Error parsing server response.");
      }
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
      String networkErrorMessage = com.example.shopping02.VolleyErrorHelper.getMessage(error, null);
      Log.e("ApiClient", "Volley error during interaction: " + networkErrorMessage);
      ProgressCallback cb = (ProgressCallback) this.callback;
      // The "Network error: " prefix separates transport failures from the server-side messages
      // that onResponse passes to the same onError.
      cb.onError("Network error: " + networkErrorMessage);
    }

    public InteractionResponseHandler(ProgressCallback callback) {
      this.callback = callback;
    }
}
