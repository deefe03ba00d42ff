/*
 * Checks how MainActivity sends game-controller input to JavaScript. Key presses and joystick
 * motion become device events on the React context, and that context records them in order in its
 * jsEvents list. The helpers build raw KeyEvent and MotionEvent objects, and each test compares
 * the list with the exact events expected.
 */
package net.pelvavo.antimatter

import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InputTest {
  /**
   * Down and event times are zero, and a repeat count above zero marks an auto-repeated key-down.
   */
  private fun key(action: Int, code: Int, repeat: Int = 0) = KeyEvent(0, 0, action, code, repeat)

  private fun joystick(x: Float, y: Float, hatX: Float = 0f, action: Int = MotionEvent.ACTION_MOVE,
                       source: Int = InputDevice.SOURCE_JOYSTICK): MotionEvent {
    val pointer = MotionEvent.PointerProperties().apply { id = 0 }
    val coords = MotionEvent.PointerCoords().apply {
      setAxisValue(MotionEvent.AXIS_X, x)
      setAxisValue(MotionEvent.AXIS_Y, y)
      setAxisValue(MotionEvent.AXIS_HAT_X, hatX)
    }
    // The event has one pointer, no meta or button state, precision 1, device 0 and flags 0, so
    // only the action, the source and the axis values vary.
    return MotionEvent.obtain(0, 0, action, 1, arrayOf(pointer), arrayOf(coords), 0, 0, 1f, 1f, 0, 0, source, 0)
  }

  /**
   * The axis event carries X and Y as Doubles, so the Float inputs must be exactly representable,
   * as 0.5 and -0.25 are.
   */
  private fun axis(x: Double, y: Double) = "dcp0:axis" to mapOf("x" to x, "y" to y)

  @Test
  fun gameKeyPressReachesJavaScriptOnce() {
    val activity = launch().get()
    val events = app().reactHost.currentReactContext!!.jsEvents
    assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W)))
    // The repeat and the key-up are consumed but send nothing, and the X key is not taken, so only
    // one keyDown reaches the list.
    assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W, repeat = 1)))
    assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W)))
    assertFalse(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X)))
    assertEquals(listOf("dcp0:keyDown" to KeyEvent.KEYCODE_W), events)
  }

  @Test
  fun gameKeyPressWithNoReactContextIsDropped() {
    val controller = build()
    // Before setup the activity is not created and there is no React context, yet the key is still
    // consumed.
    assertTrue(controller.get().dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)))
    controller.setup()
    // After setup the list is still empty, so the early press was dropped rather than queued.
    assertEquals(emptyList<Any>(), app().reactHost.currentReactContext!!.jsEvents)
  }

  @Test
  fun joystickMoveReachesJavaScript() {
    val activity = launch().get()
    assertTrue(activity.onGenericMotionEvent(joystick(0.5f, -0.25f)))
    assertEquals(listOf(axis(0.5, -0.25)), app().reactHost.currentReactContext!!.jsEvents)
  }

  @Test
  fun hatWinsAndSmallChangesAreConsumedUnsent() {
    val activity = launch().get()
    val events = app().reactHost.currentReactContext!!.jsEvents
    activity.onGenericMotionEvent(joystick(0.5f, 0f))
    // A change of 0.0078125 on each axis from the last sent value is consumed without an event,
    // while the later 0.03125 change in Y is sent.
    assertTrue(activity.onGenericMotionEvent(joystick(0.5078125f, 0.0078125f)))
    activity.onGenericMotionEvent(joystick(0.5f, 0.03125f))
    // A non-zero hat X takes the place of the stick's X, giving -1.0.
    activity.onGenericMotionEvent(joystick(0.5f, 0.03125f, hatX = -1f))
    assertEquals(listOf(axis(0.5, 0.0), axis(0.5, 0.03125), axis(-1.0, 0.03125)), events)
  }

  @Test
  fun otherMotionKeepsDefaultHandling() {
    val activity = launch().get()
    assertFalse(activity.onGenericMotionEvent(joystick(0.5f, 0f, source = InputDevice.SOURCE_TOUCHSCREEN)))
    assertFalse(activity.onGenericMotionEvent(joystick(0.5f, 0f, source = InputDevice.SOURCE_MOUSE)))
    // Touchscreen and mouse sources, and a joystick action other than move, fall back to default
    // handling and send nothing.
    assertFalse(activity.onGenericMotionEvent(joystick(0.5f, 0f, action = MotionEvent.ACTION_DOWN)))
    assertEquals(emptyList<Any>(), app().reactHost.currentReactContext!!.jsEvents)
  }
}
