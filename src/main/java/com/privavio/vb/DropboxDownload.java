/*
 * Runs once per execute call with one FileMetadata: doInBackground fetches the file by its
 * lower-case path into a byte buffer, and onPostExecute sends the result to the Callback.
 */
package com.privavio.vb;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Downloads one remote file into memory in the background and reports back on the UI thread;
 * mException carries a failure from the worker thread to onPostExecute.
 */
public class DropboxDownload extends AsyncTask<FileMetadata, Void, ByteArrayOutputStream> {

    /**
     * Both methods run on the UI thread, and each run calls exactly one of them.
     */
    public interface Callback {
        void onDownloadComplete(ByteArrayOutputStream result);
        void onError(Exception e);
    }

    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    private Exception mException;

    public DropboxDownload(Activity a, DbxClientV2 dbxClient, Callback callback) {
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected void onPostExecute(ByteArrayOutputStream result) {
        super.onPostExecute(result);
        // mException is set on the worker thread, and AsyncTask runs this after doInBackground
        // returns, so the check sees it.
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onDownloadComplete(result);
        }
    }

    @Override
    protected ByteArrayOutputStream doInBackground(FileMetadata... params) {
        // Only the first argument is downloaded, and execute needs at least one.
        FileMetadata metadata = params[0];
        Log.e("DROP", "doing download of " + metadata.getPathLower());
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            mDbxClient.files().download(metadata.getPathLower()).download(out);
            return out;
        } catch (DbxException | IOException e) {
            mException = e;
        }

        return null;
    }

}
