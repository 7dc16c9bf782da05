package com.beldario.appid1679.map_module;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.util.PointList;
import com.beldario.appid1679.R;
import com.beldario.appid1679.map_module.easymap.EasyMapActivity;
import com.beldario.appid1679.map_module.marker.MarkerIconHelper;
import com.beldario.appid1679.map_module.model.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

/**
 * Offline map tab: renders <external storage>/mobotex/<name>-gh/<name>.map with mapsforge, with the
 * host's places as markers, my location and a GraphHopper route. The graph (car and foot) lies in
 * <name>-gh/<name>-gh/, the folder RoutingActivity and InfoWindowHelper check for.
 */
public class RoutingMapFragment extends Fragment {
  /** Set by the purchase prompt: centre on the next location fix when the map shows again. */
  public boolean myLocationPending;
  public final List<GHResponse> routeResponses = new ArrayList<GHResponse>();
  public MapView mapView;

  BaseMapActivity activity;
  private TileCache tileCache;
  private TileRendererLayer renderLayer;
  private LocationOverlay locationOverlay;
  private Polyline routeLayer;
  private final List<Layer> markerLayers = new ArrayList<Layer>();
  private boolean downloadStarted;

  private GraphHopper hopper;
  private volatile boolean graphReady;
  private String graphType;
  private GHRequest routeRequest;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Only a type asked for before the first attach loads here; startGraphLoading loads the later ones.
    boolean waiting = this.activity == null && graphType != null;
    this.activity = (BaseMapActivity) activity;
    if (waiting) {
      loadGraph(graphType);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    AndroidGraphicFactory.createInstance(activity.getApplication());
    mapView = new MapView(activity);
    mapView.setClickable(true);
    mapView.setBuiltInZoomControls(true);
    tileCache = AndroidUtil.createTileCache(activity, "mapcache", mapView.getModel().displayModel.getTileSize(), 1f,
        mapView.getModel().frameBufferModel.getOverdrawFactor());
    locationOverlay = new LocationOverlay(activity, mapView.getModel().mapViewPosition,
        AndroidGraphicFactory.convertToBitmap(getResources().getDrawable(R.drawable.map_my_location)));
    mapView.getLayerManager().getLayers().add(locationOverlay);
    showRoute();
    // A frame keeps the fragment visible while the map itself hides until the file is there.
    FrameLayout root = new FrameLayout(activity);
    root.addView(mapView);
    return root;
  }

  @Override
  public void onResume() {
    super.onResume();
    activity.hideFloatingButtons();
    activity.setupSortButton(0);
    activity.setupLocationButton(0);
    if (activity instanceof EasyMapActivity) {
      ((EasyMapActivity) activity).setupExtraButton(View.VISIBLE);
    }
    if (activity.isOfflineMapMissing()) {
      mapView.setVisibility(View.GONE);
      removeRenderLayer();
      startDownload();
    } else {
      refreshMap();
    }
    locationOverlay.setCenterOnNextFix(myLocationPending);
    myLocationPending = false;
  }

  @Override
  public void onPause() {
    super.onPause();
    locationOverlay.stopLocationUpdates();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The markers share their drawables' bitmaps and may still be drawn: taken off, not destroyed.
    removeMarkerLayers();
    mapView.destroyAll();
    mapView = null;
    renderLayer = null;
    routeLayer = null;
  }

  /** Starts the map archive download once while the map is missing; the receiver unzips it and refreshes. */
  public void startDownload() {
    if (!downloadStarted) {
      downloadStarted = true;
      activity.startDownload();
    }
  }

  /**
   * Adds the map file once it exists (centring on the route or the first place, and asking for the
   * purchase: each time the tab shows the map, also right after its download, but not on a resume
   * such as back from buying) and rebuilds the place markers from the host's items.
   */
  public void refreshMap() {
    if (mapView == null) {
      return;
    }
    File file = activity.getOfflineMapFile(activity.getOfflineMapName());
    if (renderLayer == null && file.exists()) {
      renderLayer = new TileRendererLayer(tileCache, new MapFile(file), mapView.getModel().mapViewPosition, false, true,
          AndroidGraphicFactory.INSTANCE);
      renderLayer.setXmlRenderTheme(InternalRenderTheme.OSMARENDER);
      mapView.getLayerManager().getLayers().add(0, renderLayer);
      if (routeResponses.size() > 0) {
        centerOnRoute();
      } else {
        centerOnFirstPoint();
      }
      downloadStarted = false;
      activity.showPurchaseDialog();
    }
    removeMarkerLayers();
    loadMarkerLayers();
    redrawLayers();
  }

  /**
   * Drops the map file's layer, e.g. after Settings deleted the file, so that a new download shows again.
   * It is not destroyed: the LayerManager thread and the render workers may still use it.
   */
  private void removeRenderLayer() {
    if (renderLayer != null) {
      mapView.getLayerManager().getLayers().remove(renderLayer);
      renderLayer = null;
    }
  }

  public void removeMarkerLayers() {
    if (mapView != null) {
      for (Layer layer : markerLayers) {
        mapView.getLayerManager().getLayers().remove(layer);
      }
    }
    markerLayers.clear();
  }

  /** One marker per item with coordinates; a tap opens the info panel. */
  public void loadMarkerLayers() {
    if (mapView == null || activity.mapItems == null) {
      return;
    }
    MarkerIconHelper icons = new MarkerIconHelper(activity);
    for (int i = 0; i < activity.mapItems.size(); i++) {
      final HashMap<String, String> item = activity.mapItems.valueAt(i);
      double latitude = activity.mapListFactory.parseLatitude(item);
      double longitude = activity.mapListFactory.parseLongitude(item);
      if (latitude == 0 && longitude == 0) {
        continue;
      }
      Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(icons.getMarkerDrawable(item));
      Marker marker = new Marker(new LatLong(latitude, longitude), bitmap, 0, -bitmap.getHeight() / 2) {
        @Override
        public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
          if (!contains(layerXY, tapXY)) {
            return false;
          }
          activity.bindMarkerInfo(item, mapView, null);
          return true;
        }
      };
      markerLayers.add(marker);
      mapView.getLayerManager().getLayers().add(marker);
    }
  }

  public void redrawLayers() {
    if (mapView != null) {
      mapView.getLayerManager().redrawLayers();
    }
  }

  private void center(double latitude, double longitude, int zoom) {
    if (mapView != null) {
      mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(new LatLong(latitude, longitude), (byte) zoom));
    }
  }

  /** Centres on the first place, or on the map file's middle when there is none. */
  public void centerOnFirstPoint() {
    if (activity.mapItems != null && activity.mapItems.size() > 0) {
      HashMap<String, String> item = activity.mapItems.valueAt(0);
      center(activity.mapListFactory.parseLatitude(item), activity.mapListFactory.parseLongitude(item), 15);
    } else if (renderLayer != null) {
      LatLong middle = renderLayer.getMapDataStore().boundingBox().getCenterPoint();
      center(middle.latitude, middle.longitude, activity.getBorderZoom() + 2);
    }
  }

  public void centerOnRoute() {
    if (routeLayer != null && routeLayer.getLatLongs().size() > 0) {
      BoundingBox box = new BoundingBox(routeLayer.getLatLongs());
      GeoPoint point = activity.getCenterPoint(box.maxLatitude, box.minLatitude, box.maxLongitude, box.minLongitude);
      center(point.getLatitude(), point.getLongitude(), point.getAltitude());
    }
  }

  public void centerOnMyPosition() {
    Location location = locationOverlay.getLastFix();
    if (location == null) {
      location = activity.locationManager.getCurrentLocation();
    }
    if (location != null) {
      center(location.getLatitude(), location.getLongitude(), 15);
    } else {
      Toast.makeText(activity, R.string.map_my_position_not_found, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Loads the "car" or "foot" graph in the background (once attached); a route asked for meanwhile
   * follows.
   */
  public void startGraphLoading(String type) {
    if (type.equals(graphType)) {
      return;
    }
    graphType = type;
    graphReady = false;
    if (activity != null) {
      loadGraph(type);
    }
  }

  private void loadGraph(final String type) {
    final String name = activity.getOfflineMapName();
    new Thread() {
      @Override
      public void run() {
        String base = Environment.getExternalStorageDirectory() + "/mobotex/" + name;
        GraphHopper loading = new GraphHopper().forMobile();
        boolean loaded = loading.load(base + "-gh/" + name);
        if (type.equals(graphType)) {
          if (loaded) {
            hopper = loading;
            graphReady = true;
            calcRoute();
          } else {
            // Missing graph: the next request tries again (e.g. after the map download).
            graphType = null;
          }
        }
      }
    }.start();
  }

  public boolean isGraphReady() {
    return graphReady;
  }

  /** Routes between the points once the graph is ready, then draws the route and centres on it. */
  public synchronized void reloadRoute(double fromLat, double fromLon, double toLat, double toLon) {
    routeRequest = new GHRequest(fromLat, fromLon, toLat, toLon).setAlgorithm("dijkstrabi");
    if (graphReady) {
      calcRoute();
    }
  }

  private synchronized void calcRoute() {
    if (routeRequest == null) {
      return;
    }
    final GHResponse response = hopper.route(routeRequest.setVehicle(graphType));
    routeRequest = null;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        routeResponses.clear();
        if (!response.hasErrors()) {
          routeResponses.add(response);
        }
        showRoute();
        centerOnRoute();
      }
    });
  }

  private void showRoute() {
    if (mapView == null) {
      return;
    }
    if (routeLayer != null) {
      mapView.getLayerManager().getLayers().remove(routeLayer);
      routeLayer = null;
    }
    if (routeResponses.size() > 0) {
      Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
      paint.setStyle(Style.STROKE);
      paint.setColor(AndroidGraphicFactory.INSTANCE.createColor(200, 0, 0xCC, 0x33));
      paint.setStrokeWidth(8);
      routeLayer = new Polyline(paint, AndroidGraphicFactory.INSTANCE);
      PointList points = routeResponses.get(0).getPoints();
      for (int i = 0; i < points.getSize(); i++) {
        routeLayer.getLatLongs().add(new LatLong(points.getLatitude(i), points.getLongitude(i)));
      }
      mapView.getLayerManager().getLayers().add(routeLayer);
    }
  }
}
