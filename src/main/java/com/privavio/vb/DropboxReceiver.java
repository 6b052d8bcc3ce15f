package com.privavio.vb;

/**
 * DropboxReceiver interface for receiving data from dropbox fileDownloader
 */
public interface DropboxReceiver {
    /**
     * Delivers a fetched object together with the file name it came from.
     */
    void gotFromDropbox(String fileName, Object o);
}
