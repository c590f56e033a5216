/*
 * Exercises the offline-routing package and its module under Robolectric through the promise calls
 * that JavaScript makes. Each test writes a small one-entry tar into the app's files directory and
 * installs it with installGraphFromTar. It then checks isReadyForCountry and
 * computeRouteWithOptions, reading the resolved value or the rejection code through call. The
 * tests cover install rules, persistence across new module instances, invalidation, changes to the
 * installed file, and rejection of bad routing options.
 */
package com.draleno.offlinerouting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamnOfflineRoutingTest {
  private final ReactApplicationContext context =
    new ReactApplicationContext(RuntimeEnvironment.getApplication());
  /**
   * Each module() call asks this package for a new module, which lets tests see what survives a
   * new instance.
   */
  private final GamnOfflineRoutingPackage routingPackage = new GamnOfflineRoutingPackage();
  /**
   * Latitude, longitude pairs: 0.01 degrees north, then 0.02 degrees east; the leg lengths below
   * measure these.
   */
  private final JavaOnlyArray threePoints = points(52.52, 13.40, 52.53, 13.40, 52.53, 13.42);

  @Test
  public void registersOneRoutingModuleAndNoViews() {
    List<NativeModule> modules = routingPackage.createNativeModules(context);
    assertEquals(1, modules.size());
    assertEquals("GamnOfflineRouting", modules.get(0).getName());
    assertTrue(routingPackage.createViewManagers(context).isEmpty());
  }

  @Test
  public void installedGraphIsReadyForItsCountryOnly() throws Exception {
    GamnOfflineRoutingModule routing = module();
    // A successful install resolves with null.
    assertEquals(null, install(routing, graph("DE", "tiles/2/000/000.gph", 64)));
    assertEquals(true, call(p -> routing.isReadyForCountry("DE", p)));
    assertEquals(false, call(p -> routing.isReadyForCountry("FR", p)));
    // Country codes match case-sensitively: de is not DE.
    assertEquals(false, call(p -> routing.isReadyForCountry("de", p)));
  }

  @Test
  public void routeHasOneLegPerPairOfPointsMeasuredFromThem() throws Exception {
    GamnOfflineRoutingModule routing = module();
    install(routing, graph("DE", "tiles/2/000/000.gph", 64));
    // The result is a JSON string whose trip object is read here; pedestrian mode and ru-RU are
    // accepted.
    JSONObject trip = new JSONObject((String) call(p -> routing.computeRouteWithOptions("DE", threePoints, "pedestrian", "ru-RU", p))).getJSONObject("trip");
    JSONArray legs = trip.getJSONArray("legs");
    assertEquals(2, legs.length());
    // 0.01 degrees north is 1.112 km; 0.02 degrees east at 52.53 degrees north is 1.353 km.
    assertEquals(1.112, legs.getJSONObject(0).getJSONObject("summary").getDouble("length"), 0.001);
    assertEquals(1.353, legs.getJSONObject(1).getJSONObject("summary").getDouble("length"), 0.001);
    // The trip length is the sum of the legs: 1.112 + 1.353 = 2.465 km.
    assertEquals(2.465, trip.getJSONObject("summary").getDouble("length"), 0.001);
    // The requested language is echoed on the trip.
    assertEquals("ru-RU", trip.getString("language"));
  }

  @Test
  public void newModuleReopensTheSavedSelection() throws Exception {
    // The installing module is discarded; a second module from the same context still finds the
    // saved graph.
    install(module(), graph("DE", "tiles/2/000/000.gph", 64));
    GamnOfflineRoutingModule restarted = module();
    assertEquals(true, call(p -> restarted.isReadyForCountry("DE", p)));
    assertTrue(((String) call(p -> restarted.computeRouteWithOptions("DE", threePoints, "auto", "en-US", p))).contains("\"legs\""));
  }

  @Test
  public void invalidatedModuleRejectsLaterCalls() throws Exception {
    GamnOfflineRoutingModule routing = module();
    String uri = graph("DE", "tiles/2/000/000.gph", 64);
    install(routing, uri);
    // After invalidate every entry point, install included, rejects with offline_routing_closed.
    routing.invalidate();
    assertEquals("offline_routing_closed", call(p -> routing.isReadyForCountry("DE", p)));
    assertEquals("offline_routing_closed", call(p -> routing.installGraphFromTar(uri, "v1", p)));
    assertEquals("offline_routing_closed", call(p -> routing.computeRouteWithOptions("DE", threePoints, "auto", "en-US", p)));
  }

  @Test
  public void installRejectsGraphsOutsideMapPacksOrWithoutTiles() throws Exception {
    GamnOfflineRoutingModule routing = module();
    String good = graph("DE", "tiles/2/000/000.gph", 64);
    String outside = "file://" + new File(context.getFilesDir(), "routing_graph_x.tar").getPath();
    new File(good.substring(7)).renameTo(new File(outside.substring(7)));
    assertEquals("offline_graph_install_failed", install(routing, outside));
    // Each of these breaks one rule: an entry not ending in .gph, size 32 instead of 64, a country
    // folder D1 with a digit, and a content URI instead of a file URI.
    assertEquals("offline_graph_install_failed", install(routing, graph("DE", "tiles/2/000/000.txt", 64)));
    assertEquals("offline_graph_install_failed", install(routing, graph("DE", "tiles/2/000/000.gph", 32)));
    assertEquals("offline_graph_install_failed", install(routing, graph("D1", "tiles/2/000/000.gph", 64)));
    assertEquals("offline_graph_install_failed", install(routing, "content://maps" + outside.substring(7)));
    // None of the failed installs leaves DE ready.
    assertEquals(false, call(p -> routing.isReadyForCountry("DE", p)));
  }

  @Test
  public void changedGraphFileIsNoLongerReady() throws Exception {
    GamnOfflineRoutingModule routing = module();
    String uri = graph("DE", "tiles/2/000/000.gph", 64);
    install(routing, uri);
    // Appending 512 bytes changes the tar after it was installed.
    try (FileOutputStream out = new FileOutputStream(uri.substring(7), true)) {
      out.write(new byte[512]);
    }
    assertEquals(false, call(p -> routing.isReadyForCountry("DE", p)));
    assertEquals("offline_route_unavailable", call(p -> routing.computeRouteWithOptions("DE", threePoints, "auto", "en-US", p)));
    // A fresh module also reports not ready, so the change is noticed when the saved selection is
    // reopened as well.
    assertEquals(false, call(p -> module().isReadyForCountry("DE", p)));
  }

  @Test
  public void routeRejectsBadOptionsPointsAndCountries() throws Exception {
    GamnOfflineRoutingModule routing = module();
    // Before any install a DE route is unavailable.
    assertEquals("offline_route_unavailable", call(p -> routing.computeRouteWithOptions("DE", threePoints, "auto", "en-US", p)));
    install(routing, graph("DE", "tiles/2/000/000.gph", 64));
    // The second point's latitude of 91 is out of range.
    JavaOnlyArray bad = points(52.52, 13.405, 91, 13.42);
    // In order: bike mode, de-DE language, latitude 91, a single point, a map without lon beside a
    // null entry, and country FR with no graph.
    for (Object[] args : new Object[][] {
      {"DE", threePoints, "bike", "en-US"}, {"DE", threePoints, "auto", "de-DE"}, {"DE", bad, "auto", "en-US"},
      {"DE", points(52.52, 13.405), "auto", "en-US"}, {"DE", JavaOnlyArray.of(JavaOnlyMap.of("lat", 1d), null), "auto", "en-US"},
      {"FR", threePoints, "auto", "en-US"}}) {
      assertEquals("offline_route_unavailable", call(p -> routing.computeRouteWithOptions((String) args[0], (JavaOnlyArray) args[1], (String) args[2], (String) args[3], p)));
    }
  }

  private GamnOfflineRoutingModule module() {
    return (GamnOfflineRoutingModule) routingPackage.createNativeModules(context).get(0);
  }

  private static JavaOnlyArray points(double... values) {
    JavaOnlyArray points = new JavaOnlyArray();
    // Values come in latitude, longitude pairs; an odd count would throw on values[i + 1].
    for (int i = 0; i < values.length; i += 2) {
      points.pushMap(JavaOnlyMap.of("lat", values[i], "lon", values[i + 1]));
    }
    return points;
  }

  /** Writes a tar under map-packs/CC holding one regular file entry, and returns its URI. */
  private String graph(String country, String entry, int size) throws IOException {
    // Every graph for a country lands at the same path, so a later call overwrites the earlier
    // tar.
    File file = new File(context.getFilesDir(), "map-packs/" + country + "/routing_graph_test.tar");
    file.getParentFile().mkdirs();
    // 2048 bytes: a 512-byte header, one data block, and two zero blocks ending the archive.
    byte[] tar = new byte[2048];
    // Name at offset 0; entry.length() equals its byte count because the name is US-ASCII.
    System.arraycopy(entry.getBytes(StandardCharsets.US_ASCII), 0, tar, 0, entry.length());
    // Size at offset 124 as eleven octal digits: 64 is 00000000100, 32 is 00000000040.
    System.arraycopy(String.format("%011o", size).getBytes(StandardCharsets.US_ASCII), 0, tar, 124, 11);
    // Type flag '0' at offset 156 marks a regular file.
    tar[156] = '0';
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(tar);
    }
    return "file://" + file.getPath();
  }

  private static Object install(GamnOfflineRoutingModule routing, String uri) throws Exception {
    return call(p -> routing.installGraphFromTar(uri, "v1", p));
  }

  /** Runs one bridge call and returns what it resolved, or the code it rejected with. */
  private static Object call(Consumer<PromiseImpl> bridgeCall) throws Exception {
    CompletableFuture<Object> result = new CompletableFuture<>();
    // args[0] is the value the module resolved with.
    bridgeCall.accept(new PromiseImpl(args -> result.complete(args[0]), null) {
      @Override
      public void reject(String code, String message, Throwable error, WritableMap data) {
        // Only the code is kept, so tests compare rejections by code alone.
        result.complete(code);
      }
    });
    // Waits at most 10 seconds, then throws TimeoutException, so a call that never settles fails
    // the test.
    return result.get(10, TimeUnit.SECONDS);
  }
}
