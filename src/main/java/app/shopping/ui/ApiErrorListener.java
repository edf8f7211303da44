package app.shopping.ui;

import android.content.Context;
import android.util.Log;

/**
 * Logs a request failure with its URL and passes the same error on unchanged to callback. mode
 * only changes the log label: 0 for getData, anything else for postData.
 */
public final class ApiErrorListener implements p1.o_2 {
    public final int mode;

		public final androidx.emoji2.text.u_2 owner;

		public final String url;

		public final p1.o_2 callback;

    public ApiErrorListener(androidx.emoji2.text.u_2 owner, String url, p1.o_2 callback, int mode) {
        this.mode = mode;

		this.owner = owner;
      this.url = url;
      this.callback = callback;

    }

    @Override
    public final void d(p1.s_2 error) {
		switch (mode) {
			case 0: {
				String errorMessage;
				Context context1 = (Context) owner.b;
				// The detailed message needs a non-null Context from owner. Without one, the
				// error's own message is used, or fixed text when error is null.
				if (context1 != null) {
					errorMessage = v3.a_2.o(error);
				} else if (error != null) {
					errorMessage = error.getMessage();
				} else {
					errorMessage = "Unknown Volley error";
				}
				Log.e("ApiClient", "getData Volley error for URL " + url + ": " + errorMessage, error);
				callback.d(error);
				break;
			}
			default: {
				String errorMessage;
				Context context = (Context) owner.b;
				if (context != null) {
					errorMessage = v3.a_2.o(error);
				} else if (error != null) {
					errorMessage = error.getMessage();
				} else {
					errorMessage = "Unknown Volley error";
				}
				Log.e("ApiClient", "postData Volley error for URL " + url + ": " + errorMessage, error);
				callback.d(error);
				break;
			}
		}
	}
}
