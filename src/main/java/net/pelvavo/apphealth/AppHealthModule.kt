/*
 * Exposes an Expo module named AppHealth whose start call installs two watchers. One is a
 * background heartbeat thread that times how long a posted task waits for the main thread. The
 * other is a process-wide uncaught-exception handler that saves the last crash to
 * SharedPreferences. Hang records stay in memory under a lock until JavaScript drains them, while
 * the crash record outlives the process and is read once and erased by takeLastCrash. stop tears
 * both watchers down and forgets pending hangs.
 */
package net.pelvavo.apphealth

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Watches for main-thread hangs and uncaught exceptions, and keeps them until somebody asks.
 *
 * A hang: a ping is posted to the main thread every second; when it takes at least three
 * seconds to run, the delay is recorded. Only the last few are kept.
 *
 * A crash: the most recent uncaught exception is written to SharedPreferences and then handed
 * on to the handler that was installed before. SharedPreferences.commit(), not apply(): apply
 * writes asynchronously and the process is about to die, so it might never reach the disk.
 */
class AppHealthModule : Module() {

  private var thread: HandlerThread? = null
  private var watching = false
  /**
   * This holds the handler that was the default when start ran; stop puts it back.
   */
  private var before: Thread.UncaughtExceptionHandler? = null
  /**
   * Records are kept oldest first. They are touched from the main thread when a ping lands and
   * from JavaScript calls, so every access holds lock.
   */
  private val hangs = ArrayDeque<Map<String, Any>>()
  private val lock = Any()

  private val EVERY_MS = 1000L
  private val TOO_LONG_MS = 3000L
  private val KEPT = 10

  private fun store(ctx: Context) =
    ctx.getSharedPreferences("dcp0.apphealth", Context.MODE_PRIVATE)

  override fun definition() = ModuleDefinition {
    Name("AppHealth")

    // Returns true if it is on (or already was), false if there is no React context yet.
    Function("start") {
      // A second start does nothing, so the heartbeat and the exception handler are never
      // installed twice.
      if (watching) return@Function true
      val ctx = appContext.reactContext ?: return@Function false
      val main = Handler(Looper.getMainLooper())
      val hb = HandlerThread("dcp0-app-health").also { it.start() }
      val pulse = Handler(hb.looper)

      // While a ping is outstanding no new one is posted, so one long block gives one record, not
      // one per second.
      var answered = true
      // Set before the first pulse is posted: a pulse that finds it false ends the heartbeat.
      watching = true
      pulse.post(object : Runnable {
        override fun run() {
          if (!watching) return
          if (answered) {
            answered = false
            val sent = SystemClock.uptimeMillis()
            main.post {
              answered = true
              // The wait includes any queued work ahead of the ping. For example, a ping posted at
              // 10000 ms uptime that runs at 14500 gives 4500 and is recorded as blockedMs 4500,
              // while a 2900 ms wait is ignored.
              val ms = SystemClock.uptimeMillis() - sent
              if (ms >= TOO_LONG_MS) synchronized(lock) {
                hangs.addLast(mapOf("blockedMs" to ms.toInt(), "at" to System.currentTimeMillis()))
                // Caps the list at KEPT by dropping the oldest, so an eleventh record pushes out
                // the first.
                while (hangs.size > KEPT) hangs.removeFirst()
              }
            }
          }
          // The runnable reschedules itself on the heartbeat thread. The loop ends at the first
          // run that finds watching false.
          pulse.postDelayed(this, EVERY_MS)
        }
      })

      // Not filtered by thread: an uncaught exception on any thread is recorded.
      before = Thread.getDefaultUncaughtExceptionHandler()
      Thread.setDefaultUncaughtExceptionHandler { t, e ->
        // Saving is allowed to fail; the hand-off to the previous handler still happens.
        try {
          // The trace is rendered to a string and cut to its first 8000 characters before saving.
          val stack = StringWriter().also { e.printStackTrace(PrintWriter(it)) }.toString()
          store(ctx).edit()
            .putString("name", e.javaClass.simpleName ?: "Throwable")
            .putString("message", e.message ?: "")
            .putString("stack", stack.take(8_000))
            .putLong("at", System.currentTimeMillis())
            .commit()  // must hit the disk before the process dies
        } catch (_: Throwable) {
        }
        before?.uncaughtException(t, e)  // hand off to the previous handler, if there is one
      }

      thread = hb
      true
    }

    // Returns the recorded hangs and clears them.
    Function("drainHangs") {
      // Copies and clears under one lock, so a hang recorded meanwhile is either in this result or
      // kept for the next call. The result is an empty list when nothing is stored.
      synchronized(lock) { hangs.toList().also { hangs.clear() } }
    }

    Function("takeLastCrash") {
      val ctx = appContext.reactContext ?: return@Function null
      val sp = store(ctx)
      val at = sp.getLong("at", 0)
      // A missing time reads as 0, and 0 means no crash is stored.
      if (at == 0L) return@Function null
      val out = mapOf(
        "name" to (sp.getString("name", "Throwable") ?: "Throwable"),
        "message" to (sp.getString("message", "") ?: ""),
        "stack" to (sp.getString("stack", "") ?: ""),
        "at" to at,
      )
      // Clears the whole preference file, so each crash is returned at most once.
      sp.edit().clear().commit()
      out
    }

    // Stops the heartbeat and puts back the handler that was here before us.
    Function("stop") {
      watching = false
      // quitSafely ends the looper once messages already due have run, and drops the pending
      // delayed pulse.
      thread?.quitSafely()
      thread = null
      before?.let { Thread.setDefaultUncaughtExceptionHandler(it) }
      before = null
      synchronized(lock) { hangs.clear() }
    }
  }
}
