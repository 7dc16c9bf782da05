package com.beldario.appid1679.map_module;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler for DownloadVectorMapService
 */
final class VectorServiceHandler extends Handler {
    // The worker service.
    final DownloadVectorMapService service;

    /**
     * Instantiate the handler.
     *
     * @param service The worker service.
     */
    public VectorServiceHandler(final DownloadVectorMapService service) {
        super();

        this.service = service;
    }

    /**
     * Instantiate the handler.
     *
     * @param service The worker service.
     * @param looper  The looper to run on.
     */
    public VectorServiceHandler(final DownloadVectorMapService service, final Looper looper) {
        super(looper);

        this.service = service;
    }

    /**
     * Only three what codes are acted on; any other message is dropped silently.
     */
    @Override
    public void handleMessage(final Message msg) {
        // Check if the message is to stop the service.
        if (msg.what == 6544) {
            // Stop the service.
            this.service.stopDownload();
            // Stop order: halt the download, remove the foreground notification, then stop the
            // service.
            this.service.stopForeground(true);
            // stopSelf(arg1) stops only if arg1 is the most recent start id, so a newer start
            // keeps the service running.
            this.service.stopSelf(msg.arg1);
        } else if (msg.what == 5465) {
            this.service.buildMap();
        } else if (msg.what == 7987) {
            Bundle data = msg.getData();
            // getParcelable returns null when the key is missing, which clears any earlier
            // receiver.
            this.service.receiver = data.getParcelable("receiver");
        }
    }
}
