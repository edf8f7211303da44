/*
 * Wraps a caller's Volley error listener so that a failed request is logged with its URL and a
 * readable message before the error is handed on unchanged. The mode given at construction only
 * changes the log label: 0 writes "getData" and any other value writes "postData". Both branches
 * otherwise behave the same.
 */
package app.shopping.ui;

import android.content.Context;
import android.util.Log;

public final class ApiErrorListener implements com.android.volley.Response.ErrorListener {
    public final int mode;

		public final com.example.shopping02.ApiClient owner;

		public final String url;

		public final com.android.volley.Response.ErrorListener callback;

    public ApiErrorListener(com.example.shopping02.ApiClient owner, String url, com.android.volley.Response.ErrorListener callback, int mode) {
        this.mode = mode;

		this.owner = owner;
      this.url = url;
      this.callback = callback;

    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError error) {
		switch (mode) {
			case 0: {
				String errorMessage;
				// The message falls back in order: the helper, which needs the owning client's
				// context, then the error's own message, then a fixed text when the error is null.
				Context context = owner.context;
				if (context != null) {
					errorMessage = com.example.shopping02.VolleyErrorHelper.getMessage(error, context);
				} else if (error != null) {
					errorMessage = error.getMessage();
				} else {
					errorMessage = "Unknown Volley error";
				}
				Log.e("ApiClient", "getData Volley error for URL " + url + ": " + errorMessage, error);
				// The original error object is forwarded, not the built message, so the caller
				// still sees its status and cause.
				callback.onErrorResponse(error);
				break;
			}
			default: {
				String errorMessage;
				Context context = owner.context;
				if (context != null) {
					errorMessage = com.example.shopping02.VolleyErrorHelper.getMessage(error, context);
				} else if (error != null) {
					errorMessage = error.getMessage();
				} else {
					errorMessage = "Unknown Volley error";
				}
				Log.e("ApiClient", "postData Volley error for URL " + url + ": " + errorMessage, error);
				callback.onErrorResponse(error);
				break;
			}
		}
	}
}
