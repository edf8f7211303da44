package app.shopping.ui;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to a like or unlike request. On success the new counts and the user's vote
 * status go to callback; any failure becomes an error string.
 */
public final class InteractionResponseHandler implements p1.p_2, p1.o_2 {
    public final ProgressCallback callback;

    /**
     * owner is not stored, so this behaves like the one-argument constructor.
     */
    public InteractionResponseHandler(androidx.emoji2.text.u_2 owner, ProgressCallback callback) {

      this.callback = callback;
    }

    @Override
    public void b(Object response) {
      String res = (String) response;
      ProgressCallback cb = (ProgressCallback) this.callback;
      try {
        Log.d("ApiClient", "Interaction Response: " + res);
        JSONObject jsonObject = new JSONObject(res);
        // A missing "success" key reads as false and missing counts read as 0, so a partial reply
        // can report zero counts.
        boolean success = jsonObject.optBoolean("success");
        if (success) {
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
    public void d(p1.s_2 error) {
      String networkErrorMessage = v3.a_2.o(error);
      Log.e("ApiClient", "Volley error during interaction: " + networkErrorMessage);
      ProgressCallback cb = (ProgressCallback) this.callback;
      cb.onError("Network error: " + networkErrorMessage);
    }

    public InteractionResponseHandler(ProgressCallback callback) {
      this.callback = callback;
    }
}
