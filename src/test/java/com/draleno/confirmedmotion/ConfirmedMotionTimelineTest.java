package com.draleno.confirmedmotion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfirmedMotionTimelineTest {
  /** Metres per degree of latitude on the sphere that the timeline uses. */
  private static final double METERS_PER_DEGREE = 6371000.0 * Math.PI / 180.0;
  private final ConfirmedMotionTimeline timeline = new ConfirmedMotionTimeline();

  @Test
  public void routeMeasuresAndPlacesAlongItsPoints() {
    ConfirmedMotionTimeline.Route route = new ConfirmedMotionTimeline.Route(
      new double[][] {{179.999, 0}, {-179.999, 0}, {-179.999, 0}, {-179.999, 0.001}});
    double span = 0.002 * METERS_PER_DEGREE;
    // Across the antimeridian the first segment is 0.002 degrees, not 359.998.
    assertEquals(span + 0.001 * METERS_PER_DEGREE, route.total(), 1e-6);
    assertArrayEquals(new double[] {-180, 0}, route.at(span / 2), 1e-9);
    assertArrayEquals(new double[] {179.999, 0}, route.at(-5), 1e-9);
    assertArrayEquals(new double[] {-179.999, 0.001}, route.at(1e9), 1e-9);
    // Duplicate points make a zero-length segment, which yields its end point.
    assertArrayEquals(new double[] {-179.999, 0}, route.at(span), 1e-9);
    double[][] ahead = route.remaining(span + 0.0005 * METERS_PER_DEGREE);
    assertEquals(2, ahead.length);
    assertArrayEquals(new double[] {-179.999, 0.0005}, ahead[0], 1e-9);
    assertArrayEquals(new double[] {-179.999, 0.001}, ahead[1], 1e-9);
    assertThrows(IllegalArgumentException.class, () -> new ConfirmedMotionTimeline.Route(new double[][] {{0, 0}}));
    assertThrows(IllegalArgumentException.class, () -> new ConfirmedMotionTimeline.Route(new double[][] {{0, 0}, {0, 91}}));
  }

  @Test
  public void sequencesAndIdentitiesOnlyMoveForward() {
    assertTrue(submit("a", 5, 1_000, 0.0, 0));
    assertFalse(submit("a", 5, 2_000, 0.001, 0));
    assertFalse(submit("a", 6, 900, 0.001, 0));
    assertFalse(submit("", 6, 2_000, 0.001, 0));
    assertFalse(timeline.submit("a", 6, 2_000, 0, 95, 0, null, 0));
    // A newer sequence of the same capture is accepted without moving.
    assertTrue(submit("a", 6, 1_000, 0.001, 0));
    assertEquals(0.0, timeline.latitude(), 0);
    assertTrue(submit("b", 7, 500, 0.002, 0));
    assertEquals(0.002, timeline.latitude(), 0);
    // A replaced identity never comes back.
    assertFalse(submit("a", 8, 5_000, 0.001, 0));
  }

  @Test
  public void laterFixesAnimateOverTheirGapUnlessItIsTooLong() {
    submit("a", 1, 1_000, 0.0, 0);
    submit("a", 2, 2_000, 0.001, 0);
    assertEquals(1_000, timeline.durationMs(), 0);
    timeline.sample(500);
    assertEquals(0.0005, timeline.latitude(), 1e-12);
    timeline.sample(1_000);
    assertFalse(timeline.running());
    submit("a", 3, 2_010, 0.002, 1_000);
    assertEquals(ConfirmedMotionTimeline.FRAME_MS, timeline.durationMs(), 0);
    submit("a", 4, 7_010, 0.003, 1_100);
    assertEquals(0, timeline.durationMs(), 0);
    assertEquals(0.003, timeline.latitude(), 0);
  }

  @Test
  public void jumpsOverTwoKilometresSnapWithoutARoute() {
    submit("a", 1, 1_000, 0.0, 0);
    submit("a", 2, 2_000, 2_001 / METERS_PER_DEGREE, 0);
    assertFalse(timeline.running());
    submit("a", 3, 3_000, 4_000 / METERS_PER_DEGREE, 0);
    assertTrue(timeline.running());
  }

  @Test
  public void routeProgressNeverGoesBackWithinAMovement() {
    ConfirmedMotionTimeline.Route route = new ConfirmedMotionTimeline.Route(new double[][] {{0, 0}, {0, 0.01}});
    timeline.submit("a", 1, 1_000, 0, 0, 500, route, 0);
    timeline.submit("a", 2, 2_000, 0, 0, 200, route, 0);
    timeline.sample(1_000);
    assertEquals(500, timeline.progress(), 1e-9);
    timeline.suspend();
    timeline.submit("a", 3, 3_000, 0, 0, 200, route, 1_000);
    assertEquals(200, timeline.progress(), 1e-9);
  }

  @Test
  public void predictionRunsAheadUpToItsTimeAndDistanceHorizon() {
    // 10 m/s: the 3.5 s distance horizon is capped at 1.2 s, which eases out after 1.1 s' worth.
    assertEquals(11, predictedMeters(10, 10), 1e-6);
    // 50 m/s: the 35 m horizon is 700 ms, eased out after 612.5 ms' worth.
    assertEquals(30.625, predictedMeters(50, 50), 1e-6);
    // A speed that the observed movement doesn't bear out predicts nothing.
    assertEquals(0, predictedMeters(10, 0.01), 1e-6);
  }

  /** Two fixes one second and some metres apart, both with quality data, then a long wait. */
  private double predictedMeters(double speed, double moved) {
    ConfirmedMotionTimeline fresh = new ConfirmedMotionTimeline();
    fresh.submit("a", 1, 1_000, 0, 0, 0, null, 0, speed, 5, 0);
    double target = moved / METERS_PER_DEGREE;
    fresh.submit("a", 2, 2_000, 0, target, 0, null, 1_000, speed, 5, 0);
    fresh.sample(10_000);
    assertFalse(fresh.running());
    return (fresh.latitude() - target) * METERS_PER_DEGREE;
  }

  private boolean submit(String identity, long sequence, double captureMs, double latitude, double now) {
    return timeline.submit(identity, sequence, captureMs, 0, latitude, 0, null, now);
  }
}
