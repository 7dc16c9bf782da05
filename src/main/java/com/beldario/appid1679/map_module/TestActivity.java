/*
 * Shows an offline vector map with the mapsforge library. onCreate sets up the graphic factory,
 * the MapView and a tile cache. onStart opens the .map file named by the "offline_map_name"
 * preference and adds a renderer layer over it, and onStop removes that layer again. The cache is
 * shared across starts, while each start builds a fresh layer.
 */
package com.beldario.appid1679.map_module;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.beldario.appid1679.helper.MyPreferencesManager;

import java.io.File;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

public class TestActivity extends Activity {
    private MapView mapView;
    private TileCache tileCache;
    private TileRendererLayer renderLayer;
 
    /**
     * For a stored name of city.zip this returns <external storage>/mobotex/city-gh/city.map. The
     * method does not check whether the file exists.
     */
    private File getMapFile() {
    	MyPreferencesManager preferences = new MyPreferencesManager(this);
        String mapFileName = preferences.loadStringPreferences("offline_map_name").replaceAll(".zip", "");
        File file = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapFileName + "-gh/",
                mapFileName + ".map");
        Log.d("TestActivity", "File = "+file.getPath());
        return file;
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        // initialize the AndroidGraphicFactory.
        AndroidGraphicFactory.createInstance(this.getApplication());
 
        // The graphic factory has to exist before a MapView is constructed, so createInstance runs
        // first.
        this.mapView = new MapView(this);
        setContentView(this.mapView);
 
        this.mapView.setClickable(true);
        this.mapView.getMapScaleBar().setVisible(true);
        this.mapView.setBuiltInZoomControls(true);
        // Zoom limits are bytes, as mapsforge zoom levels are, so the user can zoom between 10 and
        // 20.
        this.mapView.getMapZoomControls().setZoomLevelMin((byte) 10);
        this.mapView.getMapZoomControls().setZoomLevelMax((byte) 20);
 
        // create a tile cache of suitable size
        this.tileCache = AndroidUtil.createTileCache(this, "mapcache",
                mapView.getModel().displayModel.getTileSize(), 1f,
                this.mapView.getModel().frameBufferModel.getOverdrawFactor());
    }
 
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view's resources; the renderer layer has already been removed in
        // onStop.
        this.mapView.destroyAll();
    }
 
    @Override
    protected void onStart() {
        super.onStart();
        // The centre and zoom 12 are reset on every start, so returning to the screen does not
        // keep the previous position.
        this.mapView.getModel().mapViewPosition.setCenter(new LatLong(56.282752, 43.899274));
        this.mapView.getModel().mapViewPosition.setZoomLevel((byte) 12);
 
        // tile renderer layer using internal render theme
        MapFile mapFile = new MapFile(getMapFile());
        this.renderLayer = new TileRendererLayer(tileCache, mapFile,
         this.mapView.getModel().mapViewPosition, false, true, AndroidGraphicFactory.INSTANCE);
        renderLayer.setXmlRenderTheme(InternalRenderTheme.OSMARENDER);
 
        this.mapView.getLayerManager().getLayers().add(renderLayer);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The next start builds its own layer, so this one is removed and its map file closed.
        this.mapView.getLayerManager().getLayers().remove(this.renderLayer);
        this.renderLayer.onDestroy();
    }
}
