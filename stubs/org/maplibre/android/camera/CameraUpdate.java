// Stand-in for MapLibre's Android SDK (a map renderer, not served for this JVM): a camera move.
package org.maplibre.android.camera;

public final class CameraUpdate {
  private final CameraPosition position;

  CameraUpdate(CameraPosition position) {
    this.position = position;
  }

  public CameraPosition getCameraPosition() {
    return position;
  }
}
