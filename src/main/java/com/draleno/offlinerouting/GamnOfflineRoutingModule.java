/*
 * Exposes offline routing to JavaScript as a React Native module whose calls each run on one
 * single-thread executor, so the shared routing object is only touched from that thread, in call
 * order. Each call settles its promise with the operation's result, or rejects it with a fixed
 * code for that call and no detail. After invalidate, queued work finishes, the graph is closed,
 * and later calls reject with "offline_routing_closed".
 */
package com.draleno.offlinerouting;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GamnOfflineRoutingModule extends ReactContextBaseJavaModule {
  private final OfflineValhalla routing;
  private final ExecutorService worker = Executors.newSingleThreadExecutor();
  public GamnOfflineRoutingModule(ReactApplicationContext c) { super(c); routing = new OfflineValhalla(c); }
  @Override public String getName() { return "GamnOfflineRouting"; }
  @ReactMethod public void isReadyForCountry(String country, Promise p) { submit(p, "offline_graph_unavailable", () -> routing.readyForCountry(country)); }
  @ReactMethod public void installGraphFromTar(String uri, String id, Promise p) { submit(p, "offline_graph_install_failed", () -> { routing.install(uri, id); return null; }); }
  /**
   * Each point becomes a location with lat, lon and type "break"; a null entry throws, so the
   * promise rejects with offline_route_unavailable.
   */
  @ReactMethod public void computeRouteWithOptions(String country, ReadableArray points, String costing, String language, Promise p) { submit(p, "offline_route_unavailable", () -> { JSONArray locations = new JSONArray();
    for (int i=0;i<points.size();i++) { ReadableMap point = points.getMap(i); if (point == null) throw new IllegalArgumentException(); locations.put(new JSONObject().put("lat", point.getDouble("lat")).put("lon", point.getDouble("lon")).put("type", "break")); }
    return routing.route(country, locations, costing, language);
  }); }
  private interface Operation { Object run() throws Exception; }
  // Runs every operation on the single worker thread; failures are reported with a fixed error code only.
  private void submit(Promise promise, String errorCode, Operation operation) {
    // LinkageError is caught alongside Exception so that a failure to load native code still
    // settles the promise instead of leaving it pending.
    try { worker.execute(() -> { try { promise.resolve(operation.run()); } catch (Exception | LinkageError error) { promise.reject(errorCode, errorCode); } }); }
    catch (RejectedExecutionException error) { promise.reject("offline_routing_closed", "offline_routing_closed"); }
  }
  @Override
  public void invalidate() {
    // Closing is queued before shutdown, so it runs after every operation already queued; shutdown
    // still lets those queued tasks run.
    worker.execute(routing::close);
    worker.shutdown();
    super.invalidate();
  }
}
