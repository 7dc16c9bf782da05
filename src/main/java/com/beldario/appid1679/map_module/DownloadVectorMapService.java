/*
 * Clients that bind to this service get the binder of a Messenger, whose messages go to a
 * VectorServiceHandler made with this service.
 */
package com.beldario.appid1679.map_module;

import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The raster service's download, driven through VectorServiceHandler.
 */
public class DownloadVectorMapService extends DownloadRastrMapService {
  final Messenger vectorMessenger = new Messenger(new VectorServiceHandler(this));

  @Override
  public IBinder onBind(Intent intent) {
    return vectorMessenger.getBinder();
  }
}
