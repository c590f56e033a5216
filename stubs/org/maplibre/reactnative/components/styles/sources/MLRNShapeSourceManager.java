// Stand-in for the MapLibre React Native shape source manager (see MLRNShapeSource).
package org.maplibre.reactnative.components.styles.sources;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

public abstract class MLRNShapeSourceManager extends ViewGroupManager<MLRNShapeSource> {
  public MLRNShapeSourceManager(ReactApplicationContext context) {
  }

  @ReactProp(name = "id")
  public void setId(MLRNShapeSource source, String id) {
    source.setID(id);
  }
}
