// Stand-in for MapLibre's Android SDK (a map renderer, not served for this JVM).
package org.maplibre.android.maps;

public interface OnMapReadyCallback {
  void onMapReady(MapLibreMap map);
}
