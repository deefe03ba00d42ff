/*
 * Checks FrameMetricsModule. After start it listens to MainActivity's window and buffers each
 * frame's draw time in milliseconds, and drain hands the buffer back and empties it. Frames are
 * reported through Robolectric's window shadow and delivered on the module's handler thread, so
 * each test idles that thread before draining.
 */
package net.pelvavo.framemetrics

import android.view.FrameMetrics
import net.pelvavo.antimatter.idle
import net.pelvavo.antimatter.js
import net.pelvavo.antimatter.launch
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.FrameMetricsBuilder

@RunWith(RobolectricTestRunner::class)
class FrameMetricsTest {
  @After
  fun stop() {
    js("FrameMetrics", "stop")
  }

  /**
   * FrameMetrics durations are in nanoseconds, so ms is scaled up.
   */
  private fun frame(ms: Long) = FrameMetricsBuilder().setMetric(FrameMetrics.DRAW_DURATION, ms * 1_000_000).build()

  private fun drain() = js("FrameMetrics", "drain") as DoubleArray

  @Test
  fun framesAreDrainedInMsOncePerFrameAndDrop() {
    val window = launch().get().window
    assertEquals(true, js("FrameMetrics", "start"))
    // A drop count of 2 adds two more 16 ms entries, giving three for this frame.
    shadowOf(window).reportOnFrameMetricsAvailable(frame(16), 2)
    shadowOf(window).reportOnFrameMetricsAvailable(frame(40))
    idle("dcp0-frame-metrics")
    assertArrayEquals(doubleArrayOf(16.0, 16.0, 16.0, 40.0), drain(), 0.0)
    assertEquals(0, drain().size)
  }

  @Test
  fun onlyTheNewest120AreKeptAndStopDropsThem() {
    val window = launch().get().window
    js("FrameMetrics", "start")
    shadowOf(window).reportOnFrameMetricsAvailable(frame(10))
    // This reports 501 frames of 20 ms after one of 10 ms, and only the newest 120, all of 20 ms,
    // are kept.
    shadowOf(window).reportOnFrameMetricsAvailable(frame(20), 500)
    idle("dcp0-frame-metrics")
    assertArrayEquals(DoubleArray(120) { 20.0 }, drain(), 0.0)
    shadowOf(window).reportOnFrameMetricsAvailable(frame(30))
    idle("dcp0-frame-metrics")
    js("FrameMetrics", "stop")
    assertEquals(0, drain().size)
  }

  @Test
  fun startNeedsAnActivityAndAttachesOnce() {
    val controller = launch()
    assertEquals(true, js("FrameMetrics", "start"))
    assertEquals(true, js("FrameMetrics", "start"))
    shadowOf(controller.get().window).reportOnFrameMetricsAvailable(frame(16))
    idle("dcp0-frame-metrics")
    // The second start attached no second listener, so one frame gives one entry.
    assertEquals(1, drain().size)
    js("FrameMetrics", "stop")
    controller.pause().stop().destroy()
    // Once the activity is destroyed the host clears it from the context, so start finds no
    // activity.
    assertEquals(false, js("FrameMetrics", "start"))
  }
}
