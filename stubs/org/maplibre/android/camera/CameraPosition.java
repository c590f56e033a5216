// Stand-in for MapLibre's Android SDK (a map renderer, not served for this JVM): a camera position.
package org.maplibre.android.camera;

import java.util.Arrays;

import org.maplibre.android.geometry.LatLng;

/**
 * This stub defines no equals or hashCode, so positions with equal fields compare unequal, unlike
 * MapLibre's CameraPosition, which compares them field by field.
 */
public final class CameraPosition {
  public final LatLng target;
  public final double zoom;
  public final double tilt;
  public final double bearing;
  /** Left, top, right, bottom, in pixels. */
  public final double[] padding;

  public CameraPosition(LatLng target, double zoom, double tilt, double bearing, double[] padding) {
    this.target = target;
    this.zoom = zoom;
    this.tilt = tilt;
    this.bearing = bearing;
    this.padding = padding;
  }

  @Override
  public String toString() {
    return "Target: " + target + ", Zoom:" + zoom + ", Bearing:" + bearing + ", Tilt:" + tilt
      + ", Padding:" + Arrays.toString(padding);
  }

  public static final class Builder {
    private LatLng target;
    private double zoom;
    private double tilt;
    private double bearing;
    private double[] padding;

    public Builder(CameraPosition previous) {
      target = previous.target;
      zoom = previous.zoom;
      tilt = previous.tilt;
      bearing = previous.bearing;
      padding = previous.padding;
    }

    public Builder target(LatLng value) {
      target = value;
      return this;
    }

    public Builder zoom(double value) {
      zoom = value;
      return this;
    }

    public Builder tilt(double value) {
      tilt = value;
      return this;
    }

    public Builder bearing(double value) {
      bearing = value;
      return this;
    }

    public Builder padding(double left, double top, double right, double bottom) {
      padding = new double[] {left, top, right, bottom};
      return this;
    }

    public CameraPosition build() {
      return new CameraPosition(target, zoom, tilt, bearing, padding);
    }
  }
}
