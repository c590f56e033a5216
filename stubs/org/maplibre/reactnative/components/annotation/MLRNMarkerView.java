// Stand-in for the MapLibre React Native marker view (it stands on MapLibre's renderer, not
// served for this JVM): a view at a coordinate that addToMap puts on the map view.
package org.maplibre.reactnative.components.annotation;

import android.content.Context;
import android.widget.FrameLayout;

import org.maplibre.geojson.Point;
import org.maplibre.reactnative.components.mapview.MLRNMapView;

public class MLRNMarkerView extends FrameLayout {
  private Point coordinate;

  public MLRNMarkerView(Context context, MLRNMarkerViewManager manager) {
    super(context);
  }

  public void setCoordinate(Point point) {
    coordinate = point;
  }

  public Point getCoordinate() {
    return coordinate;
  }

  public void addToMap(MLRNMapView mapView) {
    mapView.addView(this);
  }

  public void removeFromMap(MLRNMapView mapView) {
    mapView.removeView(this);
  }
}
