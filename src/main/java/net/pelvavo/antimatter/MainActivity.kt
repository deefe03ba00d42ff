/*
 * Turns selected hardware key presses and joystick motion into React Native device events so the
 * JavaScript side can drive the game, while other input keeps the default Activity handling. Both
 * paths look up the current React context through the application's reactHost on every event, and
 * send nothing when there is none yet. The last sent axis position is kept between events so that
 * small changes can be dropped. The activity also sets back-button behaviour and builds the React
 * delegate.
 */
package net.pelvavo.antimatter

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.core.DeviceEventManagerModule
import expo.modules.ReactActivityDelegateWrapper

/**
 * Forwards game keys and joystick movement to JavaScript as device events
 * ("dcp0:keyDown" and "dcp0:axis"), since JavaScript has no direct handle on either.
 */
class MainActivity : ReactActivity() {
  // The d-pad and its centre, enter, the gamepad A button, and the keyboard letters A, D, H, J,
  // L, M, S and W. Everything else is left to the OS.
  private val GAME_KEYS =
    setOf(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_LEFT,
      KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER,
      KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_H,
      KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_S,
      KeyEvent.KEYCODE_W)

  /**
   * This is the last position actually sent to JavaScript, not the last one read, so slow drift
   * still gets through once it adds up.
   */
  private var lastAxisX = 0f
  private var lastAxisY = 0f

  override fun onCreate(savedInstanceState: Bundle?) {
    setTheme(R.style.AppTheme)
    // The saved state is not passed on, so the superclass starts without any restored state.
    super.onCreate(null)
  }

  /**
   * This is the name of the JavaScript root component that the delegate built below loads.
   */
  override fun getMainComponentName(): String = "main"

  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    // Keys outside the set go through normal dispatch. Every event for a key in the set, including
    // up and repeat events, returns true below and so never reaches views or the system.
    if (event.keyCode !in GAME_KEYS) return super.dispatchKeyEvent(event)
    // Consume the repeats, send one down and no up: a held direction is the game's to work out.
    if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
      try {
        // The context is looked up on each press because it may not exist yet. When it is null the
        // press is dropped without a log entry.
        val ctx = (application as ReactApplication).reactHost?.currentReactContext
        ctx?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          ?.emit("dcp0:keyDown", event.keyCode)
      } catch (t: Throwable) {
        Log.w("dcp0", "key forward failed", t)
      }
    }
    return true
  }

  override fun onGenericMotionEvent(event: MotionEvent): Boolean {
    // Only joystick moves, and only a change larger than a small dead band is forwarded.
    if (event.source and InputDevice.SOURCE_JOYSTICK != InputDevice.SOURCE_JOYSTICK ||
      event.action != MotionEvent.ACTION_MOVE
    ) {
      // Touch and mouse events, and joystick events other than moves, keep the default handling.
      return super.onGenericMotionEvent(event)
    }
    // Prefer the hat axes, fall back to the stick when the hat reports 0.
    val x = event.getAxisValue(MotionEvent.AXIS_HAT_X).let {
      // A released hat reads 0, so the stick value is sent then. A hat pressed to -1 or 1 wins
      // over any stick position.
      if (it != 0f) it else event.getAxisValue(MotionEvent.AXIS_X)
    }
    val y = event.getAxisValue(MotionEvent.AXIS_HAT_Y).let {
      if (it != 0f) it else event.getAxisValue(MotionEvent.AXIS_Y)
    }
    // Example: the last sent position is (0.50, 0). A read of (0.51, 0) is consumed unsent. A
    // later (0.52, 0) is 0.02 from the stored 0.50 and is sent.
    if (kotlin.math.abs(x - lastAxisX) < 0.02f && kotlin.math.abs(y - lastAxisY) < 0.02f) {
      return true
    }
    // These are stored before the send, so an emit that fails or finds no context still moves the
    // reference point.
    lastAxisX = x
    lastAxisY = y
    try {
      val ctx = (application as ReactApplication).reactHost?.currentReactContext
      val map = Arguments.createMap().apply {
        putDouble("x", x.toDouble())
        putDouble("y", y.toDouble())
      }
      ctx?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        ?.emit("dcp0:axis", map)
    } catch (t: Throwable) {
      Log.w("dcp0", "axis forward failed", t)
    }
    return true
  }

  /**
   * Returns the instance of [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return ReactActivityDelegateWrapper(
          this,
          true,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              DefaultNewArchitectureEntryPoint.fabricEnabled
          ){})
  }

  /**
    * Align the back button behavior with Android S
    * where moving root activities to background instead of finishing activities.
    * @see <a href="https://developer.android.com/reference/android/app/Activity#onBackPressed()">onBackPressed</a>
    */
  override fun invokeDefaultOnBackPressed() {
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
          // moveTaskToBack(false) succeeds only for the root activity of the task. When it returns
          // false, the activity is finished the normal way instead.
          if (!moveTaskToBack(false)) {
              // For non-root activities, use the default implementation to finish them.
              super.invokeDefaultOnBackPressed()
          }
          return
      }

      // Use the default back button implementation on Android S
      // because it's doing more than [Activity.moveTaskToBack] in fact.
      super.invokeDefaultOnBackPressed()
  }
}
