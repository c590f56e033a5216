package com.draleno.confirmedmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfirmedMotionPackageTest {
  private final ReactApplicationContext context =
    new ReactApplicationContext(RuntimeEnvironment.getApplication());
  private final List<ViewManager> managers = new ConfirmedMotionPackage().createViewManagers(context);

  @Test
  public void registersTheMarkerAndSourceViewsAndNoModules() {
    assertEquals(2, managers.size());
    assertEquals("GamnConfirmedMotionMarker", managers.get(0).getName());
    assertEquals("GamnConfirmedMotionSource", managers.get(1).getName());
    assertTrue(new ConfirmedMotionPackage().createNativeModules(context).isEmpty());
  }
}
