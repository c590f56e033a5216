// Stand-in for MapLibre's Android SDK (a map renderer, not served for this JVM): a loaded style
// that holds the map's sources by id.
package org.maplibre.android.maps;

import java.util.LinkedHashMap;
import java.util.Map;

import org.maplibre.android.style.sources.GeoJsonSource;

public final class Style {
  private final Map<String, GeoJsonSource> sources = new LinkedHashMap<>();

  public interface OnStyleLoaded {
    void onStyleLoaded(Style style);
  }

  public void addSource(GeoJsonSource source) {
    if (sources.containsKey(source.getId())) {
      throw new IllegalStateException("Source " + source.getId() + " already exists");
    }
    sources.put(source.getId(), source);
  }

  public GeoJsonSource getSource(String id) {
    return sources.get(id);
  }

  public boolean removeSource(GeoJsonSource source) {
    return sources.remove(source.getId(), source);
  }
}
