package com.privavio.vb;

import android.app.Activity;

import com.dropbox.core.v2.DbxClientV2;

// SKELETON: to be written (issue 9)
public class DropboxClient {
	public static String getAccessToken(Activity a) {
		return null;
	}

	public static boolean linkDropBox(Activity a) {
		return true;
	}

	public static DbxClientV2 getClient(Activity a) {
		return null;
	}
}
