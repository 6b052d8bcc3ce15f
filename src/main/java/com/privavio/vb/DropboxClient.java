package com.privavio.vb;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Links the app to a Dropbox account and makes the client for it. The token the SDK's sign-in
 * (AuthActivity) hands back is kept in the app's preferences, so the link lasts. The app key is the
 * string resource dropbox_app_key. When the system property vb.dropbox.base holds a base URL (such
 * as http://127.0.0.1:8080), every request goes there instead of to Dropbox's servers.
 */
public class DropboxClient {
	static final String PREFS = "dropbox";
	static final String TOKEN = "access-token";
	public static final String BASE_PROPERTY = "vb.dropbox.base";

	/**
	 * The stored token, or the one a sign-in just finished with (then stored); null when not linked.
	 */
	public static String getAccessToken(Activity a) {
		SharedPreferences prefs = a.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(TOKEN, null);
		// After a sign-in the SDK holds the token; storing it means later starts skip the sign-in.
		if (token == null) {
			token = Auth.getOAuth2Token();
			// Null until a sign-in has finished.
			if (token != null)
				prefs.edit().putString(TOKEN, token).apply();
		}
		return token;
	}

	/**
	 * Returns false when already linked. Otherwise starts the SDK's sign-in and returns true; the
	 * caller carries on in onResume once a token is there.
	 */
	public static boolean linkDropBox(Activity a) {
		if (getAccessToken(a) != null)
			return false;
		// This returns at once, while the sign-in goes on in another activity.
		Auth.startOAuth2Authentication(a, a.getString(R.string.dropbox_app_key));
		return true;
	}

	/** Only for a linked app: the SDK throws on a null token. */
	public static DbxClientV2 getClient(Activity a) {
		// The SDK sends "APP_NAME/VERSION" with each request.
		DbxRequestConfig.Builder config = DbxRequestConfig.newBuilder(MainActivity.APP_NAME + "/" + MainActivity.VERSION);
		String base = System.getProperty(BASE_PROPERTY);
		// Without the property, the SDK's own requestor is used.
		if (base != null)
			config.withHttpRequestor(new BaseRequestor(base));
		return new DbxClientV2(config.build(), getAccessToken(a));
	}

	/** Sends each request to base in place of the https://host the SDK puts in its URLs. */
	private static class BaseRequestor extends StandardHttpRequestor {
		private final String base;

		BaseRequestor(String base) {
			super(StandardHttpRequestor.Config.DEFAULT_INSTANCE);
			this.base = base;
		}

		@Override
		protected HttpURLConnection prepRequest(String url, Iterable<HttpRequestor.Header> headers, boolean streaming) throws IOException {
			return super.prepRequest(url.replaceFirst("^https://[^/]+", base), headers, streaming);
		}
	}
}
