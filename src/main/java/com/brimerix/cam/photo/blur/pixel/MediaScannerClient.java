/*
 * Asks the media scanner to index one file path, then disconnects when that scan completes.
 */
package com.brimerix.cam.photo.blur.pixel;

import android.media.MediaScannerConnection;
import android.net.Uri;

/** Scans one saved file once the media scanner is connected, then disconnects. */
public class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
    private final String path;
    private MediaScannerConnection connection;

    public MediaScannerClient(String path) {
        this.path = path;
    }

    /**
     * Must be set before the connection reports that it is connected, since both callbacks use it.
     */
    public void setConnection(MediaScannerConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(path, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
