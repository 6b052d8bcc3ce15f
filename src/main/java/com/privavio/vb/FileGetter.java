/*
 * Downloads the contents of a URL into memory in the background while a spinner dialog shows
 * status messages, then hands the bytes to a FileGetterUser. The constructor must run on the UI
 * thread, since it builds and shows the dialog and creates the Handler that statusUpdate posts to.
 * doInBackground checks for a connected Wi-Fi or mobile network, then probes the URL's server,
 * then reads the whole file, returning false as soon as any step fails. Afterwards onPostExecute,
 * or onCancelled after a cancel, dismisses the dialog and calls finishGetting.
 */
package com.privavio.vb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileGetter extends AsyncTask<Void, Void, Boolean> {

    private final ProgressDialog mDialog;
    private FileGetterUser mFGU;
    /**
     * Filled by getFile; stays null if the download never finished, and is passed to finishGetting
     * as it is.
     */
    private ByteArrayOutputStream gotten;
    private URL urlToGet;
    private Activity mActivity;
    /**
     * Bound to the thread that ran the constructor, so status messages posted from the background
     * thread update the dialog there.
     */
    private Handler mHandler;
    public FileGetter(URL urlToGet, Activity activity, FileGetterUser fgu) {
        this.urlToGet = urlToGet;
        mActivity = activity;
        mHandler = new Handler();
        mFGU = fgu;

        mDialog = new ProgressDialog(activity);
        mDialog.setMax(100);
        mDialog.setMessage(DataLabels.getInstance().getLabel(DataLabels.DOWNLOAD_DATA).getText() + " " + urlToGet.toString());
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setProgress(0);

        mDialog.setButton(ProgressDialog.BUTTON_POSITIVE,
                DataLabels.getInstance().getLabel(DataLabels.CANCEL).getText(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling makes isCancelled true, which stops the read loop in getFile,
                        // and AsyncTask then calls onCancelled instead of onPostExecute.
                        cancel(true);
                    }
                });
        mDialog.show();
    }

    // Does this device have a network connection?
    private boolean haveNetworkConnection(Context context) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        // Type names are matched case-insensitively, and any connected network of either type is
        // enough.
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    haveConnectedWifi = true;
                }
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    haveConnectedMobile = true;
                }
            }
        }

        // With neither type connected, the message is shown in the dialog and false returned;
        // otherwise the result is true.
        if (!haveConnectedWifi && !haveConnectedMobile) {
            return fail(DataLabels.getInstance().getLabel(DataLabels.NO_NETWORK).getText());
        }

        return haveConnectedWifi || haveConnectedMobile;
    }

    // fail() returns false, for use by networkcheck functions
    private boolean fail(String reason) {
        // statusUpdate posts to the UI thread, so fail can be called from doInBackground.
        statusUpdate(reason);
        return false;
    }

    private boolean testNetwork() {
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 3000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

        HttpClient client = null;
        try {
            // Only the scheme and authority are requested, e.g. for a URL with a path and a query
            // string only the server root is fetched, so this checks that the server answers, not
            // that the file exists.
            String whereToPing = urlToGet.getProtocol() + "://" + urlToGet.getAuthority();
            HttpGet request = new HttpGet(whereToPing);

            client = new DefaultHttpClient(httpParameters);
            HttpResponse response = client.execute(request);

            int status = response.getStatusLine().getStatusCode();

            if (status != HttpStatus.SC_OK) { // A failure.
                return fail(DataLabels.getInstance().getLabel(DataLabels.NO_DOWNLOAD).getText());
            }

            // Success!
            HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
            BufferedReader in = new BufferedReader(new InputStreamReader(content));
            String line;
            int len = 0;
            // Returns true on the first line holding any characters; a body of only empty lines
            // leaves len at 0 and falls through to the failure below.
            while ((line = in.readLine()) != null) {
                len += line.length();
                if (len > 0) {
                    return true;
                }
            }
            if (len < 1) {  // We didn't get anything useful back.
                return fail(DataLabels.getInstance().getLabel(DataLabels.NO_DOWNLOAD).getText());
            }
        } catch (Exception e) {
            return fail("Threw an exception " + e.toString());
        } finally {
            // Runs on every exit, including the early returns, so the connection manager is always
            // shut down.
            if (client != null)
                client.getConnectionManager().shutdown();
        }
        return fail("Should not get here");
    }

    private void statusUpdate(final String status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDialog.setMessage(status);
            }
        });
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Make sure the network is up
        statusUpdate(DataLabels.getInstance().getLabel(DataLabels.CHECK_NET).getText());
        // The order matters: each check returns before the next is tried, so no HTTP request is
        // made without a connected network.
        if (!haveNetworkConnection(mActivity)) {
            return false;
        }
        // Test the network
        if (!testNetwork()) {
            return false;
        }

        statusUpdate(DataLabels.getInstance().getLabel(DataLabels.DOWNLOAD_DATA).getText());

        try {
            gotten = getFile(urlToGet);
        } catch (Exception e) {
            return false;
        }

        // A cancel during the read ends getFile early with partial data; this check keeps that
        // from counting as success.
        if (isCancelled()) {
            return false;
        }

        return true;
    }

    // TODO: Put a reasonable timeout on this!
    private ByteArrayOutputStream getFile(URL urlToGet) throws IOException {
        URL getter = urlToGet;

        // For dropbox links, the standard link to a file sends you a wrapper page, but
        // if you just change ?dl=0 at the end to dl=1 you get the file, so make that
        // conversion here
        ByteArrayOutputStream toReturn = new ByteArrayOutputStream();

        if ((urlToGet.getHost().equalsIgnoreCase("www.dropbox.com")) &&
                ("dl=0".equals(urlToGet.getQuery()))) {
            // OK, we've got a Dropbox URL
            String urlAsString = urlToGet.toString();
            if (urlAsString.endsWith("dl=0")) {
                // replace changes every "dl=0" in the string, not only the trailing one.
                String newUrl = urlAsString.replace("dl=0", "dl=1");
                getter = new URL(newUrl);
            }
        }

        InputStream is = getter.openStream();
        int count;
        byte[] data = new byte[4096];
        try {
            // Reads 4096-byte chunks until read returns -1 at end of stream or the task is
            // cancelled.
            while (((count = is.read(data)) > 0) && (!isCancelled())) {
                toReturn.write(data, 0, count);
            }
        } finally {
            // Closed in finally so the stream is released even when a read throws.
            is.close();
        }

        return toReturn;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mDialog.dismiss();
        // gotten can be null here when result is false.
        mFGU.finishGetting(result, gotten);
    }

    @Override
    protected void onCancelled() {
        mDialog.dismiss();
        // No data is passed on a cancel, even if some bytes were already read.
        mFGU.finishGetting(false, null);
    }
}
