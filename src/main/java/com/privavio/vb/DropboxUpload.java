/*
 * Uploads one local file to Dropbox in the background, overwriting any file at the target path,
 * then reports back on the UI thread. params[0] is the local file path and params[1] the remote
 * path without its leading slash. doInBackground stores any DbxException or IOException in
 * mException, and onPostExecute picks among error, null result and success.
 */
package com.privavio.vb;

import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class DropboxUpload extends AsyncTask<String, Void, FileMetadata> {

    interface Callback {
        void onUploadComplete(FileMetadata result);
        void onError(Exception e);
    }

    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    private Exception mException;

    DropboxUpload(DbxClientV2 dbxClient, Callback callback) {
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected void onPostExecute(FileMetadata result) {
        super.onPostExecute(result);
        if (mException != null) {
            mCallback.onError(mException);
        } else if (result == null) {
            // Reached only when nothing was caught but the upload still gave null; the callback
            // then gets a null exception, so onError must accept null.
            mCallback.onError(null);
        } else {
            mCallback.onUploadComplete(result);
        }
    }

    @Override
    protected FileMetadata doInBackground(String... params) {

        String localUri = params[0];
        String remoteFolderPath = params[1];
        Log.e("DROP", "doing upload of " + localUri + " to " + remoteFolderPath);

        File localFile = new File(localUri);

        try (FileInputStream fis = new FileInputStream(localFile)) {
            // A leading slash is prepended, so "scores/a.csv" is uploaded to "/scores/a.csv".
            // Closing the stream is left to try-with-resources on every path.
            return mDbxClient.files().uploadBuilder("/" + remoteFolderPath)
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(fis);
        } catch (DbxException | IOException e) {
            mException = e;
        }

        return null;
    }

}
