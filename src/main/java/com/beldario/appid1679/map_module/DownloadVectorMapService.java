package com.beldario.appid1679.map_module;

import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Downloads the vector map archive given as the intent data ("filename" extra, e.g. "city.zip")
 * like the raster service, then unpacks it into mobotex/ with UnZipService.
 */
public class DownloadVectorMapService extends DownloadRastrMapService {
  final Messenger vectorMessenger = new Messenger(new VectorServiceHandler(this));

  @Override
  public IBinder onBind(Intent intent) {
    return vectorMessenger.getBinder();
  }

  @Override
  public void buildMap() {
    super.buildMap();
    if (downloadFinished) {
      startService(new Intent(this, UnZipService.class).putExtra("mapFileName", fileName.replaceAll(".zip", "")));
    }
  }
}
