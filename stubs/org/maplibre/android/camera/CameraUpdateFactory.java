// Stand-in for MapLibre's Android SDK (a map renderer, not served for this JVM).
package org.maplibre.android.camera;

public final class CameraUpdateFactory {
  private CameraUpdateFactory() {}

  public static CameraUpdate newCameraPosition(CameraPosition position) {
    return new CameraUpdate(position);
  }
}
