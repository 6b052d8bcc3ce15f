package com.privavio.vb;

import android.app.Activity;
import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.ByteArrayOutputStream;

// SKELETON: to be written (issue 9)
public class DropboxDownload extends AsyncTask<FileMetadata, Void, ByteArrayOutputStream> {
	public interface Callback {
		void onDownloadComplete(ByteArrayOutputStream result);
		void onError(Exception e);
	}

	public DropboxDownload(Activity a, DbxClientV2 client, Callback callback) {
	}

	@Override
	protected ByteArrayOutputStream doInBackground(FileMetadata... params) {
		return null;
	}
}
