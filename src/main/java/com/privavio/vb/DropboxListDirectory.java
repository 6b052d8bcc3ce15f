/*
 * Lists a Dropbox folder off the UI thread and reports back on it. doInBackground calls listFolder
 * on the path in params[0] and keeps any DbxException in mException. onPostExecute then hands
 * either that exception or the listing to the Callback, so exactly one Callback method runs.
 */
package com.privavio.vb;

import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;

class DropboxListDirectory extends AsyncTask<String, Void, ListFolderResult> {

    interface Callback {
        void onDataLoaded(ListFolderResult result);
        void onError(Exception e);
    }

    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    /**
     * Set only by doInBackground; non-null makes onPostExecute report the error instead of data,
     * and the result is then null.
     */
    private Exception mException;

    DropboxListDirectory(DbxClientV2 dbxClient, Callback callback) {
        Log.e("DROP", "In listDirectory");
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected void onPostExecute(ListFolderResult result) {
        super.onPostExecute(result);
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onDataLoaded(result);
        }
    }

    @Override
    protected ListFolderResult doInBackground(String... params) {
        Log.e("DROP", "doing listdir background");
        try {
            return mDbxClient.files().listFolder(params[0]);
        } catch (DbxException e) {
            mException = e;
        }

        return null;
    }

}
