/*
 * Checks, under Robolectric, what MainApplication sets up when it is created, and how MainActivity
 * starts and handles a back press. The application test reads the singletons that record React
 * Native's and Expo's start-up. The activity tests launch through the launcher intent and read the
 * React context that the host creates on the first load.
 */
package net.pelvavo.antimatter

import android.content.res.Configuration
import android.os.Build
import android.view.KeyEvent
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import expo.modules.ApplicationLifecycleDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppTest {
  @Test
  fun applicationStartsOnceWithItsHost() {
    val app = app()
    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
    assertSame(app, ReactNativeApplicationEntryPoint.loadedBy)
    assertSame(app, ApplicationLifecycleDispatcher.application)
    // The host is made once, so every read gives the same object.
    assertSame(app.reactHost, app.reactHost)
    // The host has no React context until an activity loads its main component.
    assertNull(app.reactHost.currentReactContext)
    // This is a copy, so assertSame proves that this exact object is handed on to Expo's
    // dispatcher.
    val config = Configuration(app.resources.configuration)
    app.onConfigurationChanged(config)
    assertSame(config, ApplicationLifecycleDispatcher.configuration)
  }

  @Test
  fun launcherStartsMainActivityWithItsRootComponent() {
    val activity = launch().get()
    assertEquals(R.style.AppTheme, activity.themeResId)
    val context = app().reactHost.currentReactContext!!
    assertEquals("main", context.mainComponentName)
    assertSame(activity, context.currentActivity)
  }

  @Test
  fun backFinishesTheActivityFromS() {
    val activity = launch().get()
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    assertTrue(activity.isFinishing)
  }

  @Test
  fun backUpToRMovesTheRootTaskBackAndFinishesOthers() {
    // SDK_INT is forced to R so that the activity takes its back path for releases before S.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    val root = launch().get()
    root.onBackPressed()
    // Because it is the task root, the activity's task is moved back instead of finishing.
    assertTrue(shadowOf(root).isTaskMovedToBack)
    assertFalse(root.isFinishing)
    val other = launch().get()
    // This activity is marked as not the task root, so back finishes it.
    shadowOf(other).setIsTaskRoot(false)
    other.onBackPressed()
    assertTrue(other.isFinishing)
  }
}
