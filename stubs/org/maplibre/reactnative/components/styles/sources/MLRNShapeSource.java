// Stand-in for the MapLibre React Native shape source (it stands on MapLibre's renderer, not
// served for this JVM): addToMap adds the source that makeSource builds to the map's style.
package org.maplibre.reactnative.components.styles.sources;

import android.content.Context;
import android.widget.FrameLayout;

import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.reactnative.components.mapview.MLRNMapView;

public abstract class MLRNShapeSource extends FrameLayout {
  protected GeoJsonSource mSource;
  protected MLRNMapView mMapView;
  private String id;

  public MLRNShapeSource(Context context, MLRNShapeSourceManager manager) {
    super(context);
  }

  public void setID(String id) {
    this.id = id;
  }

  public String getID() {
    return id;
  }

  public abstract GeoJsonSource makeSource();

  public void addToMap(MLRNMapView mapView) {
    mMapView = mapView;
    mSource = makeSource();
    mapView.getMapboxMap().getStyle(style -> style.addSource(mSource));
  }

  public void removeFromMap(MLRNMapView mapView) {
    if (mSource != null && !mapView.isDestroyed()) {
      final GeoJsonSource source = mSource;
      mapView.getMapboxMap().getStyle(style -> style.removeSource(source));
    }
    mSource = null;
    mMapView = null;
  }
}
