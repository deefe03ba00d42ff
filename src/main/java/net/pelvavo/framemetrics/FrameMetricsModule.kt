package net.pelvavo.framemetrics

import android.os.Handler
import android.os.HandlerThread
import android.view.FrameMetrics
import android.view.Window
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * FrameMetrics — buffered, drain-pull frame-time collector.
 *
 * `start` registers a `Window.OnFrameMetricsAvailableListener` on the current
 * Activity's Window and runs the callback on a background HandlerThread. Each
 * callback appends the frame's `totalDuration` (milliseconds) to a queue capped
 * at CAP samples, repeating it once for every frame dropped since the previous
 * callback. `drain` returns and clears the queued samples; `stop` detaches the
 * listener, quits the thread and discards anything still queued.
 */
class FrameMetricsModule : Module() {
  private val lock = Any()
  private val waiting = ArrayDeque<Double>()
  private val CAP = 120
  private var thread: HandlerThread? = null
  private var listener: Window.OnFrameMetricsAvailableListener? = null
  private var attached: Window? = null

  override fun definition() = ModuleDefinition {
    Name("FrameMetrics")

    Function("start") {
      val activity = appContext.currentActivity ?: return@Function false
      val window = activity.window ?: return@Function false
      // A second start while attached returns true without adding another listener or thread.
      if (attached != null) return@Function true
      val t = HandlerThread("dcp0-frame-metrics").also { it.start() }
      val handler = Handler(t.looper)
      val l = Window.OnFrameMetricsAvailableListener { _: Window, frameMetrics: FrameMetrics, dropCountSinceLastInvocation: Int ->
        val durationMs = frameMetrics.getMetric(FrameMetrics.TOTAL_DURATION) / 1_000_000.0
        synchronized(lock) {
          waiting.addLast(durationMs)
          // Dropped frames reuse this frame's duration, so a drop count of 3 adds four equal
          // samples. Capping at CAP bounds the work for very large drop counts.
          val fillers = minOf(dropCountSinceLastInvocation, CAP)
          repeat(fillers) {
            waiting.addLast(durationMs)
          }
          // Oldest samples go first, so the queue keeps only the newest CAP frames between drains.
          while (waiting.size > CAP) {
            waiting.removeFirst()
          }
        }
      }
      window.addOnFrameMetricsAvailableListener(l, handler)
      thread = t
      listener = l
      attached = window
      true
    }

    Function("drain") {
      synchronized(lock) {
        // Copied before clearing under the same lock, so no sample is both returned and kept.
        val arr = waiting.toDoubleArray()
        waiting.clear()
        arr
      }
    }

    Function("stop") {
      val window = attached
      val l = listener
      if (window != null && l != null) {
        window.removeOnFrameMetricsAvailableListener(l)
      }
      thread?.quitSafely()
      thread = null
      listener = null
      attached = null
      synchronized(lock) { waiting.clear() }
    }
  }
}
