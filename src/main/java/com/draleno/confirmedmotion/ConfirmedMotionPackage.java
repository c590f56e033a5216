/*
 * Registers two React Native view managers built on MapLibre's marker view and shape source
 * managers. Each view owns a ConfirmedMotionController fed by a "motion" string prop. The marker
 * moves its coordinate to each rendered sample. The source rebuilds a GeoJSON collection holding
 * the remaining route line and a point carrying the bearing. Each view binds its controller only
 * after the map (marker) or style (source) is ready, uses an epoch counter to ignore callbacks
 * from superseded add calls, and disposes its controller when React drops the view.
 */
package com.draleno.confirmedmotion;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.Point;
import org.maplibre.reactnative.components.annotation.MLRNMarkerView;
import org.maplibre.reactnative.components.annotation.MLRNMarkerViewManager;
import org.maplibre.reactnative.components.mapview.MLRNMapView;
import org.maplibre.reactnative.components.styles.sources.MLRNShapeSource;
import org.maplibre.reactnative.components.styles.sources.MLRNShapeSourceManager;

public final class ConfirmedMotionPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(
    ReactApplicationContext reactContext
  ) {
    // Only view managers are exposed; no native modules.
    return Collections.emptyList();
  }

  @Override
  public List<ViewManager> createViewManagers(
    ReactApplicationContext reactContext
  ) {
    return Arrays.asList(
      new MarkerManager(reactContext),
      new SourceManager(reactContext)
    );
  }

  public static final class MarkerManager
    extends MLRNMarkerViewManager {
    public MarkerManager(ReactApplicationContext context) {
      super(context);
    }

    @Override
    public String getName() {
      // The component name under which React registers this manager.
      return "GamnConfirmedMotionMarker";
    }

    @Override
    protected MLRNMarkerView createViewInstance(
      ThemedReactContext context
    ) {
      return new Marker(context, this);
    }

    /**
     * Passes the raw JSON to the controller, which drops stale sequences and malformed input.
     */
    @ReactProp(name = "motion")
    public void setMotion(
      MLRNMarkerView view,
      String motion
    ) {
      ((Marker) view).controller.apply(motion);
    }

    /**
     * Disposes first, so the controller unbinds and the view leaves the map before the base class
     * drops it.
     */
    @Override
    public void onDropViewInstance(MLRNMarkerView view) {
      ((Marker) view).dispose();
      super.onDropViewInstance(view);
    }
  }

  public static final class SourceManager
    extends MLRNShapeSourceManager {
    public SourceManager(ReactApplicationContext context) {
      super(context);
    }

    @Override
    public String getName() {
      return "GamnConfirmedMotionSource";
    }

    @Override
    protected MLRNShapeSource createViewInstance(
      ThemedReactContext context
    ) {
      return new Source(context, this);
    }

    @ReactProp(name = "motion")
    public void setMotion(
      MLRNShapeSource source,
      String motion
    ) {
      ((Source) source).controller.apply(motion);
    }

    @Override
    public void onDropViewInstance(
      MLRNShapeSource source
    ) {
      ((Source) source).dispose();
      super.onDropViewInstance(source);
    }
  }

  /**
   * Starts at 0,0 until the first sample renders; the host ignores bearing.
   */
  static final class Marker extends MLRNMarkerView {
    final ConfirmedMotionController controller;
    private MLRNMapView owner;
    /**
     * Incremented by every add and remove, so a pending map callback can tell whether it is
     * outdated.
     */
    private int epoch;
    private boolean attached;

    Marker(ThemedReactContext context, MarkerManager manager) {
      super(context, manager);
      this.setCoordinate(Point.fromLngLat(0d, 0d));
      controller =
        new ConfirmedMotionController(
          context,
          (next, bearing) -> setCoordinate(
            Point.fromLngLat(
              next.longitude(),
              next.latitude()
            )
          )
        );
    }

    @Override
    public void addToMap(MLRNMapView mapView) {
      owner = mapView;
      // The async callback does nothing if another add or remove has happened, the owner changed,
      // or the map was destroyed.
      final int generation = ++epoch;
      mapView.getMapAsync(map -> {
        if (
          owner != mapView ||
          generation != epoch ||
          mapView.isDestroyed()
        ) {
          return;
        }
        // attached records that the base addToMap ran, so removeFromMap undoes only what was done.
        controller.bind(mapView);
        super.addToMap(mapView);
        attached = true;
      });
    }

    @Override
    public void removeFromMap(MLRNMapView mapView) {
      // Invalidates any pending getMapAsync callback.
      ++epoch;
      owner = null;
      controller.unbind();
      if (attached) {
        super.removeFromMap(mapView);
        attached = false;
      }
    }

    /**
     * Leaves the current map before disposing the controller.
     */
    void dispose() {
      final MLRNMapView currentMap = owner;
      if (currentMap != null) {
        removeFromMap(currentMap);
      }
      controller.dispose();
    }
  }

  static final class Source extends MLRNShapeSource {
    final ConfirmedMotionController controller;
    private MLRNMapView owner;
    private int epoch;
    private boolean attached;
    /**
     * Latest rendered collection, empty until the first render; makeSource builds from it so a
     * later source starts at the last sample.
     */
    private FeatureCollection snapshot =
      FeatureCollection.fromFeatures(
        new ArrayList<>()
      );

    Source(ThemedReactContext context, SourceManager manager) {
      super(context, manager);
      controller =
        new ConfirmedMotionController(
          context,
          this::render
        );
    }

    /**
     * Draws the part of the route left after the current progress, with each pair as longitude
     * then latitude, plus a marker point carrying the bearing.
     */
    private void render(
      ConfirmedMotionTimeline timeline,
      double bearing
    ) {
      final ArrayList<Feature> features = new ArrayList<>();
      final ConfirmedMotionTimeline.Route route =
        timeline.route();
      if (route != null) {
        final ArrayList<Point> points = new ArrayList<>();
        for (
          double[] point : route.remaining(timeline.progress())
        ) {
          points.add(
            Point.fromLngLat(point[0], point[1])
          );
        }
        final Feature line =
          Feature.fromGeometry(
            LineString.fromLngLats(points)
          );
        line.addStringProperty("kind", "route");
        features.add(line);
      }

      final Feature point =
        Feature.fromGeometry(
          Point.fromLngLat(
            timeline.longitude(),
            timeline.latitude()
          )
        );
      point.addStringProperty("kind", "marker");
      point.addNumberProperty("bearing", bearing);
      features.add(point);

      snapshot =
        FeatureCollection.fromFeatures(
          features
        );
      // Updates the live source only when it and its map exist; otherwise the snapshot waits for
      // makeSource.
      if (
        mSource != null &&
        mMapView != null &&
        !mMapView.isDestroyed()
      ) {
        mSource.setGeoJson(snapshot);
      }
    }

    @Override
    public GeoJsonSource makeSource() {
      return new GeoJsonSource(
        getID(),
        snapshot
      );
    }

    @Override
    public void addToMap(MLRNMapView mapView) {
      owner = mapView;
      final int generation = ++epoch;
      // Waits for the map's style instead of the map, so binding and adding the source happen only
      // once a style is loaded.
      mapView.getMapboxMap().getStyle(style -> {
        if (
          owner != mapView ||
          generation != epoch ||
          mapView.isDestroyed()
        ) {
          return;
        }
        controller.bind(mapView);
        super.addToMap(mapView);
        attached = true;
      });
    }

    @Override
    public void removeFromMap(MLRNMapView mapView) {
      // Invalidates any pending getStyle callback.
      ++epoch;
      owner = null;
      controller.unbind();
      if (attached) {
        super.removeFromMap(mapView);
        attached = false;
      }
    }

    /**
     * Same teardown order as Marker.dispose.
     */
    void dispose() {
      final MLRNMapView currentMap = owner;
      if (currentMap != null) {
        removeFromMap(currentMap);
      }
      controller.dispose();
    }
  }
}
