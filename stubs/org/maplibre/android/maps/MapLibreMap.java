// Stand-in for MapLibre's Android SDK (a map renderer, not served for this JVM): the map keeps
// one camera position and one loaded style; nothing is drawn.
package org.maplibre.android.maps;

import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;

public final class MapLibreMap {
  private final List<OnCameraMoveStartedListener> cameraMoveStarted = new ArrayList<>();
  private final Style style = new Style();
  private CameraPosition camera =
    new CameraPosition(new LatLng(0d, 0d), 0d, 0d, 0d, new double[] {0d, 0d, 0d, 0d});

  public interface OnCameraMoveStartedListener {
    int REASON_API_GESTURE = 1;
    int REASON_DEVELOPER_ANIMATION = 3;

    void onCameraMoveStarted(int reason);
  }

  public CameraPosition getCameraPosition() {
    return camera;
  }

  public void moveCamera(CameraUpdate update) {
    notifyCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    camera = update.getCameraPosition();
  }

  /** What the host does when a user pans the map to a new centre. */
  public void panByGesture(LatLng target) {
    notifyCameraMoveStarted(OnCameraMoveStartedListener.REASON_API_GESTURE);
    camera = new CameraPosition.Builder(camera).target(target).build();
  }

  public void addOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
    cameraMoveStarted.add(listener);
  }

  public void removeOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
    cameraMoveStarted.remove(listener);
  }

  public void getStyle(Style.OnStyleLoaded callback) {
    callback.onStyleLoaded(style);
  }

  private void notifyCameraMoveStarted(int reason) {
    for (OnCameraMoveStartedListener listener : new ArrayList<>(cameraMoveStarted)) {
      listener.onCameraMoveStarted(reason);
    }
  }
}
