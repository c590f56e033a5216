/*
 * Runs the offline-routing module and the confirmed-motion view managers together in one
 * Robolectric test, printing what JavaScript would receive. It first writes a one-entry tar under
 * the app's map-packs/DE folder. It installs that tar, checks readiness and asks for routes in two
 * modes, printing each resolved value or rejection code through call. It then pauses frames,
 * creates a marker and a shape source through the package's managers, and attaches both to one map
 * view. Next it feeds three JSON motion commands, advancing the main looper after each. After each
 * step it prints the marker, the published features and the camera.
 */
package com.draleno.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draleno.confirmedmotion.ConfirmedMotionPackage;
import com.draleno.offlinerouting.GamnOfflineRoutingModule;
import com.draleno.offlinerouting.GamnOfflineRoutingPackage;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.reactnative.components.annotation.MLRNMarkerView;
import org.maplibre.reactnative.components.mapview.MLRNMapView;
import org.maplibre.reactnative.components.styles.sources.MLRNShapeSource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Plays React Native's part for both packages on this JVM: JavaScript's calls to the routing
 * module, and the marker and source views on a (stand-in) map. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
  private final ReactApplicationContext context =
    new ReactApplicationContext(RuntimeEnvironment.getApplication());

  @Test
  public void run() throws Exception {
    GamnOfflineRoutingModule routing =
      (GamnOfflineRoutingModule) new GamnOfflineRoutingPackage().createNativeModules(context).get(0);
    // GamnOfflineRoutingTest shows a tar outside map-packs is rejected and readiness follows the
    // country folder, so the graph goes under map-packs/DE.
    File graph = new File(context.getFilesDir(), "map-packs/DE/routing_graph_berlin.tar");
    graph.getParentFile().mkdirs();
    // A minimal ustar archive: one 512-byte header, one 512-byte data block for the 64-byte entry,
    // and two zero blocks that end it, 2048 bytes in all.
    byte[] tar = new byte[2048];
    // Entry name at offset 0; 19 is the byte length of this ASCII name.
    System.arraycopy("tiles/2/000/000.gph".getBytes(), 0, tar, 0, 19);
    // Size field at offset 124: 64 written as eleven octal digits, 00000000100.
    System.arraycopy(String.format("%011o", 64).getBytes(), 0, tar, 124, 11);
    // Type flag at offset 156: '0' marks a regular file.
    tar[156] = '0';
    try (FileOutputStream out = new FileOutputStream(graph)) {
      out.write(tar);
    }
    // installGraphFromTar takes a file URI; GamnOfflineRoutingTest expects a content URI to be
    // rejected.
    String uri = "file://" + graph.getPath();
    System.out.println("installGraphFromTar: " + call(p -> routing.installGraphFromTar(uri, "2026-12", p)));
    System.out.println("isReadyForCountry(DE): " + call(p -> routing.isReadyForCountry("DE", p)));
    JavaOnlyArray points = new JavaOnlyArray();
    // Each pair is latitude then longitude, pushed as a map with lat and lon keys.
    for (double[] point : new double[][] {{52.5200, 13.4050}, {52.5163, 13.3777}, {52.5096, 13.3759}}) {
      points.pushMap(JavaOnlyMap.of("lat", point[0], "lon", point[1]));
    }
    System.out.println("computeRouteWithOptions: " + call(p -> routing.computeRouteWithOptions("DE", points, "auto", "en-US", p)));
    // GamnOfflineRoutingTest expects the bike mode to be rejected with offline_route_unavailable,
    // so this prints that rejection.
    System.out.println("computeRouteWithOptions(bike): " + call(p -> routing.computeRouteWithOptions("DE", points, "bike", "en-US", p)));
    // After invalidate every module call rejects with offline_routing_closed, so the routing part
    // ends here.
    routing.invalidate();

    // With frames paused, animation only advances when the main looper is idled below.
    ShadowChoreographer.setPaused(true);
    ThemedReactContext themed = new ThemedReactContext(context, context);
    List<ViewManager> managers = new ConfirmedMotionPackage().createViewManagers(context);
    // The package returns the marker manager first and the source manager second.
    ConfirmedMotionPackage.MarkerManager markers = (ConfirmedMotionPackage.MarkerManager) managers.get(0);
    ConfirmedMotionPackage.SourceManager sources = (ConfirmedMotionPackage.SourceManager) managers.get(1);
    MLRNMapView mapView = new MLRNMapView(themed);
    MLRNMarkerView marker = markers.createView(1, themed, null, null, null);
    MLRNShapeSource source = sources.createView(2, themed, null, null, null);
    // This id names the style source that the print below reads back.
    sources.setId(source, "confirmed-motion");
    marker.addToMap(mapView);
    source.addToMap(mapView);
    // Route and fixes are longitude then latitude, the reverse of the routing points; each fix's
    // third value is its progress in metres along the route.
    String route = "[[13.4050, 52.5200], [13.3777, 52.5163], [13.3759, 52.5096]]";
    double[][] fixes = {{13.4050, 52.5200, 0}, {13.3960, 52.5188, 620}, {13.3777, 52.5163, 1870}};
    for (int i = 0; i < fixes.length; i++) {
      // Sequence rises by one and the identity stays trip-1, so each fix is accepted and animated
      // from the last; captures are 1000 ms apart and the camera generation stays follow-1, so the
      // camera keeps following.
      String motion = "{\"sequence\": " + (i + 1) + ", \"identityKey\": \"trip-1\", \"active\": true,"
        + " \"coordinate\": [" + fixes[i][0] + ", " + fixes[i][1] + "], \"captureMs\": " + (1_000 + i * 1_000)
        + ", \"route\": " + route + ", \"progressMeters\": " + fixes[i][2] + ", \"bearing\": 260,"
        + " \"camera\": {\"enabled\": true, \"generation\": \"follow-1\", \"zoom\": 16, \"pitch\": 45,"
        + " \"heading\": 260, \"padding\": [0, 0, 120, 0]}}";
      markers.setMotion(marker, motion);
      sources.setMotion(source, motion);
      // Idling 1000 ms, the same as the gap between captures, lets each animation reach its target
      // before the prints.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_000));
      System.out.println("command " + (i + 1) + ": marker " + marker.getCoordinate().toJson());
      // The style callback runs at once here, printing the route-ahead and marker features that
      // the source published.
      mapView.getMapboxMap().getStyle(style ->
        System.out.println("  source " + style.getSource("confirmed-motion").getFeatureCollection().toJson()));
      System.out.println("  camera " + mapView.getMapboxMap().getCameraPosition());
    }
  }

  /** Resolves one bridge call as JavaScript would see it: the value, or the rejection's code. */
  private static Object call(Consumer<PromiseImpl> bridgeCall) throws Exception {
    // Completes with the resolved value or, through the reject override, a text naming the
    // rejection code, so get returns either instead of throwing.
    CompletableFuture<Object> result = new CompletableFuture<>();
    // args[0] is the single value the module resolved with.
    bridgeCall.accept(new PromiseImpl(args -> result.complete(args[0]), null) {
      @Override
      public void reject(String code, String message, Throwable error, WritableMap data) {
        result.complete("rejected " + code);
      }
    });
    // Blocks with no time limit until the call resolves or rejects.
    return result.get();
  }
}
