/*
 * Checks the confirmed-motion package's two view managers against a map view under Robolectric.
 * Each test creates markers or shape sources through the managers and attaches them to one
 * MLRNMapView. It then sends JSON motion commands through setMotion and advances the paused main
 * looper to deliver frames. Finally it reads back marker coordinates, published style features and
 * the camera position. All commands share one three-point route, so progress in metres fixes where
 * a marker should be.
 */
package com.draleno.confirmedmotion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.Point;
import org.maplibre.reactnative.components.annotation.MLRNMarkerView;
import org.maplibre.reactnative.components.mapview.MLRNMapView;
import org.maplibre.reactnative.components.styles.sources.MLRNShapeSource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class ConfirmedMotionPackageTest {
  /**
   * Longitude then latitude: 0.01 degrees north (about 1112 m), then 0.02 degrees east, so
   * progress 556 m lands at 52.525 and 1112 m on the corner 13.40, 52.53.
   */
  private static final String ROUTE = "[[13.40, 52.52], [13.40, 52.53], [13.42, 52.53]]";
  private final ReactApplicationContext context =
    new ReactApplicationContext(RuntimeEnvironment.getApplication());
  private final ThemedReactContext themed = new ThemedReactContext(context, context);
  /**
   * These initialisers run per test, since JUnit makes a new instance for each test method, so
   * each test gets fresh managers and a fresh map view.
   */
  private final List<ViewManager> managers = new ConfirmedMotionPackage().createViewManagers(context);
  private final ConfirmedMotionPackage.MarkerManager markers = (ConfirmedMotionPackage.MarkerManager) managers.get(0);
  private final ConfirmedMotionPackage.SourceManager sources = (ConfirmedMotionPackage.SourceManager) managers.get(1);
  private final MLRNMapView mapView = new MLRNMapView(themed);

  @Before
  public void pauseFrames() {
    // Frames come from the clock that the test advances, as a device's come from its display.
    ShadowChoreographer.setPaused(true);
  }

  @Test
  public void registersTheMarkerAndSourceViewsAndNoModules() {
    assertEquals(2, managers.size());
    assertEquals("GamnConfirmedMotionMarker", managers.get(0).getName());
    assertEquals("GamnConfirmedMotionSource", managers.get(1).getName());
    assertTrue(new ConfirmedMotionPackage().createNativeModules(context).isEmpty());
  }

  /**
   * A new identity snaps to its fix at once; the second fix, 1000 ms later, moves over that gap:
   * after 300 ms the latitude is between 52.52 and 52.525, after 1300 ms at 52.525, 556 m along.
   */
  @Test
  public void markerSnapsToANewIdentityThenAnimatesLaterFixes() {
    MLRNMarkerView marker = marker();
    markers.setMotion(marker, command(1, "a", 1_000, 0, ""));
    assertAt(13.40, 52.52, marker);
    markers.setMotion(marker, command(2, "a", 2_000, 556, ""));
    frames(300);
    double moving = marker.getCoordinate().latitude();
    assertTrue(moving > 52.52 && moving < 52.525);
    frames(1_000);
    assertAt(13.40, 52.525, marker);

    // Sequence 1 is older than the 2 already taken, so this command is dropped and the marker
    // stays.
    markers.setMotion(marker, command(1, "a", 3_000, 1_112, ""));
    frames(1_000);
    assertAt(13.40, 52.525, marker);

    markers.setMotion(marker, command(3, "a", 3_000, 1_112, ""));
    frames(300);
    Point stopped = marker.getCoordinate();
    // An inactive command freezes the marker mid-animation; the next active one carries no
    // coordinate or route, so nothing moves.
    markers.setMotion(marker, "{\"sequence\": 4, \"identityKey\": \"a\", \"active\": false}");
    frames(1_000);
    assertEquals(stopped, marker.getCoordinate());
    markers.setMotion(marker, "{\"sequence\": 5, \"identityKey\": \"a\", \"active\": true}");
    frames(1_000);
    assertEquals(stopped, marker.getCoordinate());
  }

  @Test
  public void sourcePublishesTheRouteAheadAndTheMarker() {
    MLRNShapeSource source = source("motion");
    source.addToMap(mapView);
    String bearing = ", \"bearing\": 90";
    // Progress 1112 m puts the marker on the corner, so the route ahead runs from 13.40, 52.53 to
    // the end 13.42, 52.53, and the marker feature carries the command's bearing of 90.
    sources.setMotion(source, command(1, "a", 1_000, 1_112, bearing));
    assertFeatures(source.getID(), 13.40, 52.53, 90);

    MLRNShapeSource later = source("later");
    // Motion set before addToMap is still published once the source joins the map.
    sources.setMotion(later, command(1, "a", 1_000, 1_112, bearing));
    later.addToMap(mapView);
    assertFeatures("later", 13.40, 52.53, 90);
  }

  /**
   * The xhdpi qualifier sets display density 2, which the padding check below multiplies by.
   */
  @Test
  @Config(qualifiers = "xhdpi", fontScale = 1.5f)
  public void cameraFollowsOneMarkerUntilTheUserMovesTheMap() {
    String camera = ", \"camera\": {\"enabled\": true, \"generation\": \"g1\", \"heading\": 90,"
      + " \"pitch\": 45, \"zoom\": 16, \"padding\": [10, 20, 30, 40]}";
    MLRNMarkerView first = marker();
    // The first command moves the camera at once, with no frames, to the fix with the given
    // heading, pitch and zoom.
    markers.setMotion(first, command(1, "a", 1_000, 0, camera));
    CameraPosition position = mapView.getMapboxMap().getCameraPosition();
    assertCamera(13.40, 52.52, position);
    assertEquals(90, position.bearing, 1e-9);
    assertEquals(45, position.tilt, 1e-9);
    assertEquals(16, position.zoom, 1e-9);
    // [top, right, bottom, left] at density 2, as left, top, right, bottom; the font scale is no factor.
    assertArrayEquals(new double[] {80, 20, 40, 60}, position.padding, 1e-9);

    MLRNMarkerView second = marker();
    // A second marker on the corner leaves the camera on the first, so only one marker drives it.
    markers.setMotion(second, command(1, "b", 1_000, 1_112, camera));
    assertCamera(13.40, 52.52, mapView.getMapboxMap().getCameraPosition());
    markers.onDropViewInstance(second);

    // A gesture move stops following for generation g1: the marker keeps moving but the camera
    // stays at 10, 10 even after 2000 ms of frames.
    mapView.getMapboxMap().panByGesture(new LatLng(10, 10));
    markers.setMotion(first, command(2, "a", 2_000, 1_112, camera));
    frames(2_000);
    assertCamera(10, 10, mapView.getMapboxMap().getCameraPosition());
    // A new generation resumes following and moves the camera to the marker's spot at once.
    markers.setMotion(first, command(3, "a", 3_000, 1_112, camera.replace("g1", "g2")));
    assertCamera(13.40, 52.53, mapView.getMapboxMap().getCameraPosition());
  }

  @Test
  public void pauseStopsMotionResumeSnapsDropAndDestroyUnbind() {
    String camera = ", \"camera\": {\"enabled\": true, \"generation\": \"g1\"}";
    MLRNMarkerView marker = marker();
    markers.setMotion(marker, command(1, "a", 1_000, 0, camera));
    // Progress 0 to 1112 m over a 2000 ms capture gap, so 300 ms of frames leaves the marker
    // mid-route.
    markers.setMotion(marker, command(2, "a", 3_000, 1_112, camera));
    frames(300);
    // Host pause stops the frames; the camera stays on the marker's paused spot.
    context.onHostPause();
    Point paused = marker.getCoordinate();
    frames(3_000);
    assertEquals(paused, marker.getCoordinate());
    assertCamera(paused.longitude(), paused.latitude(), mapView.getMapboxMap().getCameraPosition());

    // Resume skips the rest of the animation and snaps marker and camera to the target.
    context.onHostResume(null);
    assertAt(13.40, 52.53, marker);
    assertCamera(13.40, 52.53, mapView.getMapboxMap().getCameraPosition());

    // A dropped marker leaves the map view and ignores later commands, and the camera stays put
    // too.
    markers.onDropViewInstance(marker);
    assertEquals(-1, mapView.indexOfChild(marker));
    markers.setMotion(marker, command(3, "a", 4_000, 0, camera));
    frames(1_000);
    assertAt(13.40, 52.53, marker);
    assertCamera(13.40, 52.53, mapView.getMapboxMap().getCameraPosition());

    MLRNMarkerView other = marker();
    // After host destroy a new command does nothing, leaving the marker at its initial 0, 0.
    context.onHostDestroy();
    markers.setMotion(other, command(1, "b", 5_000, 0, ""));
    assertAt(0, 0, other);
  }

  private MLRNMarkerView marker() {
    // Each marker is attached at once, and the check confirms it became a child of the map view.
    MLRNMarkerView marker = markers.createView(1, themed, null, null, null);
    marker.addToMap(mapView);
    assertNotEquals(-1, mapView.indexOfChild(marker));
    return marker;
  }

  private MLRNShapeSource source(String id) {
    // Unlike marker(), a source is not attached here, so tests choose when addToMap runs.
    MLRNShapeSource source = sources.createView(2, themed, null, null, null);
    sources.setId(source, id);
    return source;
  }

  /**
   * The fix coordinate is always 13.40, 52.52; the position comes from progress along ROUTE. extra
   * is raw JSON appended inside the object, so it must begin with a comma.
   */
  private static String command(long sequence, String identity, double captureMs, double progress, String extra) {
    return "{\"sequence\": " + sequence + ", \"identityKey\": \"" + identity + "\", \"active\": true,"
      + " \"coordinate\": [13.40, 52.52], \"captureMs\": " + captureMs + ", \"route\": " + ROUTE
      + ", \"progressMeters\": " + progress + extra + "}";
  }

  private static void frames(long millis) {
    // With frames paused, idling the main looper for a span delivers that span's frames.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  private static void assertAt(double longitude, double latitude, MLRNMarkerView marker) {
    // 1e-5 degrees is about 1.1 m of latitude.
    assertEquals(longitude, marker.getCoordinate().longitude(), 1e-5);
    assertEquals(latitude, marker.getCoordinate().latitude(), 1e-5);
  }

  private static void assertCamera(double longitude, double latitude, CameraPosition position) {
    assertEquals(longitude, position.target.getLongitude(), 1e-5);
    assertEquals(latitude, position.target.getLatitude(), 1e-5);
  }

  private void assertFeatures(String id, double longitude, double latitude, double bearing) {
    // The MapLibreMap here calls the style callback at once, so these assertions run before
    // getStyle returns.
    mapView.getMapboxMap().getStyle(style -> {
      List<Feature> features = style.getSource(id).getFeatureCollection().features();
      assertEquals("route", features.get(0).getStringProperty("kind"));
      List<Point> ahead = ((LineString) features.get(0).geometry()).coordinates();
      // The route feature holds only what lies ahead: its first point is the marker's spot and its
      // last is the route's end.
      assertEquals(2, ahead.size());
      assertEquals(latitude, ahead.get(0).latitude(), 1e-5);
      assertEquals(13.42, ahead.get(1).longitude(), 1e-9);
      assertEquals("marker", features.get(1).getStringProperty("kind"));
      Point marker = (Point) features.get(1).geometry();
      assertEquals(longitude, marker.longitude(), 1e-5);
      assertEquals(latitude, marker.latitude(), 1e-5);
      assertEquals(bearing, features.get(1).getNumberProperty("bearing").doubleValue(), 1e-9);
    });
  }
}
