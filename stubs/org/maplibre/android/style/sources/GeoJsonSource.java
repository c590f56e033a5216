// Stand-in for MapLibre's Android SDK (a map renderer, not served for this JVM): a GeoJSON source
// that keeps the features last set.
package org.maplibre.android.style.sources;

import org.maplibre.geojson.FeatureCollection;

public final class GeoJsonSource {
  private final String id;
  private FeatureCollection features;

  public GeoJsonSource(String id, FeatureCollection features) {
    this.id = id;
    this.features = features;
  }

  public String getId() {
    return id;
  }

  public void setGeoJson(FeatureCollection features) {
    this.features = features;
  }

  public FeatureCollection getFeatureCollection() {
    return features;
  }
}
