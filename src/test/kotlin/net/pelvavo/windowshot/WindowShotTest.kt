/*
 * Checks WindowShotModule's captureBase64, which settles its Promise on the main looper with
 * either a Base64 JPEG of the current activity's window or null. Native graphics mode lets
 * Robolectric draw and decode real bitmaps, and the screen qualifiers set the window size.
 */
package net.pelvavo.windowshot

import android.graphics.BitmapFactory
import android.os.Looper
import android.util.Base64
import expo.modules.kotlin.Promise
import net.pelvavo.antimatter.MainActivity
import net.pelvavo.antimatter.js
import net.pelvavo.antimatter.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WindowShotTest {
  private fun capture(): Any? {
    val promise = js("WindowShot", "captureBase64", 80) as Promise
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(promise.settled)
    return promise.value
  }

  private fun shotSize(): Pair<Int, Int> {
    val jpeg = Base64.decode(capture() as String, Base64.DEFAULT)
    // The decoded bytes must start with the JPEG start-of-image marker.
    assertEquals(listOf(0xFF, 0xD8), jpeg.take(2).map { it.toInt() and 0xFF })
    val bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
    return bitmap.width to bitmap.height
  }

  @Test
  @Config(qualifiers = "w1280dp-h400dp-mdpi")
  fun wideWindowIsScaledTo640WithItsAspect() {
    launch()
    // A window of 1280 by 400 px at mdpi is scaled to a width of 640 with the same aspect, so its
    // height is 400 * 640 / 1280 = 200.
    assertEquals(640 to 200, shotSize())
  }

  @Test
  @Config(qualifiers = "w320dp-h470dp-mdpi")
  fun narrowWindowIsNotUpscaled() {
    val decor = launch().get().window.decorView
    assertEquals(decor.width to decor.height, shotSize())
  }

  @Test
  fun noActivityOrNoSizeGivesNull() {
    val controller = launch()
    // This second MainActivity is only created, and it becomes the context's current activity, as
    // ReactHost.loadApp sets it, without ever being laid out.
    Robolectric.buildActivity(MainActivity::class.java).create()
    assertNull(capture())
    controller.pause().stop().destroy()
    assertNull(capture())
  }
}
