/*
 * Turns a stream of confirmed position reports for a moving target into a smoothly animated marker
 * position. The marker moves either freely in longitude/latitude or along a Route, where progress
 * is measured in meters from the route start. submit drops stale, out-of-order and retired
 * reports, then does one of three things from the currently displayed point: it snaps, starts a
 * linear glide, or starts a latency-compensated prediction that fades out the display error.
 * sample must be called with the same high-cadence clock to advance the shared from/to state.
 * rebase and suspend reset that state so that the next report snaps.
 */
package com.draleno.confirmedmotion;

import java.util.HashSet;

/**
 * Owns the confirmed movement identity, sequencing and marker position.
 */
public final class ConfirmedMotionTimeline {
    /**
     * Shortest linear glide: one frame at 30 fps, about 33.3 ms.
     */
    public static final double FRAME_MS = 1000.0 / 30.0;
    public static final double CORRECTION_MS = 250.0;
    /**
     * Reports further apart than this in capture time are not continued and snap the marker
     * instead.
     */
    public static final double GAP_RESET_MS = 5000.0;
    public static final double MAX_DURATION_MS = 3000.0;
    /**
     * Prediction never runs past this, or past the time needed to cover MAX_PREDICTION_METERS at
     * the reported speed.
     */
    public static final double MAX_PREDICTION_MS = 1200.0;
    public static final double MAX_PREDICTION_METERS = 35.0;

    /**
     * Keeps the points and the running great-circle distance in meters, so progress along the
     * route is a distance from the first point.
     */
    public static final class Route {
        private final double[][] points;
        private final double[] cumulative;
        public Route(double[][] coordinates) {
            if (coordinates == null || coordinates.length < 2) throw new IllegalArgumentException("MOTION_ROUTE_INVALID");
            points = new double[coordinates.length][2];
            cumulative = new double[coordinates.length];
            for (int i = 0; i < coordinates.length; i++) {
                if (coordinates[i] == null || coordinates[i].length < 2 || !valid(coordinates[i][0], coordinates[i][1])) throw new IllegalArgumentException("MOTION_ROUTE_INVALID");
                points[i][0] = coordinates[i][0];
                points[i][1] = coordinates[i][1];
                // cumulative[0] stays 0, so cumulative[i] is the route length up to point i.
                if (i > 0) cumulative[i] = cumulative[i - 1] + distance(points[i - 1], points[i]);
            }
        }
        public double total() { return cumulative[cumulative.length - 1]; }
        /**
         * Binary search for the largest index whose cumulative distance is at most value, capped
         * at the second-to-last point so i + 1 is always valid. With cumulative {0,100,100,250}
         * and value 100, low goes 1 then 2, which skips the zero-length segment.
         */
        public int segment(double value) {
            int low = 0;
            int high = points.length - 1;
            while (low + 1 < high) {
                int middle = (low + high) >>> 1;
                if (cumulative[middle] <= value) low = middle;
                else high = middle;
            }
            return Math.min(low, points.length - 2);
        }
        public double[] at(double value) {
            double routeProgress = clamp(value, 0.0, total());
            int i = segment(routeProgress);
            double range = cumulative[i + 1] - cumulative[i];
            // A zero-length segment yields its end point.
            double local = range <= 1e-9 ? 1.0 : (routeProgress - cumulative[i]) / range;
            // Taking the wrapped delta means a segment from 170 to -170 moves +20 degrees across
            // the antimeridian instead of -340.
            double longitude = wrap(points[i][0] + delta(points[i][0], points[i + 1][0]) * local);
            double latitude = points[i][1] + (points[i + 1][1] - points[i][1]) * local;
            return new double[]{longitude, latitude};
        }
        /**
         * Returns the interpolated point followed by the vertices after its segment; with four
         * points and progress inside segment 1 this is [current, p2, p3].
         */
        public double[][] remaining(double value) {
            int i = segment(clamp(value, 0.0, total()));
            double[][] result = new double[points.length - i][];
            result[0] = at(value);
            for (int copy = i + 1; copy < points.length; copy++) result[copy - i] = points[copy];
            return result;
        }
        private static double distance(double[] from, double[] to) {
            double latitudeDelta = Math.toRadians(to[1] - from[1]);
            double longitudeDelta = Math.toRadians(delta(from[0], to[0]));
            double candidate = Math.sin(latitudeDelta / 2.0) * Math.sin(latitudeDelta / 2.0)
                    + Math.cos(Math.toRadians(from[1])) * Math.cos(Math.toRadians(to[1]))
                    * Math.sin(longitudeDelta / 2.0) * Math.sin(longitudeDelta / 2.0);
            // Haversine formula with a 6371 km Earth radius; the clamps stop rounding from pushing
            // the terms outside [0, 1].
            return 6371000.0 * 2.0 * Math.atan2(Math.sqrt(clamp(candidate, 0.0, 1.0)), Math.sqrt(clamp(1.0 - candidate, 0.0, 1.0)));
        }
    }

    /**
     * Empty until the first report is accepted.
     */
    private String identity = "";
    /**
     * Must increase strictly across all identities; -1 lets sequence 0 through.
     */
    private long sequence = -1L;
    private double capture = -1.0;
    /**
     * Capture time of the last report that actually started a movement; repeats of the current
     * target leave it unchanged, so the next gap spans them.
     */
    private double movingCapture = -1.0;
    /**
     * While true, the next new capture of the same identity snaps instead of gliding.
     */
    private boolean rebase = true;
    /**
     * An identity replaced by another is never accepted again.
     */
    private final HashSet<String> retiredIdentities = new HashSet<>();
    private double fromX;
    private double fromY;
    private double fromProgress;
    private double toX;
    private double toY;
    private double toProgress;
    private double started;
    private double duration;
    /**
     * Offset from the predicted target to the displayed point when prediction starts; sample fades
     * it to zero.
     */
    private double errorX;
    private double errorY;
    private double errorProgress;
    /**
     * Degrees per second in free mode, and progress meters per second on a route.
     */
    private double velocityX;
    private double velocityY;
    private double velocityProgress;
    /**
     * Milliseconds of latency already elapsed when the prediction starts.
     */
    private double estimateAge;
    private double horizon;
    private double estimateStarted;
    private boolean estimated;
    /**
     * Whether the previous report carried accepted speed, tolerance and latency; estimation needs
     * two such reports in a row.
     */
    private boolean previousQuality;
    private double x;
    private double y;
    private double progress;
    private Route route;
    private boolean running;
    private boolean initialized;

    /**
     * Without quality data qualityAccepted is false, so this overload can only glide or snap.
     */
    public boolean submit(String targetIdentity, long targetSequence, double captureMs, double targetX, double targetY, double targetProgress, Route nextRoute, double highCadenceNow) {
        return submit(targetIdentity, targetSequence, captureMs, targetX, targetY, targetProgress, nextRoute, highCadenceNow, Double.NaN, Double.NaN, Double.NaN);
    }

    public boolean submit(String targetIdentity, long targetSequence, double captureMs, double targetX, double targetY, double targetProgress, Route nextRoute, double highCadenceNow, double speed, double tolerance, double latency) {
        if (targetIdentity == null || targetIdentity.isEmpty() || targetSequence <= sequence || !valid(targetX, targetY) || !Double.isFinite(captureMs) || captureMs <= 0.0 || !Double.isFinite(highCadenceNow) || (nextRoute != null && !Double.isFinite(targetProgress))) return false;
        boolean sameIdentity = identity.equals(targetIdentity);
        if (!sameIdentity && retiredIdentities.contains(targetIdentity)) return false;
        if (sameIdentity && captureMs < capture) return false;
        // A repeat of the same capture only advances the sequence; it snaps to the current target
        // only while a rebase is pending.
        if (sameIdentity && captureMs == capture) {
            sequence = targetSequence;
            if (rebase) rebaseToConfirmedTarget();
            return true;
        }
        // True when the new target continues the current movement instead of resetting it.
        boolean seekable = sameIdentity && !rebase && initialized && captureMs - capture < GAP_RESET_MS;
        // Brings x, y and progress to the displayed point, so the new movement starts where the
        // marker is seen rather than at the old target.
        sample(highCadenceNow);
        double oldX = toX;
        double oldY = toY;
        double oldProgress = toProgress;
        double oldCapture = capture;
        sequence = targetSequence;
        if (!sameIdentity && !identity.isEmpty()) retiredIdentities.add(identity);
        // Afterwards route equals nextRoute in every case, so a null nextRoute switches to free
        // mode.
        if (!sameIdentity || route != nextRoute) route = nextRoute;
        identity = targetIdentity;
        capture = captureMs;
        double nextProgress = route == null ? 0.0 : clamp(targetProgress, 0.0, route.total());
        // Continuing movement on a route never goes backwards: toProgress 500 with a report of 480
        // keeps 500.
        if (seekable && route != null) nextProgress = Math.max(toProgress, nextProgress);
        double[] target = route == null ? new double[]{targetX, targetY} : route.at(nextProgress);
        // In free mode, a jump of more than 2 km from the displayed point snaps.
        if (seekable && route == null && Route.distance(new double[]{x, y}, target) > 2000.0) seekable = false;
        boolean qualityAccepted = Double.isFinite(speed) && speed >= 0.0 && speed <= 70.0
                && Double.isFinite(tolerance) && tolerance > 0.0 && tolerance <= 20.0
                && Double.isFinite(latency) && latency >= -50.0 && latency < MAX_PREDICTION_MS;
        // The first accepted report after a rejected one only glides.
        boolean canEstimate = previousQuality && qualityAccepted && seekable;
        previousQuality = qualityAccepted;
        // A report without accepted quality that repeats the current target keeps the running
        // animation; sequence and capture have already advanced here, but movingCapture has not.
        if (!qualityAccepted && !estimated && seekable
                && Math.abs(delta(toX, target[0])) < 1e-10
                && Math.abs(toY - target[1]) < 1e-10
                && Math.abs(toProgress - nextProgress) < 1e-3)
            return true;
        // On the first report this measures from -1, but seekable is false then anyway.
        double gap = captureMs - movingCapture;
        movingCapture = captureMs;
        fromX = x;
        fromY = y;
        fromProgress = progress;
        toX = target[0];
        toY = target[1];
        toProgress = nextProgress;
        started = highCadenceNow;

        boolean previousEstimate = estimated;
        estimated = canEstimate;
        if (canEstimate) {
            double observedSeconds = (captureMs - oldCapture) / 1000.0;
            double observedDelta = route == null ? Route.distance(new double[]{oldX, oldY}, target)
                    : Math.max(0.0, nextProgress - oldProgress);
            // Falls back to speed 0, meaning correction without prediction, unless the reported
            // speed is at least 0.2, the observed step exceeds 0.05 within 2 s, and the observed
            // rate is at most 70.
            double effectiveSpeed = speed >= 0.2 && observedDelta > 0.05
                    && observedSeconds > 0.0 && observedSeconds <= 2.0
                    && observedDelta / observedSeconds <= 70.0 ? speed : 0.0;
            estimateAge = Math.max(0.0, latency);
            estimateStarted = highCadenceNow;
            // Speed 50 gives 700 ms; speed 20 gives 1750 ms, capped to 1200.
            horizon = effectiveSpeed == 0.0 ? 0.0 : Math.min(MAX_PREDICTION_MS, MAX_PREDICTION_METERS * 1000.0 / effectiveSpeed);
            velocityProgress = route == null ? 0.0 : effectiveSpeed;
            // Keeps the direction of the last observed step and scales it to the reported speed.
            velocityX = route == null && observedDelta != 0.0 ? delta(oldX, toX) * effectiveSpeed / observedDelta : 0.0;
            velocityY = route == null && observedDelta != 0.0 ? (toY - oldY) * effectiveSpeed / observedDelta : 0.0;
            // The predicted target is already advanced by the latency, and the error is taken from
            // it, so the marker starts exactly at the displayed point.
            double seconds = advanceSeconds(estimateAge);
            errorX = delta(wrap(toX + velocityX * seconds), fromX);
            errorY = fromY - (toY + velocityY * seconds);
            errorProgress = fromProgress - (toProgress + velocityProgress * seconds);
            double predictedDelta = route == null
                    ? Route.distance(new double[]{fromX, fromY}, new double[]{wrap(toX + velocityX * seconds), toY + velocityY * seconds})
                    : Math.abs(errorProgress);
            // When there is motion and the predicted error is within tolerance, the blend lasts
            // the observed interval bounded to 750–1000 ms; otherwise it is a 250 ms correction.
            duration = effectiveSpeed > 0.0 && predictedDelta <= tolerance ? clamp(observedSeconds * 1000.0, 750.0, 1000.0) : CORRECTION_MS;
            running = effectiveSpeed > 0.0
                    || Math.abs(errorX) > 1e-10
                    || Math.abs(errorY) > 1e-10
                    || Math.abs(errorProgress) > 1e-3;
            initialized = true;
            rebase = false;
            // Runs with elapsed 0, so remaining is 1 and the position equals the from point.
            sample(highCadenceNow);
            return true;
        }
        // A gap of 100 ms glides for 100 ms, 10 ms becomes 33.3 ms, and 4000 ms becomes 3000 ms; a
        // non-continuing report gets 0 and snaps.
        duration = seekable && gap < GAP_RESET_MS ? clamp(gap, FRAME_MS, MAX_DURATION_MS) : 0.0;
        // Leaving prediction always uses a short correction, whatever the gap.
        if (previousEstimate && seekable) duration = CORRECTION_MS;
        running = duration > 0.0;
        initialized = true;
        rebase = false;
        if (!running) { x = toX; y = toY; progress = toProgress; }
        return true;
    }

    public void sample(double highCadenceNow) {
        if (!running) return;
        if (estimated) {
            double elapsed = Math.max(0.0, highCadenceNow - estimateStarted);
            double t = clamp(elapsed / duration, 0.0, 1.0);
            // Smoothstep fade: remaining is 1 at t=0, 0.5 at t=0.5 and 0 at t=1.
            double remaining = 1.0 - t * t * (3.0 - 2.0 * t);
            double seconds = advanceSeconds(estimateAge + elapsed);
            if (route == null) {
                x = wrap(toX + velocityX * seconds + errorX * remaining);
                y = clamp(toY + velocityY * seconds + errorY * remaining, -90.0, 90.0);
            } else {
                progress = clamp(toProgress + velocityProgress * seconds + errorProgress * remaining, 0.0, route.total());
                double[] coordinates = route.at(progress);
                x = coordinates[0];
                y = coordinates[1];
            }
            // Stops only once the blend is finished and the prediction horizon has passed.
            if (elapsed >= duration && estimateAge + elapsed >= horizon) running = false;
            return;
        }
        // duration is positive whenever running is true here, because submit sets running from
        // duration > 0.
        double t = clamp((highCadenceNow - started) / duration, 0.0, 1.0);
        progress = fromProgress + (toProgress - fromProgress) * t;
        if (route == null) {
            x = wrap(fromX + delta(fromX, toX) * t);
            y = fromY + (toY - fromY) * t;
        } else {
            double[] coordinates = route.at(progress);
            x = coordinates[0];
            y = coordinates[1];
        }
        if (t >= 1.0) running = false;
    }

    /**
     * Time advances at full rate until horizon minus the tail, then slows quadratically to a stop
     * at the horizon. With horizon 700, tail is 175 and constant 525, so elapsed 700 or more gives
     * (525 + 175 - 87.5) / 1000 = 0.6125 s.
     */
    private double advanceSeconds(double elapsed) {
        if (horizon <= 0.0) return 0.0;
        double tail = Math.min(200.0, horizon / 4.0);
        double constant = horizon - tail;
        double clamped = clamp(elapsed, 0.0, horizon);
        if (clamped <= constant) return clamped / 1000.0;
        double overshoot = clamped - constant;
        return (constant + overshoot - overshoot * overshoot / (2.0 * tail)) / 1000.0;
    }

    /**
     * Stops the animation and clears the estimation history; rebase forces the next new capture to
     * snap.
     */
    public void suspend() {
        running = false;
        estimated = false;
        previousQuality = false;
        rebase = true;
    }

    public void rebaseToConfirmedTarget() { rebase(toX, toY, toProgress); }

    public void rebase(double longitude, double latitude, double confirmedProgress) {
        if (!valid(longitude, latitude)) return;
        // On a route the position comes from progress, and the coordinates are only
        // validity-checked; in free mode progress is 0.
        toProgress = fromProgress = progress = route == null ? 0.0 : clamp(confirmedProgress, 0.0, route.total());
        double[] confirmed = route == null ? new double[]{longitude, latitude} : route.at(progress);
        toX = fromX = x = confirmed[0];
        toY = fromY = y = confirmed[1];
        running = false;
        duration = 0.0;
        rebase = true;
        estimated = false;
        previousQuality = false;
    }

    public boolean running() { return running; }
    public boolean initialized() { return initialized; }
    public double longitude() { return x; }
    public double latitude() { return y; }
    public double progress() { return progress; }
    public double durationMs() { return duration; }
    public Route route() { return route; }

    /**
     * Both bounds are inclusive.
     */
    public static boolean valid(double longitude, double latitude) {
        return Double.isFinite(longitude) && Double.isFinite(latitude) && longitude >= -180.0 && longitude <= 180.0 && latitude >= -90.0 && latitude <= 90.0;
    }

    /**
     * A NaN value passes through unchanged.
     */
    static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
    static double delta(double from, double to) { return wrap(to - from); }
    /**
     * Maps to [-180, 180): 190 gives -170 and 180 gives -180.
     */
    static double wrap(double value) { return ((value + 540.0) % 360.0) - 180.0; }
}
