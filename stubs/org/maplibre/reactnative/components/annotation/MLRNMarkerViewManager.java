// Stand-in for the MapLibre React Native marker view manager (see MLRNMarkerView).
package org.maplibre.reactnative.components.annotation;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewGroupManager;

public abstract class MLRNMarkerViewManager extends ViewGroupManager<MLRNMarkerView> {
  public MLRNMarkerViewManager(ReactApplicationContext context) {
  }
}
