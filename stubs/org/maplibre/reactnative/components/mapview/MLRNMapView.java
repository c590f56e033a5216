// Stand-in for the MapLibre React Native map view (it stands on MapLibre's renderer, not served
// for this JVM): a view that holds one MapLibreMap, ready at once, until the host destroys it.
package org.maplibre.reactnative.components.mapview;

import android.content.Context;
import android.widget.FrameLayout;

import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.OnMapReadyCallback;

public class MLRNMapView extends FrameLayout {
  private final MapLibreMap map = new MapLibreMap();
  private boolean destroyed;

  public MLRNMapView(Context context) {
    super(context);
  }

  public void getMapAsync(OnMapReadyCallback callback) {
    if (!destroyed) {
      callback.onMapReady(map);
    }
  }

  public MapLibreMap getMapboxMap() {
    return map;
  }

  public boolean isDestroyed() {
    return destroyed;
  }

  /** What the host does when the map view goes away. */
  public void onDestroy() {
    destroyed = true;
    removeAllViews();
  }
}
