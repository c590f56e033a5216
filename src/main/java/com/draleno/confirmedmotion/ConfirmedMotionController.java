/*
 * Drives a map annotation from JSON motion updates. apply parses each update and feeds the fix and
 * optional route into a ConfirmedMotionTimeline. It also tweens a bearing toward the update's
 * nominal value. publish hands the timeline position and bearing to the Host and, when the
 * update's camera block is enabled, moves the MapLibre camera toward that position while easing
 * heading, pitch, zoom and padding. A Choreographer callback keeps sampling and publishing at most
 * once per DISPLAY_FRAME_MS while anything is still animating. Nothing is published until bind
 * supplies a map; pause, unbind and inactive updates stop frames and release the camera, while
 * resume or rebind replay the last command as a reset.
 */
package com.draleno.confirmedmotion;

import android.view.Choreographer;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;

import java.util.WeakHashMap;
import java.util.function.DoubleSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.reactnative.components.mapview.MLRNMapView;

final class ConfirmedMotionController
  implements LifecycleEventListener {
  /**
   * Receives each published sample; publish calls it only when position, progress, bearing or
   * route identity differ from the last call.
   */
  interface Host {
    void render(
      ConfirmedMotionTimeline timeline,
      double bearing
    );
  }

  // Minimum spacing between published samples (30 per second).
  private static final double DISPLAY_FRAME_MS =
    ConfirmedMotionTimeline.FRAME_MS;

  /**
   * Records which controller drives each map's camera: publish claims a map when no other
   * controller holds it, and releaseCamera drops the entry only if this controller holds it.
   */
  private static final WeakHashMap<
    MLRNMapView,
    ConfirmedMotionController
  > CAMERAS = new WeakHashMap<>();

  private final ConfirmedMotionTimeline timeline =
    new ConfirmedMotionTimeline();
  private final Host host;
  private final DoubleSupplier timeMs;
  private final DoubleSupplier wallTimeMs;
  private final ReactContext context;
  private final Choreographer choreographer =
    Choreographer.getInstance();

  private MLRNMapView map;
  private boolean disposed;
  private boolean foreground = true;
  private boolean posted;
  private boolean active;
  private JSONObject command;
  private JSONObject camera;
  /**
   * Starts below zero so the first update with any non-negative sequence passes the staleness
   * check.
   */
  private long sequence = -1L;
  /**
   * Identity key of the last accepted update; a new key re-parses the route and snaps the bearing
   * instead of tweening it.
   */
  private String routeKey = "";
  private ConfirmedMotionTimeline.Route route;
  /**
   * Bearing tween: sampleBearing moves from fromBearing toward targetBearing over bearingDuration,
   * starting at bearingStarted.
   */
  private double targetBearing;
  private double fromBearing;
  private double bearing;
  private double bearingStarted;
  private double bearingDuration;
  /**
   * Frame throttle state; previousFrame of zero means no frame has been seen since the last
   * cancel.
   */
  private double previousFrame;
  private double remainder;
  /**
   * cameraGeneration comes from the latest update, blockedGeneration is the one a user gesture
   * interrupted, and ownedCameraGeneration is the one whose transition publish has already
   * started.
   */
  private String cameraGeneration = "";
  private String blockedGeneration = "";
  private String ownedCameraGeneration = "";
  private CameraPosition cameraFrom;
  private double cameraStarted;
  private double cameraDuration;
  /**
   * Values last passed to the host, compared in publish to skip redundant renders; hostPublished
   * forces the first render.
   */
  private double hostX = Double.NaN;
  private double hostY = Double.NaN;
  private double hostProgress = Double.NaN;
  private double hostBearing = Double.NaN;
  private ConfirmedMotionTimeline.Route hostRoute;
  private boolean hostPublished;
  /**
   * Heading is eased as an angle through ConfirmedMotionTimeline.delta; pitch, zoom and padding
   * are eased linearly.
   */
  private final FramingValue headingValue =
    new FramingValue(true);
  private final FramingValue pitchValue =
    new FramingValue(false);
  private final FramingValue zoomValue =
    new FramingValue(false);
  /**
   * Indexed left, top, right, bottom, the order passed to the camera builder's padding.
   */
  private final FramingValue[] paddingValues =
    new FramingValue[] {
      new FramingValue(false),
      new FramingValue(false),
      new FramingValue(false),
      new FramingValue(false)
    };
  /**
   * Padding last requested in pixels, reused while the generation is unchanged and the update
   * carries no padding array.
   */
  private double[] requestedPadding;
  private String requestedPaddingLayoutKey = "";

  /**
   * Reason 1 is MapLibre's gesture reason: the current generation is blocked so cameraEnabled
   * stays false until an update brings a different generation.
   */
  private final MapLibreMap.OnCameraMoveStartedListener gesture =
    reason -> {
      if (reason == 1) {
        blockedGeneration = cameraGeneration;
        releaseCamera();
      }
    };

  /**
   * Kept as one instance so removeFrameCallback removes exactly the callback that post registered.
   */
  private final Choreographer.FrameCallback callback =
    this::frame;

  /**
   * Default clock is monotonic nanoTime converted to milliseconds.
   */
  ConfirmedMotionController(
    ReactContext context,
    Host host
  ) {
    this(
      context,
      host,
      () -> System.nanoTime() / 1_000_000d
    );
  }

  /**
   * Wall clock is used only to compute a fix's age from its captureMs.
   */
  ConfirmedMotionController(
    ReactContext context,
    Host host,
    DoubleSupplier timeMs
  ) {
    this(
      context,
      host,
      timeMs,
      System::currentTimeMillis
    );
  }

  /**
   * Registers for host lifecycle events; dispose unregisters.
   */
  ConfirmedMotionController(
    ReactContext context,
    Host host,
    DoubleSupplier timeMs,
    DoubleSupplier wallTimeMs
  ) {
    this.context = context;
    this.host = host;
    this.timeMs = timeMs;
    this.wallTimeMs = wallTimeMs;
    context.addLifecycleEventListener(this);
  }

  /**
   * Ignores input after dispose. Any JSON or argument error deactivates the controller, stops
   * frames, releases the camera and suspends the timeline.
   */
  void apply(String raw) {
    if (disposed || raw == null) {
      return;
    }

    try {
      final JSONObject update =
        new JSONObject(raw);
      final long nextSequence =
        update.getLong("sequence");

      // Stale or repeated sequences are dropped before any other field is read.
      if (nextSequence <= sequence) {
        return;
      }

      final String key =
        update.getString("identityKey");

      // Inactive updates still advance the sequence and are stored as the command, so a later
      // replayAsReset sees them and does nothing.
      if (!update.optBoolean("active", false)) {
        sequence = nextSequence;
        command = update;
        active = false;
        camera = null;
        cancel();
        timeline.suspend();
        releaseCamera();
        return;
      }

      final JSONArray fix =
        update.getJSONArray("coordinate");
      // The route is re-parsed only when the identity key changes; with the same key a changed
      // route array is ignored.
      ConfirmedMotionTimeline.Route nextRoute =
        route;

      if (!key.equals(routeKey)) {
        final JSONArray waypoints =
          update.optJSONArray("route");
        // Fewer than two waypoints means no route. Each waypoint is read as [longitude, latitude],
        // matching how Source draws it.
        if (waypoints == null || waypoints.length() < 2) {
          nextRoute = null;
        } else {
          final double[][] parsed =
            new double[waypoints.length()][2];
          for (int index = 0; index < waypoints.length(); index += 1) {
            parsed[index][0] =
              waypoints.getJSONArray(index).getDouble(0);
            parsed[index][1] =
              waypoints.getJSONArray(index).getDouble(1);
          }
          nextRoute =
            new ConfirmedMotionTimeline.Route(parsed);
        }
      }

      final double now = now();
      final JSONObject prediction =
        update.optJSONObject("prediction");
      // The last argument is the fix age, for example a wall time of 5,000 and a captureMs of
      // 4,800 give 200. Missing prediction fields pass NaN.
      final boolean accepted = timeline.submit(
        key,
        nextSequence,
        update.getDouble("captureMs"),
        fix.getDouble(0),
        fix.getDouble(1),
        update.optDouble("progressMeters", 0d),
        nextRoute,
        now,
        prediction == null
          ? Double.NaN
          : prediction.optDouble("speedMps", Double.NaN),
        prediction == null
          ? Double.NaN
          : prediction.optDouble("accuracyMeters", Double.NaN),
        wallTimeMs.getAsDouble() -
          update.getDouble("captureMs")
      );
      // When the timeline rejects the update, no controller state changes, including the sequence.
      if (!accepted) {
        return;
      }

      // Computed before routeKey is overwritten, so it compares against the previous key.
      final boolean sameRoute = key.equals(routeKey);
      sequence = nextSequence;
      command = update;
      route = nextRoute;
      routeKey = key;
      // Always true here, because inactive updates returned earlier.
      active = update.optBoolean("active", false);
      final double nominal =
        update.optDouble("bearing", 0d);
      final double nextTarget =
        Double.isFinite(nominal) ? nominal : 0d;
      // With the same key the tween restarts from the currently drawn bearing. For example,
      // halfway from 10 to 50 is 30, so a new target of 90 tweens from 30 to 90.
      final double currentBearing =
        !sameRoute
          ? nextTarget
          : sampleBearing(now);

      bearing = currentBearing;
      // An unchanged target with the same key leaves a running tween alone.
      if (
        nextTarget != targetBearing ||
        !sameRoute
      ) {
        fromBearing = currentBearing;
        targetBearing = nextTarget;
        bearingStarted = now;
        bearingDuration = timeline.durationMs();
      }

      camera = update.optJSONObject("camera");
      cameraGeneration =
        camera == null
          ? ""
          : camera.optString("generation", "");
      // Drops ownership and framing state when the camera block is disabled, missing, has an empty
      // generation or has a blocked generation.
      if (!cameraEnabled()) {
        releaseCamera();
      }

      // State is kept even without a bound map in the foreground; bind or resume replays it
      // through replayAsReset.
      if (!active || !foreground || map == null) {
        cancel();
        timeline.suspend();
        return;
      }

      // Publishes at once, then keeps frames going only while some animation remains.
      publish(now);
      if (
        timeline.running() ||
        bearingRunning(now) ||
        cameraTransitionRunning(now) ||
        framingRunning(now)
      ) {
        post();
      } else {
        cancel();
      }
    } catch (JSONException | IllegalArgumentException error) {
      active = false;
      cancel();
      releaseCamera();
      timeline.suspend();
    }
  }

  /**
   * Rebinding the same map does nothing. Otherwise the old map is unbound first so its gesture
   * listener and camera claim are removed.
   */
  void bind(MLRNMapView nextMap) {
    if (disposed || map == nextMap) {
      return;
    }

    unbind();
    map = nextMap;
    nextMap.getMapboxMap()
      .addOnCameraMoveStartedListener(gesture);
    // Shows the last command on the new map immediately, without animating from stale state.
    replayAsReset();
  }

  void unbind() {
    cancel();
    timeline.suspend();
    releaseCamera();
    hostPublished = false;
    // Listener removal is skipped for a map that is already destroyed.
    if (map != null && !map.isDestroyed()) {
      map.getMapboxMap()
        .removeOnCameraMoveStartedListener(gesture);
    }
    map = null;
  }

  /**
   * After this, apply and bind return immediately.
   */
  void dispose() {
    unbind();
    disposed = true;
    command = null;
    camera = null;
    context.removeLifecycleEventListener(this);
  }

  private void replayAsReset() {
    if (command == null) {
      return;
    }

    // Suspends before the checks, so an inactive or unbound controller is left suspended.
    timeline.suspend();
    if (
      !active ||
      !foreground ||
      map == null ||
      !timeline.initialized()
    ) {
      return;
    }

    // Jump to the confirmed target without animating the bearing.
    timeline.rebaseToConfirmedTarget();
    bearing = targetBearing;
    fromBearing = bearing;
    // A zero duration makes sampleBearing return the target directly.
    bearingDuration = 0d;
    publish(now());
    // Frames are posted only for camera or framing eases, because the timeline was just rebased.
    if (
      cameraTransitionRunning(now()) ||
      framingRunning(now())
    ) {
      post();
    }
  }

  /**
   * Frame time is in the System.nanoTime base, the same base as the default clock.
   */
  private void frame(long frameTimeNanos) {
    // Cleared first so post can schedule the next frame from within this callback.
    posted = false;
    final double now = frameTimeNanos / 1_000_000d;

    if (
      disposed ||
      !foreground ||
      !active ||
      map == null ||
      map.isDestroyed()
    ) {
      timeline.suspend();
      return;
    }

    // The first frame after cancel sets the baseline and publishes without throttling.
    if (previousFrame == 0d) {
      previousFrame = now;
    } else {
      // Frame time accumulates until one display interval has passed. If the interval is about
      // 33.3 ms, a 16.7 ms frame leaves the remainder short and is skipped; the next brings it to
      // 33.4 and publishes, leaving about 0.1.
      final double elapsed =
        Math.max(0d, now - previousFrame);
      remainder += elapsed;

      // After a long gap, restart the phase and publish one current sample
      // instead of catching up on missed frames.
      if (elapsed >= 250d) {
        remainder =
          DISPLAY_FRAME_MS;
      }

      previousFrame = now;
      // The small tolerance lets two half-interval frames count as a full interval despite
      // rounding.
      if (
        remainder + 0.001d <
        DISPLAY_FRAME_MS
      ) {
        post();
        return;
      }

      // Keeps only the part under one interval, so a late frame publishes once rather than in a
      // burst.
      remainder =
        Math.max(
          0d,
          remainder - DISPLAY_FRAME_MS
        ) % DISPLAY_FRAME_MS;
    }

    timeline.sample(now);
    publish(now);
    if (
      timeline.running() ||
      bearingRunning(now) ||
      cameraTransitionRunning(now) ||
      framingRunning(now)
    ) {
      post();
    } else {
      cancel();
    }
  }

  /**
   * Linear along the signed delta, not wrapped into a range; a zero duration gives progress 1.
   */
  private double sampleBearing(double now) {
    final double progress =
      bearingDuration <= 0d
        ? 1d
        : ConfirmedMotionTimeline.clamp(
            (now - bearingStarted) / bearingDuration,
            0d,
            1d
          );
    return fromBearing +
      ConfirmedMotionTimeline.delta(fromBearing, targetBearing) *
      progress;
  }

  /**
   * False once the delta is zero or the duration has elapsed, so a finished or empty tween does
   * not keep frames alive.
   */
  private boolean bearingRunning(double now) {
    return (
      ConfirmedMotionTimeline.delta(
        fromBearing,
        targetBearing
      ) !=
      0d &&
      now - bearingStarted < bearingDuration
    );
  }

  private void publish(double now) {
    if (
      !timeline.initialized() ||
      map == null ||
      map.isDestroyed() ||
      !active ||
      !foreground
    ) {
      return;
    }

    bearing = sampleBearing(now);
    // Route is compared by reference, so a new Route object always re-renders.
    if (
      !hostPublished ||
      hostX != timeline.longitude() ||
      hostY != timeline.latitude() ||
      hostProgress != timeline.progress() ||
      hostBearing != bearing ||
      hostRoute != timeline.route()
    ) {
      host.render(timeline, bearing);
      hostPublished = true;
      hostX = timeline.longitude();
      hostY = timeline.latitude();
      hostProgress = timeline.progress();
      hostBearing = bearing;
      hostRoute =
        timeline.route();
    }

    if (!cameraEnabled()) {
      return;
    }

    // Another controller already driving this map means this one skips camera moves.
    final ConfirmedMotionController owner =
      CAMERAS.get(map);
    if (owner != null && owner != this) {
      return;
    }
    CAMERAS.put(map, this);

    final MapLibreMap nativeMap =
      map.getMapboxMap();
    final CameraPosition current =
      nativeMap.getCameraPosition();

    // A new generation captures the live camera as the start point and reads transitionMs clamped
    // to 0 to 1,500 ms.
    final boolean newGeneration =
      !ownedCameraGeneration.equals(cameraGeneration);
    if (newGeneration) {
      ownedCameraGeneration =
        cameraGeneration;
      cameraFrom = current;
      cameraStarted = now;
      cameraDuration =
        ConfirmedMotionTimeline.clamp(
          camera.optDouble("transitionMs", 0d),
          0d,
          1_500d
        );
    }

    // The center eases from the captured camera target to the timeline position, then follows the
    // timeline directly once progress reaches 1.
    final double progress =
      cameraDuration <= 0d
        ? 1d
        : ConfirmedMotionTimeline.clamp(
            (now - cameraStarted) / cameraDuration,
            0d,
            1d
          );

    final LatLng fromCenter =
      cameraFrom == null ? null : cameraFrom.target;
    final double longitude =
      fromCenter == null
        ? timeline.longitude()
        : ConfirmedMotionTimeline.wrap(
            fromCenter.getLongitude() +
            ConfirmedMotionTimeline.delta(
              fromCenter.getLongitude(),
              timeline.longitude()
            ) *
            progress
          );
    final double latitude =
      fromCenter == null
        ? timeline.latitude()
        : fromCenter.getLatitude() +
          (
            timeline.latitude() -
            fromCenter.getLatitude()
          ) *
          progress;

    final CameraPosition.Builder builder =
      new CameraPosition.Builder(current)
        .target(new LatLng(latitude, longitude));
    // Missing fields default to the live camera values, so an omitted heading, pitch or zoom keeps
    // the camera as it is.
    final double requestedHeading =
      camera.optDouble("heading", current.bearing);
    final double requestedPitch =
      camera.optDouble("pitch", current.tilt);
    final double requestedZoom =
      camera.optDouble("zoom", current.zoom);
    final JSONArray margins =
      camera.optJSONArray("padding");
    double[] requested =
      !newGeneration && requestedPadding != null
        ? requestedPadding
        : current.padding;
    if (margins != null && margins.length() == 4) {
      final double scale =
        context.getResources().getDisplayMetrics()
          .density;
      // JSON padding is reordered from [top, right, bottom, left] into the builder's left, top,
      // right, bottom and scaled by density. For example, [10, 20, 30, 40] at scale 2 gives
      // [80, 20, 40, 60].
      requested = new double[] {
        margins.optDouble(3) * scale,
        margins.optDouble(0) * scale,
        margins.optDouble(1) * scale,
        margins.optDouble(2) * scale
      };
      // Throws to the caller; apply catches it and deactivates.
      for (double value : requested) {
        if (!Double.isFinite(value) || value < 0d) {
          throw new IllegalArgumentException(
            "MOTION_CAMERA_PADDING_INVALID"
          );
        }
      }
    }
    // The live camera padding can be null.
    if (requested == null) {
      requested = new double[] {0d, 0d, 0d, 0d};
    }
    final String paddingLayoutKey =
      camera.optString("paddingLayoutKey", "");
    final boolean samePaddingLayout =
      paddingLayoutKey.equals(requestedPaddingLayoutKey);

    // A new generation eases framing over the camera transition; otherwise the timeline duration
    // clamped to 350 to 1,000 ms is used, so 200 becomes 350 and 1,500 becomes 1,000.
    final double samplePeriod =
      newGeneration
        ? cameraDuration
        : Math.min(
            1_000d,
            Math.max(350d, timeline.durationMs())
          );
    headingValue.retarget(
      requestedHeading,
      current.bearing,
      now,
      samplePeriod,
      newGeneration
    );
    pitchValue.retarget(
      requestedPitch,
      current.tilt,
      now,
      samplePeriod,
      newGeneration
    );
    zoomValue.retarget(
      requestedZoom,
      current.zoom,
      now,
      samplePeriod,
      newGeneration
    );
    if (Double.isFinite(requestedHeading)) {
      builder.bearing(headingValue.sample(now));
    }
    if (Double.isFinite(requestedPitch)) {
      // Pitch is clamped to 0 to 85 degrees and zoom to 0 to 22.
      builder.tilt(
        ConfirmedMotionTimeline.clamp(
          pitchValue.sample(now),
          0d,
          85d
        )
      );
    }
    if (Double.isFinite(requestedZoom)) {
      builder.zoom(
        ConfirmedMotionTimeline.clamp(
          zoomValue.sample(now),
          0d,
          22d
        )
      );
    }
    final double[] padding = new double[4];
    // A changed padding layout key forces a reset with zero duration, so padding jumps straight to
    // the requested values.
    for (int index = 0; index < padding.length; index += 1) {
      paddingValues[index].retarget(
        requested[index],
        current.padding == null
          ? 0d
          : current.padding[index],
        now,
        !samePaddingLayout
          ? 0d
          : samplePeriod,
        newGeneration || !samePaddingLayout
      );
      padding[index] =
        paddingValues[index].sample(now);
    }
    // Stores a copy, because requested may be the camera's own padding array.
    requestedPadding = requested.clone();
    requestedPaddingLayoutKey = paddingLayoutKey;
    builder.padding(
      padding[0],
      padding[1],
      padding[2],
      padding[3]
    );
    nativeMap.moveCamera(
      CameraUpdateFactory.newCameraPosition(
        builder.build()
      )
    );
  }

  /**
   * All conditions must hold; an empty generation or one blocked by a gesture disables camera
   * control.
   */
  private boolean cameraEnabled() {
    return (
      active &&
      foreground &&
      camera != null &&
      camera.optBoolean("enabled", false) &&
      !cameraGeneration.isEmpty() &&
      !cameraGeneration.equals(blockedGeneration)
    );
  }

  private boolean cameraTransitionRunning(double now) {
    return (
      cameraEnabled() &&
      cameraFrom != null &&
      now - cameraStarted < cameraDuration
    );
  }

  private boolean framingRunning(double now) {
    if (!cameraEnabled()) {
      return false;
    }
    if (
      headingValue.running(now) ||
      pitchValue.running(now) ||
      zoomValue.running(now)
    ) {
      return true;
    }
    for (FramingValue value : paddingValues) {
      if (value.running(now)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Resetting ownedCameraGeneration makes the next camera publish start a fresh transition from
   * the live camera.
   */
  private void releaseCamera() {
    if (map != null && CAMERAS.get(map) == this) {
      CAMERAS.remove(map);
    }
    ownedCameraGeneration = "";
    cameraFrom = null;
    cameraDuration = 0d;
    headingValue.clear();
    pitchValue.clear();
    zoomValue.clear();
    for (FramingValue value : paddingValues) {
      value.clear();
    }
    requestedPadding = null;
    requestedPaddingLayoutKey = "";
  }

  /**
   * posted prevents registering the callback twice.
   */
  private void post() {
    if (!posted) {
      posted = true;
      choreographer.postFrameCallback(callback);
    }
  }

  /**
   * Also resets the throttle, so the next frame starts a new baseline.
   */
  private void cancel() {
    if (posted) {
      choreographer.removeFrameCallback(callback);
    }
    posted = false;
    previousFrame = 0d;
    remainder = 0d;
  }

  private double now() {
    return timeMs.getAsDouble();
  }

  /**
   * Backgrounding stops frames and gives up the camera; foreground then blocks publish.
   */
  @Override
  public void onHostPause() {
    foreground = false;
    cancel();
    timeline.suspend();
    releaseCamera();
  }

  /**
   * Resuming replays the last command as a reset instead of animating across the pause.
   */
  @Override
  public void onHostResume() {
    foreground = true;
    replayAsReset();
  }

  @Override
  public void onHostDestroy() {
    dispose();
  }

  /**
   * Single eased camera value: retarget sets a new target, and sample interpolates from the start
   * value over a duration.
   */
  private static final class FramingValue {
    private final boolean angular;
    private boolean initialized;
    private double from;
    private double target;
    private double started;
    private double duration;

    FramingValue(boolean angular) {
      this.angular = angular;
    }

    void retarget(
      double requested,
      double current,
      double now,
      double requestedDuration,
      boolean forceReset
    ) {
      // Non-finite inputs leave the current ease untouched.
      if (
        !Double.isFinite(requested) ||
        !Double.isFinite(current)
      ) {
        return;
      }
      // Repeating the same target does not restart the ease.
      if (
        !forceReset &&
        initialized &&
        requested == target
      ) {
        return;
      }
      // A mid-ease retarget starts from the sampled value to avoid a jump: halfway from 10 to 20
      // gives 15, so a new target of 30 eases from 15 to 30.
      from = forceReset || !initialized
        ? current
        : sample(now);
      target = requested;
      started = now;
      duration = requestedDuration;
      initialized = true;
    }

    /**
     * A zero duration returns the target at once.
     */
    double sample(double now) {
      final double progress =
        duration <= 0d
          ? 1d
          : ConfirmedMotionTimeline.clamp(
              (now - started) / duration,
              0d,
              1d
            );
      final double difference =
        angular
          ? ConfirmedMotionTimeline.delta(from, target)
          : target - from;
      return from + difference * progress;
    }

    boolean running(double now) {
      return (
        initialized &&
        from != target &&
        now - started < duration
      );
    }

    /**
     * The next retarget then starts from the live camera value.
     */
    void clear() {
      initialized = false;
      duration = 0d;
    }
  }
}
